/*
 * Command that close() sends to end the server session.
 */
package robo.server;

public class QuitCommand implements Command {

    public Type getType() {
	    return Type.QUIT;
    }

    public String toString() {
	    return "Quit";
    }
}
