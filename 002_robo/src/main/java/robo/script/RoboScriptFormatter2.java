package robo.script;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import robo.Controller;
import robo.ResourceManager;

/**
 * This class is responsible for formatting RoboScripts as per certain parameters and preferences.
 *
 * Start by calling {@link #format(String, boolean)}.
 */
public class RoboScriptFormatter2 {

    protected String roboScript;

    protected StringBuilder formatted;

    protected int indent;

    private boolean spaced = false;

    private boolean blocksOnStartOnNewLine;

    private static String[] prefixOps = { "~"  };
    private static String[] infixOps = { "<=", "==", ">=", ">", "<", "=", "+", "-", "*", "/", "&", "|"  };

    private ResourceManager rm;

    /**
     * Create a new RoboScriptFormatter with default formatting preferences.
     */
    public RoboScriptFormatter2() {
        this(false);
    }

    /**
     * Create a new RoboScriptFormatter.
     * @param blocksOnStartOnNewLine Whether blocks should be printed using a newline between the start token and the block
     * open curly brace.
     */
    public RoboScriptFormatter2(boolean blocksOnStartOnNewLine) {
        this.blocksOnStartOnNewLine = blocksOnStartOnNewLine;
        rm = Controller.getInstance().getResourceManager();
    }

    /**
     * Prepares the script as per the parameters provided to the constructor.
     * @param roboScript The script.
     * @return The formatted script.
     */
    public String format(String roboScript, boolean silentError) throws Exception {
        // The result is not used here.
        rm.guessRLD(roboScript);

        this.roboScript = roboScript;
        formatted = new StringBuilder();
        indent = 0;
        boolean comment = false;
        spaced=false;

        //adorn blocks with spaces before { and after }
        roboScript = roboScript.replaceAll("\\{"," { ");
        roboScript = roboScript.replaceAll("\\}"," } ");

        //proceed char by char
        char[] charArray = roboScript.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            char c = charArray[i];

            // Comment text is copied verbatim up to and including its newline, so braces inside a
            // comment do not change the indent. The next line starts at the indent.
            if (comment) {
                formatted.append(c);
                if (c=='\n') {
                    comment = false;
                    indent();
                    spaced = true;
                }
                continue;
            }

            // nl() writes only after a non-whitespace char, so a run of spaces, tabs or newlines
            // yields one line break.
            if (Character.isWhitespace(c)) {
                    nl();
                    continue;
            }
            //else non-whitespace char -> process

            spaced=false;

            switch (c) {
            case '#':
                comment = true;
                formatted.append(c);
                break;
            case '{':
                formatted.append(c);
                indent++;
                nl();
                break;

            case '}':
                // The indent is lowered before the newline so the brace lines up with its block
                // header. An unmatched brace drives indent negative, and nl() then writes no
                // indentation.
                indent--;
                nl();
                formatted.append(c);
                spaced=false; // force a newline after }
                nl();
                break;
            default:
                formatted.append(c);
            }

        }

        String script = formatted.toString();
        // Drops lines holding only indentation spaces; the only whitespace written outside
        // comments is newlines and spaces.
        script = script.replaceAll("\n *(?=\n)", "");

        // remove newline before opening curly brace
        if (!blocksOnStartOnNewLine) {
            // Pulls the brace onto the end of the header with no space: "If(x)\n{" becomes
            // "If(x){".
            script = script.replaceAll("\\s*\\{", "{");
        }

