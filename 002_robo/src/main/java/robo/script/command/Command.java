/*
 * Base of every script command and also a Token, so commands can appear in expression token lists.
 * It holds the source line number and an implicit-argument flag, with defaults that subclasses
 * override.
 */
package robo.script.command;

import robo.script.expression.Token;

public abstract class Command implements Token {
    /**
     * -1 means no line is assigned; hasValidLineNumber accepts only values above zero, so 0 is
     * invalid too.
     */
    protected int lineNumber = -1;
    protected boolean hasImplicitArgument;

    public int getLineNumber() {
        return lineNumber;
    }

    public boolean hasValidLineNumber() {
        return lineNumber > 0;
    }

    @Override
    public int getPrecedence() {
        return -1;  // not applicable
    }

    @Override
    public int getType() {
        // Subclasses that take an argument return PREFIX_OP.
        return Token.ARGUMENT;  // command, same as arity=0
    }

    public static boolean equalClass(Object a, Object b) {
        // Compares exact runtime classes, so a subclass never matches its parent; null on either
        // side gives false.
        return a != null && b != null && a.getClass() == b.getClass();
    }

    public boolean implicitArgumentAllowed() {
        return false;
    }

    public boolean hasImplicitArgument() {
        return hasImplicitArgument;
    }

    public void setImplicitArgument(boolean hasImplicitArgument) {
        this.hasImplicitArgument = hasImplicitArgument;
    }

    public String getRldKey() {
        return null;
    }
}
