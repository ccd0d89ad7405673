package robo.script;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import robo.Controller;
import robo.ResourceManager;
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
import robo.script.expression.Operator;
import robo.script.expression.Token;
import robo.util.ListStrings;

/**
 * Rebuilds script text from the compiled level-1 program instead of from the raw source.
 * Expression tokens arrive in postfix order and become strings on stringStack, and the statements
 * that follow pop those strings. Each Begin*, argument-taking Return and Assignment pops exactly
 * one string, so every one of them must be preceded by an expression.
 */
public class RoboScriptFormatter {

    protected String roboScript;

    protected StringBuilder formatted;

    protected int indent;

    // Constants depending on locale and user preferences
    /** The Robo Scripting Language keyword for "procedure". */
    private String PROC_DEF;

    /** Used for special formatting */
    private String SEMICOLON, BLOCK_OPEN, BLOCK_CLOSE, COMMENT;

    /** Whether blocks should be printed using a newline between the start token and the block
     * open curly brace. */
    private boolean blocksOnStartOnNewLine;

    /** Used by Expression formatter to hold expression parts until a complete expression is found */
    private Stack<String> stringStack;

    /**
     * Static, but assigned only in format(); the static basicCommandName() reads it, so it must
     * not be called before format() has run once.
     */
    private static ResourceManager rm;

    /**
     * Create a new RoboScriptFormatter with default formatting preferences.
     */
    public RoboScriptFormatter() {
        this(true);
    }

    /**
     * Create a new RoboScriptFormatter.
     * @param blocksOnStartOnNewLine Whether blocks should be printed using a newline between the start token and the block
     * open curly brace.
     */
    public RoboScriptFormatter(boolean blocksOnStartOnNewLine) {
        this.blocksOnStartOnNewLine = blocksOnStartOnNewLine;
        stringStack = new Stack<String>();
    }

