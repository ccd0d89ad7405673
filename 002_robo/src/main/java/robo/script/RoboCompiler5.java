/*
 * Compiles robot script text into a Program in two passes. compileLevel1 consumes workingSource
 * from the front, deleting each match, tries the statement parsers in a fixed order and appends
 * commands to currentProc's list. Arguments become postfix commands wrapped in ExpressionMarker
 * BEGIN/END markers, and open blocks wait on beginStack for their '}'. compileLevel2 then works on
 * those lists by index: it drops comments, binds custom calls to signatures, and rewrites Break,
 * Repeat, RepeatWhile and If chains into IfThenElseCommand and JumpCommand objects. Keyword
 * spellings come from the ResourceManager; errors gather in errors and, unless silent, reach the
 * Controller's panels.
 */
package robo.script;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import robo.Controller;
import robo.ResourceManager;
import robo.script.command.AssignmentCommand;
import robo.script.command.BeginElseCommand;
import robo.script.command.BeginElseIfCommand;
import robo.script.command.BeginIfCommand;
import robo.script.command.BeginProcDefCommand;
import robo.script.command.BeginRepeatCommand;
import robo.script.command.BeginRepeatWhileCommand;
import robo.script.command.BreakCommand;
import robo.script.command.Command;
import robo.script.command.Comment;
import robo.script.command.CustomCallCommand;
import robo.script.command.EndCommand;
import robo.script.command.EndIfCommand;
import robo.script.command.EndRepeatCommand;
import robo.script.command.EndRepeatWhileCommand;
import robo.script.command.ExpressionMarker;
import robo.script.command.FlipCoin;
import robo.script.command.GripperEatCommand;
import robo.script.command.GripperGetCommand;
import robo.script.command.GripperPutCommand;
import robo.script.command.IfThenElseCommand;
import robo.script.command.InstantiateCommand;
import robo.script.command.IntegerExpressionCommand;
import robo.script.command.JumpCommand;
import robo.script.command.MoveBackwardCommand;
import robo.script.command.MoveCompassCommand;
import robo.script.command.MoveForwardCommand;
import robo.script.command.PaintBlack;
import robo.script.command.PaintWhite;
import robo.script.command.PopStackCommand;
import robo.script.command.ReturnCommand;
import robo.script.command.RotateLeftCommand;
import robo.script.command.RotateRightCommand;
import robo.script.command.SeeCommand;
import robo.script.command.ShowIntCommand;
import robo.script.command.StopPaint;
import robo.script.expression.And;
import robo.script.expression.Bra;
import robo.script.expression.Compare;
import robo.script.expression.Divide;
import robo.script.expression.False;
import robo.script.expression.Increment;
import robo.script.expression.Instantiate;
import robo.script.expression.Ket;
import robo.script.expression.LessThan;
import robo.script.expression.Minus;
import robo.script.expression.Negate;
import robo.script.expression.Not;
import robo.script.expression.OperatorStack;
import robo.script.expression.Or;
import robo.script.expression.Plus;
import robo.script.expression.Times;
import robo.script.expression.Token;
import robo.script.expression.True;
import robo.util.StringUtil;
import robo.world.generator.ASCIIGenerator;
import robo.world.generator.AreaGenerator;
import robo.world.generator.CaveGenerator;
import robo.world.generator.DairlDungeonGenerator;
import robo.world.generator.ForestGenerator;
import robo.world.generator.IslandsGenerator;
import robo.world.generator.MandelbrotGenerator;
import robo.world.generator.MapGenerator;
import robo.world.generator.MazeGenerator;

public class RoboCompiler5
{
	/**
	 * Has no MULTILINE flag, so '^' matches only at the very front of workingSource; the match
	 * runs up to, but not including, the next newline or the end of input.
	 */
	private static final Pattern COMMENT = Pattern.compile("^#.*?(?=\\n|\\z)");
	/**
	 * Searched over the whole source with MULTILINE, so a '# map: name' line anywhere counts; the
	 * word map is case-insensitive, and group 1 holds the name, which preprocess trims.
	 */
	private static final Pattern COMMENT_MAP = Pattern.compile("^\\s*# *(?i)map *: *(.+?)$", Pattern.MULTILINE);
	/**
	 * An identifier starts with a letter, optionally followed by combining marks, then any
	 * letters, marks, digits or underscores.
	 */
	private static final Pattern IDENTIFIER = Pattern.compile("^(\\p{L}\\p{M}*)[\\p{L}\\p{M}0-9_]*");
	/**
	 * Matches a leading identifier, optional spaces, '=' and trailing spaces; group 1 is the
	 * variable name and tryParseAssignment consumes the whole match.
	 */
	private static final Pattern ASSIGNMENT = Pattern.compile("^((\\p{L}\\p{M}*)[\\p{L}\\p{M}0-9_]*) *= *");
	private static final String SPACE = "(?=\\s)";
	/**
	 * Keyed by internal command name, or by the operator text itself, holding the pattern that
	 * matches the localized spelling at the front of workingSource.
	 */
	private HashMap<String,Pattern> keywordPatterns;	
	/**
	 * Same keys as keywordPatterns, mapped to the localized spelling used in messages and compared
	 * case-insensitively against identifiers.
	 */
	private HashMap<String,String> keywordStrings;
	
	private static final char BRA = '(';
	private static final char KET = ')';
	private static final char BLOCK_OPEN = '{';
	private static final char BLOCK_CLOSE = '}';
	/**
	 * In parseExpression the '-' operator is tried before this pattern, so a leading minus is read
	 * as a Minus token rather than as part of the number.
	 */
	private static final Pattern INTEGER = Pattern.compile("^[-]?\\d+");
	private static final char ARGUMENT_SEPARATOR = ',';
	/**
	 * Set by the If and RepeatWhile parsers so ErrBooleanExpression can name the statement whose
	 * condition failed; any other value gives an empty name.
	 */
	private static final int CONTEXT_IF = 1;
	private static final int CONTEXT_REPEAT_WHILE = 2;
	private int currentBooleanContext = 0;
	/**
	 * When true, a Repeat without an argument is compiled with a count of Integer.MAX_VALUE
	 * instead of failing.
	 */
	private final boolean OPTIONAL_EMPTY_BRACKETS = true;
	private String originalSource;
	/**
	 * Holds the text not yet parsed; every successful match deletes its prefix, so parsing always
	 * looks at index 0.
	 */
	private StringBuffer workingSource;
	private Program program;
	/**
	 * Advanced only when whitespace skipping passes a newline, so it is the line of the current
	 * front of workingSource.
	 */
	private int currentLine;
	/**
	 * Line of the last matched keyword or identifier, used for errors about that name rather than
	 * about the current position.
	 */
	private int currentIdentifierLine = 1;
	/**
	 * Cleared while an assignment's right side is parsed so a newline can end the expression; the
	 * whitespace skippers then stop at '\n'.
	 */
	private boolean allowNewLineInParseWS = true;
	private String currentIdentifier;
	private String currentKeyword;
	/**
	 * Signature whose command list receives new commands; tryParseProcDef switches it and the
	 * procedure's closing brace resets it to MAIN_PROC.
	 */
	private Program.Signature currentProc;
	private ArrayList<Variable> currentParams;
	/**
	 * Command made by the latest tryParseCall; parseExpression reads it to tell a bare variable
	 * name from a real call.
	 */
	private Command lastProcCall;
	/**
	 * Open blocks during level 1 (repeat, repeat-while, if and procedure begin commands);
	 * tryParseBlockClose looks at the top to decide what a '}' closes.
	 */
	private Stack<Command> beginStack;
	/**
	 * parseArgument replaces this list for each argument and parseExpression appends its bracket
	 * tokens to it; the If, ElseIf and RepeatWhile parsers hand the current list to their begin
	 * command.
	 */
	private ArrayList<Token> tokens;
	private ResourceManager rm;
	/**
	 * Nesting depth of parseExpression; while above zero, an implicit argument of a built-in call
	 * is emitted without its own markers, since the enclosing argument brings them.
	 */
	private int expressionStack;
    /**
     * Tried in order by preprocess; the first generator that returns a non-null map for the name
     * wins.
     */
    private static MapGenerator[] mapGenerators = {new AreaGenerator(), new MazeGenerator(), new IslandsGenerator(), new DairlDungeonGenerator(), new CaveGenerator(), new ForestGenerator(), new ASCIIGenerator(), new MandelbrotGenerator()};
	/**
	 * When true, preprocess is skipped and errors and warnings are not shown in the UI, though
	 * errors are still collected.
	 */
	private boolean silent;
	/**
	 * Filled by showError in reporting order and read through getErrors and
	 * getErrorsAsRunMessages.
	 */
	private ArrayList<ParseException> errors;

	public RoboCompiler5(String source)
	{
		this(source, false);
	}

	public RoboCompiler5(String source, boolean silent)
	{
		this(source, silent, null);
	}

	/**
	 * A null source is parsed as empty text, while the Program is given the argument as passed.
	 * Preloaded heap variables let expressions read those names as variables instead of treating
	 * them as calls. The ResourceManager is fetched before initKeywords because every localized
	 * keyword is read through it.
	 */
	public RoboCompiler5(String source, boolean silent, Collection<String> heapVars)
	{
		originalSource = source==null ? "" : source;
		this.silent = silent;
		program = new Program();
		program.setScript(source);
		if( heapVars!=null )
			for( String heapVar : heapVars )
				program.addHeapVariable(heapVar);
		currentProc = Program.MAIN_PROC;
		currentLine = 1;
		beginStack = new Stack();
		expressionStack = 0;
		rm = Controller.getInstance().getResourceManager();
		errors = new ArrayList<ParseException>();
		initKeywords();
	}

