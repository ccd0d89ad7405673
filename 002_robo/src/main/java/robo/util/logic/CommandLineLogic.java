/*
 * Turns arguments such as -name, --name or --name=value into Logic rules, converting each value to
 * a boolean, a number or quoted text. Arguments that do not match are skipped. addAll appends a
 * condition to each named rule, while putAll replaces the rule.
 */
package robo.util.logic;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandLineLogic {

    public static Logic addAll(Logic logic, String[] args){
        // Group 1 is the name and group 3 is the value without surrounding double quotes. Spaces
        // may flank '=', so --speed = "2.5" gives the name speed and the value 2.5.
        Pattern p = Pattern.compile("^--?([\\w\\._]+)( *= *\"?(.+?)\"?)?$");
        for (String arg : args) {
            Matcher m = p.matcher(arg);
            if (m.find()) {
                if (m.group(2) == null){
                    logic.add(m.group(1), ExpressionUtil.val(true));
                } else if(m.group(3).equals("true") || m.group(3).equals("false")){
                    logic.add(m.group(1), ExpressionUtil.val(Boolean.parseBoolean(m.group(3))));
                } else {
                    try {
                        // Whole numbers parse here as well, so --count=3 is stored as 3.0.
                        logic.add(m.group(1), ExpressionUtil.val(Double.parseDouble(m.group(3))));
                    } catch(NumberFormatException e1){
                        try {
                            logic.add(m.group(1), ExpressionUtil.val(Integer.parseInt(m.group(3))));
                        } catch(NumberFormatException e2){
                            // Because it is quoted, the text evaluates to itself instead of being
                            // looked up as a rule name.
                            logic.add(m.group(1), ExpressionUtil.quote(m.group(3)));
                        }
                    }
                }
            }
        }
        // Records the last raw argument even when it did not match the pattern.
        if(args.length > 0) logic.add("lastCommandLineArgument", ExpressionUtil.quote(args[args.length-1]));
        return logic;
    }

    /**
     * Unlike addAll, a repeated option keeps only its last value, and no lastCommandLineArgument
     * entry is made.
     */
    public static Logic putAll(Logic logic, String[] args){
        Pattern p = Pattern.compile("^--?([\\w\\._]+)( *= *\"?(.+?)\"?)?$");
        for (String arg : args) {
            Matcher m = p.matcher(arg);
            if (m.find()) {
                if (m.group(2) == null){
                    logic.put(m.group(1), ExpressionUtil.val(true));
                } else if(m.group(3).equals("true") || m.group(3).equals("false")){
                    logic.put(m.group(1), ExpressionUtil.val(Boolean.parseBoolean(m.group(3))));
                } else {
                    try {
                        logic.put(m.group(1), ExpressionUtil.val(Double.parseDouble(m.group(3))));
                    } catch(NumberFormatException e1){
                        try {
                            logic.put(m.group(1), ExpressionUtil.val(Integer.parseInt(m.group(3))));
                        } catch(NumberFormatException e2){
                            logic.put(m.group(1), ExpressionUtil.quote(m.group(3)));
                        }
                    }
                }
            }
        }
        return logic;
    }

}