    /**
     * Prepares the script as per the parameters provided to the constructor.
     * @param roboScript The script.
     * @return The formatted script.
     */
    public String format(String roboScript, boolean silentError) throws Exception {
        this.roboScript = roboScript;
        formatted = new StringBuilder();
        indent = 0;
        stringStack.clear();
        rm = Controller.getInstance().getResourceManager();
        // The guessed language is passed only for the procedure keyword; every other keyword
        // lookup below uses the single-argument getCommandName.
        String lang = rm.guessRLD(roboScript);

        /* check if the code compiles */
        RoboCompiler5 rc = new RoboCompiler5(roboScript, silentError);
        // This compile only rejects broken scripts; its Program is discarded, and the level-1
        // compile below is what gets printed.
        Program program = rc.compile();
        if (program == null) {
            throw new Exception("The script did not compile correctly. Check it before exporting.");
        }

        /* The program compiled correctly. Print it. */
        program = new RoboCompiler5(roboScript, silentError).compileLevel1Program();

        // Set constant formatting variables
        PROC_DEF = rm.getCommandName("Procedure",lang);
        SEMICOLON = "";
        BLOCK_OPEN = "{";
        BLOCK_CLOSE = "}";
        COMMENT = "#";
        indent = 0; // reset indent

        // main gets no header or braces, so its body is written at indent 0. Every other kept
        // procedure is wrapped in a header, an opening block and a closing brace.
        for (Program.Signature sig : program.getSignatureList()) {
            boolean isMainProc = false;
            // process procedure definition:
            if (sig.getName().equals("main")) {
                isMainProc = true;
            }
            else {
                if (sig.getName().startsWith("!")) {
                    // Do not process procedures whose names start with '!'.
                    continue;
                }
                ListStrings.Transformer transformer = new ListStrings.Transformer<Variable>() {
                    @Override public String transform(Variable variable) {
                        return procVar(variable);
                    };
                };
                // write procedure definition header:
                writeln();
                ArrayList<Comment> comments = sig.getComments();
                if(comments != null && !comments.isEmpty()) {
                    for (Comment comment : comments) {
                        writeln(comment);
                    }
                }
                write(PROC_DEF, " ", sig.getName(), ListStrings.toString(transformer, sig.getParams(), "(", ")", ", "));
                writeBlockOpen();
            }
            // process the procedure body:
            if (!isMainProc) {
                indent++;
            }
            // The bound is re-read on every pass, and processExpression moves cix forward inside
            // the loop body.
            for (int cix = 0; cix < program.getCommands(sig).size(); cix++) {
                Command cmd = program.getCommand(sig, cix);
                String basicCall = null;
                if (cmd instanceof ExpressionMarker.BeginExpressionMarker) {
                    // The loop's ++ then steps past END. If no END exists, cix becomes the list
                    // size and the loop ends.
                    cix = processExpression(cix, program, sig); // cix now indexes the (potential) END marker of the expression
                }
                else if (cmd instanceof Comment) {
                    writeln(((Comment) cmd).getContent());
                }
                else if ((basicCall = basicCommandCall(cmd)) != null){
                    // Call of basic command:
                    writeln(basicCall, SEMICOLON);
                } else if (cmd instanceof EndCommand) {
                    writeln(rm.getCommandName("End"), SEMICOLON);
                } else if (cmd instanceof BreakCommand) { // Loop stopper:
                    writeln(rm.getCommandName("Break"), SEMICOLON);
                } else if (cmd instanceof ReturnCommand) { // Return from Procedure:
                    // A line number of 0 or less marks a return the compiler inserted, which has
                    // no source text.
                    if (cmd.getLineNumber() > 0) { // skip automatically added return
                        if (((ReturnCommand) cmd).isImplicitReturnZero()) {
                            writeln(rm.getCommandName("Return"), SEMICOLON);
                        } else {
                            // The return value is the string left by the preceding expression.
                            writeln(rm.getCommandName("Return"), "(", stringStack.pop(), ")", SEMICOLON);
                        }
                    }
                } else if (cmd instanceof BeginRepeatCommand) {
                    BeginRepeatCommand brc = (BeginRepeatCommand) cmd;
                    if (brc.isForever()) {
                        write(rm.getCommandName("Repeat"));
                        writeBlockOpen();
                    } else {
                        write(rm.getCommandName("Repeat"), "(", stringStack.pop(), ")");
                        writeBlockOpen();
                    }
                    indent++;
                } else if (cmd instanceof BeginRepeatWhileCommand) {
                    write(rm.getCommandName("RepeatWhile"), "(", stringStack.pop(), ")");
                    writeBlockOpen();
                    indent++;
                } else if (cmd instanceof BeginIfCommand) {
                    write(rm.getCommandName("If"), "(", stringStack.pop(), ")");
                    writeBlockOpen();
                    indent++;
                } else if (cmd instanceof BeginElseIfCommand) {
                    // else-if closes the previous branch first: its brace goes at the outer level,
                    // and the new header starts on the next line at that same level.
                    indent--;
                    writeln(BLOCK_CLOSE);
                    // else ... if(...)
                    appendi(formatted, indent, rm.getCommandName("Else"), " ", rm.getCommandName("If"), "(",stringStack.pop(), ")");
                    writeBlockOpen();
                    indent++;
                } else if (cmd instanceof BeginElseCommand) { // "else" for if
                    indent--;
                    writeln(BLOCK_CLOSE);
                    // The trailing space stays on the line when the brace goes on a new line.
                    write(rm.getCommandName("Else"), " ");
                    writeBlockOpen();
                    indent++;
                } else if (cmd instanceof EndIfCommand || cmd instanceof EndElseCommand || cmd instanceof EndRepeatCommand
                        || cmd instanceof EndRepeatWhileCommand) {
                    // Reduce indentation and write }
                    indent--;
                    writeln(BLOCK_CLOSE);
                } else if (cmd instanceof CustomCallCommand) {
                    CustomCallCommand cc = (CustomCallCommand) program.getCommand(sig, cix);
                    // Calls of identifiers starting with '!' are not written.
                    if (!cc.getIdentifier().startsWith("!")) {
                        // Looked up by identifier and arity, so overloaded procedures print the
                        // matching signature's name.
                        Program.Signature ccSig = program.getSignature(cc.getIdentifier(), cc.arity(), true);
                        int arity = ccSig.arity();
                        LinkedList<String> args = new LinkedList<String>();
                        for (int i=0; i < arity; i++) {
                            // Arguments were pushed left to right, so they pop in reverse;
                            // addFirst restores source order. Pushes a then b give pops b, a and
                            // the list [a, b].
                            args.addFirst(stringStack.pop());
                        }
                        // Arguments here are joined by "," without a space, unlike the ", " used
                        // inside expressions.
                        writeln(ccSig.getName(), ListStrings.toString(args, "(", ")", ","), SEMICOLON);
                    }

                } else if (cmd instanceof AssignmentCommand) {
                    // Written without SEMICOLON, unlike the other statements.
                    writeln(((AssignmentCommand) cmd).getVarname(), " = ", stringStack.pop());
                }
            }
            // write procedure definition footer:
            if (!isMainProc) {
                indent--;
                writeln(BLOCK_CLOSE);
            }
        }

        return formatted.toString();
    }

