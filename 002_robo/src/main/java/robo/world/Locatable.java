/*
 * Declares integer grid coordinates, with a nested variant giving double coordinates.
 */
package robo.world;

public interface Locatable {
    public interface Double {
        public double getX();

        public double getY();
    }

    public int getX();

    public int getY();
}