	/**
	 * Registers every keyword and operator the parser knows; initKeyword entries must not be
	 * followed by a letter, while the literal entries are matched as plain text.
	 */
	public void initKeywords()
	{
		keywordStrings = new HashMap<String,String>();
		keywordPatterns = new HashMap<String,Pattern>();

		initKeyword("Repeat");
		initKeyword("RepeatWhile");
		initKeyword("Procedure");
		initKeyword("If");
		initKeyword("Else");
		initKeyword("Break");
		initKeyword("Return");
		initKeyword("End");
		initKeyword("True");
		initKeyword("False");
		initKeywordLiteral("Plus");
		initOperatorLiteral("==");
		initOperatorLiteral("~=");
		initOperatorLiteral("<");
		initOperatorLiteral("<=");
		initOperatorLiteral(">");
		initOperatorLiteral(">=");
		initOperatorLiteral("-");
		initOperatorLiteral("*");
		initOperatorLiteral("/");
		initKeywordLiteral("And");
		initKeywordLiteral("Or");
		initKeywordLiteral("Not");
		initKeyword("VarAnd");
		initKeyword("VarOr");
		initKeyword("VarNot");
		initKeyword("MoveForward");
		initKeyword("MoveBackward");
		initKeyword("MoveNorth");
		initKeyword("MoveEast");
		initKeyword("MoveWest");
		initKeyword("MoveSouth");
		initKeyword("RotateLeft");
		initKeyword("RotateRight");
		initKeyword("FrontIsClear");
		initKeyword("FrontIsObstacle");
		initKeyword("FrontIsBeacon");
		initKeyword("FrontIsWhite");
		initKeyword("FrontIsBlack");
		initKeyword("LeftIsClear");
		initKeyword("LeftIsObstacle");
		initKeyword("LeftIsBeacon");
		initKeyword("LeftIsWhite");
		initKeyword("LeftIsBlack");
		initKeyword("RightIsClear");
		initKeyword("RightIsObstacle");
		initKeyword("RightIsBeacon");
		initKeyword("RightIsWhite");
		initKeyword("RightIsBlack");
		initKeyword("PaintWhite");
		initKeyword("PaintBlack");
		initKeyword("StopPainting");
		initKeyword("GripperGet");
		initKeyword("GripperPut");
		initKeyword("GripperEat");
		initKeyword("RandomBool");
		initKeyword("ShowInt");
	}

	/**
	 * Example: if the localized spelling is Repeat, the pattern matches "repeat(" or "REPEAT {"
	 * but not "RepeatWhile", because the next character is a letter; digits after the spelling are
	 * not excluded.
	 */
	private void initKeyword(String commandName)
	{
		String kwString = rm.getCommandName(commandName);
		keywordStrings.put(commandName, kwString);
		keywordPatterns.put(commandName, Pattern.compile("(?i)^\\Q" + kwString + "\\E(?![\\p{L}\\p{M}_])"));
	}

	/**
	 * Unlike initKeyword, no anchor or boundary is added, so the spelling also matches when
	 * letters follow it; parseKeyword supplies the start-of-text check.
	 */
	private void initKeywordLiteral(String commandName)
	{
		String kwString = rm.getCommandName(commandName);
		keywordStrings.put(commandName, kwString);
		keywordPatterns.put(commandName, Pattern.compile(kwString, Pattern.LITERAL|Pattern.CASE_INSENSITIVE));
	}

	/**
	 * Operators are not localized, so the text is both the key and the spelling.
	 */
	private void initOperatorLiteral(String opString)
	{
		keywordStrings.put(opString, opString);
		keywordPatterns.put(opString, Pattern.compile(opString, Pattern.LITERAL|Pattern.CASE_INSENSITIVE));
	}

	/**
	 * Only replaces the stored text; compileLevel1 reads this field when it runs and builds
	 * workingSource from it.
	 */
	public void setSource(String src)
	{
		originalSource = src;
	}

	/**
	 * Opens the map named by a '# map:' line. Each generator is offered the name first; if none
	 * builds a map, the name is tried as a file path as given, then relative to the current
	 * script's folder, then in the maps directory, then as /maps/ inside the jar. Returns true
	 * once a map is opened, and false when there is no directive or nothing is found; in the
	 * second case a message is shown.
	 */
	public static boolean preprocess(ResourceManager rm, String src)
	{
		boolean done = false;
        Matcher mapm = COMMENT_MAP.matcher(src);
        if( mapm.find() )
        {
            String map = mapm.group(1).trim();
            for(MapGenerator mapGenerator : mapGenerators)
            {
                String smap = mapGenerator.create(map);
                if( smap!=null )
                {
                    Controller.getInstance().getOpenMapAction().openMap(smap);
                    done = true;
                    break;
                }
            }
			// Set true before the lookups so each early return reports success; it is reset only
			// after every location has failed.
			if( !done )
			{
				done = true;
				File currentScriptFile = Controller.getInstance().getCurrentFile();
				File mapFile;
				if( (mapFile = new File(map)).exists() )
				{
					Controller.getInstance().getOpenMapAction().openMap(mapFile);
					return done;
				}
				if( currentScriptFile!=null && (mapFile = new File(currentScriptFile.getParent(), map)).exists() )
				{
					Controller.getInstance().getOpenMapAction().openMap(mapFile);
					return done;
				}
				if( (mapFile = new File(rm.getMapsDir(), map)).exists() )
				{
					Controller.getInstance().getOpenMapAction().openMap(mapFile);
					return done;
				}
				if( rm.existsFileInJar(mapFile=new File("/maps/"+map)) )
				{
					Controller.getInstance().getOpenMapAction().openMap(mapFile);
					return done;
				}
				Controller.getInstance().getRunPanel().showMessage("#map", "\""+map+"\" not found.");
				done = false;
			}
        }
		return done;
	}

	/**
	 * Returns null when either level reports errors; an exception is printed and rethrown. Main's
	 * parameter list is cleared first because MAIN_PROC is a shared static signature.
	 */
	public Program compile() throws Exception
	{
		// compile level 1
		Program.MAIN_PROC.getParams().clear();
		try
		{
			if( !compileLevel1() )
				return null;

			// Stores a Program built from the level 1 result before compileLevel2 rewrites the
			// command lists in place.
			program.setLevel1Program(new Program(program));

			if( !compileLevel2() )
				return null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}

		return program;
	}

	/**
	 * Runs only level 1 and returns the program, or null on errors.
	 */
	public Program compileLevel1Program()
	{
		return compileLevel1() ? program : null;
	}

	public Program getLevel1Program()
	{
		return program.getLevel1Program();
	}

	/**
	 * Returns false after reporting the first parse error or the unclosed blocks; on success the
	 * program is marked as level 1.
	 */
	public boolean compileLevel1()
	{
		if( !silent )
			preprocess(rm, originalSource);

		// NFC puts the source into composed form before it is compared with the keyword spellings;
		// removing '\r' leaves '\n' as the only line break that is counted.
		originalSource = Normalizer.normalize(originalSource, Normalizer.Form.NFC);
		originalSource = originalSource.replaceAll("\r", "");

		workingSource = new StringBuffer(originalSource);
		boolean successForeignChar = true;
		try
		{
			// Leading whitespace and comments go first; if nothing is left, a warning is shown but
			// parsing still runs.
			parseWS();
			if( !sourceLeft() )
				showWarning(format(true, rm.getLabel("robo.error.ErrNoSourceAvailable")));

			boolean b = true;
			while(b)
			{
				// Order matters: '}' comes first, the keyword statements come before the generic
				// call so Break, Return or End are not read as calls, RepeatWhile comes before
				// Repeat, and assignment comes before call because both begin with an identifier.
				b = tryParseBlockClose() ||
					tryParseBreak() ||
					tryParseReturn() ||
					tryParseEnd() ||
					tryParseBeginRepeatWhile() ||
					tryParseBeginRepeat() ||
					tryParseBeginIf() ||
					tryParseProcDef() ||
					tryParseAssignment() ||
					tryParseCall();
				parseWS();
				// Reached when no parser consumed anything but text remains, so the first
				// remaining character is reported.
				if( !b & sourceLeft() )
					throw ErrNoIdentifierFound(workingSource.charAt(0));
			}
		}
		catch(ParseException e)
		{
			// A no-identifier error with nothing left to parse lets level 1 go on; any other parse
			// error is shown and ends level 1.
			successForeignChar = e.isNoIdentifier() && !sourceLeft();
			if( !successForeignChar )
			{
				showError(e);
				return false;
			}
		}

		// Blocks still open at the end of input each get an error at the line of their begin
		// command.
		if( !beginStack.isEmpty() )
		{
		 	for( Command c : beginStack )
			{
				currentLine = c.getLineNumber();
		 		if( beginStack.peek() instanceof Bra )
					showError(ErrBracketCloseNotFound());
				else
					showError(ErrBlockClosingNotFound());
			}
		 	return false;
		}
		else
		{
			program.setLevel(1);
			return true;
		}
	}

