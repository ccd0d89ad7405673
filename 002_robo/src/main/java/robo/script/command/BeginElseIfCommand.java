/*
 * Marks an else-if branch. It links to the opening if marker and to the IfThenElseCommand that
 * tests this branch's own condition, and it holds that condition's token list, which is supplied
 * after construction.
 */
package robo.script.command;

import java.util.ArrayList;

import robo.script.expression.Token;

/**
 * Marks the start of an else-if block belonging to a {@code BeginIfCommand}.
 */
public class BeginElseIfCommand extends Command {
    private BeginIfCommand beginIfCommand;
    private IfThenElseCommand ifThenElseCommand;
    private boolean elseif;  // "elseif"
    /**
     * Null until setTokens is called; neither constructor fills it.
     */
    private ArrayList<Token> tokens;

    public BeginElseIfCommand(int lineNumber, BeginIfCommand beginIfCommand, IfThenElseCommand ite) {
        this.lineNumber = lineNumber;
        this.beginIfCommand = beginIfCommand;
        this.ifThenElseCommand = ite;
        this.elseif = false;
    }

    /**
     * This form leaves ifThenElseCommand null, so getIfThenElseCommand returns null until
     * setIfThenElseCommand is called.
     */
    public BeginElseIfCommand(int lineNumber, BeginIfCommand beginIfCommand, boolean elseif) {
        this.lineNumber = lineNumber;
        this.beginIfCommand = beginIfCommand;
        this.elseif = elseif;
    }

    public BeginIfCommand getBeginIfCommand() {
        return beginIfCommand;
    }

    public void setBeginIfCommand(BeginIfCommand beginIfCommand) {
        this.beginIfCommand = beginIfCommand;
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

    public String toString() {
        // Requires beginIfCommand to be set; its line number identifies the if this branch belongs
        // to.
        return "!beginElseIf <if " + beginIfCommand.getLineNumber() + ">";
    }
}
