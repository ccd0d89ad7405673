package robo.script;

import java.util.ArrayList;

import robo.script.expression.And;
import robo.script.expression.Not;
import robo.script.expression.Or;
import robo.script.expression.Token;
import robo.util.collection.Tree;

/**
 * Converts scripted expressions to conjunctive normal form
 *
 */
public class CNFTransform 
{
	/**
	 * Shared tokens, used both to match nodes through isValue and hasChild and as values of the
	 * nodes built here.
	 */
	public final static And AND = new And(-1,"&");
	public final static Or OR = new Or(-1,"|");
	public final static Not NOT = new Not(-1,"~");
	
	
	/**
	 * @param expression - expression to convert
	 * @return cnf tree
	 */
	public static Tree<Token> toCNFTree(String expression)
	{
		Tree<Token> tree = AST.asTree(expression);
		
		if (tree!=null)
			toCNFTree(tree);
		
		return tree;
	}
	
	/**
	 * @param expr
	 * @return CNF tree
	 */
	private static Tree<Token> toCNFTree(Tree<Token> expr)
	{
		// Negations are pushed down to the atoms first so that distribution only sees AND and OR
		// above them.
		nnf(expr); // convert to NNF (negation normal form)
		
		distributeDoC(expr);
		return expr;
	}
	
	
	
	private static void nnf(Tree<Token> n)
	{
		// Double negations go first, so that no De Morgan step turns the operand of a NOT into an
		// AND or OR after the steps have passed it; the new NOT nodes of each step get all of nnf.
		nnf13(n);
		nnf11(n);
		nnf12(n);
		nnf13(n);
	}
	
	
	/**  DeMorgan normalization
	 * maps ~(a|b) to ~a & ~b
	 * 
	 */
	private static void nnf11(Tree<Token> n)
	{
		//base case, size 1
		if (n.isLeaf())
			return;
		
		// The rewrite expects NOT to have one child and OR to have two.
		if (n.isValue(NOT)
		&& n.hasChild(OR))
		{
			Tree<Token> or = n.firstChild();
			n.setValue(AND);
			// The operands are reattached under new NOT nodes, not copied.
			Tree<Token> not0 = new Tree<Token>(NOT,or.child(0));
			Tree<Token> not1 = new Tree<Token>(NOT,or.child(1));
			n.setChildren(not0,not1); 
			
			nnf(not0); // search other subtrees
			nnf(not1); // search other subtrees
		}
		else
		{
			for (Tree<Token> t : n.getChildren())
			{
				nnf11(t); // search other subtrees
			}
		}
	}
	
	/** DeMorgan normalization
	 * maps ~(a&b) to ~a | ~b
	 * 
	 */
	private static void nnf12(Tree<Token> n)
	{
		//base case, size 1
		if (n.isLeaf())
			return;
		
		
		if (n.isValue(NOT)
		&& n.hasChild(AND))
		{
			Tree<Token> and = n.firstChild();
			n.setValue(OR);
			Tree<Token> not0 = new Tree<Token>(NOT,and.child(0));
			Tree<Token> not1 = new Tree<Token>(NOT,and.child(1));
			n.setChildren(not0,not1); 
			
			nnf(not0); // search other subtrees
			nnf(not1); // search other subtrees
		}
		else
		{
			for (Tree<Token> t : n.getChildren())
				nnf12(t); // search other subtrees
		}
	}
	
	/** canonical form fix :<br> 
	 * maps ~~a to a
	 * 
	 */
	private static void nnf13(Tree<Token> n)
	{
		//base case, size 1
		if (n.isLeaf())
			return;
		
		
		if (n.isValue(NOT)
		&& n.hasChild(NOT))
		{
			//~~a = a
			Tree<Token> not2 = n.firstChild();
			Tree<Token> x = not2.firstChild();
			// The node takes over its grandchild's value and children in place, so the parent
			// keeps a valid reference; the same node is checked again because x may also be ~~.
			n.setValue(x.getValue());
			n.setChildren(x.getChildren()); 
			
			nnf13(n); // search other subtrees
		}
		else
		{
			for (Tree<Token> t : n.getChildren())
				nnf13(t); // search other subtrees
		}
	}
	
	
	/** 
	 * a or (b and c) = (a or b) and (a or c)
	 * @param n
	 */
	private static void distributeDoC(Tree<Token> n)
	{
		//base case, size 1
		if (n.isLeaf())
			return;
		
		
		if (n.isValue(OR)
		&& n.hasChild(AND))
		{
			// OR is taken as binary: the operand that is not the AND sits at the other index, 1 -
			// bcIx.
			int bcIx = n.indexOfChild(AND);
			int aIx = 1-bcIx;
			
			Tree<Token> bc = n.child(bcIx);
			Tree<Token> a = n.child(aIx);
			
			Tree<Token> b = bc.child(0);
			Tree<Token> c = bc.child(1);
		
			n.setValue(AND);
			
			// The same subtree a is passed to both new OR nodes.
			Tree<Token> or0 = new Tree<Token>(OR,a,b);
			Tree<Token> or1 = new Tree<Token>(OR,a,c);
			n.setChildren(or0,or1); 
			
			// The new OR nodes may still hold an AND, so they are searched too. n is now an AND, so
			// its parent may be an OR that must now be distributed.
			distributeDoC(or0);
			distributeDoC(or1);
			if (!n.isRoot())
				distributeDoC(n.getParent());
		}
		else
		{
			for (int i=0; i<n.getChildren().size(); i++)
			{
				Tree<Token> t = n.getChildren().get(i);
				distributeDoC(t); // search other subtrees
			}
		}
	}
	private static void print(ArrayList cmds)
	{
		for (Object cmd : cmds)
			System.out.println(cmd);
	}
	

	
}
