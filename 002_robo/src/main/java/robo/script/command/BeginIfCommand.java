/*
 * Marks the start of an if block. It holds the IfThenElseCommand that evaluates the condition,
 * that condition's tokens and an elseif flag. getRldKey gives "If", while toString prints a fixed
 * debug text.
 */
package robo.script.command;

import java.util.ArrayList;

import robo.script.expression.Token;

/**
 * Marks the start of an if block; refers to the {@code IfThenElseCommand} that decides the branch.
 */
public class BeginIfCommand extends Command {
    private IfThenElseCommand ifThenElseCommand;
    private boolean elseif;  // "elseif"
    /**
     * Null until setTokens; neither constructor sets it.
     */
    private ArrayList<Token> tokens;

    /**
     * Sets elseif to false; the three-argument constructor takes the flag explicitly instead.
     */
    public BeginIfCommand(int lineNumber, IfThenElseCommand ite) {
        this.lineNumber = lineNumber;
        this.ifThenElseCommand = ite;
        this.elseif = false;
    }

    public BeginIfCommand(int lineNumber, IfThenElseCommand ite, boolean elseif) {
        this.lineNumber = lineNumber;
        this.ifThenElseCommand = ite;
        this.elseif = elseif;
    }

    public IfThenElseCommand getIfThenElseCommand() {
        return ifThenElseCommand;
    }

    public void setIfThenElseCommand(IfThenElseCommand ifThenElseCommand) {
        this.ifThenElseCommand = ifThenElseCommand;
    }

    public boolean isElseif() {
        return elseif;
    }

    public void setElseif(boolean elseif) {
        this.elseif = elseif;
    }

    public ArrayList<Token> getTokens() {
        return tokens;
    }

    public void setTokens(ArrayList<Token> tokens) {
        this.tokens = tokens;
    }

    @Override
    public String getRldKey() {
        return "If";
    }

    public String toString() {
        return "!beginIf";
    }
}