	/**
	 * Runs six passes over every signature, and the later passes depend on the earlier ones.
	 * Returns false if a call cannot be resolved or an Else is misplaced, and marks the program as
	 * level 2 only when every pass succeeds.
	 */
	public boolean compileLevel2()
	{
		boolean overallSuccess = true;
		boolean success = true;

		for(Program.Signature sig : program.getSignatures())
		{
			// remove comments
			ArrayList<Command> commands = program.getCommands(sig);
			// Comments are removed first so that every index used as a jump target below refers to
			// an executable command.
			ListIterator<Command> commandListIterator = commands.listIterator();
			while(commandListIterator.hasNext())
			{
				Command cmd = commandListIterator.next();
				if( cmd instanceof Comment )
					commandListIterator.remove();
			}
		}

		// Binds each CustomCallCommand to the signature with its name and argument count. On
		// failure the message says one of three things: a built-in keyword was given the wrong
		// count, a procedure of that name has another arity, or the name is unknown.
		for(Program.Signature sig : program.getSignatures())
		{
			currentProc = sig;

			for(Command cmd : program.getCommands(sig))
			{
				if( cmd instanceof CustomCallCommand )
				{
					CustomCallCommand call = (CustomCallCommand) cmd;
					String callName = call.getIdentifier();
					Program.Signature target = program.getSignature(callName, call.arity(), true);
					if( target==null )
					{
						Program.Signature possibleTarget = program.getSomeSignature(callName, true);
						currentIdentifierLine = call.getLineNumber();
						if( possibleTarget==null )
						{
							boolean found = false;
							for(String kwKey : keywordStrings.keySet())
							{
								String kw = keywordStrings.get(kwKey);
								if( callName.equalsIgnoreCase(kw) )
								{
									// A built-in called with more arguments than it takes lands
									// here, because tryParseCall accepts a built-in only with
									// counts up to its arity.
									showError(ErrIncorrectNumberOfArgs(callName, CommandInfo.arity(kwKey), call.arity()));
									found = true;
									break;
								}
							}
							if( !found )
								showError(ErrUnknownIdentifier(callName, call.getLineNumber()));
						}
						else
						{
							showError(ErrIncorrectNumberOfArgs(callName, possibleTarget.arity(), call.arity()));
						}
						overallSuccess = false;
					}
					call.setSignature(target);
				}
			}
		}

		// Break is rewritten before the loops because it needs the index of the loop's end
		// command, and the next passes replace that command with a jump; the new jump lands on the
		// command after the loop end.
		for(Program.Signature sig : program.getSignatures())
		{
			ArrayList<Command> commands = program.getCommands(sig);
			for(int i = 0; i < commands.size(); i++)
			{
				Command cmdi = commands.get(i);
				if( cmdi instanceof BreakCommand )
				{
					BreakCommand bc = (BreakCommand) cmdi;
					Command beginCommand = bc.getBeginCommand();
					Command endCommand = null;
					if( beginCommand instanceof BeginRepeatCommand )
						endCommand = ((BeginRepeatCommand) beginCommand).getEndRepeatCommand();
					else if( beginCommand instanceof BeginRepeatWhileCommand )
						endCommand = ((BeginRepeatWhileCommand) beginCommand).getEndRepeatWhileCommand();
					int endIx = commands.indexOf(endCommand);
					commands.set(i, new JumpCommand(cmdi.getLineNumber(), endIx + 1, JumpCommand.Mode.absolute));
				}
			}
		}

		// Rewrites each Repeat with set, which keeps indices fixed and leaves the for-each loop
		// valid. Example with the count expression at 0..2: total at 3, counter set to 0 at 4,
		// test at 5, increment at 6, body at 7..8, and the end at 9 becomes a jump to 5. For a
		// count of 3, the counter values 0, 1 and 2 pass the test, and the fourth test jumps to
		// 10.
		for(Program.Signature sig : program.getSignatures())
		{
			ArrayList<Command> commands = program.getCommands(sig);
			for(Command cmd : commands)
			{
				if( cmd instanceof BeginRepeatCommand )
				{
					BeginRepeatCommand brc = (BeginRepeatCommand) cmd;
					EndRepeatCommand erc = brc.getEndRepeatCommand();
					int brcIndex = commands.indexOf(brc);
					int ercIndex = commands.indexOf(erc);

					Variable<Integer> totalVar = new Variable<Integer>();
					Instantiate instTotal = new Instantiate(totalVar);
					// The total's Instantiate is built without a value; it fills the first
					// placeholder, which directly follows the END marker of the count expression.
					commands.set(brcIndex -2, new InstantiateCommand(brc.getLineNumber(), instTotal)); // set iteration total var

					Variable<Integer> iterVar = new Variable<Integer>();
					Instantiate instIter = new Instantiate(iterVar, Values.i(0));
					commands.set(brcIndex -1, new InstantiateCommand(brc.getLineNumber(), instIter)); // set loop counter var

					LessThan lt = new LessThan(iterVar, totalVar);
					// Relative 1 moves on to the increment in the next slot.
					JumpCommand whenTrue = new JumpCommand(-1, 1, JumpCommand.Mode.relative);
					JumpCommand whenFalse = new JumpCommand(-1, ercIndex + 1, JumpCommand.Mode.absolute);
					IfThenElseCommand ite = new IfThenElseCommand(lt, whenTrue, whenFalse);
					commands.set(brcIndex, ite); // evaluate iteration condition

					IntegerExpressionCommand iec = new IntegerExpressionCommand(new Increment(iterVar.getValue()));
					commands.set(brcIndex + 1, iec); // increment iteration value

					commands.set(ercIndex, new JumpCommand(-1, brcIndex, JumpCommand.Mode.absolute));
				}
			}
		}

		// The begin command becomes its IfThenElseCommand, a false condition exits past the end,
		// and the end jumps back to the condition's BEGIN marker so the condition is evaluated
		// again.
		for(Program.Signature sig : program.getSignatures())
		{
			ArrayList<Command> commands = program.getCommands(sig);
			for(Command cmd : commands)
			{
				if( cmd instanceof BeginRepeatWhileCommand )
				{
					BeginRepeatWhileCommand brwc = (BeginRepeatWhileCommand) cmd;
					EndRepeatWhileCommand erwc = brwc.getEndRepeatWhileCommand();
					int beginIx = commands.indexOf(brwc);
					// Markers are inserted only around statement-level arguments, so the nearest
					// BEGIN before the loop command is its own condition's marker.
					int beginExprIndex = findPreviousCommand(commands, beginIx, ExpressionMarker.BEGIN);
					int endIx = commands.indexOf(erwc);
					IfThenElseCommand ite = brwc.getIfThenElseCommand();
					ite.setWhenFalse(new JumpCommand(-1, endIx + 1, JumpCommand.Mode.absolute));
					commands.set(beginIx, ite);
					commands.set(endIx, new JumpCommand(-1, beginExprIndex, JumpCommand.Mode.absolute));
				}
			}
		}

		// Resolves If chains. A false condition goes to the next ElseIf's condition, to the Else
		// command or to the EndIf, and the jump that ends each earlier branch is pointed at the
		// EndIf.
		for(Program.Signature sig : program.getSignatures())
		{
			ArrayList<Command> commands = program.getCommands(sig);

			for(Command cmd : commands)
			{
				if( cmd instanceof BeginIfCommand )
				{
					BeginIfCommand bic = (BeginIfCommand) cmd;
					int index = commands.indexOf(bic);
					commands.set(index, bic.getIfThenElseCommand());
					for(int j = index + 1; j < commands.size(); j++)
					{
						Command candidate = commands.get(j);
						if( isCorrespondingElseIf(bic, candidate) )
						{
							// The nearest jump before an ElseIf is the one emitted ahead of its
							// condition, so one past it is that condition's BEGIN marker.
							bic.getIfThenElseCommand().setWhenFalse(new JumpCommand(cmd.getLineNumber(), findPreviousEndBlockJump(commands, j - 1) + 1, JumpCommand.Mode.absolute));
							break;
						}
						else if( isCorrespondingElse(bic, candidate) )
						{
							bic.getIfThenElseCommand().setWhenFalse(new JumpCommand(candidate.getLineNumber(), j, JumpCommand.Mode.absolute));
							break;
						}
						else if( isCorrespondingEndIf(bic, candidate) )
						{
							bic.getIfThenElseCommand().setWhenFalse(new JumpCommand(candidate.getLineNumber(), j, JumpCommand.Mode.absolute));
							break;
						}
					}
				}
				else if( cmd instanceof BeginElseIfCommand )
				{
					BeginElseIfCommand elif = (BeginElseIfCommand) cmd;
					int index = commands.indexOf(elif);
					commands.set(index, elif.getIfThenElseCommand());
					// That same jump ends the previous branch; here it is pointed at the chain's
					// EndIf.
					JumpCommand toEndIf = (JumpCommand) commands.get(findPreviousEndBlockJump(commands, index - 1));
					toEndIf.setJump(findEndIfIndex(elif, commands, index + 1));
					for(int j = index + 1; j < commands.size(); j++)
					{
						Command candidate = commands.get(j);
						if( isCorrespondingElseIf(elif, candidate) )
						{
							elif.getIfThenElseCommand().setWhenFalse(new JumpCommand(candidate.getLineNumber(), findPreviousEndBlockJump(commands, j - 1) + 1, JumpCommand.Mode.absolute));
							break;
						}
						else if( isCorrespondingElse(elif, candidate) )
						{
							elif.getIfThenElseCommand().setWhenFalse(new JumpCommand(candidate.getLineNumber(), j, JumpCommand.Mode.absolute));
							break;
						}
						else if( isCorrespondingEndIf(elif, candidate) )
						{
							elif.getIfThenElseCommand().setWhenFalse(new JumpCommand(candidate.getLineNumber(), j, JumpCommand.Mode.absolute));
							break;
						}
					}
				}
				else if( cmd instanceof BeginElseCommand )
				{
					BeginElseCommand ec = (BeginElseCommand) cmd;
					int index = commands.indexOf(ec);
					// The jump is always directly before the Else. Comments read after the closing
					// brace are added only after both commands (see tryParseBlockClose).
					JumpCommand toEndIf = (JumpCommand) commands.get(index-1);
					toEndIf.setJump(findEndIfIndex(ec, commands, index+1));
					// Parsing accepts a second Else for the same If, because the If stays open on
					// beginStack after an Else block; it is reported here.
					for(int j=index+1; j<commands.size(); j++)
					{
						Command succ = commands.get(j);
						if( succ instanceof BeginElseCommand )
						{
							BeginElseCommand becSucc = (BeginElseCommand) succ;
							if( becSucc.getBeginIfCommand()==ec.getBeginIfCommand() )
							{
								showError(ErrMisplacedElse(becSucc.getLineNumber()));
								overallSuccess = false;
							}
						}
					}
				}
			}
		}

		if( overallSuccess )
			program.setLevel(2);
		return overallSuccess;
	}

	public ArrayList<ParseException> getErrors()
	{
		return errors;
	}

	/**
	 * Each error becomes a RunMessage with its message and line, and the flag set to true.
	 */
	public RunMessage[] getErrorsAsRunMessages()
	{
		RunMessage[] messages = new RunMessage[errors.size()];
		for( int i=0; i<errors.size(); i++ )
		{
			ParseException e = errors.get(i);
			messages[i] = new RunMessage(e.getMessage(), true, e.getLineNumber());
		}
		return messages;
	}

	private boolean equals(String first, String second)
	{
		return first.equalsIgnoreCase(second);
	}

	/**
	 * Returns the index of the nearest JumpCommand at or before from, or -1 if there is none.
	 */
	private int findPreviousEndBlockJump(ArrayList<Command> commands, int from)
	{
		int jx = from;
		for(;jx >= 0; jx--)
		{
			Command command = commands.get(jx);
			if( command instanceof JumpCommand )
				break;
		}
		return jx;
	}

	/**
	 * Uses equals, so a shared marker such as ExpressionMarker.BEGIN can be searched for; returns
	 * -1 when it is not found.
	 */
	private int findPreviousCommand(ArrayList<Command> commands, int from, Command target)
	{
		int jx=from;
		for(; jx>=0; jx--)
		{
			Command command = commands.get(jx);
			if( target.equals(command) )
				break;
		}
		return jx;
	}

	/**
	 * Returns commands.size() when the chain's EndIf is not found after from.
	 */
	private int findEndIfIndex(BeginElseIfCommand elif, ArrayList<Command> commands, int from)
	{
		int jx=from;
		for(; jx<commands.size(); jx++)
			if( isCorrespondingEndIf(elif, commands.get(jx)) )
				break;
		return jx;
	}

	private int findEndIfIndex(BeginElseCommand ec, ArrayList<Command> commands, int from)
	{
		int jx=from;
		for(; jx<commands.size(); jx++)
			if( isCorrespondingEndIf(ec, commands.get(jx)) )
				break;
		return jx;
	}

	/**
	 * Branches are tied to their If by reference to the owning BeginIfCommand, so the branches of
	 * nested Ifs never match each other.
	 */
	private boolean isCorrespondingElseIf(BeginIfCommand bic, Command cmd)
	{
		return cmd instanceof BeginElseIfCommand && ((BeginElseIfCommand) cmd).getBeginIfCommand()==bic;
	}

	private boolean isCorrespondingElse(BeginIfCommand bic, Command cmd)
	{
		return cmd instanceof BeginElseCommand && ((BeginElseCommand) cmd).getBeginIfCommand()==bic;
	}

	private boolean isCorrespondingEndIf(BeginIfCommand bic, Command cmd)
	{
		return cmd instanceof EndIfCommand && ((EndIfCommand) cmd).getBeginIfCommand()==bic;
	}

