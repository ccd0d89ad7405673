/*
 * Translates a RoboScript program into source code for a target language by filling in a text
 * template. Lines of the form "${KEY} = value" in the template override the default output
 * keywords. The ${FUNCTION_PROTOTYPES} and ${GENERATED_CODE} placeholders mark where the output
 * goes, and ${VAR} and ${VAR_USER_INPUT} lines define further placeholders. export compiles the
 * script and walks the level 1 commands of main and of every procedure whose name does not start
 * with '!'. Expressions are built on a stack of target-language strings: the tokens between
 * expression markers push partial expressions in postfix order, and the statement that follows
 * pops them. The output buffer, indent and stack are reset by each export call, while the
 * procedure and variable id maps live as long as the instance.
 */
package robo.script;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import robo.ApplicationInfo;
import robo.script.command.AssignmentCommand;
import robo.script.command.BeginElseCommand;
import robo.script.command.BeginElseIfCommand;
import robo.script.command.BeginIfCommand;
import robo.script.command.BeginRepeatCommand;
import robo.script.command.BeginRepeatWhileCommand;
import robo.script.command.BreakCommand;
import robo.script.command.Command;
import robo.script.command.Comment;
import robo.script.command.CustomCallCommand;
import robo.script.command.EndCommand;
import robo.script.command.EndElseCommand;
import robo.script.command.EndIfCommand;
import robo.script.command.EndRepeatCommand;
import robo.script.command.EndRepeatWhileCommand;
import robo.script.command.ExpressionMarker;
import robo.script.command.FlipCoin;
import robo.script.command.GripperEatCommand;
import robo.script.command.GripperGetCommand;
import robo.script.command.GripperPutCommand;
import robo.script.command.MoveBackwardCommand;
import robo.script.command.MoveCompassCommand;
import robo.script.command.MoveForwardCommand;
import robo.script.command.PaintBlack;
import robo.script.command.PaintWhite;
import robo.script.command.ReturnCommand;
import robo.script.command.RotateLeftCommand;
import robo.script.command.RotateRightCommand;
import robo.script.command.SeeCommand;
import robo.script.command.ShowIntCommand;
import robo.script.command.StopPaint;
import robo.script.expression.And;
import robo.script.expression.Compare;
import robo.script.expression.False;
import robo.script.expression.Not;
import robo.script.expression.Operator;
import robo.script.expression.Or;
import robo.script.expression.Token;
import robo.script.expression.True;
import robo.util.ListStrings;
import robo.util.StringUtil;
import robo.util.collection.DualMap;

public class RoboScriptExport {

    //
    // constants of the target language
    //

    protected String RM_COMMAND_PREFIX;
    /**
     * Each of these target-language constants is reassigned from the template at the start of
     * every three-argument export, falling back to a Java-like default, so one template's settings
     * do not leak into the next export.
     */
    protected String MAIN;
    protected String PROC_DEF;
    protected String REPEAT;
    protected String REPEAT_WHILE;
    protected String FOREVER;
    protected String RETURN;
    protected String BREAK;
    protected String IF;
    protected String ELSE;
    protected String ELSE_IF;
    protected String SEMICOLON;
    protected String BLOCK_OPEN;
    protected String BLOCK_CLOSE;
    protected String INT_DEF;
    protected String COMMENT;

    /**
     * Logical operator spellings; operatorName substitutes these for And, Or, Not and the "~="
     * comparison.
     */
    protected String AND;
    protected String OR;
    protected String NOT;
    protected String NEQ; // Not EQual

    protected String TRUE;
    protected String FALSE;

    /**
     * When false, conditions are wrapped in asBoolean(...) and comparison or logical results in
     * asInt(...). When true, expressions are emitted unwrapped, on the assumption that the target
     * treats ints as booleans. Boolean.parseBoolean accepts only "true" in any letter case, so any
     * other text means false.
     */
    private boolean BOOLEAN_AS_INT_SEMANTICS;

    //
    // data
    //

    protected String roboScript;
    /**
     * The template whose meta vars parseMetaVar(key, default), getVars and the other getters read.
     * Inside export the local parameter of the same name is patched, while this field keeps the
     * unpatched text.
     */
    protected String template;
    /**
     * Output buffer for the generated code; it is replaced by a patched copy whenever an ITERVARS
     * placeholder is resolved.
     */
    protected StringBuilder export;
    /**
     * Current nesting depth; each level is written as four spaces.
     */
    protected int indent;
    private boolean blocksOnStartOnNewLine;
    /**
     * Holds target-language expression strings pushed by prepareArgs until a statement or an
     * enclosing expression pops them. Pops must match pushes exactly, or an EmptyStackException is
     * thrown.
     */
    private Stack<String> intExprStack;

    /**
     * Map lower-cased RoboScript names to ids used in the emitted names "procN" and "varN". They
     * are created once per instance, so repeated exports on one instance reuse the same ids.
     */
    protected DualMap<String> procNameIds;
    protected DualMap<String> procVarIds;

    //
    //
    //

    public RoboScriptExport() {
        // Leaves the template unset until an export call supplies one.
        this(null);
    }

    public RoboScriptExport(String template) {
        this.template = template;
        this.procNameIds = new DualMap<String>();
        this.procVarIds = new DualMap<String>();
    }

