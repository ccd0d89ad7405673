package robo.script.validation;

import java.util.HashMap;

import robo.script.Program;
import robo.script.hook.CountingProfiler;
import robo.script.validation.semantics.BeaconSemantics;
import robo.script.validation.semantics.BlackSemantics;
import robo.script.validation.semantics.CommandSemantics;
import robo.script.validation.semantics.LiteralSemantics;
import robo.script.validation.semantics.MaxBasicCommandsSemantics;
import robo.script.validation.semantics.MaxCallsSemantics;
import robo.script.validation.semantics.MaxCharactersSemantics;
import robo.script.validation.semantics.MaxProcedureCallsSemantics;
import robo.script.validation.semantics.MaxTotalCharactersSemantics;
import robo.script.validation.semantics.MaxUsageSemantics;
import robo.script.validation.semantics.MinUsageSemantics;
import robo.script.validation.semantics.ProceduresSemantics;
import robo.script.validation.semantics.ProgramLiteralSemantics;
import robo.script.validation.semantics.RobotExploredSemantics;
import robo.script.validation.semantics.RobotHasBeaconSemantics;
import robo.script.validation.semantics.RobotHasBumpedSemantics;
import robo.script.validation.semantics.RobotOrientationSemantics;
import robo.script.validation.semantics.RobotSemantics;
import robo.script.validation.semantics.UsageLiteralSemantics;
import robo.script.validation.semantics.WhiteSemantics;
import robo.script.validation.semantics.WorldLiteralSemantics;
import robo.world.World;

/**
 * Runs validation searches on the individual semantic classes,
 * with all necessary boilerplate for the different cases.
 */
public class ValidationRunner {

    /**
     * Validates the conjunctive normal form (nested array
     * with conjunctions on the outer tree, and disjunctions on the inner ones)
     * for related CNF terms in the given world,
     * using the world literal semantics.
     * @param cnf
     * @param world
     * @return whether the CNF holds
     */
    public boolean validateWorldLiterals(Literal[][] cnf, World world) {
        // A fresh set is built on every call. validate lets the first semantics whose match
        // accepts a literal's object decide it, so list order matters when objects overlap.
        WorldLiteralSemantics[] worldLiteralSemanticses = {
                new RobotSemantics(),
                new BeaconSemantics(),
                new WhiteSemantics(),
                new BlackSemantics(),
                new RobotHasBeaconSemantics(),
                new RobotHasBumpedSemantics(),
                new RobotOrientationSemantics()
        };

        return validate(worldLiteralSemanticses, cnf, world);
    }

    /**
     * Validates the conjunctive normal form (nested array
     * with conjunctions on the outer tree, and disjunctions on the inner ones)
     * for related CNF terms in the given program,
     * using the program literal semantics.
     * @param cnf
     * @param program
     * @return whether the CNF holds
     */
    public boolean validateProgramLiterals(Literal[][] cnf, Program program) {
        ProgramLiteralSemantics[] programLiteralSemantics = {
                new MaxBasicCommandsSemantics(),
                new MaxProcedureCallsSemantics(),
                new MaxCallsSemantics(),
                new MaxTotalCharactersSemantics(),
                new MaxCharactersSemantics(),
                new ProceduresSemantics(),
                new CommandSemantics()
        };

        return validate(programLiteralSemantics, cnf, program);
    }

    /**
     * Validates the conjunctive normal form (nested array
     * with conjunctions on the outer tree, and disjunctions on the inner ones)
     * for related CNF terms in the given usage profile,
     * using the usage literal semantics.
     * @param cnf
     * @param profiler
     * @return whether the CNF holds
     */
    public boolean validateUsageLiterals(Literal[][] cnf, CountingProfiler profiler) {
        UsageLiteralSemantics[] usageLiteralSemantics = {
                new MinUsageSemantics(),
                new MaxUsageSemantics(),
                new RobotExploredSemantics()
        };

        return validate(usageLiteralSemantics, cnf, profiler);
    }

    /**
     * Validates the conjunctive normal form (nested array
     * with conjunctions on the outer tree, and disjunctions on the inner ones).
     * @param semantics the {@link LiteralSemantics} with which to look up matching
     * literal objects. Note: all possible elements have to be listed here explicitly.
     * @param cnf
     * @param context
     * @return whether the CNF holds; <code>true</code> for a missing or empty CNF
     */
    public static <A> boolean validate(LiteralSemantics<A>[] semantics, Literal[][] cnf, A context) {
        // An absent or empty conjunction holds. A clause with no literals, however, evaluates to
        // false and fails the whole CNF.
        if (cnf == null || cnf.length == 0) {
            return true;
        }

        boolean cnfEval = true;
        // The cache lives for this call only, so a literal repeated across clauses is evaluated
        // once, as far as Literal's equals and hashCode treat the repeats as equal.
        HashMap<Literal, Boolean> cache = new HashMap<>();
        for (Literal[] disjunction : cnf) {

            boolean disjunctionEval = false;
            l1:
            for (Literal lit : disjunction) {

                String object = lit.getObject();
                // A literal no semantics matches is never cached and counts as false. It is looked
                // up again each time it appears.
                Boolean cachedBoolean = cache.get(lit);
                if (cachedBoolean == null) {

                    for (LiteralSemantics<A> sem : semantics) {
                        if (sem.match(object)) {
                            if (sem.eval(lit, context)) {
                                disjunctionEval = true;
                                cache.put(lit, true);
                                // One true literal satisfies the clause, so the rest of the
                                // disjunction is skipped.
                                break l1;
                            } else {
                                cache.put(lit, false);
                                // Leaves only the semantics loop: the first matching semantics
                                // decides, later ones are not tried, and the next literal is
                                // checked.
                                break;
                            }
                        }
                    }
                } else if (cachedBoolean == true) {
                    disjunctionEval = true;
                    // This break sits outside the semantics loop, so it ends the literal loop just
                    // like break l1.
                    break;
                }

            }

            // One false clause makes the whole CNF false, and the remaining clauses are not
            // evaluated.
            if (!disjunctionEval) {
                cnfEval = false;
                break;
            }
        }

        return cnfEval;
    }

}
