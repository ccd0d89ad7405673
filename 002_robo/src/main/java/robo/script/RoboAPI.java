/*
 * Declares the robot command set as public methods that each only return 0 and touch no state; the
 * eight direction moves take an int argument, while the actions, cell tests and flipCoin take
 * none.
 */
package robo.script;

/**
 * Lists all Robobytecode API commands.
 */
public class RoboAPI
{
    /**
     * The body ignores the int argument; only the method's name and parameter list are expressed
     * here.
     */
    public int forward(int n) { return 0; }
    public int backward(int n) { return 0; }
    public int left(int n) { return 0; }
    public int right(int n) { return 0; }
    public int north(int n) { return 0; }
    public int east(int n) { return 0; }
    public int south(int n) { return 0; }
    public int west(int n) { return 0; }
    public int pickUp() { return 0; }
    public int eatUp() { return 0; }
    public int putDown() { return 0; }
    public int paintWhite() { return 0; }
    public int paintBlack() { return 0; }
    public int stopPainting() { return 0; }
    public int rightIsBlack() { return 0; }
    public int frontIsClear() { return 0; }
    public int frontIsObstacle() { return 0; }
    public int frontIsBeacon() { return 0; }
    public int frontIsWhite() { return 0; }
    public int frontIsBlack() { return 0; }
    public int leftIsClear() { return 0; }
    public int leftIsObstacle() { return 0; }
    public int leftIsBeacon() { return 0; }
    public int leftIsWhite() { return 0; }
    public int leftIsBlack() { return 0; }
    public int rightIsClear() { return 0; }
    public int rightIsObstacle() { return 0; }
    public int rightIsBeacon() { return 0; }
    public int rightIsWhite() { return 0; }
    public int flipCoin() { return 0; }
}
