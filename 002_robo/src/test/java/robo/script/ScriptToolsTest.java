/*
 * Checks the tools that read RoboScript without running it, mostly on one compact SCRIPT. They are
 * the two formatters, template export through RoboMind and RoboScriptExport, translation between
 * English and Dutch, task validation from a success.json, and the compiling of validation rules
 * into clauses. Validation also runs scripts on the shared ROOM map and reads the Controller's
 * World and a CountingProfiler afterwards.
 */
package robo.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

import robo.Controller;
import robo.HeadlessController;
import robo.RoboMind;
import robo.script.hook.CountingProfiler;
import robo.script.validation.RuleLookup;
import robo.script.validation.ValidationCheckCNF;
import robo.script.validation.ValidationCompiler;
import robo.script.validation.ValidationRunner;
import robo.server.ExecResult;
import robo.server.Rule;
import robo.server.Success;
import robo.world.World;

/**
 * The tools that read a script: formatters, export, translation and task validation.
 */
class ScriptToolsTest {

    /**
     * Written without spaces and with blocks on shared lines. It holds a comment, a nested if, a
     * procedure that returns a value, and a call.
     */
    static final String SCRIPT = "# go forward\nrepeat(2){forward(1)\nif(frontIsClear){right}else{left}}\n"
            + "procedure p(a){\nreturn(a+1)\n}\nx=p(2)\n";

    @Test
    void formattersIndentAndSpaceTheScript() throws Exception {
        HeadlessController.get();
        String expected = "# go forward\n\nrepeat(2)\n{\n    forward(1)\n    if(frontIsClear)\n    {\n        right\n    }\n"
                + "    else\n    {\n        left\n    }\n}\n\nprocedure p(a)\n{\n    return(a + 1)\n}\nx = p(2)\n";
        // Formatter2 puts braces on their own lines, indents by four spaces and spaces out
        // operators. It also adds a blank line after the comment and one before the procedure.
        assertEquals(expected, new RoboScriptFormatter2(true).format(SCRIPT, true));
        // the formatter of the compiled program puts the procedures after the main code
        String level1 = new RoboScriptFormatter().format(SCRIPT, true);
        assertTrue(level1.endsWith("procedure p(a)\n{\n    return(a + 1)\n}\n"));
        assertTrue(level1.indexOf("x = p(2)") < level1.indexOf("procedure"));
    }

    @Test
    void exportFillsTheTemplate() throws Exception {
        HeadlessController.get();
        // The header lines set the template variables: AUTHOR is a user input that falls back to
        // anonymous, and the body uses ${AUTHOR}, the prototypes and the generated code.
        String template = "# ${VAR_USER_INPUT} = AUTHOR = anonymous | Author | text\n# ${INIT_INDENT} = 0\n"
                + "# ${MAIN} = def main()\n# ${COMMENT} = #\n# by ${AUTHOR}\n${FUNCTION_PROTOTYPES}\n${GENERATED_CODE}\n";
        String out = RoboMind.export(SCRIPT, template);
        assertTrue(out.contains("# by anonymous\n"), out);
        assertTrue(out.contains("int proc0(int var1);"), out);
        // Names are renumbered, with x as var0, a as var1 and p as proc0, and the repeat counter
        // i1 is declared in main.
        assertTrue(out.contains("def main(){\n    int i1 = 0;\n"), out);
        // repeat becomes a counted for loop, a sensor in a condition is wrapped in asBoolean, and
        // a bare right is called with 1.
        assertTrue(out.contains("    for(i1 = 0; i1 < 2; i1 = i1 + 1){\n        forward(1);\n"
                + "        if(asBoolean(frontIsClear())){\n            right(1);"), out);
        assertTrue(out.contains("var0 = proc0(2);"), out);
        assertTrue(out.contains("return var1 + 1;"), out);

        Map<String, String> vars = new HashMap<String, String>();
        vars.put("AUTHOR", "Ann");
        assertTrue(new RoboScriptExport().export(SCRIPT, template, vars).contains("# by Ann\n"));
        // the template that ships with the program
        assertTrue(RoboMind.export(SCRIPT, new File("export/templates/listing.tpl.txt")).contains("var0 = proc0(2);"));
    }

    @Test
    void translationSwapsKeywordsAndKeepsComments() {
        HeadlessController.get();
        String nl = RoboMind.translate(SCRIPT, "en", "nl");
        // Keywords are swapped, while the comment, the procedure keyword and the script's own
        // names stay; no final newline is written.
        assertEquals("# go forward\nherhaal(2){vooruit(1)\nals(voorIsVrij){rechts}anders{links}}\n"
                + "procedure p(a){\nterug(a+1)\n}\nx=p(2)", nl);
        assertEquals(SCRIPT.trim(), RoboMind.translate(nl, "nl", "en"));
    }

