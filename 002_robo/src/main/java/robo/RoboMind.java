package robo;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.pushingpixels.substance.api.SubstanceLookAndFeel;

import robo.gui.RoboSkin;
import robo.script.CommandInfo;
import robo.script.RoboScriptExport;
import robo.script.RoboScriptRunner;
import robo.script.hook.ExecutionListener;
import robo.server.ExecResult;
import robo.server.Server;
import robo.util.FileUtil;
import robo.util.logic.CommandLineLogic;
import robo.util.logic.ExpressionUtil;
import robo.util.logic.Logic;
import robo.util.sizeof.MemoryUtil;
import robo.world.TileMap;

/**
 * The RoboMind API - a high level API for manipulating the RoboMind system.
 * There are two normal ways to use the API: use the static methods of this
 * class directly, or use the {@link Controller} when full freedom of how to
 * achieve a certain goal is needed.
 */
public class RoboMind {

   /**
    * Full, versatile start method.
    * @param args arguments to interpret before starting the application
    */
   public static void main( String[] args ) {
      // Default rules are registered before the command-line arguments are added, so the arguments
      // are combined with them rather than read alone.
      Logic logic = new Logic();
      //all default options
      logic.add("headless", ExpressionUtil.val("compile"));
      logic.add("headless", ExpressionUtil.val("server"));
      logic.add("local", ExpressionUtil.val("web"));
      logic.add("local", ExpressionUtil.val("server"));
      logic.add("headless", ExpressionUtil.val("syntax"));
      CommandLineLogic.addAll(logic, args);

      // Version, help and syntax exit here and menu returns; after server, execution still falls
      // through to the headless start below.
      if (logic.is("menu")) {
         Start.main(args);
         return;
      }
      //The server option starts a local server version
      else if (logic.is("server")) {
         startHeadless(logic);
         Server.getInstance().init(args);
      }
      else if (logic.is("version")) {
         printVersion();
         System.exit(0);
      }
      else if (logic.is("help")) {
         printVersion();
         printUsage();
         System.exit(0);
      }
      else if (logic.is("syntax")) {
         startHeadless(logic);
         System.out.println(syntaxInfo());
         System.out.println(CommandInfo.createJsonRLD());
         System.exit(0);
      }
      if (logic.is("headless"))
         startHeadless(logic);
      else
         startGui(logic);
   }

   /**
    * Start GUI mode.
    */
   private static void startGui(final Logic logic) {
      // One-element array so the anonymous Runnable can set the flag; it stays false unless the
      // custom look and feel and skin were installed.
      final boolean[] useSubstance = {false};
      try {
         // The default option leaves the current look and feel untouched.
         if (logic.is("lnf", "default")) {
            //do nothing
         }
         else if (logic.is("lnf", "nimbus")) {
            UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
         }
         else if (logic.is("lnf", "system")) {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
         }
         else { //custom lnf
            // Any lnf value other than default, nimbus or system is taken as a class name; without
            // an lnf option the Substance Gemini look and feel is used.
            final String finalLnfClassName = logic.defined("lnf") ? (String) logic.get("lnf") : "org.pushingpixels.substance.api.skin.SubstanceGeminiLookAndFeel";
            // invokeAndWait blocks until the Runnable has finished, so useSubstance is settled
            // before it is read further down.
            SwingUtilities.invokeAndWait(new Runnable() {
               @Override
               public void run() {
                  try {
                     UIManager.setLookAndFeel(finalLnfClassName);
                     SubstanceLookAndFeel.setSkin(new RoboSkin());
                     useSubstance[0] = true;
                  } catch (UnsupportedLookAndFeelException | IllegalAccessException | InstantiationException | ClassNotFoundException e) {
                     e.printStackTrace();
                  }
                  // These properties are set even when installing the look and feel failed.
                  UIManager.put("substancelaf.addWidgets", Boolean.TRUE);
                  UIManager.put("substancelaf.watermark.visible", Boolean.FALSE);
                  UIManager.put("substancelaf.colorizationFactor", 1.0);
               }
            });
         }
      } catch (UnsupportedLookAndFeelException ulafe) {
         System.out.println("Look and feel failed to set.");
         ulafe.printStackTrace();
      } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | InterruptedException | InvocationTargetException e) {
         e.printStackTrace();
      }