    //
    // methods
    //

    public String export(String roboScript, String template) throws Exception {
        // Builds the placeholder values from the template itself: first the ${VAR} entries, then
        // the ${VAR_USER_INPUT} defaults. A user-input default replaces a ${VAR} entry of the same
        // name.
        this.roboScript = roboScript;
        this.template = template;
        Map<String, String> vars = getVars();
        String[][] userVars = getUserVars();
        for (int i = 0; i < userVars[0].length; i++) {
            String userVarName = userVars[0][i];
            String userVarDefault = userVars[1][i];
            vars.put(userVarName, userVarDefault);
        }
        // The three-argument overload resets the template field to the same value and does the
        // real work.
        return export(roboScript, template, vars);
    }

    public String export(String roboScript, String template, Map<String, String> userVars) throws Exception {

        this.roboScript = roboScript;
        this.template = template;

        //
        // reset
        //

        export = new StringBuilder();
        // Per-export state is reset here so that a second export on the same instance starts with
        // an empty buffer and an empty expression stack.
        indent = 0;
        intExprStack = new Stack<String>();
        blocksOnStartOnNewLine = false;

        //
        // compile RoboScript program ...
        //

        RoboCompiler5 rc = new RoboCompiler5(roboScript, true);
        // Compilation errors surface only as a null program, which is turned into an exception
        // before any template checks run.
        Program program = rc.compile();
        if (program == null) {
            throw new Exception("The script did not compile correctly. Check it before exporting.");
        }

        // check for generated code placeholder
        if (!hasPlaceholder(template, "\\$\\{GENERATED_CODE\\}")) {
            // Without ${GENERATED_CODE} the generated text would have nowhere to go, so export
            // stops before writing anything.
            throw new Exception("The does not contain a ${GENERATED_CODE} placeholder.");
        }
        //
        // ... as level 1 program
        //

        rc = new RoboCompiler5(roboScript, true);
        // From here on, the level 1 form of the program is what gets walked; its commands include
        // the expression markers and block begin/end commands handled below.
        program = program.getLevel1Program();

        //
        // init target language constants from template meta vars
        //

        RM_COMMAND_PREFIX = parseMetaVar("${RM_COMMAND_PREFIX}", "");
        // main
        MAIN = parseMetaVar("${MAIN}", "public void execute");
        // parseMetaVar takes the text after "${KEY} =" on the first matching template line. For
        // example, a line "${IF} = when" makes IF "when", and an absent key yields the default
        // given here.
        PROC_DEF = parseMetaVar("${PROC_DEF}", "private int");
        // The ${I} and ${N} tokens inside REPEAT are later replaced by format. With loop variable
        // i1 and count 3, the default becomes "for(i1 = 0; i1 < 3; i1 = i1 + 1)".
        REPEAT = parseMetaVar("${REPEAT}", "for(${I} = 0; ${I} < ${N}; ${I} = ${I} + 1)");
        REPEAT_WHILE = parseMetaVar("${REPEAT_WHILE}", "while");
        FOREVER = parseMetaVar("${FOREVER}", "while(true)");
        RETURN = parseMetaVar("${RETURN}", "return");
        BREAK = parseMetaVar("${BREAK}", "break");
        IF = parseMetaVar("${IF}", "if");
        ELSE = parseMetaVar("${ELSE}", "else");
        // The ELSE_IF default is built from ELSE and IF as read just above, so a template that
        // only redefines those two still gets a consistent "else if".
        ELSE_IF = parseMetaVar("${ELSE_IF}", ELSE + " " + IF);
        SEMICOLON = parseMetaVar("${SEMICOLON}", ";");
        BLOCK_OPEN = parseMetaVar("${BLOCK_OPEN}", "{");
        BLOCK_CLOSE = parseMetaVar("${BLOCK_CLOSE}", "}");
        INT_DEF = parseMetaVar("${INT_DEF}", "int");
        COMMENT = parseMetaVar("${COMMENT}", "//");

        AND = parseMetaVar("${AND}", "&");
        OR = parseMetaVar("${OR}", "|");
        NOT = parseMetaVar("${NOT}", "!");
        NEQ = parseMetaVar("${NEQ}", "!=");

        TRUE = parseMetaVar("${TRUE}", "1");
        FALSE = parseMetaVar("${FALSE}", "0");
        BOOLEAN_AS_INT_SEMANTICS = Boolean.parseBoolean(parseMetaVar("${BOOLEAN_AS_INT_SEMANTICS}", "FALSE"));

        //
        // init
        //

        indent = Integer.parseInt(parseMetaVar("${INIT_INDENT}", "1"));
        // Everything from here is written at the ${INIT_INDENT} level (default 1). A non-numeric
        // value for that key makes Integer.parseInt throw NumberFormatException.
        writeln(COMMENT, " BEGINNING OF GENERATED CODE");
        writeln(COMMENT, " Code generated by ", ApplicationInfo.NAME, " - ", ApplicationInfo.VERSION_LONG);
        writeln("");

        //
        // declare global vars
        //

        for (String varname : program.getHeapVars()) {
            // Each heap variable becomes one zero-initialised declaration such as "int varN = 0;
            // // name", with the RoboScript name kept only in the trailing comment.
            writeln(INT_DEF, " ", procVar(new Variable(varname)), " = 0", SEMICOLON, " ", COMMENT, " ", StringUtil.unicodeEscape(varname));
        }
        writeln("");

        //
        // main and user defined procedures
        //

        int itervar = 0;

        // Procedures are emitted in the order the program returns its signatures. Names starting
        // with '!' are skipped here, in the prototype list, and at call sites.
        for (Program.Signature sig : program.getSignatures()) {
            if (sig.getName().equals("main")) {
                writeln(MAIN, BLOCK_OPEN);
            } else if (sig.getName().startsWith("!")) {
                // skip procedures marked with '!'
                continue;
            } else {
                // The original signature is kept as a comment, because the emitted function is
                // named only by its numeric id.
                writeln(COMMENT, " robo procedure: ", StringUtil.unicodeEscape(sig.toString()));
                ListStrings.Transformer transformer = new ListStrings.Transformer<Variable>() {
                    public String transform(Variable variable) {
                        return INT_DEF + " " + procVar(variable);
                    }
                };
                // The header reads PROC_DEF, then procN, then the parameters as "int varN" joined
                // by ", " in parentheses, then BLOCK_OPEN.
                writeln(PROC_DEF, " ", procName(sig),
                        ListStrings.toString(transformer, sig.getParams(), "(", ")", ", "), BLOCK_OPEN);
            }
            indent++;
            // Loop counters are only known after the body has been walked, so a placeholder line
            // is written now and patched below. Patching must happen before the next procedure
            // writes its own placeholder, because patch replaces every occurrence in the buffer.
            writeln(metaVar("ITERVARS")); //this fake variable will be replaced after the sub is complete

            // cix is also advanced inside the loop body by processExpression, which returns the
            // index of the expression's END marker.
            for (int cix = 0; cix < program.getCommands(sig).size(); cix++) {
                Command cmd = program.getCommand(sig, cix);
                String basicCall;

                if (cmd instanceof ExpressionMarker.BeginExpressionMarker) {
                    // Converts the tokens up to the matching END marker into strings on
                    // intExprStack; nothing is written to the output at this point.
                    cix = processExpression(cix, program, sig);
                } else if (cmd instanceof Comment) {
                    writeln(COMMENT, StringUtil.unicodeEscape(((Comment) cmd).getContent()));
                } // basic commands
                else if ((basicCall = basicCommandCall(cmd)) != null) {
                    // basicCommandCall already popped the argument of one-argument commands while
                    // building the call, so this branch consumes the preceding expression.
                    writeln(basicCall, SEMICOLON);
                } // end()
                else if (cmd instanceof EndCommand) {
                    writeln(RM_COMMAND_PREFIX, "end()", SEMICOLON);
                } // break
                else if (cmd instanceof BreakCommand) {
                    writeln(BREAK, SEMICOLON);
                } // return expr
                else if (cmd instanceof ReturnCommand) {
                    // The return value is the expression the preceding marker block left on the
                    // stack.
                    writeln(RETURN, " ", intExprStack.pop(), SEMICOLON);
                } // repeat n
                else if (cmd instanceof BeginRepeatCommand) {
                    // Every finite or forever repeat in a procedure takes the next counter name,
                    // so two loops yield i1 and i2, even when they are nested.
                    itervar++;
                    String ivar = "i" + itervar;
                    BeginRepeatCommand brc = (BeginRepeatCommand) cmd;
                    if (brc.isForever()) {
                        write(FOREVER);
                        writeBlockOpen();
                    } else {
                        // The repeat count is the expression the preceding marker block left on
                        // the stack.
                        write(format(REPEAT, metaVar("I"), ivar, metaVar("N"), intExprStack.pop()));
                        writeBlockOpen();
                    }
                    indent++;
                } // repeat while (expr == true)
                else if (cmd instanceof BeginRepeatWhileCommand) {
                    if (!BOOLEAN_AS_INT_SEMANTICS) {
                        // The condition stays an int expression on the stack, so it is converted
                        // for the target's while test unless int semantics are enabled.
                        write(REPEAT_WHILE, "(asBoolean(", intExprStack.pop(), "))");
                    } else {
                        write(REPEAT_WHILE, "(", intExprStack.pop(), ")");
                    }
                    writeBlockOpen();
                    indent++;
                } // if
                else if (cmd instanceof BeginIfCommand) {
                    if (!BOOLEAN_AS_INT_SEMANTICS) {
                        write(IF, "(asBoolean(", intExprStack.pop(), "))");
                    } else {
                        write(IF, "(", intExprStack.pop(), ")");
                    }
                    writeBlockOpen();
                    indent++;
                } // else if
                else if (cmd instanceof BeginElseIfCommand) {
                    // The previous branch's block is closed at the outer level, and "else if(...)"
                    // then starts on a new line at that same level before indenting again.
                    indent--;
                    writeln(BLOCK_CLOSE);
                    if (!BOOLEAN_AS_INT_SEMANTICS) {
                        appendi(export, indent, ELSE_IF, "(asBoolean(", intExprStack.pop(), "))");
                    } else {
                        appendi(export, indent, ELSE_IF, "(", intExprStack.pop(), ")");
                    }
                    writeBlockOpen();
                    indent++;
                } // else
                else if (cmd instanceof BeginElseCommand) {
                    indent--;
                    writeln(BLOCK_CLOSE);
                    // BLOCK_OPEN is appended to this same line by writeBlockOpen, giving for
                    // example "else {".
                    write(ELSE, " ");
                    writeBlockOpen();
                    indent++;
                } // end if / end else / end repeat / end repeat while
                else if (cmd instanceof EndIfCommand
                        || cmd instanceof EndElseCommand
                        || cmd instanceof EndRepeatCommand
                        || cmd instanceof EndRepeatWhileCommand) {
                    // All four end commands close exactly one block, which undoes the indent++ of
                    // the matching begin command.
                    indent--;
                    writeln(BLOCK_CLOSE);

                } // call user procedure
                else if (cmd instanceof CustomCallCommand) {
                    // The same command is fetched again by index; it is the cmd checked just
                    // above.
                    CustomCallCommand cc = (CustomCallCommand) program.getCommand(sig, cix);

                    // skip calls to procedures marked with '!'
                    if (cc.getIdentifier().startsWith("!")) {
                        continue;
                    }

                    {
                        // Arguments are popped last-first and added at the front, restoring source
                        // order. For a stack ending in a, b, the list becomes [b] and then [a, b].
                        Program.Signature ccSig = program.getSignature(cc.getIdentifier(), cc.arity(), true);
                        int arity = ccSig.arity();
                        LinkedList<String> args = new LinkedList<String>();
                        for (int i = 0; i < arity; i++) {
                            args.addFirst(intExprStack.pop());
                        }
                        writeln(procName(ccSig), ListStrings.toString(args, "(", ")", ","), SEMICOLON);
                    }
                } // variable assignment
                else if (cmd instanceof AssignmentCommand) {
                    String varname = ((AssignmentCommand) cmd).getVarname();
                    // Assignments write to the varN name of the variable, and the value is the
                    // expression on top of the stack.
                    writeln(procVar(new Variable<String>(varname)), " = ", intExprStack.pop(), SEMICOLON);
                }
            }

            // Declares one counter per repeat loop seen in this procedure, i1 through iN, each on
            // its own indented line. If INT_DEF is empty, the separating space is dropped as well.
            if (itervar > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < itervar; i++) {
                    appendln(sb, indent,
                            INT_DEF, (INT_DEF.isEmpty() ? "" : " "), "i", i + 1, " = 0", SEMICOLON);
                }
                // The pattern also swallows the spaces before the placeholder, so each declaration
                // line carries only the indent added by appendln.
                export = new StringBuilder(patch(export, " *" + metaVarPat("ITERVARS"), sb.toString()));
            } else {
                // Without loops the placeholder becomes whitespace only, leaving a blank line at
                // the top of the body.
                export = new StringBuilder(patch(export, " *" + metaVarPat("ITERVARS"), indent(indent)));
            }

            indent--;
            // The counter is reset so that each procedure numbers its loops from i1 again.
            itervar = 0;
            writeln(BLOCK_CLOSE, "\n");
        }

