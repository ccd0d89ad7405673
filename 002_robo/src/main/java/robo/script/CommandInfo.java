/*
 * Holds the static tables describing the robot script language: the names of atoms, action
 * keywords and flow keywords, each command's arity and default argument text, and a prototype
 * Command object per name. The lookup methods read these tables with fallbacks for unknown names,
 * and the classifiers test names or command objects against them. The JSON builders combine the
 * tables with the controller's ResourceManager, which supplies the supported languages, translated
 * command names and per-language resource bundles, and serialize the result to strings. None of
 * the shown methods change the tables after class initialization.
 */
package robo.script;

import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Set;

import robo.Controller;
import robo.ResourceManager;
import robo.script.command.BeginElseCommand;
import robo.script.command.BeginIfCommand;
import robo.script.command.BeginRepeatCommand;
import robo.script.command.BeginRepeatWhileCommand;
import robo.script.command.BreakCommand;
import robo.script.command.Command;
import robo.script.command.CustomCallCommand;
import robo.script.command.EndCommand;
import robo.script.command.FlipCoin;
import robo.script.command.GripperEatCommand;
import robo.script.command.GripperGetCommand;
import robo.script.command.GripperPutCommand;
import robo.script.command.MoveBackwardCommand;
import robo.script.command.MoveCompassCommand;
import robo.script.command.MoveForwardCommand;
import robo.script.command.PaintBlack;
import robo.script.command.PaintWhite;
import robo.script.command.ReturnCommand;
import robo.script.command.RotateLeftCommand;
import robo.script.command.RotateRightCommand;
import robo.script.command.SeeCommand;
import robo.script.command.ShowIntCommand;
import robo.script.command.StopPaint;
import robo.script.expression.And;
import robo.script.expression.False;
import robo.script.expression.Not;
import robo.script.expression.Or;
import robo.script.expression.True;
import robo.util.ListStrings;
import robo.util.collection.ArraysUtil;

/**
 *
 * Contains information about commands, their arity, default arguments and
 * prototypes.
 *
 */
public class CommandInfo {

