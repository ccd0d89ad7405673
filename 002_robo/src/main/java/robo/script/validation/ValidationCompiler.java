package robo.script.validation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import robo.script.CNFTransform;
import robo.script.CommandInfo;
import robo.script.Value;
import robo.script.command.Command;
import robo.script.command.CustomCallCommand;
import robo.script.expression.Token;
import robo.util.collection.Tree;

/**
 * Parses expressions containing terms for validation into a transformed CNF form.
 */
public class ValidationCompiler {

    /**
     * Transforms the given {@link String} of a rule expression into CNF, and returns it as nested array, containing the disjunctions.
     * @param expression
     * @return the CNF array, or <code>null</code> if the expression is empty or cannot be transformed
     */
    public static Literal[][] toCNFArray(String expression) {

        // Blank input gives null rather than an empty array. Both count as holding in
        // ValidationRunner.validate.
        if (expression == null || expression.trim().isEmpty()) {
            return null;
        }

        Tree<Token> tree;
        // Only the CNF transform is guarded, and any failure there reads as an absent expression.
        // doConjunction below still throws IllegalArgumentException for unexpected terms or
        // non-Value arguments.
        try {
            tree = CNFTransform.toCNFTree(expression);
        } catch (Exception e) {
            return null;
        }

        ArrayList<ArrayList<Literal>> result = new ArrayList<>();

        ValidationCompiler.doConjunction(tree, result);

        // One row per clause, in tree order. For example, "(a or b) and c" becomes [[a, b], [c]].
        Literal[][] cnf = new Literal[result.size()][];

        for (int i = 0; i < result.size(); i ++) {
            ArrayList<Literal> disjList = result.get(i);
            Literal[] disjArray = new Literal[disjList.size()];
            cnf[i] = disjList.toArray(disjArray);
        }

        return cnf;
    }

    /**
     * Removes every element equal to elementToRemove in place and returns the same list instance.
     * The list's iterator must support remove.
     */
    protected static <T> List<T> removeAll(List<T> list, T elementToRemove) {
        Iterator<T> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().equals(elementToRemove)) {
                it.remove();
            }
        }
        return list;
    }

    /**
     * Implicitly uses the "and" in the case of nested sub trees.
     * @param cnfTree
     * @param result receives one list of literals per disjunctive clause
     */
    protected static void doConjunction(Tree<Token> cnfTree,
            ArrayList<ArrayList<Literal>> result)
    {
        // AND nodes are binary, and nested ANDs are flattened left to right into separate clauses.
        if (cnfTree.isValue(CNFTransform.AND)) {
            ValidationCompiler.doConjunction(cnfTree.child(0), result);
            ValidationCompiler.doConjunction(cnfTree.child(1), result);
        } else { // One-disjunctive clause
            ArrayList<Literal> disjuntion = new ArrayList<>();
            ValidationCompiler.doDisjunction(cnfTree, disjuntion);
            result.add(disjuntion);
        }
    }

    protected static void doDisjunction(Tree<Token> cnfTree, ArrayList<Literal> disjuntion) {
        // This expects CNF, meaning no AND below an OR. Every non-OR node here is treated as a
        // literal.
        if (cnfTree.isValue(CNFTransform.OR)) {
            ValidationCompiler.doDisjunction(cnfTree.child(0), disjuntion);
            ValidationCompiler.doDisjunction(cnfTree.child(1), disjuntion);
        } else {
            disjuntion.add(ValidationCompiler.doLiteral(cnfTree));
        }
    }

    protected static Literal doLiteral(Tree<Token> cnfTree) {
        boolean negated = false;
        // Only a single NOT directly above a term is unwrapped. This relies on the CNF transform
        // having pushed negations down to the terms.
        if (cnfTree.isValue(CNFTransform.NOT)) {
            negated = true;
            cnfTree = cnfTree.firstChild();
        }

        Token value = cnfTree.getValue();
        int arity;
        String object;
        if (value instanceof CustomCallCommand) {
            CustomCallCommand cc = (CustomCallCommand)value;
            arity = cc.arity();
            object = cc.getIdentifier();
        } else if (value instanceof Command && CommandInfo.isKeyword(((Command)value).getRldKey())) {
            object = ((Command)value).getRldKey();
            // A negative arity from CommandInfo is clamped to 0.
            arity = Math.max(CommandInfo.arity(object), 0);
        } else {
            throw new IllegalArgumentException("Unexpected term '" + value.toString() + "'.");
        }

        // The array holds the arity or all the actual children, whichever is more, and the loop
        // below fills it from the children. Any slot without a child stays 0.
        int[] params = new int[Math.max(arity, cnfTree.getChildren().size())];
        ArrayList<Tree<Token>> children = cnfTree.getChildren();
        for (int i = 0; i < children.size(); i ++) {
            Token val = children.get(i).getValue();
            if (val instanceof Value) {
                // The primitive must be an Integer, otherwise the cast throws ClassCastException.
                params[i] = (Integer)((Value)val).getPrimitive();
            } else {
                throw new IllegalArgumentException("Not a simple integer argument in '" + object + "': " + val);
            }
        }

        return new Literal(object, negated, params);
    }
}
