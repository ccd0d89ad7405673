/*
 * Creates named integer variables, each with a fresh Value holding the given int and line number
 * -1.
 */
package robo.script;

/**
 * Factory for variables.
 */
public final class Variables {

    private Variables() {
    }

    public static Variable<Integer> iVar(String name, int value) {
        return new Variable<Integer>(-1, name, Values.i(value));
    }
}