    protected String procVar(Variable var) {
        return var.getName() == null ? var.getValue().toString() : var.getName();
    }

    /**
     * Hands the tokens strictly between the begin marker at fromIx and the first END marker to
     * prepareArgs. Returns the END index, or the list size when there is none.
     */
    private int processExpression(int fromIx, Program program, Program.Signature sig) {
        ArrayList<Command> commands = program.getCommands(sig);
        int endIx;
        for (endIx = fromIx; endIx < commands.size(); endIx++) {
            Command cmd = commands.get(endIx);
            if (ExpressionMarker.END.equals(cmd)) {
                break;
            }
        }
        prepareArgs(commands.subList(fromIx + 1, endIx));
        return endIx;
    }

    /**
     * Evaluates postfix tokens into source text. Each token pushes exactly one string, after
     * popping whatever operands it needs. When it finishes, the whole expression is the top
     * string.
     */
    private void prepareArgs(List<? extends Token> tokens) {
        int tokensSize = tokens.size();
        for (int i = 0; i < tokensSize; i++) {
            Token token = tokens.get(i);
            int type = token.getType();

            // check for basic commands:
            String basicCall = null;
            // Checked before the type codes, so a basic command that takes an argument has already
            // popped it here.
            if ((basicCall = basicCommandCall(token)) != null) {
               // Use result of function call (waiting on stack) directly as an argument
                stringStack.push(basicCall);
            } else if (type == Token.ARGUMENT) {
                // Reached only for commands basicCommandCall returned null for; the name is pushed
                // without popping anything.
                stringStack.push(basicCommandName((Command) token));
            } else if (token instanceof Operator) {
                Operator op = (Operator) token;
                if (type == Token.PREFIX_OP) {
                    int nargs = op.arity();
                    LinkedList<String> args = new LinkedList<String>();
                    // Pops arity() operands in reverse, and addFirst puts them back in source
                    // order.
                    for (int j = nargs - 1; j >= 0; j--) {
                        args.addFirst(stringStack.pop());
                    }
                    // Use parentheses only for custom calls and move commands
                    boolean doBrackets = token instanceof CustomCallCommand ||
                            token instanceof MoveForwardCommand || token instanceof MoveBackwardCommand || token instanceof MoveCompassCommand;
                    // Without brackets the operands follow the token text after one space and get
                    // no closing text.
                    String bra = doBrackets ? "(" : " ";
                    String ket = doBrackets ? ")" : "";
                    stringStack.push(ListStrings.toString(args, token.toString() + bra, ket, ", ")
                    );
                } else if (type == Token.INFIX_OP) {
                    String right = stringStack.pop();
                    String left = stringStack.pop();
                    // Use parentheses only if the operator that takes this result has a higher precedence
                    boolean doBrackets = needsBrackets(tokens, i);
                    String bra = doBrackets ? "(" : "";
                    String ket = doBrackets ? ")" : "";
                    stringStack.push(bra + left + " " + token.toString() + " " + right + ket);
                } else if (type == Token.POSTFIX_OP) {
                    String left = stringStack.pop();
                    // Appended directly with no space, after the single operand.
                    stringStack.push(left + token.toString());
                }
            } else if (token instanceof CustomCallCommand) {
                CustomCallCommand call = (CustomCallCommand) token;
                int nargs = call.arity();
                LinkedList<String> args = new LinkedList<String>();
                for (int j = nargs - 1; j >= 0; j--) {
                    args.addFirst(stringStack.pop());
                }
                // Covers custom calls that are not Operator tokens; the arguments go between the
                // identifier and brackets and are joined by ", ".
                stringStack.push(ListStrings.toString(args, call.getIdentifier() + "(", ")", ", "));
            } else
                stringStack.push(token.toString());
        }
    }

