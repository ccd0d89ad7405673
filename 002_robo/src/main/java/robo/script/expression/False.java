/*
 * Literal false token, typed ARGUMENT rather than as an operator type; its text is kept only so
 * toString can return it.
 */
package robo.script.expression;

import robo.script.command.Command;

public class False extends Command {

    private String token;
    
    public False(int lineNumber, String token) {
        this.lineNumber = lineNumber;
        this.token = token;
    }


    /**
     * @see robo.script.command.Command#getType()
     */
    public int getType() {
        return Token.ARGUMENT;
    }

    /**
     * @see robo.script.command.Command#toString()
     */
    public String toString() {
        return token;
    }

    /**
     * hashCode depends only on the class, so every False hashes alike whatever its token or line
     * number.
     */
    public boolean equals(Object obj) {
        return Command.equalClass(this, obj);
    }

    public int hashCode() {
        return this.getClass().hashCode();
    }
}