      // Decoration defaults only affect frames and dialogs created afterwards, so they are set
      // before Controller.init runs.
      JFrame.setDefaultLookAndFeelDecorated(true);
      JDialog.setDefaultLookAndFeelDecorated(true);
      try {
         SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
               // The substance flag reaches the controller only when the custom look and feel was
               // installed.
               if (useSubstance[0])
                  logic.put("substance", true);
               Controller.init(logic);
            }
         });
      } catch (InterruptedException | InvocationTargetException e) {
         e.printStackTrace();
      }
   }

   /**
    * Start non-gui mode.
    */
   private static void startHeadless( final Logic logic) {
      // Controller.init runs on the event dispatch thread and the caller waits for it; failures
      // are printed and not rethrown, so main carries on.
      try {
         SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
               Controller.init(logic);
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Print the version to the given outputstream.
    */
   public static void printVersion(PrintStream out) {
      out.println("    ____        __          __  ____           __\n" +
            "   / __ \\____  / /_  ____  /  |/  (_)___  ____/ /\n" +
            "  / /_/ / __ \\/ __ \\/ __ \\/ /|_/ / / __ \\/ __  / \n" +
            " / _, _/ /_/ / /_/ / /_/ / /  / / / / / / /_/ /  \n" +
            "/_/ |_|\\____/_.___/\\____/_/  /_/_/_/ /_/\\__,_/   \n" +
            "                                                 ");
      out.println(ApplicationInfo.VERSION_LONG);
      out.println(ApplicationInfo.AUTHOR_LONG);
      out.println(ApplicationInfo.COPYRIGHT);
   }

   public static void printVersion() {
      printVersion(System.out);
   }

   /**
    * Print usage information for command line invocation of RoboMind.
    */
   public static void printUsage() {
      System.out.println("Options:\n" +
              "-lnf=[default|nimbus|system|CLASS]: set look 'n feel\n" +
              "-language=XX    : language code for Labels, RLD, paths\n" +
              "-web            : resources from jar\n" +
              "-local          : no My Documents dir\n" +
              "-menu           : start menu\n" +
              "-version        : print version info\n" +
              "-license=XXX    : provide license info\n" +
              "-mapPath=XXX    : set base dir for maps (needs a default.map for GUI).\n"
      );
   }

   /** Restart this application. Requires this application to be packaged as a jar. */
   public static void restartApplication() {
      // Uses the java launcher of the running JVM's installation.
      String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
      File currentJar;
      try {
         currentJar = new File(RoboMind.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      } catch (URISyntaxException e) {
         // Every failure path returns quietly without restarting: an unusable code-source location
         // here, a non-jar location below, or a failed launch.
         return;
      }

      /* is it a jar file? */
      if (!currentJar.getName().endsWith(".jar")) {
         return;
      }

      /* Build command: java -jar application.jar */
      final ArrayList<String> command = new ArrayList<>();
      command.add(javaBin);
      command.add("-jar");
      command.add("-Dsun.java2d.ddscale=true");
      command.add("-Dsun.java2d.noddraw=true");
      command.add(currentJar.getPath());

      final ProcessBuilder builder = new ProcessBuilder(command);
      try {
         builder.start();
      } catch (IOException e) {
         return;
      }
      // The current JVM exits only after the new process was started.
      System.exit(0);
   }


   /**
    * Export a script to a certain template.
    * @param script the script to fill the template
    * @param templateFile file representing the template
    * @return script exported to the given template
    * @throws Exception when reading the template or exporting fails
    */
   public static String export(String script, File templateFile) throws Exception {
      String template = FileUtil.readFile(templateFile);
      return export(script, template);
   }


   /**
    * Export a script to a certain template.
    * @param script the script to fill the template
    * @param template the template
    * @return script exported to the given template
    * @throws Exception when exporting fails
    */
   public static String export(String script, String template) throws Exception {
      Controller.getInstance().getResourceManager().guessRLD(script);
      return new RoboScriptExport().export(script, template);
   }

   /**
    * Information about the syntax of the scripting language.
    * @return JSON description of the syntax
    */
   public static String syntaxInfo() {
      return CommandInfo.createJsonSyntax();
   }

   /**
    * Translate a script from its guessed language to another.
    * @param script the script to translate
    * @param targetLang the language to translate to
    * @return the translated script
    */
   public static synchronized String translate(String script, String targetLang) {
      // The source language is guessed from the script itself.
      return translate(script, Controller.getInstance().getResourceManager().guessRLD(script), targetLang);
   }

   /**
    * All synchronized methods here lock the RoboMind class, so translations, executions and map
    * changes through this API run one at a time.
    */
   public static synchronized String translate(String script,String orgLang, String targetLang) {
      ResourceManager rm = Controller.getInstance().getResourceManager();
      return Translator.translate(script, rm.getRLD(orgLang), rm.getRLD(targetLang));
   }

   /**
    * Execute a script.
    */
   public static synchronized ExecResult execute(String script, Map<String, String> options, ExecutionListener... executionListeners) {
      Controller.getInstance();
      return new RoboScriptRunner().execute(script, options, null, executionListeners);
   }

   public static synchronized TileMap getTileMap(String map) {
      return Controller.getInstance().getOpenMapAction().getTileMap(map);
   }


   public static synchronized TileMap setMap(String map) {
      Controller instance = Controller.getInstance();
      instance.getOpenMapAction().openAnyMapFormat(map);
      // Returns the map the world holds after opening, not a value produced by the open call.
      return instance.getWorld().getMap();
   }

   public static synchronized TileMap setMap(TileMap map) {
      Controller instance = Controller.getInstance();
      instance.getOpenMapAction().openMap(map);
      // Returns the given map instance itself.
      return map;
   }


   public static double memoryUsageMB() {
      // Divides by 1,048,576; for example 52,428,800 becomes 50.0. The double divisor keeps
      // fractions, so 1,572,864 gives 1.5.
      return MemoryUtil.used() / (1024.0 * 1024.0);
   }

}