    /**
     * The later operator that takes the result of the infix operator at index i as its operand is
     * checked, and brackets are needed if its precedence is higher, or equal with this result as
     * its right operand. With * above +, "a b + c *" gives "(a + b) * c", "a b * c +" gives
     * "a * b + c" and "a b c - -" gives "a - (b - c)".
     */
    static boolean needsBrackets(List<? extends Token> tokens, int i) {
        int tPrecedence = tokens.get(i).getPrecedence();
        int depth = 0; // operands pushed after this result
        for (int j = i+1; j < tokens.size(); j++) {
            Token laterToken = tokens.get(j);
            int nargs = laterToken instanceof Operator ? ((Operator) laterToken).arity()
                    : laterToken instanceof CustomCallCommand ? ((CustomCallCommand) laterToken).arity()
                    : laterToken.getType() == Token.PREFIX_OP ? 1 : 0;
            if (isOperator(laterToken) && nargs > depth) {
                return laterToken.getPrecedence() > tPrecedence
                        || laterToken.getPrecedence() == tPrecedence && depth == 0;
            }
            depth += 1 - nargs;
        }
        return false;
    }

    /**
     * True iff the given <code>token</code> is an operator token (prefix, infix or postfix).
     */
    private static boolean isOperator(Token token) {
        int t = token.getType();
        return t == Token.PREFIX_OP || t == Token.INFIX_OP || t == Token.POSTFIX_OP;
    }

    /**
     * Builds the resource key from the direction and subject texts, with their first letters
     * capitalised. Direction "ab" and subject "cd" give "AbIsCd".
     */
    protected static String perception(ResourceManager rm, SeeCommand sc) {
        return rm.getCommandName(uppercaseFirst(sc.getDirection().toString()) + "Is" + uppercaseFirst(sc.getSubject().toString()));
    }

    /**
     * Return the command name in the correct localization
     */
    protected static String basicCommandName(Command cmd) {
        // Uses the static rm, which format() sets. Commands not listed fall back to their own
        // toString().
        if (cmd instanceof MoveForwardCommand) {
            return rm.getCommandName("MoveForward");
        }
        if (cmd instanceof MoveBackwardCommand) {
            return rm.getCommandName("MoveBackward");
        }
        if (cmd instanceof MoveCompassCommand) {
            return rm.getCommandName(((MoveCompassCommand) cmd).resourceBundleKey());
        }
        if (cmd instanceof RotateLeftCommand) {
            return rm.getCommandName("RotateLeft");
        }
        if (cmd instanceof RotateRightCommand) {
            return rm.getCommandName("RotateRight");
        }
        if (cmd instanceof PaintWhite) {
            return rm.getCommandName("PaintWhite");
        }
        if (cmd instanceof PaintBlack) {
            return rm.getCommandName("PaintBlack");
        }
        if (cmd instanceof StopPaint) {
            return rm.getCommandName("StopPainting");
        }
        if (cmd instanceof GripperGetCommand) {
            return rm.getCommandName("GripperGet");
        }
        if (cmd instanceof GripperPutCommand) {
            return rm.getCommandName("GripperPut");
        }
        if (cmd instanceof GripperEatCommand) {
            return rm.getCommandName("GripperEat");
        }
        if (cmd instanceof FlipCoin) {
            return rm.getCommandName("RandomBool");
        }
        if (cmd instanceof ShowIntCommand) {
            return rm.getCommandName("ShowInt");
        }
        if (cmd instanceof SeeCommand) {
            return perception(rm, (SeeCommand) cmd);
        }
        return cmd.toString();
    }

    /**
     * Return the call text for a basic command or perception
     * @param tok
     * @return null if token (cmd) is not a basic command/perception
     */
    protected String basicCommandCall(Token tok) {
        // Returns null for non-command tokens and for commands not listed below, without touching
        // the stack.
        if (!(tok instanceof Command))
            return null;

        String result = null;
        Command cmd = (Command)tok;

        if (cmd instanceof MoveForwardCommand) {
            result = basicCommand1(cmd);
        } else if (cmd instanceof MoveBackwardCommand) {
            result = basicCommand1(cmd);
        } else if (cmd instanceof MoveCompassCommand) {
            // A compass move always takes its argument from the stack, unlike basicCommand1, which
            // first checks for an implicit argument.
            result = basicCommandName(cmd) + "(" + stringStack.pop() + ")";
        } else if (cmd instanceof RotateLeftCommand) {
            result = basicCommand1(cmd);
        } else if (cmd instanceof RotateRightCommand) {
            result = basicCommand1(cmd);
        } else if (cmd instanceof SeeCommand) {
            // See[..]Is[..]
            result = basicCommand0(cmd);
        } else if (cmd instanceof PaintWhite) {
            result = basicCommand0(cmd);
        } else if (cmd instanceof PaintBlack) {
            result = basicCommand0(cmd);
        } else if (cmd instanceof StopPaint) {
            result = basicCommand0(cmd);
        } else if (cmd instanceof GripperGetCommand) {
            result = basicCommand0(cmd);
        } else if (cmd instanceof GripperPutCommand) {
            result = basicCommand0(cmd);
        } else if (cmd instanceof GripperEatCommand) {
            result = basicCommand0(cmd);
        } else if (cmd instanceof FlipCoin) {
            result = basicCommand0(cmd);
        } else if (cmd instanceof ShowIntCommand) {
            result = basicCommand1(cmd);
        }
        return result;
    }

