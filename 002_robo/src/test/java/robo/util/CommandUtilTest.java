/*
 * Runs a shell script that fills its error stream before printing one line of output, and requires
 * both CommandUtil.exec and CommandUtil.getLines to finish with exit value 0. The time limits turn
 * a hang into a failure, so the test only passes if the error output is read or discarded while
 * the command runs.
 */
package robo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CommandUtilTest {

    @Test
    void commandsThatFillTheirErrorStreamBeforeTheirOutputStillEnd() throws Exception {
        File script = File.createTempFile("errors", ".sh");
        script.deleteOnExit();
        // tr turns 100000 zero bytes into 'e' characters on stderr, more than a pipe buffer
        // usually holds, before "out" is echoed.
        Files.write(script.toPath(), "head -c 100000 /dev/zero | tr '\\0' e >&2\necho out\n".getBytes());
        final String command = "sh " + script.getPath();
        // as the start menu runs its commands
        CommandUtil.exec(new String[] {command}).get(30, TimeUnit.SECONDS);
        assertEquals(0, CommandUtil.getLastExitValue());
        // Only "out" is expected, so the error text must not appear among the returned lines.
        assertEquals(Arrays.asList("out"), assertTimeoutPreemptively(Duration.ofSeconds(30), () -> CommandUtil.getLines(command)));
    }
}
