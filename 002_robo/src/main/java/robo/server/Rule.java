package robo.server;

/**
 * A hint rule from success.json: when the premise, a validation expression, holds, the hint is
 * sent to the client.
 */
public class Rule {

    protected String premise;

    protected String hint;

    /**
     * Lets Gson create the object before filling the fields.
     */
    public Rule() { }

    public String getPremise() { return premise; }

    public String toString() { return hint; }
}
