package robo.script.validation;

import java.util.Arrays;

import robo.server.ValidationCheck;

/**
 * Container corresponding to {@link ValidationCheck}, but which has the rule
 * expressions in transformed CNF, in order not to have to repeatedly transform
 * those into CNF.
 */
public class ValidationCheckCNF {

    /**
     * Each field is null when its source expression was absent, blank or could not be transformed.
     * ValidationRunner.validate treats a null CNF as holding, so such an expression imposes no
     * condition.
     */
    protected Literal[][] preRunProgramExpression, runWorldExpression,
            postRunProgramExpression, postRunWorldExpression, postRunUsageExpression;

    /**
     * Create an "empty" instance, in which all fields are 'null'.
     */
    public ValidationCheckCNF() {
    }

    /**
     * The arrays are stored by reference, not copied. The getters hand out the same arrays, so
     * changes made by a caller show through in this instance.
     */
    public ValidationCheckCNF(Literal[][] preRunProgramExpression, Literal[][] runWorldExpression,
            Literal[][] postRunProgramExpression, Literal[][] postRunWorldExpression, Literal[][] postRunUsageExpression) {
        this.preRunProgramExpression = preRunProgramExpression;
        this.runWorldExpression = runWorldExpression;
        this.postRunProgramExpression = postRunProgramExpression;
        this.postRunWorldExpression = postRunWorldExpression;
        this.postRunUsageExpression = postRunUsageExpression;
    }

    public ValidationCheckCNF(ValidationCheck csv) {
        // A null check leaves every field null, which is the same state as the no-argument
        // constructor.
        if (csv != null) {
            preRunProgramExpression = ValidationCompiler.toCNFArray(csv.preRunProgram);
            runWorldExpression = ValidationCompiler.toCNFArray(csv.runWorld);
            postRunProgramExpression = ValidationCompiler.toCNFArray(csv.postRunProgram);
            postRunWorldExpression = ValidationCompiler.toCNFArray(csv.postRunWorld);
            postRunUsageExpression = ValidationCompiler.toCNFArray(csv.postRunUsage);
        }
    }

    /**
     * Gets the value of the field <code>preRunProgramExpression</code>.
     *
     * @return the value of the field <code>preRunProgramExpression</code>.
     */
    public Literal[][] getPreRunProgramExpression() {
        return preRunProgramExpression;
    }

    /**
     * Gets the value of the field <code>runWorldExpression</code>.
     *
     * @return the value of the field <code>runWorldExpression</code>.
     */
    public Literal[][] getRunWorldExpression() {
        return runWorldExpression;
    }

    /**
     * Gets the value of the field <code>postRunProgramExpression</code>.
     *
     * @return the value of the field <code>postRunProgramExpression</code>.
     */
    public Literal[][] getPostRunProgramExpression() {
        return postRunProgramExpression;
    }

    /**
     * Gets the value of the field <code>postRunWorldExpression</code>.
     *
     * @return the value of the field <code>postRunWorldExpression</code>.
     */
    public Literal[][] getPostRunWorldExpression() {
        return postRunWorldExpression;
    }

    /**
     * @return the postRunUsageExpression
     */
    public Literal[][] getPostRunUsageExpression() {
        return postRunUsageExpression;
    }

    @Override
    public String toString() {
        // Arrays.deepToString prints "null" for absent expressions, so this never throws on an
        // empty instance.
        return "ValidationCheckCNF{\n  preRunProgram=" + Arrays.deepToString(preRunProgramExpression)
                + "\n, runWorld=" + Arrays.deepToString(runWorldExpression)
                + "\n, postRunProgram=" + Arrays.deepToString(postRunProgramExpression)
                + "\n, postRunWorld=" + Arrays.deepToString(postRunWorldExpression)
                + "\n, postRunUsage=" + Arrays.deepToString(postRunUsageExpression)
                + "\n"
                + '}';
    }
}
