package eu.elrovio.dai.util.exceptions;

/**
 * A fault of the program itself while an action runs; not a kind of GameException.
 */
public class InternalErrorException extends Exception {

}
