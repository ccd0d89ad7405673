package eu.elrovio.dai.util.exceptions;

/**
 * An action that the game rules do not allow.
 */
public class GameException extends Exception {

}