    @Test
    void successJsonChecksTheRunAndPicksAHint() {
        HeadlessController.get();
        // The task needs a procedure, the robot at (3,1) holding no beacon, and no more than two
        // moves.
        String json = "{\"validationCheck\":{\"preRunProgram\":\"Procedure\",\"postRunWorld\":\"robot(3,1) & ~robotHasBeacon\","
                + "\"postRunUsage\":\"maxMoves(2)\"},\"hintRules\":[{\"premise\":\"robot(3,3)\",\"hint\":\"Move!\"},"
                + "{\"premise\":\"robot(3,1,1)\",\"hint\":\"Well done\"}]}";
        // as the server reads a success.json
        Success success = new Gson().fromJson(json, Success.class);
        success.validationCNF = new ValidationCheckCNF(success.getValidationCheck());
        success.hintLookUpCNF = RuleLookup.createFromHintRules(success.getHintRules());

        ValidationRunner validator = new ValidationRunner();
        World world = Controller.getInstance().getWorld();
        // The first script meets all three rules. The second has no procedure, and the third ends
        // at (3,1) but makes four moves.
        String[] scripts = {"procedure p {\n  forward(2)\n}\np\n", "forward(2)\n", "procedure p {\n  forward(2)\n  backward(1)\n  forward(1)\n}\np\n"};
        boolean[] valid = new boolean[3];
        for (int i = 0; i < 3; i++) {
            CountingProfiler profiler = new CountingProfiler();
            ExecResult result = RoboMind.execute(scripts[i], RoboScriptRunnerTest.options(RoboScriptRunnerTest.ROOM, "en"), profiler);
            // && skips the later checks once one fails, so the program rule alone rejects the
            // second script.
            valid[i] = validator.validateProgramLiterals(success.validationCNF.getPreRunProgramExpression(), result.level1Program)
                    && validator.validateWorldLiterals(success.validationCNF.getPostRunWorldExpression(), world)
                    && validator.validateUsageLiterals(success.validationCNF.getPostRunUsageExpression(), profiler);
            if (i == 0) {
                // Only the second premise can hold after the run ends at (3,1), and its hint is
                // the one returned.
                Rule hint = success.hintLookUpCNF.get(result.level1Program, world, profiler, 0);
                assertEquals("Well done", hint.toString());
            }
        }
        assertTrue(valid[0]);
        assertFalse(valid[1]);   // no procedure
        assertFalse(valid[2]);   // too many moves

        RoboMind.execute("left\n", RoboScriptRunnerTest.options(RoboScriptRunnerTest.ROOM, "en"));
        // left keeps the robot at (3,3), so the first premise holds; null stands for the program,
        // which neither premise tests, and with 2 as the last argument the lookup returns no rule.
        assertEquals("Move!", success.hintLookUpCNF.get(null, world, new CountingProfiler(), 0).toString());
        assertNull(success.hintLookUpCNF.get(null, world, new CountingProfiler(), 2));
    }

    @Test
    void formattersAndExportKeepTheBracketsThatGroupOperands() throws Exception {
        HeadlessController.get();
        String script = "x = 10 - (2 + 3)\ny = (1 + 2) * (3 + 4)\n";
        String level1 = new RoboScriptFormatter().format(script, true);
        // Brackets that change the order of operations survive both the level-1 formatter and the
        // export.
        assertTrue(level1.contains("x = 10 - (2 + 3)\ny = (1 + 2) * (3 + 4)\n"), level1);
        String out = RoboMind.export(script, "${GENERATED_CODE}");
        assertTrue(out.contains("var0 = 10 - (2 + 3);") && out.contains("var1 = (1 + 2) * (3 + 4);"), out);
    }

    @Test
    void commentsKeepTheirLineAndTheBlockIndent() throws Exception {
        HeadlessController.get();
        // A comment inside a block keeps its own line and takes the block's four-space indent. In
        // the second case, the trailing comment moves to its own line under the code, with its
        // double spaces kept as written.
        assertEquals("repeat(2)\n{\n    # a procedure comment, or not\n    forward(1)\n}\n",
                new RoboScriptFormatter2(true).format("repeat(2){\n# a procedure comment, or not\nforward(1)\n}\n", true));
        // every keyword of a line is spaced, and the comment after it is kept
        assertEquals("x = not (a) and (b) and (c)\n# a  and  b",
                new RoboScriptFormatter2(true).format("x = not(a)and(b)and(c) # a  and  b", true));
    }

    @Test
    void validationRulesBecomeClausesOfTerms() {
        HeadlessController.get();
        // De Morgan turns the negation into ~a & ~b or ~c. Distributing then gives (~c | ~a) & (~c
        // | ~b), with ~c listed first in each clause.
        assertEquals("[[~c, ~a], [~c, ~b]]", Arrays.deepToString(ValidationCompiler.toCNFArray("~((a | b) & c)")));
        // distributing the OR over the ANDs makes new ORs over ANDs
        assertEquals(16, ValidationCompiler.toCNFArray("~((c & (c | (d | b))) | c) | ~(((c | d) & c) & (c | c))").length);
    }
}