        writeln(COMMENT, " END OF GENERATED CODE");

        //
        // function prototypes
        //

        StringBuilder prototypes = new StringBuilder(COMMENT + " Function prototypes\n");
        // Prototypes list every emitted non-main procedure with INT_DEF as the return type and no
        // indentation, one per line under a "Function prototypes" comment.
        for (Program.Signature sig : program.getSignatures()) {
            if (sig.getName().equals("main") || sig.getName().startsWith("!")) {
                continue;
            }
            ListStrings.Transformer transformer = new ListStrings.Transformer<Variable>() {
                public String transform(Variable variable) {
                    return INT_DEF + " " + procVar(variable);
                }
            };
            appendln(prototypes, 0,
                    INT_DEF, " ", procName(sig), ListStrings.toString(transformer, sig.getParams(), "(", ")", ","), SEMICOLON);
        }

        // replace function prototypes and generated code placeholders
        template = patch(template, " *(" + COMMENT + ")* *" + metaVarPat("FUNCTION_PROTOTYPES"), prototypes.toString());
        // The patterns also match optional leading spaces and any repeats of the COMMENT marker
        // before the placeholder, so a line such as "// ${GENERATED_CODE}" is replaced entirely.
        // COMMENT is placed into the regex unescaped, so its characters act as regex syntax.
        template = patch(template, " *(" + COMMENT + ")* *" + metaVarPat("GENERATED_CODE"), export.toString());

