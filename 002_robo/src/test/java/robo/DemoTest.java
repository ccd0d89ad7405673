package robo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** -demo: the fixed 800x600 layout, the slower start speed, and a title that does not follow the file. */
class DemoTest {

    @TempDir
    File dir;

    @Test
    void demoStartsInTheSmallLayout() throws Exception {
        File f = new File(dir, "demo.robo");
        Files.write(f.toPath(), "forward(1)\n".getBytes("UTF-8"));
        List<String> out = ChildStart.run("show", "-headless", "-local", "-demo", f.getPath());
        assertTrue(out.contains("frame=800x600"), out.toString());
        assertTrue(out.contains("speed=1.2"), out.toString());
        assertTrue(out.contains("title=" + HeadlessController.get().getResourceManager().getLabel("frame.MainTitle")), out.toString());
        assertTrue(out.contains("file=" + f), out.toString());
    }
}
