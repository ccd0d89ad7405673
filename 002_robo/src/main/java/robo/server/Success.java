/*
 * Holds one challenge's success definition as Gson reads it from success.json: a validation check
 * and hint rules, plus two transient derived forms that Gson neither writes nor fills. Server's
 * validation cache builds the derived forms right after parsing.
 */
package robo.server;

import java.util.Arrays;

import robo.script.validation.RuleLookup;
import robo.script.validation.ValidationCheckCNF;

public class Success {

    protected ValidationCheck validationCheck;
    protected Rule[] hintRules;

    /**
     * Built from validationCheck after parsing; null until then.
     */
    public transient ValidationCheckCNF validationCNF;
    /**
     * Built from hintRules by RuleLookup; process skips hints while it is null.
     */
    public transient RuleLookup<Rule> hintLookUpCNF;

    public Success() {
    }

    public Success(ValidationCheck validationCheck, Rule[] hintRules) {
        this.validationCheck = validationCheck;
        this.hintRules = hintRules;
    }

    public ValidationCheck getValidationCheck() {
        return validationCheck;
    }

    public void setValidationCheck(ValidationCheck validationCheck) {
        this.validationCheck = validationCheck;
    }

    public Rule[] getHintRules() {
        return hintRules;
    }

    public void setHintRules(Rule[] hintRules) {
        this.hintRules = hintRules;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Success)) return false;

        Success success = (Success) o;

        // Rules are compared element by element; the transient fields take no part in equality or
        // hashing.
        if (!Arrays.equals(hintRules, success.hintRules)) return false;
        if (validationCheck != null ? !validationCheck.equals(success.validationCheck) : success.validationCheck != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = validationCheck != null ? validationCheck.hashCode() : 0;
        result = 31 * result + (hintRules != null ? Arrays.hashCode(hintRules) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Success{" +
                "validationCheck=" + validationCheck +
                ", hintRules=" + Arrays.toString(hintRules) +
                '}';
    }
}
