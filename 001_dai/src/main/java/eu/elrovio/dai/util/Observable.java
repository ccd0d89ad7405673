package eu.elrovio.dai.util;

/**
 * Something that tells its observers when it changes; arg says what happened.
 */
public interface Observable {

    public void addObserver(Observer o);

    public void notifyObservers();

    public void notifyObservers(Object arg);

}
