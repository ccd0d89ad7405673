/*
 * Holds named rules, each an ordered list of condition expressions, and evaluates them with itself
 * as the context, so conditions can refer to other rules by name. add appends a condition, put
 * replaces a rule with one value, and get, is and evalRule query.
 */
package robo.util.logic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Logic {

    protected HashMap<String,List<Expression>> rules = new HashMap<String, List<Expression>>();


    public void add(String key, Expression condition){
        List<Expression> rules = this.rules.get(key);
        if(rules==null) {
            rules = new ArrayList<Expression>();
            rules.add(condition);
            this.rules.put(key,rules);
        } else{
            rules.add(condition);
        }
    }

    /**
     * Returns the previous condition list, or null when the key was new.
     */
    public Object put(String key, Object val){
        ArrayList<Expression> rule = new ArrayList<Expression>();
        rule.add(ExpressionUtil.val(val));
        return rules.put(key,rule);
    }

    /**
     * Returns the default unless obj is a key in rules. A rule result that is itself an Expression
     * is evaluated once more.
     */
    public Object get(Object obj, Object defaultValue){
        Object result;
        if(defined(obj)){
            if(obj instanceof Expression)return ((Expression)obj).eval(this);
            else if(obj instanceof String){
                result = evalRule((String) obj);
                if(result instanceof Expression) return ((Expression)result).eval(this);
                else return result;
            }
        }
        return defaultValue;
    }

    /**
     * An unknown rule name gives false through evalRule, and other objects are returned as they
     * are.
     */
    public Object get(Object obj){
        if(obj instanceof Expression) return ((Expression)obj).eval(this);
        else if(obj instanceof String) return evalRule((String) obj);
        else return obj;
    }

     /**
      * Only a Boolean true counts; undefined names and non-Boolean results give false.
      */
     public boolean is(Object obj){
         Object inferred = get(obj,null);
         if(inferred==null) return false;
         else if(inferred instanceof Boolean) return (Boolean) inferred;
         else return false;
     }

    /**
     * The key is resolved as a rule name and the value as literal text, so after --mode=fast,
     * is("mode", "fast") is true.
     */
    public boolean is(String key, String value){
        return (Boolean)get(ExpressionUtil.eq(key,ExpressionUtil.quote(value)));
    }

    public boolean defined(Object obj){
        return rules.containsKey(obj);
    }

    /**
     * returns true if any condition of the given rule is true,
     * or the first non-boolean value a condition yields
     */
    protected Object evalRule(String key){
        // Conditions run in insertion order. An unknown rule, or a rule whose conditions all give
        // false, yields false.
        List<Expression> rules = this.rules.get(key);
        if(rules==null) return false;
        Object val = false;
        for (Expression rule : rules) {
            val = rule.eval(this);
            if(val instanceof Boolean){
                if((Boolean)val){
                    return true;
                }            
            } else return val;
        }
        return val;
    }


    public String toString() {
        StringBuilder result = new StringBuilder();
        for(String s : rules.keySet()){
            result.append(s).append(" :- \n");
            for(Expression ex:rules.get(s)){
                result.append("    ").append(ex.toString()).append("\n");
            }
            result.append("\n");
        }
        return result.toString();
    }

}