	/**
	 * An ElseIf or Else is compared through its own owning If, so branches of one chain match each
	 * other.
	 */
	private boolean isCorrespondingElseIf(BeginElseIfCommand elif, Command cmd)
	{
		return cmd instanceof BeginElseIfCommand && ((BeginElseIfCommand) cmd).getBeginIfCommand()==elif.getBeginIfCommand();
	}

	private boolean isCorrespondingElse(BeginElseIfCommand elif, Command cmd)
	{
		return cmd instanceof BeginElseCommand && ((BeginElseCommand) cmd).getBeginIfCommand()==elif.getBeginIfCommand();
	}

	private boolean isCorrespondingEndIf(BeginElseIfCommand elif, Command cmd)
	{
		return cmd instanceof EndIfCommand && ((EndIfCommand) cmd).getBeginIfCommand()==elif.getBeginIfCommand();
	}

	private boolean isCorrespondingEndIf(BeginElseCommand ec, Command cmd)
	{
		return cmd instanceof EndIfCommand && ((EndIfCommand) cmd).getBeginIfCommand()==ec.getBeginIfCommand();
	}

	private void addCommand( Command cmd )
	{
		program.addCommand(currentProc, cmd);
	}

	private void addCommands( Iterable<? extends Command> cmds )
	{
		program.addCommands(currentProc, cmds);
	}

	/**
	 * Stores a comment found at the front of workingSource directly in currentProc's list; returns
	 * false when the front is not a comment.
	 */
	private boolean parseComment()
	{
		Matcher m = COMMENT.matcher(workingSource);
		String s = m.find() ? m.group() : "";
		boolean updated =  updateState(s);
		if( updated )
			program.addCommand(currentProc, new Comment(currentLine, s));
		return updated;
	}

	/**
	 * Same match as parseComment, but returns the comment so the caller can add it after the
	 * command it is building.
	 */
	private Comment tryCollectParseComment()
	{
		Matcher m = COMMENT.matcher(workingSource);
		String s = m.find() ? m.group() : "";
		boolean updated =  updateState(s);
		if( updated )
			return new Comment(currentLine, s);
		else
			return null;
	}

	/**
	 * Emits the condition wrapped in markers, then a BeginIfCommand whose IfThenElseCommand pops
	 * the condition's value. A true value steps one command into the block, and compileLevel2
	 * fills in the false target. Exactly one argument is required, and comments read meanwhile are
	 * added after the begin command.
	 */
	private boolean tryParseBeginIf() throws ParseException
	{
		if( !parseKeyword("If") )
			return false;
		// currentIdentifier holds the If spelling so argument and bracket errors name the
		// statement.
		currentIdentifier = keywordStrings.get("If");
		int ifLine=currentLine;
		parseWS();
		// if expression
		currentBooleanContext = CONTEXT_IF;
		String callIdentifier = currentIdentifier;
		LinkedList<Comment> comments = new LinkedList<Comment>();
		parseWSCollectComments(comments);
		int argCount = parseArguments(comments, program.getCommands(currentProc));
		if( argCount!=1 )
			throw ErrIncorrectNumberOfArgs(callIdentifier, 1, argCount);
		parseWSCollectComments(comments);
		if( !parseChar(BLOCK_OPEN) )
			throw ErrIfBlockOpen();
		parseWSCollectComments(comments);
		JumpCommand whenTrue = new JumpCommand(ifLine, 1, JumpCommand.Mode.relative);
		IfThenElseCommand ite = new IfThenElseCommand(new PopStackCommand(), whenTrue, null);
		BeginIfCommand bic = new BeginIfCommand(ifLine, ite);
		bic.setTokens(tokens);
		beginStack.push(bic);
		addCommand(bic);
		addCommands(comments);
		return true;
	}

	/**
	 * Called after an If block's '}'. Both forms first emit a JumpCommand with target 0 that ends
	 * the previous branch, and compileLevel2 points it at the EndIf. A plain Else adds a
	 * BeginElseCommand; "Else If" parses a condition as tryParseBeginIf does. The If stays on
	 * beginStack, so the chain closes only at a '}' that no Else follows.
	 */
	private boolean tryParseBeginElseMaybeIf(BeginIfCommand bic) throws ParseException
	{
		if( !parseKeyword("Else") )
			return false;
		currentIdentifier = keywordStrings.get("Else");
		LinkedList<Comment> comments = new LinkedList<Comment>();
		parseWSCollectComments(comments);
		if( parseChar(BLOCK_OPEN) ) // Else
		{
			addCommand(new JumpCommand(currentLine, 0, JumpCommand.Mode.absolute));
			addCommand(new BeginElseCommand(currentLine, bic));
			addCommands(comments);
		}
		else
		{
			if( !parseKeyword("If") )
				throw ErrElseBlockOpen();
			addCommand(new JumpCommand(currentLine, 0, JumpCommand.Mode.absolute));
			// if expression
			currentIdentifier = keywordStrings.get("If");
			parseWSCollectComments(comments);
			currentBooleanContext = CONTEXT_IF;
			String callIdentifier = currentIdentifier;
			parseWSCollectComments(comments);
			int argCount = parseArguments(comments, program.getCommands(currentProc));
			if( argCount!=1 )
				throw ErrIncorrectNumberOfArgs(callIdentifier, 1, argCount);
			parseWSCollectComments(comments);
			if( !parseChar(BLOCK_OPEN) )
				throw ErrIfBlockOpen();
			parseWSCollectComments(comments);
			JumpCommand whenTrue = new JumpCommand(currentLine, 1, JumpCommand.Mode.relative);
			IfThenElseCommand ite = new IfThenElseCommand(new PopStackCommand(), whenTrue, null);
			BeginElseIfCommand beic = new BeginElseIfCommand(currentLine, bic, ite);
			beic.setTokens(tokens);
			addCommand(beic);
			addCommands(comments);
		}
		return true;
	}

	/**
	 * Comments at the end of main just before the definition become the procedure's comments.
	 * Definitions may not be nested and may not sit directly inside a Repeat, and the parameter
	 * list is optional. After the checks, currentProc switches so the body goes to the new
	 * procedure, and the BeginProcDefCommand on beginStack lets the closing brace end it.
	 */
	private boolean tryParseProcDef() throws ParseException
	{
		if( !parseKeyword("Procedure") )
			return false;
		ArrayList<Command> commands = program.getCommands(Program.MAIN_PROC);
		ArrayList<Comment> procComments = new ArrayList<Comment>(0);
		// move the comments preceding the definition into the procedure comments
		for(int i=commands.size()-1; i>=0 && commands.get(i) instanceof Comment; i--)
			procComments.add(0, (Comment) commands.remove(i));
		parseWS();
		if( !parseIdentifier() )
			throw ErrNoProcNameFound();
		if( !currentProc.equals(Program.MAIN_PROC) )
			throw ErrNestedProcDef(currentIdentifier, currentProc.getName());
		if( !beginStack.isEmpty() && beginStack.peek() instanceof BeginRepeatCommand )
			throw ErrProcDefInRepeat(currentIdentifier);
		parseWS();
		parseParams();
		parseWS();
		if( !parseChar(BLOCK_OPEN) )
			throw ErrProcBlockOpen();
		// A procedure is identified by name and parameter count, so the same name with a different
		// count is accepted.
		if( program.containsSignature(currentIdentifier, currentParams.size()) )
			throw ErrDuplicateProcedure(currentIdentifier, currentLine-1);
		currentProc = new Program.Signature(currentIdentifier, currentParams, procComments);
		program.createProcedure(currentProc);
		beginStack.add(new BeginProcDefCommand(currentLine, currentProc));
		return true;
	}

	/**
	 * Lays out the count expression, two null placeholders, the BeginRepeatCommand and one more
	 * placeholder, then the body; compileLevel2 fills the placeholders. No argument gives a count
	 * of Integer.MAX_VALUE, and more than one argument is an error.
	 */
	private boolean tryParseBeginRepeat() throws ParseException
	{
		if( !parseKeyword("Repeat") )
			return false;
		currentIdentifier = keywordStrings.get("Repeat");
		int repeatLine=currentLine;
		LinkedList<Comment> comments = new LinkedList<Comment>();
		parseWSCollectComments(comments);
		int argCount = parseArguments(comments, program.getCommands(currentProc));
		if( argCount>1 )
			throw ErrRepeatArg();
		if( argCount==0 )
		{
			if( OPTIONAL_EMPTY_BRACKETS )
			{
				addCommand(ExpressionMarker.BEGIN);
				addCommand(Values.i(Integer.MAX_VALUE));
				addCommand(ExpressionMarker.END);
			}
			else
				throw ErrRepeatArg();
		}
		parseWSCollectComments(comments);
		if( !parseChar(BLOCK_OPEN) )
			throw ErrRepeatBlockOpen();
		parseWSCollectComments(comments);
		// placeholders, filled in by compileLevel2
		program.addCommand(currentProc, null); // set iteration total
		program.addCommand(currentProc, null); // set loop counter
		Variable<Integer> times = argCount==0 ? Variables.iVar(null, Integer.MAX_VALUE) : null;
		// The size taken here is the index the begin command gets on the next add.
		BeginRepeatCommand brc = new BeginRepeatCommand(repeatLine, program.getCommands(currentProc).size(), times);
		beginStack.push(brc);
		program.addCommand(currentProc, brc); // iteration condition
		program.addCommand(currentProc, null); // increment
		addCommands(comments);
		return true;
	}

	/**
	 * Same layout as If: the condition, then a begin command holding an IfThenElseCommand whose
	 * false target compileLevel2 sets to just past the loop end.
	 */
	private boolean tryParseBeginRepeatWhile() throws ParseException
	{
		if( !parseKeyword("RepeatWhile") )
			return false;
		currentIdentifier = keywordStrings.get("RepeatWhile");
		int repeatLine=currentLine;
		// if expression
		currentBooleanContext = CONTEXT_REPEAT_WHILE;
		String callIdentifier = currentIdentifier;
		LinkedList<Comment> comments = new LinkedList<Comment>();
		parseWSCollectComments(comments);
		int argCount = parseArguments(comments, program.getCommands(currentProc));
		if( argCount!=1 )
			throw ErrIncorrectNumberOfArgs(callIdentifier, 1, argCount);
		parseWSCollectComments(comments);
		if( !parseChar(BLOCK_OPEN) )
			throw ErrRepeatBlockOpen();
		parseWSCollectComments(comments);
		JumpCommand whenTrue = new JumpCommand(repeatLine, 1, JumpCommand.Mode.relative);
		IfThenElseCommand ite = new IfThenElseCommand(new PopStackCommand(), whenTrue, null);
		BeginRepeatWhileCommand brwc = new BeginRepeatWhileCommand(repeatLine, ite);
		brwc.setTokens(tokens);
		beginStack.push(brwc);
		addCommand(brwc);
		addCommands(comments);
		return true;
	}

