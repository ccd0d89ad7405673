/*
 * Turns script expressions into trees of tokens. The string form compiles the expression wrapped
 * in a ROOT call while the resource locale is set to English. It then drops comment and marker
 * commands from the main procedure and passes the remaining commands, which are in postfix order,
 * to the list form. The list form rebuilds the tree with a stack, and the string form returns the
 * first child of the resulting ROOT node.
 */
package robo.script;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import robo.Controller;
import robo.script.command.Command;
import robo.script.command.Comment;
import robo.script.command.CustomCallCommand;
import robo.script.command.ExpressionMarker;
import robo.script.expression.Operator;
import robo.script.expression.Token;
import robo.util.ListStrings;
import robo.util.collection.Tree;

/**
 * Converts script commands to Abstract Syntax Tree
 *
 */
public class AST 
{
	
	
	
	public static Tree<Token> asTree(String expr)
	{
		// Saved so that the finally block can restore the caller's locale, even when compiling
		// throws.
		String orgRLD = Controller.getInstance().getResourceManager().getRLDLocale().getLanguage();
		RoboCompiler5 compiler5;
		Program p;
		try
		{
			Controller.getInstance().getResourceManager().setRLD("en");
				// compiler dependent upon locale - until converted to constant names
			compiler5 = new RoboCompiler5("ROOT("+expr+")",false);
			p=compiler5.compileLevel1Program();
		}
		finally
		{
			Controller.getInstance().getResourceManager().setRLD(orgRLD);
		}
		
		
		// A null program means compilation failed; the compiler errors, one per line, become the
		// exception message.
		if (p==null)
			throw new IllegalArgumentException(ListStrings.toString(compiler5.getErrors(),"","","\n"));
		else
		{
			ArrayList<Command> commands = p.getCommands(Program.MAIN_PROC);
			
			Iterator<Command> it = commands.iterator();
			while (it.hasNext())
			{
				Command cmd = it.next();
				if (cmd instanceof Comment
				|| cmd instanceof ExpressionMarker)
					it.remove(); // remove non-value-producing commands
			}
			
			Tree<Token> tree = asTree(commands);
			// The top node is the ROOT call wrapped around the input, so its first child is the
			// tree of the expression itself.
			return tree.firstChild();
		}
	}
	
	
	/**
	 * @param ops list (postfix order) of tokens making up an expression
	 * @return tree representation of expression
	 */
	public static Tree<Token> asTree(List<? extends Token> ops)
	{
		Stack<Tree<Token>> stack = new Stack<Tree<Token>>();
		
		for (Token token : ops)
		{
			if (token instanceof Operator)
			{
				Operator op = (Operator)token;
				
				int nargs = op.arity();
				ArrayList<Tree<Token>> args = new ArrayList<Tree<Token>>();
				// Pops in reverse and inserts at the front to keep operand order: for a b -, b is
				// popped first, then a is inserted before it, giving children [a, b].
				for (int j=nargs-1; j>=0; j--)
					args.add(0,stack.pop());
				
				Tree<Token> top = new Tree<Token>();
				top.addChildren(args);
				top.setValue(token);
				
				stack.push(top);
			}
			else if (token instanceof CustomCallCommand)
			{
				CustomCallCommand cc = (CustomCallCommand)token;
				int nargs = cc.arity();
				ArrayList<Tree<Token>> args = new ArrayList<Tree<Token>>();
				for (int j=nargs-1; j>=0; j--)
					args.add(0,stack.pop());
				
				Tree<Token> top = new Tree<Token>();
				top.addChildren(args);
				top.setValue(token);
				
				stack.push(top);
				
			}
			else
			{
				// Anything that is neither an operator nor a custom call becomes a leaf.
				Tree<Token> top = new Tree<Token>();
				top.setValue(token);
				stack.push(top);
			}
		}	

		// The last tree built is the whole expression; an empty list makes Stack.pop throw
		// EmptyStackException.
		return stack.pop();
	}
	    
}
