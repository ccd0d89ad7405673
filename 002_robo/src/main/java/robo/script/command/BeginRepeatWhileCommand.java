/*
 * Marks the start of a repeat-while loop. It holds the IfThenElseCommand that tests the loop
 * condition, the condition's tokens and a link to the matching end marker. The tokens and the end
 * link are filled in through setters after construction.
 */
package robo.script.command;

import java.util.ArrayList;

import robo.script.expression.Token;

/**
 * Marks the start of a repeat-while loop.
 */
public class BeginRepeatWhileCommand extends Command {
    private IfThenElseCommand ifThenElseCommand;
    /**
     * Null until setEndRepeatWhileCommand.
     */
    private EndRepeatWhileCommand endRepeatWhileCommand;
    /**
     * Null until setTokens; the constructor does not set it.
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
        return endRepeatWhileCommand;
    }

    public void setEndRepeatWhileCommand(EndRepeatWhileCommand endRepeatWhileCommand) {
        this.endRepeatWhileCommand = endRepeatWhileCommand;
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