    /**
     * Without an implicit argument, the argument string must already be on top of stringStack.
     */
    private String basicCommand1(Command cmd) {
        if (cmd.hasImplicitArgument())
            // implicit argument: name only
            return basicCommandName(cmd);
        else // 1-argument
            return basicCommandName(cmd) + "(" + stringStack.pop() + ")";
    }

    private String basicCommand0(Command cmd) {
        return basicCommandName(cmd);
    }

    /**
     * Return <code>s</code> with the first character turned to upper-case.
     * @param s
     * @return null if <code>s</code> is null or the empty string (length==0); otherwise, the modified string as described.
     */
    protected static String uppercaseFirst(String s) {
        return s == null || s.length() < 1 ? null : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // Code formatting utilities, tailored for the Robo Scripting Language formatting preferences

    /**
     * Append an unstyled string after indent, no auto newline.
     * @param ss
     */
    protected StringBuilder write(Object... ss) {
        return appendi(formatted, indent, ss);
    }

    /**
     * Append an unstyled string after indent, no auto newline.
     * @param sb
     * @param indent
     * @param ss
     */
    protected static StringBuilder appendi(StringBuilder sb, int indent, Object... ss) {
        sb = writeIndent(sb, indent);
        for (Object s : ss)
            sb = sb.append(s);
        return sb;
    }

    /**
     * Append an unstyled string without an indent, no auto newline.
     * @param sb
     * @param ss
     */
    protected static StringBuilder append(StringBuilder sb, Object... ss) {
        for (Object s : ss)
            sb = sb.append(s);
        return sb;
    }

    /**
     * Append an unstyled string after indent and an auto newline.
     * @param ss
     */
    protected StringBuilder writeln(Object... ss) {
        return appendln(formatted, indent, ss);
    }

    /**
     * Append an unstyled string after indent and an auto newline.
     * @param sb
     * @param indent
     * @param ss
     */
    protected static StringBuilder appendln(StringBuilder sb, int indent, Object... ss) {
        sb = writeIndent(sb, indent);
        for (Object s : ss)
            sb = sb.append(s);
        return sb.append('\n');
    }

    /**
     * Write an indentation based on {@link #indent} into {@link #formatted}.
     */
    protected StringBuilder writeIndent() {
        return appendi(formatted, indent);
    }

    /**
     * Write an indentation based on the <code>indent</code> into <code>sb</code>.
     * @param sb
     * @param indent
     */
    protected static StringBuilder writeIndent(StringBuilder sb, int indent) {
        // Each indentation level is four spaces, the same unit that indent(int) uses.
        for (int i = 0; i < indent; i++)
            sb.append("    ");
        return sb;
    }

    /**
     * Write the {@link #BLOCK_OPEN} in the correct style based on {@link #blocksOnStartOnNewLine}.
     */
    protected void writeBlockOpen() {
        if (blocksOnStartOnNewLine) {
            // Indent 0 adds only a newline, ending the header line without padding it.
            appendln(formatted, 0); // end the start statement line
            writeln(BLOCK_OPEN); // place open curly brace on newline
        } else {
            // The brace goes on the header line directly, with no space before it.
            appendln(formatted, 0, BLOCK_OPEN); // place open curly brace on start statement line
        }
    }

    /**
     * Return an indentation string for {@code indent} levels of indentation.
     * @param indent
     */
    protected static String indent(int indent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++)
            sb.append("    ");
        return sb.toString();
    }


}