	/**
	 * Binds the break to the innermost open loop, skipping any open If blocks; Break takes no
	 * brackets.
	 */
	private boolean tryParseBreak() throws ParseException
	{
		
		if( parseKeyword("Break") )
		{
			Command beginCommand = getInnermostLoopBeginCommand();
			if( beginCommand!=null )
			{
				addCommand(new BreakCommand(currentLine, beginCommand));
				parseWS();
				if( parseChar(BRA) )
					throw ErrBreakBracketFound(currentLine);
				return true;
			}
			else
			{
				throw ErrBreakOutsideLoop(currentLine);
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Without an argument, a literal 0 is pushed and the ReturnCommand gets true, as in the
	 * implicit return at a procedure's end. With one argument, parseArguments has already emitted
	 * its value.
	 */
	private boolean tryParseReturn() throws ParseException
	{
		if( !parseKeyword("Return") )
			return false;
		currentIdentifier = keywordStrings.get("Return");
		parseWS();
		String callIdentifier = currentIdentifier;
		int line = currentLine;
		LinkedList<Comment> comments = new LinkedList<Comment>();
		parseWSCollectComments(comments);
		int argCount = parseArguments(comments, program.getCommands(currentProc));
		if( argCount>1 )
			throw ErrIncorrectNumberOfArgs(callIdentifier, 1, argCount);
		if( argCount==0 )
		{
			addCommand(ExpressionMarker.BEGIN);
			addCommand(Values.i(0));
			addCommand(ExpressionMarker.END);
			addCommand(new ReturnCommand(line, true));
		}
		else
		{
			addCommand(new ReturnCommand(line, false));
		}
		return true;
	}

	/**
	 * End takes no brackets; a '(' after it is an error.
	 */
	private boolean tryParseEnd() throws ParseException
	{
		if( parseKeyword("End") )
		{
			addCommand(new EndCommand(currentLine));
			parseWS();
			if( parseChar(BRA) )
				throw ErrEndBracketFound(currentLine);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Scans from the top of beginStack down and returns null when no loop is open.
	 */
	private Command getInnermostLoopBeginCommand()
	{
		for( int i = beginStack.size()-1; i>=0; i-- )
		{
			Command cmd = beginStack.get(i);
			if( cmd instanceof BeginRepeatCommand || cmd instanceof BeginRepeatWhileCommand )
			{
				return cmd;
			}
		}
		return null;
	}

	private boolean parseKeyword( String commandName )
	{
		return parseKeyword(keywordPatterns.get(commandName));
	}

	/**
	 * find searches anywhere, so the match counts only if it starts at index 0. currentKeyword
	 * keeps the text as written, which may differ in case from the spelling.
	 */
	private boolean parseKeyword( Pattern keyPat )
	{
		Matcher m = keyPat.matcher(workingSource);
		String s = m.find() && m.start()==0 ? m.group() : "";
		boolean updated =  updateState(s);
		if( updated )
		{
			currentKeyword = s;
			currentIdentifierLine = currentLine;
		}
		return updated;
	}

	/**
	 * Looks at the front without consuming it.
	 */
	private boolean tryParseChar(char c)
	{
		return workingSource.toString().startsWith(""+c);
	}

	private boolean tryParseCall() throws ParseException
	{
		return tryParseCall(program.getCommands(currentProc));
	}

	/**
	 * Commands go to target, which is the current list for statements and a temporary list inside
	 * expressions, with the arguments emitted before the command. A name that is not a built-in
	 * taking at least that many arguments becomes a CustomCallCommand with null argument slots,
	 * resolved in compileLevel2.
	 */
	private boolean tryParseCall(ArrayList<Command> target) throws ParseException
	{
		lastProcCall = null;
		if( !parseIdentifier() )
			return false;
		String callIdentifier = currentIdentifier;
		LinkedList<Comment> comments = new LinkedList<Comment>();
		parseWSCollectComments(comments);
		int argCount = parseArguments(comments, target);
		Command cmd = null;

		if( isSignature(callIdentifier, "MoveForward", argCount) )
		{
			cmd = new MoveForwardCommand(currentIdentifierLine, null);
		}
		else if( isSignature(callIdentifier, "MoveBackward", argCount) )
		{
			cmd = new MoveBackwardCommand(currentIdentifierLine, null);
		}
		else if( isSignature(callIdentifier, "RotateLeft", argCount) )
		{
			cmd = new RotateLeftCommand(currentIdentifierLine);
		}
		else if( isSignature(callIdentifier, "RotateRight", argCount) )
		{
			cmd = new RotateRightCommand(currentIdentifierLine);
		}
		else if( isSignature(callIdentifier, "MoveNorth", argCount) )
		{
			cmd = new MoveCompassCommand(currentIdentifierLine, rm.getCommandName("MoveNorth"), MoveCompassCommand.Direction.north, null);
		}
		else if( isSignature(callIdentifier, "MoveSouth", argCount) )
		{
			cmd = new MoveCompassCommand(currentIdentifierLine, rm.getCommandName("MoveSouth"), MoveCompassCommand.Direction.south, null);
		}
		else if( isSignature(callIdentifier, "MoveEast", argCount) )
		{
			cmd = new MoveCompassCommand(currentIdentifierLine, rm.getCommandName("MoveEast"), MoveCompassCommand.Direction.east, null);
		}
		else if( isSignature(callIdentifier, "MoveWest", argCount) )
		{
			cmd = new MoveCompassCommand(currentIdentifierLine, rm.getCommandName("MoveWest"), MoveCompassCommand.Direction.west, null);
		}
		else if( isSignature(callIdentifier, "LeftIsObstacle", argCount) )
		{
			cmd = new SeeCommand(currentIdentifierLine, SeeCommand.Direction.left, SeeCommand.Subject.obstacle);
		}
		else if( isSignature(callIdentifier, "FrontIsObstacle", argCount) )
		{
			cmd = new SeeCommand(currentIdentifierLine, SeeCommand.Direction.front, SeeCommand.Subject.obstacle);
		}
		else if( isSignature(callIdentifier, "RightIsObstacle", argCount) )
		{
			cmd = new SeeCommand(currentIdentifierLine, SeeCommand.Direction.right, SeeCommand.Subject.obstacle);
		}
		else if( isSignature(callIdentifier, "LeftIsClear", argCount) )
		{
			cmd = new SeeCommand(currentIdentifierLine, SeeCommand.Direction.left, SeeCommand.Subject.clear);
		}
		else if( isSignature(callIdentifier, "FrontIsClear", argCount) )
		{
			cmd = new SeeCommand(currentIdentifierLine, SeeCommand.Direction.front, SeeCommand.Subject.clear);
		}
		else if( isSignature(callIdentifier, "RightIsClear", argCount) )
		{
			cmd = new SeeCommand(currentIdentifierLine, SeeCommand.Direction.right, SeeCommand.Subject.clear);
		}
		else if( isSignature(callIdentifier, "LeftIsBlack", argCount) )
		{
			cmd = new SeeCommand(currentIdentifierLine, SeeCommand.Direction.left, SeeCommand.Subject.black);
		}
		else if( isSignature(callIdentifier, "FrontIsBlack", argCount) )
		{
			cmd = new SeeCommand(currentIdentifierLine, SeeCommand.Direction.front, SeeCommand.Subject.black);
		}
		else if( isSignature(callIdentifier, "RightIsBlack", argCount) )
		{
			cmd = new SeeCommand(currentIdentifierLine, SeeCommand.Direction.right, SeeCommand.Subject.black);
		}
		else if( isSignature(callIdentifier, "LeftIsWhite", argCount) )
		{
			cmd = new SeeCommand(currentIdentifierLine, SeeCommand.Direction.left, SeeCommand.Subject.white);
		}
		else if( isSignature(callIdentifier, "FrontIsWhite", argCount) )
		{
			cmd = new SeeCommand(currentIdentifierLine, SeeCommand.Direction.front, SeeCommand.Subject.white);
		}
		else if( isSignature(callIdentifier, "RightIsWhite", argCount) )
		{
			cmd = new SeeCommand(currentIdentifierLine, SeeCommand.Direction.right, SeeCommand.Subject.white);
		}
		else if( isSignature(callIdentifier, "LeftIsBeacon", argCount) )
		{
			cmd = new SeeCommand(currentIdentifierLine, SeeCommand.Direction.left, SeeCommand.Subject.beacon);
		}
		else if( isSignature(callIdentifier, "FrontIsBeacon", argCount) )
		{
			cmd = new SeeCommand(currentIdentifierLine, SeeCommand.Direction.front, SeeCommand.Subject.beacon);
		}
		else if( isSignature(callIdentifier, "RightIsBeacon", argCount) )
		{
			cmd = new SeeCommand(currentIdentifierLine, SeeCommand.Direction.right, SeeCommand.Subject.beacon);
		}
		else if( isSignature(callIdentifier, "PaintWhite", argCount) )
		{
			cmd = new PaintWhite(currentIdentifierLine);
		}
		else if( isSignature(callIdentifier, "PaintBlack", argCount) )
		{
			cmd = new PaintBlack(currentIdentifierLine);
		}
		else if( isSignature(callIdentifier, "StopPainting", argCount) )
		{
			cmd = new StopPaint(currentIdentifierLine);
		}
		else if( isSignature(callIdentifier, "GripperGet", argCount) )
		{
			cmd = new GripperGetCommand(currentIdentifierLine);
		}
		else if( isSignature(callIdentifier, "GripperPut", argCount) )
		{
			cmd = new GripperPutCommand(currentIdentifierLine);
		}
		else if( isSignature(callIdentifier, "GripperEat", argCount) )
		{
			cmd = new GripperEatCommand(currentIdentifierLine);
		}
		else if( isSignature(callIdentifier, "RandomBool", argCount) )
		{
			cmd = new FlipCoin(currentIdentifierLine, rm.getCommandName("RandomBool"));
		}
		else if( isSignature(callIdentifier, "ShowInt", argCount) )
		{
			cmd = new ShowIntCommand(currentIdentifierLine);
		}



		if( cmd!=null )
		{
			// A built-in that allows an implicit argument and is called without one gets a literal
			// 1 before it; at statement level this gives BEGIN 1 END followed by the command.
			if( argCount==0 && cmd.implicitArgumentAllowed() )
			{
				cmd.setImplicitArgument(true);
				if( expressionStack==0 )
				{
					target.add(ExpressionMarker.BEGIN);
				}
				target.add(Values.i(1));
				if( expressionStack==0 )
				{
					target.add(ExpressionMarker.END);
				}
			}
			target.add(cmd);
		}
		else
		{
			// One null slot per argument; the argument values were already emitted into target.
			ArrayList<Variable> args = new ArrayList<Variable>(argCount);
			for( int i = 0; i<argCount; i++ )
				args.add(null);
			target.add(cmd= new CustomCallCommand(currentProc, callIdentifier, args, currentIdentifierLine));
		}
		lastProcCall = cmd;
		addCommands(comments);
		return true;
	}

	private boolean isSignature(String matchedId, String commandName, int argCount) throws ParseException
	{
	    // Accepts up to the built-in's arity, so extra arguments fall through to a custom call
	    // that fails in compileLevel2.
	    return equals(matchedId, keywordStrings.get(commandName)) && CommandInfo.arities.get(commandName)>=argCount;
	}

	/**
	 * Checks against every localized spelling, operators included.
	 */
	private boolean isReservedWord(String identifier)
	{
		for( String kw : keywordStrings.values())
			if( kw.equalsIgnoreCase(identifier) )
				return true;
		return false;
	}

	/**
	 * Throws the incorrect-count message when the counts differ, reported at
	 * currentIdentifierLine.
	 */
	private boolean checkArgCount( int actualCount, int requiredCount ) throws ParseException
	{
		if( actualCount!=requiredCount )
		{
			String msg = format(true, 
				rm.getLabel("robo.error.ErrIncorrectNumberOfArgs"),
				"$IDENTIFIER$", currentIdentifier,
				"$CORRECT_NUMBER$", ""+requiredCount,
				"$INCORRECT_NUMBER$", ""+actualCount);

			throw new ParseException(msg, currentIdentifierLine);
		}
		else
		{
			return true;
		}
	}

	/**
	 * Starts a fresh parameter list. No '(' means no parameters, and "()" is also empty; otherwise
	 * comma-separated names are read and a ')' must follow.
	 */
	private boolean parseParams() throws ParseException
	{
		currentParams = new ArrayList<Variable>();
		if( !parseChar(BRA) )
			return true;
		parseWS();
		if( parseChar(KET) )
			return true;
		// After the first name, the loop keeps reading ", name" pairs until a comma or name is
		// missing; parseWSTrue always returns true so whitespace skipping can sit in its
		// condition.
		if( !parseParam() )
			throw ErrIllegalParam();
		while( parseWSTrue() && parseChar(ARGUMENT_SEPARATOR) && parseWSTrue() && parseParam() );
		parseWS();
		if( !parseChar(KET) )
			throw ErrIllegalParam();
		else
			return true;
	}

	/**
	 * Handles "name = expression" on one line. The name must not be a keyword, and it becomes a
	 * heap variable unless it is a parameter of the current procedure. The AssignmentCommand
	 * follows the expression's commands, matching the postfix order.
	 */
	private boolean tryParseAssignment() throws ParseException
	{
		Matcher m = ASSIGNMENT.matcher(workingSource);
		if( !m.find() || m.start()!=0 )
			return false;
		String s = m.group();
		String varName = m.group(1);
		updateState(s);
		currentKeyword = varName;
		currentIdentifier = varName;
		currentIdentifierLine = currentLine;
		if( isReservedWord(varName) )
			throw ErrIllegalVarName(varName, currentLine);
		int assignmentLine = currentLine;
		// With newlines off, the expression ends at the end of the line unless an operator or open
		// bracket is still pending; a line that ends right after '=' gives the zero-argument
		// error.
		allowNewLineInParseWS = false;
		if( !tryParseChar('\n') && parseArgument(program.getCommands(currentProc)) )
		{
			allowNewLineInParseWS = true;
			parseWS();
			if( !currentProc.hasParam(varName) )
				program.addHeapVariable(varName);
			addCommand(new AssignmentCommand(assignmentLine, varName));
		}
		else
		{
			throw ErrIncorrectNumberOfArgs(s, 1, 0);
		}
		return true;
	}

	/**
	 * Returns false when no identifier is at the front; a reserved name throws before anything is
	 * consumed.
	 */
	private boolean parseParam() throws ParseException
	{
		Matcher m = IDENTIFIER.matcher(workingSource);
		String varName = m.find() ? m.group() : "";
		if( isReservedWord(varName) )
			throw ErrIllegalVarName(varName, currentLine);
		if( !varName.isEmpty() )
			currentParams.add(new Variable(varName));
		return updateState(varName);
	}

	/**
	 * Returns 0 both without brackets and for "()"; otherwise counts comma-separated arguments,
	 * each emitted into target, and requires the closing ')'. Example: "(a, b+1)" returns 2.
	 */
	private int parseArguments(LinkedList<Comment> comments, ArrayList<Command> target) throws ParseException
	{
		if( !parseChar(BRA) )
			return 0;
		parseWSCollectComments(comments);
		if( parseChar(KET) )
			return 0;
		int argCount = 0;
		
		if( !parseArgument(target) )
			throw ErrIllegalArg(argCount);
		argCount++;
		while( true )
		{
			if( !parseWSCollectComments(comments) )
				;
			if( !parseChar(ARGUMENT_SEPARATOR) )
				break;
			if( !parseWSCollectComments(comments) )
				;
			if( !parseArgument(target) )
				break;
			argCount++;
		}
		parseWSCollectComments(comments);
		if( !parseChar(KET) )
			throw ErrBracketCloseNotFound();
		return argCount;
	}

	/** 
	   Parses an infix expression and appends it in postfix
	   order to target, e.g. '(2 + 3) * 4 - 5'
	   becomes '2 3 + 4 * 5 -'.
	   @return true if the expression was parsed
	  */ 
	private boolean parseExpression(ArrayList<Command> target) throws ParseException
	{
		// Works in two stages: tokens are collected from the source, then converted to postfix
		// with an OperatorStack. expressionStack counts the nesting so that nested calls know they
		// are inside an expression.
		expressionStack++;
		int bracketStack = 0;
		
		ArrayList<Token> tokens = new ArrayList<Token>();
		boolean expressionComplete = false;
		Token token;
		ArrayList<Command> partialExprResult = new ArrayList<Command>(1);
		// collect tokens
loop:		while( true )
		{
			// Each pass reads one token; a ',' or an unmatched ')' ends the expression because it
			// belongs to the surrounding argument list.
			parseWS();
			if( sourceLeft() )
			{
				if( !allowNewLineInParseWS && tryParseChar('\n') )
				{
					// A newline ends the expression only if the last token completed an operand
					// and the brackets are balanced; otherwise it is skipped. Example: "x = 1 +"
					// followed by "2" on the next line reads as 1 + 2.
					expressionComplete = expressionComplete && bracketStack==0;
					if( expressionComplete )
					{
						break;
					}
					else
					{
						allowNewLineInParseWS = true;
						parseWS();
						allowNewLineInParseWS = false;
						if( !sourceLeft() )
							break loop;
					}
				}
				// The order below matters: "<=" and ">=" are tried before '<' and '>' so they are
				// not split, and keywords are tried before tryParseCall so they are not read as
				// names.
				if( parseChar(BRA) )
				{
					token = new Bra(currentLine, BRA+"");
					tokens.add(token);
					this.tokens.add(token);
					bracketStack++;
				}
				else if( tryParseChar(KET) && bracketStack!=0 )
				{
					parseChar(KET);
					token = new Ket(currentLine, KET+"");
					tokens.add(token);
					this.tokens.add(token);
					bracketStack--;
				}
				else if( tryParseChar(KET) || tryParseChar(ARGUMENT_SEPARATOR) )
				{
					break;
				}
				else if( parseKeyword("True") )
				{
					tokens.add(new True(currentLine, currentKeyword));
					expressionComplete = true;
				}
				else if( parseKeyword("False") )
				{
					tokens.add(new False(currentLine, currentKeyword));
					expressionComplete = true;
				}
				else if( parseKeyword("Plus") )
				{
					tokens.add(new Plus(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword("==") )
				{
					tokens.add(new Compare(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword("~=") )
				{
					tokens.add(new Compare(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword("<=") )
				{
					tokens.add(new Compare(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword(">=") )
				{
					tokens.add(new Compare(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword("<") )
				{
					tokens.add(new Compare(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword(">") )
				{
					tokens.add(new Compare(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword("-") )
				{
					tokens.add(new Minus(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword("*") )
				{
					tokens.add(new Times(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword("/") )
				{
					tokens.add(new Divide(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword("Not") )
				{
					tokens.add(new Not(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword("And") )
				{
					tokens.add(new And(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword("Or") )
				{
					tokens.add(new Or(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword("VarNot") )
				{
					tokens.add(new Not(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword("VarAnd") )
				{
					tokens.add(new And(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword("VarOr") )
				{
					tokens.add(new Or(currentLine, currentKeyword));
					expressionComplete = false;
				}
				else if( parseKeyword(INTEGER) )
				{
					try
					{
						tokens.add(Values.i(currentLine, currentKeyword));
					}
					catch( NumberFormatException e )
					{
						currentIdentifier = currentKeyword;
						throw ErrIllegalInt();
					}
					expressionComplete = true;
				}
				else if( tryParseCall(partialExprResult) )
				{
					// A call without arguments whose name is a parameter or heap variable is
					// replaced by that variable, so variables are read with the same syntax as
					// calls; anything else stays a call for compileLevel2.
					if( lastProcCall instanceof CustomCallCommand )
					{
						CustomCallCommand cc = (CustomCallCommand) lastProcCall;
						String name = cc.getIdentifier();
						if( cc.getArguments().isEmpty() )
						{
							if( currentProc.hasParam(name) )
							{
								partialExprResult = new ArrayList<Command>();
								partialExprResult.add(currentProc.getParam(name));
							}
							else if( program.hasHeapVar(name) )
							{
								partialExprResult = new ArrayList<Command>();
								partialExprResult.add(new Variable(cc.getLineNumber(), name, null));
							}
						}
					}
					// The call's commands travel as one token, so the postfix pass copies them in
					// their existing order.
					tokens.add(new PartialExprResult(partialExprResult));
					partialExprResult = new ArrayList<Command>();
					expressionComplete = true;
				}
				else
				{
					// Any other text is an error naming its first character, or a space at the end
					// of input.
					throw ErrNoIdentifierFound(workingSource.length()!=0 ? workingSource.charAt(0) : ' ');
				}
			}
			else
			{
				break;
			}
		}
		parseWS();
		// convert to postfix
		ArrayList out = target;
		// State 0 means an operand is expected and 1 means an operator is expected. An outer
		// bracket pair around the whole token list lets the final flush empty the stack, and that
		// pair is then removed.
		OperatorStack stack = new OperatorStack();
		int state = 0;
		stack.push(new Bra(-1, "("));
		for(Token t : tokens)
		{
			// A minus where an operand is expected is unary, as in "2 * -3", and becomes a Negate
			// token.
			if( t instanceof Minus && state==0 )
				t = new Negate(((Minus) t).getLineNumber(), "-");
			state = processToken(out, stack, state, t);
		}
		stack.pushSpew(out, new Ket(-1, null));
		stack.removeOpenClosePair();
		// The expression must end on an operand; an empty expression leaves state 0 and is
		// rejected here.
		checkState(state, 1, new Ket(-1, KET+""));
		// Only open brackets are checked here, because a surplus ')' already ended token
		// collection.
		if( bracketStack>0 )
			throw ErrBracketCloseNotFound();
		else
		{
			expressionStack--;
			return true;
		}
	}

	/**
	 * Applies one token and returns the new state; checkState throws when a token of one kind
	 * appears where the other kind is expected.
	 */
	private int processToken(ArrayList out, OperatorStack stack, int state, Token t) throws ParseException
	{
		switch( t.getType() )
		{
			case Token.PARTIAL_RESULT :
			{
				// partial result of a call or variable
				ArrayList<Command> partialResult = ((PartialExprResult) t).partialResult;
				for(Command c : partialResult)
				{
					// Nested partial results are applied with the sentinel state, which checkState
					// lets through.
					if( c instanceof PartialExprResult )
					{
						// 0xdeadc0de disables the state check
						state = processToken(out, stack, 0xdeadc0de, c);
					}
					else
					{
						// Partial results are already in postfix order, so they go straight to
						// out.
						out.add(c);
						// The state after the partial result follows its last command. An INFIX_OP
						// command leaves an operand still expected.
						state = c.getType()==Token.INFIX_OP ? 0 : 1;
					}
				}
			}
			break;

			case Token.ARGUMENT :
			{
				// A value needs an open operand slot and fills it.
				checkState(state, 0, t);
				out.add(t);
				state = 1;
			}
			break;

			case Token.PREFIX_OP :
			{
				checkState(state, 0, t);
				// Prefix operators wait on the stack until a later flush emits them; the state
				// stays 0 because their operand must still follow.
				stack.push(t);
			}
			break;

			case Token.BRA :
			{
				// push on stack
				stack.push(t);
			}
			break;

			case Token.INFIX_OP :
			{
				checkState(state, 1, t);
				// pushSpew moves waiting operators to out, as OperatorStack decides, before t is
				// pushed; an operand must follow.
				stack.pushSpew(out, t);
				state = 0;
			}
			break;

			case Token.POSTFIX_OP :
			{
				checkState(state, 1, t);
				// A postfix operator is popped right after being pushed, so it applies at once to
				// the operand before it.
				stack.pushSpew(out, t);
				out.add(stack.pop());
			}
			break;

			case Token.KET :
			{
				// pop operator from stack till bra
				stack.pushSpew(out, t);
				// Flushes the operators inside the bracket, then drops the bracket pair itself.
				stack.removeOpenClosePair();
			}
			break;
		}
		return state;
	}

	/**
	 * Wraps the commands of one call or variable so they can sit in the token list; precedence -1
	 * and the PARTIAL_RESULT type steer processToken.
	 */
	private static class PartialExprResult extends Command
	{
		ArrayList<Command> partialResult;

		private PartialExprResult(ArrayList<Command> partialResult)
		{
			this.partialResult = partialResult;
		}

		@Override
		public int getPrecedence()
		{
			return -1;
		}

		@Override
		public int getType()
		{
			return Token.PARTIAL_RESULT;
		}
	}

	/**
	 * The sentinel state used for nested partial results passes without a check.
	 */
	private boolean checkState(int currentState, int correctState, Token currentToken) throws ParseException
	{
		if( currentState!=0xdeadc0de && currentState!=correctState )
			throw ErrBooleanExpression(currentToken);
		else
			return true;
	}

	/**
	 * When target is currentProc's list, the emitted commands are enclosed in markers. Example:
	 * with 4 commands already present, "2 3 +" lands at 4..6, BEGIN is inserted at 4 and END
	 * appended, giving BEGIN 2 3 + END at 4..8. Arguments of nested calls go to temporary lists
	 * and get no markers.
	 */
	private boolean parseArgument(ArrayList<Command> target) throws ParseException
	{
		int beginIx = program.getCommands(currentProc).size();
		tokens = new ArrayList<Token>();
		boolean success = parseExpression(target);
		if( success && program.getCommands(currentProc)==target )
		{
			program.getCommands(currentProc).add(beginIx, ExpressionMarker.BEGIN);
			program.getCommands(currentProc).add(ExpressionMarker.END);
		}
		return success;
	}

	/**
	 * A '}' closes the block on top of beginStack. A loop end records its own index; an If first
	 * looks for an Else and is closed with an EndIfCommand only when none follows; a procedure
	 * gets an implicit return of 0, and parsing goes back to main.
	 */
	private boolean tryParseBlockClose() throws ParseException
	{
		if( parseChar(BLOCK_CLOSE) )
		{
			if( beginStack.isEmpty() )
				throw ErrClosingWithoutOpen();
			Command cmd = beginStack.peek();
			if( cmd instanceof BeginRepeatCommand )
			{
				beginStack.pop();
				BeginRepeatCommand brc = (BeginRepeatCommand) cmd;
				// The size taken here is the end command's index once it is added.
				EndRepeatCommand erc = new EndRepeatCommand(currentLine, program.getCommands(currentProc).size(), brc);
				brc.setEndRepeatCommand(erc);
				addCommand(erc);
			}
			else if( cmd instanceof BeginRepeatWhileCommand )
			{
				beginStack.pop();
				BeginRepeatWhileCommand brwc = (BeginRepeatWhileCommand) cmd;
				EndRepeatWhileCommand erwc = new EndRepeatWhileCommand(currentLine, brwc);
				brwc.setEndRepeatWhileCommand(erwc);
				addCommand(erwc);
			}
			else if( cmd instanceof BeginIfCommand )
			{
				LinkedList<Comment> comments = new LinkedList<Comment>();
				parseWSCollectComments(comments);
				BeginIfCommand bic = (BeginIfCommand) cmd;
				if( !tryParseBeginElseMaybeIf(bic) )
				{
					beginStack.pop();
					addCommand(new EndIfCommand(bic));
				}
				// Comments after the brace go after the jump and Else commands, which
				// compileLevel2 expects to be adjacent.
				addCommands(comments);
			}
			else if( cmd instanceof BeginProcDefCommand )
			{
				addCommand(ExpressionMarker.BEGIN);
				addCommand(Values.i(0));
				addCommand(ExpressionMarker.END);
				addCommand(new ReturnCommand(-1, true));
				beginStack.pop();
				currentProc = Program.MAIN_PROC;
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Consumes the character only when it is at the front.
	 */
	private boolean parseChar( char c )
	{
		String s = "";
		if( sourceLeft() && workingSource.charAt(0)==c )
			s = ""+c;
		return updateState(s);
	}

	/**
	 * currentIdentifier is cleared first, so it is empty after a failed attempt; the line is
	 * updated only on success.
	 */
	private boolean parseIdentifier()
	{
		currentIdentifier = "";
		Matcher m = IDENTIFIER.matcher(workingSource);
		String id = m.find() ? m.group() : "";
		currentIdentifier = id;
		if( updateState(id) )
		{
			currentIdentifierLine = currentLine;
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Skips spaces, tabs and, when allowed, newlines while counting lines; a comment at the new
	 * front is stored and skipping repeats after it. Returns whether whitespace came before the
	 * first comment, not whether anything was consumed.
	 */
	private boolean parseWS()
	{
		int i=0;
		for(; i<workingSource.length(); i++)
		{
			char c = workingSource.charAt(i);
			switch( c )
			{
			case ' ':
			case '\t':
				continue;
			// With newlines disallowed, the loop stops at '\n' and leaves it for the expression
			// parser.
			case '\n':
				if( allowNewLineInParseWS )
				{
					currentLine++;
					continue;
				}
				else
				{
					break;
				}
			default:
				break;
			}
			break;
		}
		boolean wsStripped = i>0;
		if( wsStripped )
		{
			workingSource.delete(0, i);
			if( parseComment() )
				parseWS();
			return true;
		}
		else
		{
			if( parseComment() )
				parseWS();
			return false;
		}
	}

	/**
	 * Same as parseWS, but comments go to list so the caller can add them after the command it
	 * builds.
	 */
	private boolean parseWSCollectComments(LinkedList<Comment> list)
	{
		int i=0;
 		for(; i<workingSource.length(); i++)
		{
			char c = workingSource.charAt(i);
			switch( c )
			{
			case ' ':
			case '\t':
				continue;
			case '\n':
				if( allowNewLineInParseWS )
				{
					currentLine++;
					continue;
				}
				else
				{
					break;
				}
			default:
				break;
			}
			break;
		}
		boolean wsStripped = i>0;
		if( wsStripped )
		{
			workingSource.delete(0, i);
			Comment comment = tryCollectParseComment();
			if( comment!=null )
			{
				list.add(comment);
				parseWSCollectComments(list);
			}
			return true;
		}
		else
		{
			Comment comment = tryCollectParseComment();
			if( comment!=null )
			{
				list.add(comment);
				parseWSCollectComments(list);
			}
			return false;
		}
	}

	/**
	 * Lets whitespace skipping run inside an && chain without ending it.
	 */
	private boolean parseWSTrue()
	{
		parseWS();
		return true;
	}

	private boolean sourceLeft()
	{
		return workingSource.length()>0;
	}

	/**
	 * Deletes s.length() characters from the front; callers pass only text matched at index 0, and
	 * an empty string means no match.
	 */
	private boolean updateState(String s)
	{
		int len = s.length();
		if( len>0 )
		{
			workingSource.delete(0, len);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Each Err method only builds the exception; callers either throw it or pass it to showError.
	 */
	private ParseException ErrIllegalInt()
	{
		return new ParseException(format(false,
			rm.getLabel("robo.error.ErrIllegalInt"),
			"$IDENTIFIER$", currentIdentifier), currentLine);
	}

	private ParseException ErrDuplicateProcedure(String procName, int line)
	{
		return new ParseException(format(true,
			rm.getLabel("robo.error.ErrDuplicateProcedure"),
			"$PROCEDURE$", procName), line);
	}


	/**
	 * Names the statement whose condition is malformed, using the context set by the If or
	 * RepeatWhile parser.
	 */
	private ParseException ErrBooleanExpression(Token t)
	{
		String context;
		switch( currentBooleanContext )
		{
		case CONTEXT_IF :
			context = keywordStrings.get("If");
			break;
		case CONTEXT_REPEAT_WHILE :
			context = keywordStrings.get("RepeatWhile");
			break;
		default :
			context = "";
		}
		return new ParseException(format( false,
			rm.getLabel("robo.error.ErrBooleanExpression"),
			"$CMD_IF$", context,
			"$LOGICAL_TOKEN$", t.toString()), currentLine);
	}

	private ParseException ErrIfBlockOpen()
	{
		return new ParseException(format(false,
			rm.getLabel("robo.error.ErrIfBlockOpen"),
			"$CMD_IF$", keywordStrings.get("If")), currentLine);
	}

	private ParseException ErrElseBlockOpen()
	{
		return new ParseException(format(false,
			rm.getLabel("robo.error.ErrElseBlockOpen"),
			"$CMD_ELSE$", keywordStrings.get("Else"),
			"$CMD_IF$", keywordStrings.get("If")), currentLine);
	}

	private ParseException ErrBracketCloseNotFound()
	{
		return new ParseException(format(true,
			rm.getLabel("robo.error.ErrBracketCloseNotFound"),
			"$IDENTIFIER$", currentIdentifier), currentLine);
	}

	private ParseException ErrRepeatArg()
	{
		return new ParseException(format(true,
			rm.getLabel("robo.error.ErrRepeatArg"),
			"$CMD_REPEAT$", keywordStrings.get("Repeat")), currentLine);
	}

	private ParseException ErrRepeatBlockOpen()
	{
		return new ParseException(format(true,
			rm.getLabel("robo.error.ErrRepeatBlockOpen"),
			"$CMD_REPEAT$", keywordStrings.get("Repeat")), currentLine);
	}

	private ParseException ErrNoIdentifierFound(char c)
	{
		// ';' gets its own foreign-character message. For '\' and '$', an escaped form is passed
		// because format uses Matcher.replaceAll, which treats both characters specially in a
		// replacement. After a Return keyword, the missing bracket is reported instead.
		if( c==';' )
			return new ParseException(format(false,
				rm.getLabel("robo.error.ErrForeignProgrammingCharFound"),
				"$CHAR$", ""+c), currentLine, true);
		else if( c=='\\' )
			return new ParseException(format(false,
				rm.getLabel("robo.error.ErrNoIdentifierFound"),
				"$CHAR$", "\\\\"), currentLine, true);
		else if( c=='$' )
			return new ParseException(format(false,
				rm.getLabel("robo.error.ErrNoIdentifierFound"),
				"$CHAR$", "\\\\\\\\\\$".substring(4)), currentLine, true);
		else if( keywordStrings.get("Return").equalsIgnoreCase(currentKeyword) )
			return ErrBracketOpenNotFound();
		else
			return new ParseException(format(false,
				rm.getLabel("robo.error.ErrNoIdentifierFound"),
				"$CHAR$", ""+c), currentLine, true);
	}

	/**
	 * Falls back to currentKeyword when no identifier was recorded.
	 */
	private ParseException ErrBracketOpenNotFound()
	{
		return new ParseException(format(true,
			rm.getLabel("robo.error.ErrBracketOpenNotFound"),
			"$IDENTIFIER$", currentIdentifier!=null && !currentIdentifier.isEmpty() ? currentIdentifier : currentKeyword), currentIdentifierLine);
	}

	/**
	 * argCount is zero-based, so the message counts from 1.
	 */
	private ParseException ErrIllegalArg(int argCount)
	{
		return new ParseException(format(true,
			rm.getLabel("robo.error.ErrIllegalArg"),
			"$ARGUMENT_NO$", ""+(argCount+1),
			"$IDENTIFIER$", currentIdentifier), currentIdentifierLine);
	}

	private ParseException ErrIllegalParam()
	{
		return new ParseException(format(true,
			rm.getLabel("robo.error.ErrIllegalParam"),
			"$ARGUMENT_NO$", ""+(currentParams.size()+1),
			"$IDENTIFIER$", currentIdentifier), currentIdentifierLine);
	}

	private ParseException ErrClosingWithoutOpen()
	{
		return new ParseException(format(false, 
			rm.getLabel("robo.error.ErrClosingWithoutOpen")),
			currentLine);
	}

	private ParseException ErrBlockClosingNotFound()
	{
		return new ParseException(format(false,
			rm.getLabel("robo.error.ErrBlockClosingNotFound")),
			currentLine);
	}

	private ParseException ErrNoProcNameFound()
	{
		return new ParseException(format(false,
			rm.getLabel("robo.error.ErrNoProcNameFound")),
			currentLine);
	}

	private ParseException ErrNestedProcDef(String proc1, String proc2)
	{
		return new ParseException(format(false,
			rm.getLabel("robo.error.ErrNestedProcDef"),
			"$PROC1$", proc1,
			"$PROC2$", proc2),
			currentLine);
	}

	private ParseException ErrProcDefInRepeat(String proc1)
	{
		return new ParseException(format(false,
			rm.getLabel("robo.error.ErrProcDefInRepeat"),
			"$PROC1$", proc1,
			"$CMD_REPEAT$", keywordStrings.get("Repeat")),
			currentLine);
	}

	private ParseException ErrProcBlockOpen()
	{
		return new ParseException(format(true,
			rm.getLabel("robo.error.ErrProcBlockOpen"),
			"$PROCEDURE$", keywordStrings.get("Procedure")), currentIdentifierLine);
	}

	private ParseException ErrIncorrectNumberOfArgs(String identifier, int correct, int incorrect)
	{
		return new ParseException(format(true,
			rm.getLabel("robo.error.ErrIncorrectNumberOfArgs"),
			"$IDENTIFIER$", identifier,
			"$CORRECT_NUMBER$", ""+correct,
			"$INCORRECT_NUMBER$", ""+incorrect), currentIdentifierLine);
	}

	private ParseException ErrUnknownVariableMain(String varname, int line)
	{
		return new ParseException(format(true,
			rm.getLabel("robo.error.ErrUnknownVariableMain"),
			"$VARNAME$", varname), line);
	}

	private ParseException ErrUnknownVariableProc(String varname, String procName, int line)
	{
		return new ParseException(format(true,
			rm.getLabel("robo.error.ErrUnknownVariableProc"),
			"$VARNAME$", varname,
			"$PROCEDURE$", procName), line);
	}

	private ParseException ErrUnknownIdentifier(String identifier, int line)
	{
		// For names longer than two characters, heap variables, the current parameters, procedure
		// names and keyword spellings are searched in that order, passing 2 to
		// StringUtil.suggestion; the first hit gives the hint message.
		if( identifier.length()>2 )  // identifiers shorter -> to many suggestions. -> suppress.
		{
			String suggestion;
			if( (suggestion=StringUtil.suggestion(identifier, program.getHeapVars(), 2, StringUtil.TO_LOWER_CASE))!=null )
				return new ParseException(format(true,
					rm.getLabel("robo.error.ErrUnknownIdentifierWithHint"),
					"$IDENTIFIER$", identifier,
					"$SUGGESTION$", suggestion), line);
			if( (suggestion=StringUtil.suggestion(identifier, currentProc.getParamNames(), 2, StringUtil.TO_LOWER_CASE))!=null )
				return new ParseException(format(true,
					rm.getLabel("robo.error.ErrUnknownIdentifierWithHint"),
					"$IDENTIFIER$", identifier,
					"$SUGGESTION$", suggestion), line);
			if( (suggestion=StringUtil.suggestion(identifier, program.getProcedureNames(), 2, StringUtil.TO_LOWER_CASE))!=null )
				return new ParseException(format(true,
					rm.getLabel("robo.error.ErrUnknownIdentifierWithHint"),
					"$IDENTIFIER$", identifier,
					"$SUGGESTION$", suggestion), line);
			if( (suggestion=StringUtil.suggestion(identifier, keywordStrings.values(), 2, StringUtil.TO_LOWER_CASE))!=null )
				return new ParseException(format(true,
					rm.getLabel("robo.error.ErrUnknownIdentifierWithHint"),
					"$IDENTIFIER$", identifier,
					"$SUGGESTION$", suggestion), line);
		}

		// Without a suggestion, a name inside a procedure is reported as an unknown variable of
		// that procedure.
		if( currentProc!=Program.MAIN_PROC )
			return ErrUnknownVariableProc(identifier, currentProc.getName(), line);
		else
			return new ParseException(format(true,
				rm.getLabel("robo.error.ErrUnknownIdentifier"),
				"$IDENTIFIER$", identifier), line);
	}

	private ParseException ErrCallToNonExistingProc(String procName, int line)
	{
		return new ParseException(format(true,
			rm.getLabel("robo.error.ErrCallToNonExistingProc"),
			"$PROCEDURE$", procName), line);
	}
	private ParseException ErrNoSourceAvailable()
	{
		return new ParseException(format(true,
			rm.getLabel("robo.error.ErrNoSourceAvailable")), 1);
	}

	private ParseException ErrBreakOutsideLoop(int line)
	{
		return new ParseException(format(false,
			rm.getLabel("robo.error.ErrBreakOutsideLoop"),
			"$BREAK$", keywordStrings.get("Break")), line);
	}

	private ParseException ErrBreakBracketFound(int line)
	{
		return new ParseException(format(false,
			rm.getLabel("robo.error.ErrBreakBracketFound"),
			"$BREAK$", keywordStrings.get("Break")), line);
	}

	private ParseException ErrReturnBracketFound(int line)
	{
		return new ParseException(format(false, 
			rm.getLabel("robo.error.ErrReturnBracketFound"),
			"$RETURN$", keywordStrings.get("Return")), line);
	}

	private ParseException ErrEndBracketFound(int line)
	{
		return new ParseException(format(false,
			rm.getLabel("robo.error.ErrEndBracketFound"),
			"$END$", keywordStrings.get("End")), line);
	}

	private ParseException ErrMisplacedElse(int line)
	{
		return new ParseException(format(true,
			rm.getLabel("robo.error.ErrMisplacedElse"),
			"$ELSE$", keywordStrings.get("Else"),
			"$IF$", keywordStrings.get("If")), line);
	}

	private ParseException ErrIllegalVarName(String identifier, int line)
	{
		return new ParseException(format(true,
			rm.getLabel("robo.error.ErrIllegalVarName"),
			"$IDENTIFIER$", identifier), line);
	}

	/**
	 * Every error is kept in errors; the run panel message and the script highlight are skipped
	 * when silent.
	 */
	private void showError(ParseException e)
	{
		String msg = e.getMessage();
		int line = e.getLineNumber();
		errors.add(e);
		if( !silent )
		{
			Controller.getInstance().getRunPanel().showError(msg, line);
			Controller.getInstance().getScriptPanel().addErrorHighlight(line, msg);
		}
	}

	/**
	 * Warnings are only displayed and are never collected.
	 */
	private void showWarning(String msg)
	{
		if( !silent )
			Controller.getInstance().getRunPanel().showMessage(msg);
	}

	/**
	 * args holds placeholder and value pairs, so its length must be even. Example: msg "Unknown
	 * $IDENTIFIER$" with "$IDENTIFIER$" and "foo" gives "Unknown foo".
	 */
	private String format(boolean identifierLine, String msg, String... args)
	{
		String result = msg;
		for( int i=0; i<args.length; i+=2 )
		{
			// args holds placeholder/value pairs; placeholders are matched literally
			Pattern p = Pattern.compile(args[i], Pattern.LITERAL);
			// The value is used as a replaceAll replacement, so any '\' or '$' in it must already
			// be escaped.
			Matcher m = p.matcher(result);
			result = m.replaceAll(args[i+1]);
		}
		return result;
	}

}
