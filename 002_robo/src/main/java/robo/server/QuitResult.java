/*
 * Result of kind QUIT that carries only a success flag.
 */
package robo.server;

public class QuitResult implements Result {
    
    boolean success;

    public QuitResult(boolean success) {
	    this.success = success;
    }

    public Type getType() {
	    return Type.QUIT;
    }
}
