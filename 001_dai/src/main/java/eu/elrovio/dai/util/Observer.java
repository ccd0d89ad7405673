package eu.elrovio.dai.util;

/**
 * Told of the changes of an Observable it was added to.
 */
public interface Observer {

    public void update(Observable o, Object arg);

}
