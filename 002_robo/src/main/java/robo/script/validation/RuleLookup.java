package robo.script.validation;

import java.util.ArrayList;

import robo.script.Program;
import robo.script.hook.CountingProfiler;
import robo.server.Rule;
import robo.world.World;

/**
 * Keeps premises and their implied values in two parallel lists, where index i of one pairs with
 * index i of the other. Lookups scan in insertion order and return the first match, so the order
 * in which rules are added decides which one wins.
 */
public class RuleLookup<V> {

    /**
     * Both lists are appended to only together in add, so they always have the same size.
     */
    protected ArrayList<Literal[][]> cnfPremises = new ArrayList<>();
    protected ArrayList<V> implications = new ArrayList<>();

    /**
     * Convenience function to create a rule lookup filled with {@link Rule rules}.
     * @param hintRules the rules, each keyed by its premise
     * @return the lookup, or <code>null</code> if no rules are given
     */
    public static RuleLookup<Rule> createFromHintRules(Rule[] hintRules) {

        // A null array gives null, not an empty lookup. An empty array gives a lookup whose get
        // methods always return null.
        if (hintRules == null) {
            return null;
        }

        RuleLookup<Rule> ruleLookup = new RuleLookup<>();
        for (Rule rule : hintRules) {
            ruleLookup.add(rule.getPremise(), rule);
        }
        return ruleLookup;
    }

    public void add(String premise, V impliedValue) {
        // A null, blank or untransformable premise converts to null and is then dropped by the
        // overload below.
        add(ValidationCompiler.toCNFArray(premise), impliedValue);
    }

    /**
     * Note: attempts to add <code>null</code> will be silently ignored.
     * @param cnfPremise
     * @param impliedValue
     */
    public void add(Literal[][] cnfPremise, V impliedValue) {
        // Skipping null premises together with their value keeps the two lists index-aligned.
        if (cnfPremise != null) {
            cnfPremises.add(cnfPremise);
            implications.add(impliedValue);
        }
    }

    /**
     * Yields the first implication where the premise is fulfilled by the given program,
     * world or usage, checked in that order for each premise.
     * @param program
     * @param world
     * @param usage
     * @param offset the lookup offset for the first premise to check. 0 is the first rule.
     * @return the implied value, if the premise is fulfilled, <code>null</code> if no matching
     * premise was found, or offset out of bounds
     */
    public V get(Program program, World world, CountingProfiler usage, int offset) {
        // With no rules stored, every offset is out of range, so an empty lookup always yields
        // null.
        if (offset < 0 || offset >= cnfPremises.size()) {
            return null;
        }

        ValidationRunner validator = new ValidationRunner();
        for (int i = offset; i < cnfPremises.size(); i ++) {
            Literal[][] cnfPremise = cnfPremises.get(i);

            // For each premise the program, world and usage checks run in that order, and any
            // single one holding returns that rule. Later premises are only tried once all three
            // fail.
            if (validator.validateProgramLiterals(cnfPremise, program)) {
                return implications.get(i);
            }

            if (validator.validateWorldLiterals(cnfPremise, world)) {
                return implications.get(i);
            }

            if (validator.validateUsageLiterals(cnfPremise, usage)) {
                return implications.get(i);
            }
        }

        return null;
    }

    /**
     * @see #get(World, int)
     * @param w
     */
    public V get(World w) {
        return get(w, 0);
    }

    /**
     * Yields the first implication where the premise is fulfilled by the given world.
     * @param w
     * @param offset the lookup offset for the first premise to check. 0 is the first rule.
     * @return the implied value, if the premise is fulfilled, <code>null</code> if no matching
     * premise was found, no world is provided, or offset out of bounds
     */
    public V get(World w, int offset) {
        // A null world returns null before any premise is checked.
        if (w == null || offset < 0 || offset >= cnfPremises.size()) {
            return null;
        }

        ValidationRunner validator = new ValidationRunner();
        for (int i = offset; i < cnfPremises.size(); i ++) {
            Literal[][] cnfPremise = cnfPremises.get(i);

            if (validator.validateWorldLiterals(cnfPremise, w)) {
                return implications.get(i);
            }
        }

        return null;
    }

    /**
     * @see #get(Program, int)
     * @param program
     */
    public V get(Program program) {
        return get(program, 0);
    }

    /**
     * Yields the first implication where the premise is fulfilled by the given program.
     * @param program
     * @param offset the lookup offset for the first premise to check. 0 is the first rule.
     * @return the implied value, if the premise is fulfilled, <code>null</code> if no matching
     * premise was found, no program is provided, or offset out of bounds
     */
    public V get(Program program, int offset) {
        if (program == null || offset < 0 || offset >= cnfPremises.size()) {
            return null;
        }

        ValidationRunner validator = new ValidationRunner();
        for (int i = offset; i < cnfPremises.size(); i ++) {
            Literal[][] cnfPremise = cnfPremises.get(i);

            if (validator.validateProgramLiterals(cnfPremise, program)) {
                return implications.get(i);
            }
        }

        return null;
    }

    /**
     * @see #get(CountingProfiler, int)
     * @param usage
     */
    public V get(CountingProfiler usage) {
        return get(usage, 0);
    }

    /**
     * Yields the first implication where the premise is fulfilled by the given {@link CountingProfiler}.
     * @param usage
     * @param offset the lookup offset for the first premise to check. 0 is the first rule.
     * @return the implied value, if the premise is fulfilled, <code>null</code> if no matching
     * premise was found, no usage is provided, or offset out of bounds
     */
    public V get(CountingProfiler usage, int offset) {
        if (usage == null || offset < 0 || offset >= cnfPremises.size()) {
            return null;
        }

        ValidationRunner validator = new ValidationRunner();
        for (int i = offset; i < cnfPremises.size(); i ++) {
            Literal[][] cnfPremise = cnfPremises.get(i);
            
            if (validator.validateUsageLiterals(cnfPremise, usage)) {
                return implications.get(i);
            }
        }

        return null;
    }

}
