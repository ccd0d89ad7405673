package robo;

import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JOptionPane;

/**
 * Starts the program in a JVM of its own, for the jobs that need a start of their own or end the
 * process: prints what the started window holds, then with "exit" chooses Exit and answers its
 * save prompt with No.
 */
public final class ChildStart {

    public static void main(String[] args) throws Exception {
        boolean exit = args[0].equals("exit");
        RoboMind.main(Arrays.copyOfRange(args, 1, args.length));
        final Controller c = Controller.getInstance();
        MenuDriver.onEdt(new Runnable() {
            public void run() {
                System.out.println("frame=" + c.getFrame().getWidth() + "x" + c.getFrame().getHeight());
                System.out.println("title=" + c.getFrame().getTitle());
                System.out.println("file=" + c.getCurrentFile());
                System.out.println("script=" + c.getScriptPanel().getText().replace("\n", "|"));
                System.out.println("modified=" + c.getScriptPanel().isModified());
                System.out.println("speed=" + c.getRunPanel().getTimeDilatation());
            }
        });
        if (exit) {
            MenuDriver.onEdt(new Runnable() {
                public void run() {
                    c.getScriptPanel().setText("forward(1)");
                }
            });
            MenuDriver.answerNextDialog(new Consumer<Container>() {
                public void accept(Container dialog) {
                    JOptionPane pane = MenuDriver.component(dialog, JOptionPane.class);
                    System.out.println("prompt=" + pane.getMessage());
                    pane.setValue(JOptionPane.NO_OPTION);
                }
            });
            MenuDriver.click("ExitAction");
            System.out.println("still running");
        }
        System.exit(3);
    }

    /** Runs main in a new JVM from the current folder and returns its output lines; the last is "exit=N". */
    static List<String> run(String... args) throws Exception {
        return Arrays.asList(start(ChildStart.class, args).split("\n"));
    }

    /**
     * Runs the main class in a new JVM from the current folder and returns its output followed by
     * "exit=N"; a start still running after the time limit fails.
     */
    public static String start(Class<?> main, String... args) throws Exception {
        return start(new ArrayList<String>(), "", main, args);
    }

    /** The same, with the JVM options and classPathFirst (ending in the path separator) before the test class path. */
    static String start(List<String> options, String classPathFirst, Class<?> main, String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(options);
        command.addAll(Arrays.asList("-cp",
                classPathFirst + System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                main.getName()));
        command.addAll(Arrays.asList(args));
        File out = File.createTempFile("child", ".txt");
        out.deleteOnExit();
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("still running: " + new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        }
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) + "exit=" + p.exitValue();
    }
}
