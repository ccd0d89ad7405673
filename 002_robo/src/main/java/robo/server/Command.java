/*
 * Tags every message exchanged with the server with one of three kinds.
 */
package robo.server;

public interface Command {

    enum Type { EXEC, DEFAULT, QUIT };

    public Type getType();

}
