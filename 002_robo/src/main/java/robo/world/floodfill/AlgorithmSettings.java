/*
 * Setters that configure a fill algorithm: its flags and the eight option.
 */
package robo.world.floodfill;

interface AlgorithmSettings {
    void setFlags(Floodfill.Flags flags);

    void setEight(boolean eight);
}