        script = script.replaceAll("\\(\\s+", "(");
        script = script.replaceAll("\\s*\\)", ")");
        // start each Procedure keyword on a new line:
        String procedureName = rm.getCommandName("Procedure");
        // Case-insensitive whole-word match outside comments, where letters, marks and
        // underscores count as word characters. The replacement uses the spelling from the
        // resource manager, so the keyword's case is normalised too.
        script = replaceOutsideComments(script, "(?<![\\p{L}\\p{M}_])\\Q" + procedureName + "\\E(?![\\p{L}\\p{M}_])\\s*", "\n"+procedureName+" ");
        // fix else if to be on one line
        String kwElse = rm.getCommandName("Else");
        String kwIf = rm.getCommandName("If");
        // Joins "Else" and "If" that tokenising split onto separate lines, and drops the
        // whitespace after them so the "(" follows directly. Comments are left alone.
        script = replaceOutsideComments(script, "(?<![\\p{L}\\p{M}_])\\Q" + kwElse + "\\E\\s*\\Q"+kwIf+"\\E(?![\\p{L}\\p{M}_])\\s*", kwElse+" "+kwIf);

        // remove whitespace around prefix operators:
        for (String prefixOp : prefixOps) {
            script = script.replaceAll("\\s*\\Q"+prefixOp+"\\E\\s*", prefixOp);
        }
        script = fixPrefix("VarNot", script);

        // spaces around infix operators
        for (String infixOp : infixOps) {
            // The \b on both sides requires word characters next to the operator. "x\n+\n1"
            // becomes "x + 1", but an operator next to a bracket is left as it is.
            script = script.replaceAll("\\b\\s*\\Q" + infixOp + "\\E\\s*\\b", " " + infixOp + " ");
        }
        script = fixInfix("VarAnd", script);
        script = fixInfix("VarOr", script);

        // separate initial comments with an empty line
        Pattern initComments = Pattern.compile("^((#.*?\n)+)");
        // ^ without MULTILINE matches only at the start of the script, so only a leading run of
        // comment lines gets the extra blank line.
        Matcher matcher = initComments.matcher(script);
        if (matcher.find()) {
            script = matcher.replaceFirst("$1\n");
        }

        return script;

    }

    protected String fixPrefix(String key, String script) {
        String kw = rm.getCommandName(key);
        // Leaves exactly one space after the keyword, outside comments.
        return replaceOutsideComments(script, "(?<![\\p{L}\\p{M}_])\\Q" + kw + "\\E(?![\\p{L}\\p{M}_])\\s*", kw+" ");
    }

    protected String fixInfix(String key, String script) {
        String kw = rm.getCommandName(key);
        // Leaves exactly one space on each side of the keyword, outside comments.
        return replaceOutsideComments(script, "\\s*(?<![\\p{L}\\p{M}_])\\Q" + kw + "\\E(?![\\p{L}\\p{M}_])\\s*", " "+kw+" ");
    }

    /**
     * Replaces every case-insensitive match of regex with replacement, except inside # comments,
     * which are matched first and kept as they are.
     */
    protected static String replaceOutsideComments(String script, String regex, String replacement) {
        Matcher m = Pattern.compile("(#[^\\n]*)|" + regex, Pattern.CASE_INSENSITIVE).matcher(script);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, m.group(1) != null ? Matcher.quoteReplacement(m.group(1)) : replacement);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Return an indentation string for the given number of levels of indentation. Generates {@code indent} indentation
     * units of four spaces.
     * @param indent
     */
    protected static String indent(int indent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++)
            sb.append("    ");
        return sb.toString();
    }

    /**
     * Write {@code indent} units of indentation to the StringBuilder {@code sb}.
     * @param sb
     * @param indent
     */
    protected void indent(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++)
            sb.append("    ");
        return;
    }

    /**
     * Write {@link #indent} units of indentation to the StringBuilder {@code formatted}.
     */
    protected void indent() {
        for (int i = 0; i < indent; i++)
            formatted.append("    ");
        return;
    }

    /**
     * Write an implicit newline without generating several empty lines.
     */
    protected void nl() {
        // spaced is true right after a break, so further whitespace adds no extra newlines.
        if (!spaced) {
            // this is a newline after non-whitespace
            formatted.append('\n');

            // append indentation:
            for (int i = 0; i < indent; i++)
                formatted.append("    ");
        }
        spaced=true;
    }

}
