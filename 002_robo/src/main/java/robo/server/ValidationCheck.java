/*
 * Plain data holder for a success definition's validation expressions, one string per check phase.
 */
package robo.server;

public class ValidationCheck {

    public String preRunProgram;
    public String runWorld;
    public String postRunProgram;
    public String postRunWorld;
    public String postRunUsage;

}
