package robo.util;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Helpers for reading command-line options and for running external commands. Commands run either
 * in the background, with output echoed to a text area, or synchronously, collecting stdout.
 */
public class CommandUtil {

    /**
     * A one-element array so the anonymous worker can update it. It is shared by every exec call,
     * so overlapping runs overwrite each other's result. It starts at 1, so before any exec the
     * last exit value reads as failure.
     */
    private final static int[] exitVal = new int[]{1};

    /**
     * Sum of the exit codes of the commands run by the latest exec, or 1 after an IOException. A
     * value of 0 means every command succeeded. Nothing waits for the worker, so the value is
     * final only once that worker is done.
     */
    public static int getLastExitValue() {
        return exitVal[0];
    }

    /**
     * Matches an argument that begins with one or two dashes followed by the option. The option is
     * used as a regular expression and only as a prefix, so option "v" also matches "--verbose".
     */
    public static boolean hasOption(String[] args, String option) {
        Pattern p = Pattern.compile("^--?"+option);
        for (String arg:args) {
            Matcher m = p.matcher(arg);
            if (m.find()) {
                return true;
            }
        }
        return false;
    }

    public static String getOption(String[] args, String option) {
        // Accepts forms such as --name=value, -name = value and --name="value". Spaces around the
        // equals sign and one pair of surrounding quotes are dropped. The first matching argument
        // wins, and null means none matched.
        Pattern p = Pattern.compile("^--?"+option+" *= *\"?(.+?)\"?$");
        for (String arg:args) {
            Matcher m = p.matcher(arg);
            if (m.find()) {
                // Grab the value
                return m.group(1);
            }
        }
        return null;
    }

    public static String getOption(String[] args, String option, String defaultValue) {
        String val = getOption(args, option);
        return val == null ? defaultValue : val;
    }