    // Syntax
    public static String[] atoms = {
        "True", "False"
    };
    /**
     * The order of this array matters: createJsonSyntax emits the translated names and their
     * default arguments as two separate arrays, both built by walking this array, so index i of
     * "keywordsArgs" belongs to index i of "keywords".
     */
    public static String[] keywords = {
        "MoveForward", "MoveBackward", "RotateRight", "RotateLeft",
        "MoveNorth", "MoveSouth", "MoveEast", "MoveWest",
        "LeftIsObstacle", "FrontIsObstacle", "RightIsObstacle",
        "LeftIsClear", "FrontIsClear", "RightIsClear",
        "LeftIsBlack", "FrontIsBlack", "RightIsBlack",
        "LeftIsWhite", "FrontIsWhite", "RightIsWhite",
        "LeftIsBeacon", "FrontIsBeacon", "RightIsBeacon",
        "PaintWhite", "PaintBlack", "StopPainting",
        "GripperGet", "GripperPut", "GripperEat",
        "RandomBool", "ShowInt"
    };
    /**
     * Serialized the same way as keywords, so "flowKeywordsArgs" is index-aligned with this order.
     */
    public static String[] flowKeywords = {
        "If", "Else", "Procedure",
        "Repeat", "RepeatWhile", "Return", "Break", "End",
        "VarAnd", "VarOr", "VarNot"
    };
    // Command arity
    public static final HashMap<String, Integer> arities = new HashMap<String, Integer>() {

        {
            // The double-brace initializer creates an anonymous HashMap subclass and fills it once
            // when the class loads. The values are at most 1 and arity() returns them directly, so
            // a stored 0 means the command takes no argument.
            put("If", 1);
            put("Else", 0);
            put("Procedure", 0);
            put("Repeat", 1);
            put("RepeatWhile", 1);
            put("Return", 0);
            put("Break", 0);
            put("End", 0);

            // And, Or and Not appear only in these maps and not in any of the three name arrays.
            // isKeyword still accepts them through arities.containsKey, but createJsonSyntax never
            // emits them.
            put("And", 0);
            put("Or", 0);
            put("Not", 0);
            put("VarAnd", 0);
            put("VarOr", 0);
            put("VarNot", 0);
            put("True", 0);
            put("False", 0);
            put("RandomBool", 0);

            // All eight movement commands, including both rotations, take one argument.
            put("MoveForward", 1);
            put("MoveBackward", 1);
            put("RotateRight", 1);
            put("RotateLeft", 1);
            put("MoveNorth", 1);
            put("MoveSouth", 1);
            put("MoveEast", 1);
            put("MoveWest", 1);

            put("LeftIsObstacle", 0);
            put("FrontIsObstacle", 0);
            put("RightIsObstacle", 0);

            put("LeftIsClear", 0);
            put("FrontIsClear", 0);
            put("RightIsClear", 0);

            put("LeftIsBlack", 0);
            put("FrontIsBlack", 0);
            put("RightIsBlack", 0);

            put("LeftIsWhite", 0);
            put("FrontIsWhite", 0);
            put("RightIsWhite", 0);

            put("LeftIsBeacon", 0);
            put("FrontIsBeacon", 0);
            put("RightIsBeacon", 0);

            put("PaintWhite", 0);
            put("PaintBlack", 0);
            put("StopPainting", 0);

            put("GripperGet", 0);
            put("GripperPut", 0);
            put("GripperEat", 0);

            put("ShowInt", 1);
        }
    };
    // Default arguments
    public static final HashMap<String, String> defaultArgs = new HashMap<String, String>() {

        {
            // The text stored here is emitted unchanged as the "keywordsArgs" and
            // "flowKeywordsArgs" entries of createJsonSyntax. For example, "If" gets "(){", an
            // empty condition followed by an opening block brace.
            put("If", "(){");
            put("Else", "{");
            put("Procedure", "");
            // The only default that carries a value: Repeat gets a count of 3 inside its
            // parentheses, which fills its single argument.
            put("Repeat", "(3){");
            put("RepeatWhile", "(){");
            put("Return", "");
            put("Break", "");
            put("End", "");

            put("And", "");
            put("Or", "");
            put("Not", "");
            put("VarAnd", "");
            put("VarOr", "");
            put("VarNot", "");
            put("True", "");
            put("False", "");
            put("RandomBool", "");

            put("MoveForward", "");
            put("MoveBackward", "");
            put("RotateRight", "");
            put("RotateLeft", "");
            put("MoveNorth", "");
            put("MoveSouth", "");
            put("MoveEast", "");
            put("MoveWest", "");

            put("LeftIsObstacle", "");
            put("FrontIsObstacle", "");
            put("RightIsObstacle", "");

            put("LeftIsClear", "");
            put("FrontIsClear", "");
            put("RightIsClear", "");

            put("LeftIsBlack", "");
            put("FrontIsBlack", "");
            put("RightIsBlack", "");

            put("LeftIsWhite", "");
            put("FrontIsWhite", "");
            put("RightIsWhite", "");

            put("LeftIsBeacon", "");
            put("FrontIsBeacon", "");
            put("RightIsBeacon", "");

            put("PaintWhite", "");
            put("PaintBlack", "");
            put("StopPainting", "");

            put("GripperGet", "");
            put("GripperPut", "");
            put("GripperEat", "");

            // ShowInt has arity 1 but no default text, unlike Repeat, so nothing is filled in for
            // its argument.
            put("ShowInt", "");
        }
    };
    // Some "empty" prototypes of commands
    public static final HashMap<String, Command> prototypes = new HashMap<String, Command>() {
        {
            // Each name maps to one shared instance, built with -1 as its first constructor
            // argument and null or false for the rest.
            put("If", new BeginIfCommand(-1, null));
            put("Else", new BeginElseCommand(-1, null));
            put("Repeat", new BeginRepeatCommand(-1, -1, null));
            put("RepeatWhile", new BeginRepeatWhileCommand(-1, null));
            put("Return", new ReturnCommand(-1, false));
            put("Break", new BreakCommand(-1, null));
            put("End", new EndCommand(-1));

            put("And", new And(-1, null));
            put("Or", new Or(-1, null));
            put("Not", new Not(-1, null));

            put("True", new True(-1, null));
            put("False", new False(-1, null));
            put("RandomBool", new FlipCoin(-1, null));

            put("MoveForward", new MoveForwardCommand(-1, null));
            put("MoveBackward", new MoveBackwardCommand(-1, null));
            put("RotateRight", new RotateRightCommand(-1));
            put("RotateLeft", new RotateLeftCommand(-1));
            // The four compass moves are separate instances built with identical arguments, so
            // nothing in these prototypes tells them apart.
            put("MoveNorth", new MoveCompassCommand(-1, null, null, null));
            put("MoveSouth", new MoveCompassCommand(-1, null, null, null));
            put("MoveEast", new MoveCompassCommand(-1, null, null, null));
            put("MoveWest", new MoveCompassCommand(-1, null, null, null));

            // The fifteen sensor prototypes cover every pairing of three directions (left, front,
            // right) with five subjects (obstacle, clear, black, white, beacon). Each pairing is
            // fixed in the constructor.
            put("LeftIsObstacle",
                    new SeeCommand(-1, SeeCommand.Direction.left,
                    SeeCommand.Subject.obstacle));
            put("FrontIsObstacle",
                    new SeeCommand(-1, SeeCommand.Direction.front,
                    SeeCommand.Subject.obstacle));
            put("RightIsObstacle",
                    new SeeCommand(-1, SeeCommand.Direction.right,
                    SeeCommand.Subject.obstacle));
            put("LeftIsClear",
                    new SeeCommand(-1, SeeCommand.Direction.left,
                    SeeCommand.Subject.clear));
            put("FrontIsClear",
                    new SeeCommand(-1, SeeCommand.Direction.front,
                    SeeCommand.Subject.clear));
            put("RightIsClear",
                    new SeeCommand(-1, SeeCommand.Direction.right,
                    SeeCommand.Subject.clear));
            put("LeftIsBlack",
                    new SeeCommand(-1, SeeCommand.Direction.left,
                    SeeCommand.Subject.black));
            put("FrontIsBlack",
                    new SeeCommand(-1, SeeCommand.Direction.front,
                    SeeCommand.Subject.black));
            put("RightIsBlack",
                    new SeeCommand(-1, SeeCommand.Direction.right,
                    SeeCommand.Subject.black));
            put("LeftIsWhite",
                    new SeeCommand(-1, SeeCommand.Direction.left,
                    SeeCommand.Subject.white));
            put("FrontIsWhite",
                    new SeeCommand(-1, SeeCommand.Direction.front,
                    SeeCommand.Subject.white));
            put("RightIsWhite",
                    new SeeCommand(-1, SeeCommand.Direction.right,
                    SeeCommand.Subject.white));
            put("LeftIsBeacon",
                    new SeeCommand(-1, SeeCommand.Direction.left,
                    SeeCommand.Subject.beacon));
            put("FrontIsBeacon", new SeeCommand(-1,
                    SeeCommand.Direction.front, SeeCommand.Subject.beacon));
            put("RightIsBeacon",
                    new SeeCommand(-1, SeeCommand.Direction.right, SeeCommand.Subject.beacon));

            put("PaintWhite", new PaintWhite(-1));
            put("PaintBlack", new PaintBlack(-1));
            put("StopPainting", new StopPaint(-1));

            put("GripperGet", new GripperGetCommand(-1));
            put("GripperPut", new GripperPutCommand(-1));
            put("GripperEat", new GripperEatCommand(-1));

            put("ShowInt", new ShowIntCommand(-1));
        }
    };