        //
        // second pass: patchup of other meta vars
        //        

        // get active meta vars from template
        Map<String, String> vars = getVars();
        // use the passed vars in case we got user input vars
        if (userVars != null) {
            // Caller-supplied values override the template's ${VAR} defaults. getVars reads the
            // unpatched template field, not the patched local text.
            vars.putAll(userVars);
        }
        // replace placeholders of all registered vars
        template = patchMetaVars(template, vars);
        parseMetaVars(template, metaVar("POST_PROCESS"));

        // The returned text is the patched local template; the template field still holds the
        // original.
        return template;
    }

    //
    //
    //

    public String getMetaValue(String metaVarName) {
        // Returns "" when the template has no "${name} = value" line for that name.
        return parseMetaVar(template, metaVar(metaVarName), "");
    }

    public Map<String, String> getVars() {
        // Each "${VAR} = name = value" line yields a name and value pair, split at the first '='
        // with the spaces around it. For example, "${VAR} = SPEED = 10" gives SPEED -> "10". An
        // entry without '=' leaves no value and throws ArrayIndexOutOfBoundsException. A later
        // line with the same name wins.
        ArrayList<String> sets = parseMetaVars(template, metaVar("VAR"));
        Map<String, String> result = new HashMap<String, String>(sets.size());
        for (String set : sets) {
            String[] field = set.trim().split(" *= *", 2);
            result.put(field[0], field[1]);
        }
        return result;
    }

    public String[][] getUserVars() {
        // Entries take the form "name = default|label|filter". Row 0 holds names, row 1 defaults,
        // row 2 labels and row 3 filters, with one column per entry. For "X = 5|Width|int" the
        // column is X, 5, Width, int. Only the name and default are trimmed, and an entry with
        // fewer than two '|' throws ArrayIndexOutOfBoundsException.
        ArrayList<String> sets = parseMetaVars(template, metaVar("VAR_USER_INPUT"));
        String[][] result = new String[4][sets.size()];
        for (int i = 0, setsSize = sets.size(); i < setsSize; i++) {
            String[] fieldLabel = sets.get(i).trim().split("\\|");
            result[2][i] = fieldLabel[1]; // store the label
            String[] field = fieldLabel[0].trim().split(" *= *", 2);
            result[0][i] = field[0]; // store the varname
            result[1][i] = field[1]; // store the default value
            result[3][i] = fieldLabel[2]; // store the filter
        }
        return result;
    }

    public String[][] getUserVarsWithHead() {
        ArrayList<String> sets = parseMetaVars(template, metaVar("VAR_USER_INPUT"));
        // Same layout as getUserVars, but column 0 is a fixed header column (name "info", filter
        // "html"), so entry i is stored in column i + 1.
        int n = sets.size() + 1;
        String[][] result = new String[4][n];
        result[0][0] = "info";
        result[1][0] = "";
        result[2][0] = "";
        result[3][0] = "html";
        for (int i = 1; i < n; i++) {
            String[] fieldLabel = sets.get(i - 1).trim().split("\\|");
            result[2][i] = fieldLabel[1]; // store the label
            String[] field = fieldLabel[0].trim().split(" *= *", 2);
            result[0][i] = field[0]; // store the varname
            result[1][i] = field[1]; // store the default value
            result[3][i] = fieldLabel[2]; // store the filter
        }
        return result;
    }

    public String[] getPostprocessCommands() {
        // Returns the ${POST_PROCESS} values in template order, or an empty array if there are
        // none.
        ArrayList<String> postprocesses = parseMetaVars(template, metaVar("POST_PROCESS"));
        String[] result = new String[postprocesses.size()];
        return postprocesses.toArray(result);
    }

    /**
     * Puts a var name into a meta var placeholder.
     */
    protected static String metaVar(String varName) {
        // Produces the literal text, e.g. "ITERVARS" becomes "${ITERVARS}".
        return "${" + varName + "}";
    }

    /**
     * Puts a var name into a meta var placeholder regex pattern.
     */
    protected static String metaVarPat(String varName) {
        // Escapes only '$' and the braces, so the name itself is still read as regex syntax by the
        // callers.
        return "\\$\\{" + varName + "\\}";
    }

    protected String parseMetaVar(String key, String defaultVal) {
        return parseMetaVar(template, key, defaultVal);
    }

    protected static String parseMetaVar(CharSequence src, String key, String defaultVal) {
        // \Q...\E makes the key literal, and MULTILINE lets $ stop the lazy capture at the end of
        // the line. A template line "${IF} = when" therefore captures "when".
        Pattern p = Pattern.compile("\\Q" + key + "\\E *= *(.*?)$", Pattern.MULTILINE);
        Matcher matcher = p.matcher(src);
        // The pattern has one group, so only find() decides; the first matching line wins and
        // later duplicates are ignored.
        if (matcher.find() && matcher.groupCount() > 0) {
            return matcher.group(1).trim();
        }
        return defaultVal;
    }

    /**
     * Parses an arbitrary number of meta definitions
     */
    protected static ArrayList<String> parseMetaVars(CharSequence src, String key) {
        ArrayList<String> vars = new ArrayList<String>();
        // Same line pattern as parseMetaVar, but every matching line is collected in template
        // order.
        Pattern p = Pattern.compile("\\Q" + key + "\\E *= *(.*?)$", Pattern.MULTILINE);
        Matcher matcher = p.matcher(src);
        while (matcher.find()) {
            if (matcher.groupCount() > 0) {
                vars.add(matcher.group(1).trim());
            }
        }
        return vars;
    }

    protected boolean hasPlaceholder(CharSequence source, String placeholder) {
        // The placeholder is a regex, so callers must escape '$' and braces.
        return (Pattern.compile(placeholder, Pattern.MULTILINE).matcher(source).find());
    }

    protected String procName(Program.Signature sig) {
        // Names differing only by letter case share one id and therefore one emitted function
        // name.
        return "proc" + procNameIds.getId(sig.getName().toLowerCase());
    }

    protected String procName(String sig) {
        return "proc" + procNameIds.getId(sig.toLowerCase());
    }

    protected String procVar(Variable var) {
        // A variable without a name stands for a literal, and its value text is emitted directly.
        // Named variables become "var" plus the id for the lower-cased name.
        return var.getName() == null
                ? var.getValue().toString()
                : "var" + procVarIds.getId(var.getName().toLowerCase());
    }

    private int processExpression(final int fromIx, final Program program, final Program.Signature sig) {
        ArrayList<Command> commands = program.getCommands(sig);
        int endIx;
        // Scans forward from the begin marker to the first END marker; if none is found, endIx
        // ends at the list size and all remaining commands are treated as the expression.
        for (endIx = fromIx; endIx < commands.size(); endIx++) {
            Command cmd = commands.get(endIx);
            if (ExpressionMarker.END.equals(cmd)) {
                break;
            }
        }
        // Only the tokens strictly between the two markers are evaluated.
        prepareArgs(commands.subList(fromIx + 1, endIx));
        return endIx; // keep in mind: for-loop in export() will increment again
    }

    private String basicCommand1(Command cmd) {
        // Pops the argument expression, so its marker block must have been processed before this
        // call.
        return RM_COMMAND_PREFIX + basicCommandName(cmd) + "(" + intExprStack.pop() + ")";
    }

    private String basicCommand0(Command cmd) {
        return RM_COMMAND_PREFIX + basicCommandName(cmd) + "()";
    }

    private void prepareArgs(List<? extends Token> tokens) {
        // Tokens arrive in postfix order: operands push their text, and each operator pops its
        // operands and pushes the combined text. For example, the tokens a, b and "<" give
        // "asInt(a < b)" without int semantics and "a < b" with it.
        for (int i = 0, tokensSize = tokens.size(); i < tokensSize; i++) {
            Token token = tokens.get(i);
            int type = token.getType();
            String basicCall = null;
            // Basic robot commands are tried first, so a command that is also an Operator is
            // emitted as a robot call; a one-argument call consumes the stack top.
            if ((basicCall = basicCommandCall(token)) != null) {
                intExprStack.push(basicCall);
            } else if (type == Token.ARGUMENT) {
                // Argument tokens push their command name, or varN for a variable.
                intExprStack.push(basicCommandName((Command) token));
            } else if (token instanceof Operator) {
                Operator op = (Operator) token;
                // prefix operator: name followed by its arguments
                if (type == Token.PREFIX_OP) {
                    int nargs = op.arity();
                    LinkedList<String> args = new LinkedList<String>();
                    for (int j = nargs - 1; j >= 0; j--) {
                        // The prefix operator's arity decides how many operands are popped, and
                        // adding each one at the front keeps the original operand order.
                        args.addFirst(intExprStack.pop());
                    }
                    // Calls and moves keep call syntax, such as "op(a, b)"; other prefix operators
                    // are written as the name, a space, then the operands.
                    boolean doBrackets = token instanceof CustomCallCommand
                            || token instanceof MoveForwardCommand
                            || token instanceof MoveBackwardCommand
                            || token instanceof MoveCompassCommand;
                    String bra = doBrackets ? "(" : " ";
                    String ket = doBrackets ? ")" : "";

                    String expr;
                    // And, Or and Not treat their int operands as booleans, so each operand goes
                    // through asBoolean and the result through asInt, unless int semantics are
                    // enabled.
                    if (!BOOLEAN_AS_INT_SEMANTICS && isBooleanArgOperator(token)) {
                        expr = ListStrings.toString(args, "asInt(" + operatorName(token) + "asBoolean(", "))", ", ");
                    } else {
                        expr = ListStrings.toString(args, operatorName(token) + bra, ket, ", ");
                    }
                    intExprStack.push(!BOOLEAN_AS_INT_SEMANTICS && isBooleanResultOperator(token)
                            ? "asInt(" + expr + ")" : expr);
                } // infix operator
                else if (type == Token.INFIX_OP) {
                    // The right operand was pushed last and is popped first, so "a - b" keeps its
                    // order.
                    String rhs = intExprStack.pop();
                    String lhs = intExprStack.pop();
                    // Parentheses depend on the later operator in the postfix stream that takes the
                    // current result as its operand, as in the formatter.
                    boolean doBrackets = RoboScriptFormatter.needsBrackets(tokens, i);
                    String bra = doBrackets ? "(" : "";
                    String ket = doBrackets ? ")" : "";

                    String expr;
                    if (!BOOLEAN_AS_INT_SEMANTICS && isBooleanArgOperator(token)) {
                        // Logical infix results are already wrapped in asInt here and are not
                        // wrapped again below, because And and Or are not Compare tokens. With a,
                        // b and And the result is "asInt(asBoolean(a) & asBoolean(b))".
                        expr = "asInt(asBoolean(" + lhs + ") " + operatorName(token) + " " + "asBoolean(" + rhs + "))";
                    } else {
                        expr = bra + lhs + " " + operatorName(token) + " " + rhs + ket;
                    }
                    // A Compare result is the only kind wrapped in asInt at this step.
                    intExprStack.push(!BOOLEAN_AS_INT_SEMANTICS && isBooleanResultOperator(token)
                            ? "asInt(" + expr + ")" : expr);
                } // postfix operator
                else if (type == Token.POSTFIX_OP) {
                    // A postfix operator pops one operand and appends its operator text after it.
                    String a = intExprStack.pop();
                    String expr;
                    if (!BOOLEAN_AS_INT_SEMANTICS && isBooleanArgOperator(token)) {
                        expr = "asInt(asBoolean(" + a + ")" + operatorName(token) + ")";
                    } else {
                        expr = a + operatorName(token);
                    }
                    intExprStack.push(!BOOLEAN_AS_INT_SEMANTICS && isBooleanResultOperator(token)
                            ? "asInt(" + expr + ")" : expr);
                }
            } else if (token instanceof CustomCallCommand) {
                CustomCallCommand call = (CustomCallCommand) token;
                // Reached only for calls that are not handled as Operators. The popped arguments
                // are joined with ", " inside "procN(...)".
                int nargs = call.arity();
                LinkedList<String> args = new LinkedList<String>();
                for (int j = nargs - 1; j >= 0; j--) {
                    args.addFirst(intExprStack.pop());
                }
                intExprStack.push(ListStrings.toString(args, procName(call.getIdentifier()) + "(", ")", ", "));
            } else if (token instanceof True) {
                // True and False push the template's TRUE and FALSE literals (defaults "1" and
                // "0").
                intExprStack.push(TRUE);
            } else if (token instanceof False) {
                intExprStack.push(FALSE);
            } else if (token instanceof Variable) {
                intExprStack.push(procVar((Variable) token));
            } else {
                // Any other token, such as a number, pushes its own toString text.
                intExprStack.push(token.toString());
            }
        }
    }

    private boolean isOperator(Token token) {
        int t = token.getType();
        return t == Token.PREFIX_OP
                || t == Token.INFIX_OP
                || t == Token.POSTFIX_OP;
    }

    protected static String perception(SeeCommand sc) {
        // Joins the direction, "Is" and the subject text with its first letter upper-cased; for
        // direction text d and subject text wall, the result is "dIsWall".
        return sc.getDirection()
                + "Is"
                + uppercaseFirst(sc.getSubject().toString());
    }

    protected String basicCommandCall(Token tok) {
        // Returns null for tokens that are not commands and for commands not listed below, which
        // lets callers fall through to their other cases. One-argument commands pop the stack as a
        // side effect.
        if (!(tok instanceof Command)) {
            return null;
        }
        String result = null;
        Command cmd = (Command) tok;
        // motor
        if (cmd instanceof MoveForwardCommand) {
            result = basicCommand1(cmd);
        } else if (cmd instanceof MoveBackwardCommand) {
            result = basicCommand1(cmd);
        } else if (cmd instanceof MoveCompassCommand) {
            // Same result as basicCommand1: the compass direction name followed by the popped
            // argument.
            result = RM_COMMAND_PREFIX + basicCommandName(cmd) + "(" + intExprStack.pop() + ")";
        } else if (cmd instanceof RotateLeftCommand) {
            result = basicCommand1(cmd);
        } else if (cmd instanceof RotateRightCommand) {
            result = basicCommand1(cmd);
        } // perceptions 
        else if (cmd instanceof SeeCommand) {
            result = basicCommand0(cmd);
        } // paint 
        else if (cmd instanceof PaintWhite) {
            result = basicCommand0(cmd);
        } else if (cmd instanceof PaintBlack) {
            result = basicCommand0(cmd);
        } else if (cmd instanceof StopPaint) {
            result = basicCommand0(cmd);
        } // grip
        else if (cmd instanceof GripperGetCommand) {
            result = basicCommand0(cmd);
        } else if (cmd instanceof GripperPutCommand) {
            result = basicCommand0(cmd);
        } else if (cmd instanceof GripperEatCommand) {
            result = basicCommand0(cmd);
        } // special 
        else if (cmd instanceof FlipCoin) {
            result = basicCommand0(cmd);
        } // show
        else if (cmd instanceof ShowIntCommand) {
            result = basicCommand1(cmd);
        }
        return result;
    }

    protected String basicCommandName(Command cmd) {
        //motor
        if (cmd instanceof MoveForwardCommand) {
            return "forward";
        }
        if (cmd instanceof MoveBackwardCommand) {
            return "backward";
        }
        if (cmd instanceof MoveCompassCommand) {
            // Compass moves are named by their direction's text.
            return ((MoveCompassCommand) cmd).getDirection().toString();
        }
        if (cmd instanceof RotateLeftCommand) {
            return "left";
        }
        if (cmd instanceof RotateRightCommand) {
            return "right";
        }
        // paint
        if (cmd instanceof PaintWhite) {
            return "paintWhite";
        }
        if (cmd instanceof PaintBlack) {
            return "paintBlack";
        }
        if (cmd instanceof StopPaint) {
            return "stopPainting";
        }
        // grip
        if (cmd instanceof GripperGetCommand) {
            return "gripperGet";
        }
        if (cmd instanceof GripperPutCommand) {
            return "gripperPut";
        }
        if (cmd instanceof GripperEatCommand) {
            return "gripperEat";
        }
        //special
        if (cmd instanceof FlipCoin) {
            return "flipCoin";
        }
        if (cmd instanceof ShowIntCommand) {
            return "show";
        }
        //perception
        if (cmd instanceof SeeCommand) {
            return perception((SeeCommand) cmd);
        }
        if (cmd instanceof Variable) {
            // Variables reaching this point are named as varN, or by their literal value when
            // unnamed.
            return procVar((Variable) cmd);
        }
        // Any unlisted command is named by its own toString text.
        return cmd.toString();
    }

    protected String operatorName(Token token) {
        if (token instanceof And) {
            return AND;
        }
        if (token instanceof Or) {
            return OR;
        }
        if (token instanceof Not) {
            return NOT;
        }
        // Only the "~=" comparison is remapped; other comparisons keep their RoboScript token
        // text.
        if (token instanceof Compare && ((Compare) token).getToken().equals("~=")) {
            return NEQ;
        }
        return token.toString();
    }

    protected boolean isBooleanArgOperator(Token token) {
        // These operators take boolean operands, so their int operands are converted with
        // asBoolean when int semantics are off.
        return token instanceof And
                || token instanceof Or
                || token instanceof Not;
    }

    protected boolean isBooleanResultOperator(Token token) {
        // Comparisons yield booleans, which asInt turns back into ints so they can be stored or
        // passed as int expressions.
        return token instanceof Compare;
    }

    protected static String uppercaseFirst(String s) {
        // Returns null for null or empty input; otherwise only the first character changes case.
        return s != null && s.length() >= 1 ? Character.toUpperCase(s.charAt(0)) + s.substring(1) : null;
    }

    protected String format(String msg, String... args) {
        // args holds pairs of literal search text and replacement, applied in order to every
        // occurrence; an odd count throws ArrayIndexOutOfBoundsException.
        String result = msg;
        for (int i = 0; i < args.length; i += 2) {
            Pattern p = Pattern.compile(args[i], Pattern.LITERAL);
            Matcher m = p.matcher(result);
            result = m.replaceAll(args[i + 1]);
        }
        return result;
    }

    protected StringBuilder write(Object... ss) {
        // Writes at the current indent without a line break; writeBlockOpen or a later writeln
        // normally ends the line.
        return appendi(export, indent, ss);
    }

    protected static StringBuilder appendi(StringBuilder sb, int indent, Object... ss) {
        sb = writeIndent(sb, indent);
        for (Object s : ss) {
            sb = sb.append(s);
        }
        return sb;
    }

    protected static StringBuilder append(StringBuilder sb, Object... ss) {
        for (Object s : ss) {
            sb = sb.append(s);
        }
        return sb;
    }

    protected StringBuilder writeln(Object... ss) {
        return appendln(export, indent, ss);
    }

    protected static StringBuilder appendln(StringBuilder sb, int indent, Object... ss) {
        sb = writeIndent(sb, indent);
        for (Object s : ss) {
            sb = sb.append(s);
        }
        // Unlike appendi, this ends the line, so an indent of 0 with no parts adds just "\n".
        return sb.append('\n');
    }

    protected StringBuilder writeIndent() {
        return appendi(export, indent);
    }

    protected static StringBuilder writeIndent(StringBuilder sb, int indent) {
        // Each indent level is four spaces, independent of the target language.
        for (int i = 0; i < indent; i++) {
            sb.append("    ");
        }
        return sb;
    }

    protected void writeBlockOpen() {
        // The opener either goes on its own line at the current indent, or, in the default mode
        // set by export, is appended with no indent to the line already started.
        if (blocksOnStartOnNewLine) {
            appendln(export, 0);
            writeln(BLOCK_OPEN);
        } else {
            appendln(export, 0, BLOCK_OPEN);
        }
    }

    protected static String indent(int indent) {
        // Returns the same four-spaces-per-level whitespace as writeIndent, but as a string for
        // use in patch replacements.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            sb.append("    ");
        }
        return sb.toString();
    }

    public static String patch(CharSequence source, String placeholder, String content) {
        Pattern p = Pattern.compile(placeholder, Pattern.MULTILINE);
        Matcher m = p.matcher(source);
        // quoteReplacement makes '$' and '\' in the generated content literal instead of group
        // references.
        return m.replaceAll(Matcher.quoteReplacement(content));
    }

    public static String patchMetaVars(CharSequence org, Map<String, String> env) {
        String result = org.toString();
        for (String var : env.keySet()) {
            // Replaces every ${key} with its value taken literally. Keys are applied in HashMap
            // order, so a value that itself contains a placeholder may or may not be expanded.
            result = result.replaceAll(metaVarPat(var), Matcher.quoteReplacement(env.get(var)));
        }
        return result;
    }

    protected static boolean patchTemplate(File template, File target,
            Pattern pattern, String replacement) throws IOException {
        boolean succes = false;
        // FileReader and FileWriter use the platform default charset, and the target file is
        // overwritten.
        try (BufferedReader reader = new BufferedReader(new FileReader(template));
                BufferedWriter writer = new BufferedWriter(new FileWriter(target))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                Matcher m = pattern.matcher(line);
                // Any line containing a match is replaced as a whole by the replacement, not just
                // the matched part. Every written line ends with '\n' whatever the source's line
                // endings.
                if (m.find()) {
                    writer.write(replacement + '\n');
                    succes = true;
                } else {
                    writer.write(line + '\n');
                }
            }
        }

        // True if at least one line matched.
        return succes;
    }
}