    public static int getIntOption(String[] args, String option, int defaultValue) {
        // A missing option gives null, which parseInt also rejects with NumberFormatException, so
        // both absence and a non-number fall back to the default.
        String val = getOption(args, option);
        try {
            return Integer.parseInt(val);
        }
        catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static SwingWorker exec(final JTextArea textArea, final String[] commands) {
        // Passes an empty map, so the child's environment gets no additions.
        return exec(textArea, commands, new HashMap<String,String>());
    }

    public static SwingWorker exec(final JTextArea textArea, final String[] commands, final Map<String,String> env) {
        return exec(textArea, commands, env, null);
    }

    public static SwingWorker exec(final String[] commands) {
        return exec(null, commands, null);
    }

    public static SwingWorker exec(final String[] commands, final Map<String,String> env) {
        return exec(null, commands, env, null);
    }
    
    /**
     * Starts the commands in order on a SwingWorker thread and returns at once.
     * SHOW_GENERATED_SOURCE is skipped. Anything starting with http: is opened in the desktop
     * browser, with errors ignored. [RoboMind] is replaced by a launch command for the current OS.
     * Execution stops after the first command whose running total of exit codes is positive.
     */
    public static SwingWorker exec(final JTextArea textArea, final String[] commands, final Map<String,String> env, final Runnable done) {
        // Reset exit value
        exitVal[0] = 0;
        SwingWorker worker = new SwingWorker() {

            @Override
            protected List<Boolean> doInBackground() throws Exception {
                Process p;
                try {
                    for (String command : commands) {
                        if ("SHOW_GENERATED_SOURCE".equals(command)) continue;
                        if (command.startsWith("http:")) {
                            Desktop desktop = Desktop.getDesktop();
                            try {
                                desktop.browse(new URI(command));
                            }
                            catch (Exception ex) {
                                
                            }
                        } else {
                            int pieces = 2;
                            if ("[RoboMind]".equals(command)) {
                                pieces = 0;
                                if (System.getProperty("os.name").startsWith("Windows"))
                                    command = "cmd /C jre\\bin\\javaw.exe -Dsun.java2d.ddscale=true -Dsun.java2d.noddraw=true -jar RoboMind.jar -local";
                                else
                                    command = "java -Dsun.java2d.ddscale=true -Dsun.java2d.noddraw=true -jar RoboMind.jar -local";
                            }
                            // Splits into at most two pieces: the program, and the whole remainder
                            // as a single argument (the [RoboMind] command is split at every space).
                            // For example, "ping -c 3 host" runs ping with
                            // the one argument "-c 3 host". A backslash before a space keeps that
                            // space inside the piece, and the backslash itself is kept.
                            ProcessBuilder pb = new ProcessBuilder(command.trim().split("(?<!\\\\)\\s+", pieces)); // Splits on spaces but not those preceeded by a backslash
                            pb.directory(new File(System.getProperty("user.dir")));   // We start from default dir

                            if (env != null)
                                pb.environment().putAll(env);
                            // Stderr joins stdout, so a child that fills one pipe cannot block
                            // while the other is read.
                            pb.redirectErrorStream(true);
                            if (textArea != null) textArea.append("[COMMAND] = "+command+"\n");
                            p = pb.start();

                            BufferedReader stdInput = new BufferedReader(new
                                    InputStreamReader(p.getInputStream()));

                            BufferedReader stdError = new BufferedReader(new
                                    InputStreamReader(p.getErrorStream()));

                            // read the output from the command

                            String line;
                            // Stdout, holding stderr too, is read to its end. Each line is handed
                            // to the event thread, because Swing components are to be changed only
                            // there.
                            while ((line = stdInput.readLine()) != null) {
                                if (textArea != null) {
                                    final String finalLine = line;
                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            textArea.append(finalLine+"\n");
                                            textArea.setCaretPosition(textArea.getDocument().getLength());
                                        }
                                    });
                                }
                            }

                            // read any errors from the attempted command

                            while ((line = stdError.readLine()) != null) {
                                if (textArea != null) {
                                    final String finalLine = line;
                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            textArea.append(finalLine+"\n");
                                            textArea.setCaretPosition(textArea.getDocument().getLength());
                                        }
                                    });
                                }
                            }

                            // Exit codes are added rather than replaced, so the total stays 0 only
                            // while every command succeeds.
                            exitVal[0] += p.waitFor();

                            if (exitVal[0] > 0) {
                                System.err.println("Error ! ");
                                break;
                            }

                        }
                    }
                    // done is queued both here and in the IOException handler, so it runs whether
                    // or not a command failed to start.
                    if (done != null) {
                        // Run done task on EDT thread
                        SwingUtilities.invokeLater(done);
                    }
                } catch (final IOException e) {
                    if (textArea !=null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                textArea.append(e.getMessage()+"\n");
                                textArea.setCaretPosition(textArea.getDocument().getLength());
                            }
                        });
                    }
                    if (done != null) {
                        // Run done task on EDT thread
                        SwingUtilities.invokeLater(done);
                    }
                    // Failing to start or read a command is reported as exit value 1, replacing
                    // any sum built so far.
                    exitVal[0] = 1;
                    e.printStackTrace();
                }
                return null;
            }
            

        };
        worker.execute();
        return worker;
    }

    /**
     * Runs the commands one after another and returns all of their stdout lines in order. Returns
     * null as soon as a command exits with a positive code, or on an IOException or interrupt.
     * Stderr is not collected; it passes to this program's stderr.
     */
    public static ArrayList<String> getLines(String... commands) {
        Process p;
        int exitVal = 0;
        ArrayList<String> result = new ArrayList<String>();
        try {
            for (String command : commands) {
                ProcessBuilder pb = new ProcessBuilder(command.trim().split("(?<!\\\\)\\s+", 2)); // Splits on spaces but not those preceeded by a backslash
                pb.directory(new File(System.getProperty("user.dir")));   // We start from default dir
                // Stderr goes to this program's stderr, so a full pipe cannot block the child.
                pb.redirectError(ProcessBuilder.Redirect.INHERIT);

                p = pb.start();

                BufferedReader stdInput = new BufferedReader(new
                        InputStreamReader(p.getInputStream()));

                BufferedReader stdError = new BufferedReader(new
                        InputStreamReader(p.getErrorStream()));

                // read the output from the command

                String line;
                while ((line = stdInput.readLine()) != null) {
                    result.add(line);
                }

                if (p.waitFor() > 0)
                    return null;

            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public static void main(String[] args) {
        testInGui();
    }

    /**
     * Opens a window and streams the output of two ping commands into it.
     */
    public static void testInGui() {
        final JFrame frame = new JFrame("Ping");
        frame.getContentPane().setLayout(new BorderLayout());
        final JTextArea textarea = new JTextArea(30,80);
        textarea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        frame.getContentPane().add(new JScrollPane(textarea));
        frame.pack();
        frame.setVisible(true);
        String[] commands = new String[]{"ping xs4all.nl", "ping labsite.example"};
        exec(textarea, commands, null, null);
    }

}