    /**
     * Returns -1 for a name with no entry. Every stored value is 0 or 1, so -1 means the name is
     * not a command. For example, arity("Repeat") is 1 and arity("Jump") is -1.
     */
    public static int arity(String key) {
        Integer value = arities.get(key);
        return value == null ? -1 : value.intValue();
    }

    /**
     * Falls back to "" for unknown names. Most known names also store "", so the result cannot
     * tell an unknown name from a command that has no default.
     */
    public static String defaultArgs(String key) {
        String value = defaultArgs.get(key);
        return value == null ? "" : value;
    }

    /**
     * The arities lookup is exact and case-sensitive, so translated or differently cased names are
     * rejected. With the current tables, every entry of the three arrays is also an arities key,
     * so the array checks only matter if those public arrays are edited or reassigned.
     */
    static public boolean isKeyword(String name) {
        return arities.containsKey(name) || 
                ArraysUtil.contains(flowKeywords, name) || 
                ArraysUtil.contains(atoms, name);
    }

    /**
     * Returns false for null, because instanceof is false for a null reference.
     */
    static public boolean isProcedureCall(Command cmd) {
        return cmd instanceof CustomCallCommand;
    }

    /**
     * Returns false for null and for any command whose class is not listed, such as
     * ShowIntCommand, the flow commands and the expression classes And, Or, Not, True and False.
     */
    static public boolean isBasicCommand(Command cmd) {
        return cmd instanceof FlipCoin
                || cmd instanceof GripperEatCommand
                || cmd instanceof GripperGetCommand
                || cmd instanceof GripperPutCommand
                || cmd instanceof MoveBackwardCommand
                || cmd instanceof MoveCompassCommand
                || cmd instanceof MoveForwardCommand
                || cmd instanceof PaintBlack
                || cmd instanceof PaintWhite
                || cmd instanceof RotateLeftCommand
                || cmd instanceof RotateRightCommand
                || cmd instanceof SeeCommand
                || cmd instanceof StopPaint;
    }

