package robo.script.command;

import java.util.ArrayList;

import robo.script.expression.Token;

/**
 * Marks the start of a repeat-while loop.
 */
public class BeginRepeatWhileCommand extends Command {
    /**
     * Evaluates the loop condition.
     */
    private IfThenElseCommand ifThenElseCommand;
    /**
     * Null until setErwc; read back through getEndRepeatWhileCommand.
     */
    private EndRepeatWhileCommand erwc;
    /**
     * Stays null until setTokens.
     */
    private ArrayList<Token> tokens;

    public BeginRepeatWhileCommand(int lineNumber, IfThenElseCommand ifThenElseCommand) {
        this.lineNumber = lineNumber;
        this.ifThenElseCommand = ifThenElseCommand;
    }

    public IfThenElseCommand getIfThenElseCommand() {
        return ifThenElseCommand;
    }

    public void setIfThenElseCommand(IfThenElseCommand ifThenElseCommand) {
        this.ifThenElseCommand = ifThenElseCommand;
    }

    public EndRepeatWhileCommand getEndRepeatWhileCommand() {
        return erwc;
    }

    public void setErwc(EndRepeatWhileCommand erwc) {
        this.erwc = erwc;
    }

    public ArrayList<Token> getTokens() {
        return tokens;
    }

    public void setTokens(ArrayList<Token> tokens) {
        this.tokens = tokens;
    }

    @Override
    public String getRldKey() {
        return "RepeatWhile";
    }

}