    /**
     * Produces one object per supported language, mapping every key of that language's resource
     * bundle to its string. Keys and values are wrapped in single quotes rather than double
     * quotes.
     */
    static public String createJsonRLD() {
        // Builds RLDs for all supported languages, in JSON format.
        ResourceManager rm = Controller.getInstance().getResourceManager();
        // The variable rm is read inside the anonymous transformer below, so it must stay
        // effectively final.
        Set<String> supportedRLDLanguages = rm.getSupportedRLDLanguages();
        StringBuilder json = new StringBuilder("{");
        // The outer join uses ",\n" between languages and no brackets of its own. The surrounding
        // braces come from the StringBuilder.
        json.append(ListStrings.toString(new ListStrings.Transformer() {

            @Override
            public String transform(Object o) {
                final String lang = (String) o;
                final ResourceBundle rld = rm.getRLD(lang);
                String vals = ListStrings.toString(new ListStrings.Transformer() {

                    @Override
                    public String transform(Object o) {
                        String cmdKey = (String) o;
                        // Backslashes are doubled before quotes are escaped. Reversing the order
                        // would double the backslash just added in front of each quote. For
                        // example, a value a\b'c becomes a\\b\'c. The key itself is inserted
                        // without escaping.
                        String cmdVal = rld.getString(cmdKey).replace("\\", "\\\\").replace("'", "\\'");
                        return "'" + cmdKey + "':'" + cmdVal + "'";
                    }
                }, rld.keySet().toArray(), "{", "}", ",");
                // The language code is inserted without escaping. Each entry takes the form
                // 'lang':{...}.
                return "'" + lang + "':" + vals;
            }
        }, supportedRLDLanguages.toArray(), "", "", ",\n"));
        json.append("}");

        return json.toString();
    }

    /**
     * Unlike createJsonRLD, this uses double quotes. It delegates each language's body to the
     * one-argument overload, so both produce the same structure per language.
     */
    static public String createJsonSyntax() {
        // Builds syntax for all supported languages, in JSON format.
        final ResourceManager rm = Controller.getInstance().getResourceManager();

        StringBuilder json = new StringBuilder("{");
        json.append(ListStrings.toString(new ListStrings.Transformer() {

            @Override
            public String transform(Object o) {
                String lang = (String) o;
                // The language code is inserted unescaped as the property name. Its value is the
                // nested object returned for that language.
                return "\"" + lang + "\":" + createJsonSyntax(lang);
            }
        }, rm.getSupportedRLDLanguages().toArray(), "", "", ",\n"));
        json.append("}");
        return json.toString();
    }

    /**
     * The output has five arrays: atoms, keywords, keywordsArgs, flowKeywords and
     * flowKeywordsArgs. Names come translated from the ResourceManager, while the argument arrays
     * hold the language-independent defaults.
     */
    static public String createJsonSyntax(final String lang) {
        // Builds the syntax (keywords and their default arguments) for the
        // given language, in JSON format.
        final ResourceManager rm = Controller.getInstance().getResourceManager();
        // NL is appended after each section, but it is empty, so the whole object comes out on one
        // line. Setting it to a line break would put each section on its own line.
        final String NL = "";
        StringBuilder json = new StringBuilder("{");
        json.append("\"atoms\":");
        // The prefix, suffix and separator place quotes around each element, giving for example
        // ["name1","name2"]. Translated names are inserted without escaping, so a name containing
        // a double quote would break the string.
        json.append(ListStrings.toString(new ListStrings.Transformer() {

            @Override
            public String transform(Object o) {
                String keyword = (String) o;
                return rm.getCommandName(keyword, lang);
            }
        }, atoms, "[\"", "\"]", "\",\"")).append(",").append(NL);
        json.append("\"keywords\":");
        json.append(ListStrings.toString(new ListStrings.Transformer() {

            @Override
            public String transform(Object o) {
                String keyword = (String) o;
                return rm.getCommandName(keyword, lang);
            }
        }, keywords, "[\"", "\"]", "\",\"")).append(",").append(NL);
        json.append("\"keywordsArgs\":");
        // This reads the map directly rather than calling defaultArgs(String), so a missing key
        // would give null instead of "". Every current keyword has an entry, and none of the
        // stored texts contain quotes.
        json.append(ListStrings.toString(new ListStrings.Transformer() {

            @Override
            public String transform(Object o) {
                String keyword = (String) o;
                return defaultArgs.get(keyword);
            }
        }, keywords, "[\"", "\"]", "\",\"")).append(",").append(NL);
        json.append("\"flowKeywords\":");
        json.append(ListStrings.toString(new ListStrings.Transformer() {

            @Override
            public String transform(Object o) {
                String keyword = (String) o;
                return rm.getCommandName(keyword, lang);
            }
        }, flowKeywords, "[\"", "\"]", "\",\"")).append(",").append(NL);
        // The last section ends without a trailing comma, so the closing brace can follow it
        // directly.
        json.append("\"flowKeywordsArgs\":");
        json.append(ListStrings.toString(new ListStrings.Transformer() {

            @Override
            public String transform(Object o) {
                String keyword = (String) o;
                return defaultArgs.get(keyword);
            }
        }, flowKeywords, "[\"", "\"]", "\",\"")).append(NL);
        json.append("}");

        return json.toString();
    }
}
