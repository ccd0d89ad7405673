/*
 * Runs a single-instance RoboMind server that accepts socket connections, reads one UTF-16 JSON
 * command per connection and writes back one JSON result. init parses command-line options, builds
 * three size-limited caches and then enters the accept loop, which blocks for as long as the
 * server runs. Each accepted socket is wrapped in a ServerThread and run on a fresh single-thread
 * executor under jobTimeout, so connections are handled one after another. process runs scripts
 * against cached maps, checks the outcome against a challenge's success.json and looks up hints.
 * An idle timer can exit the JVM while no client is counted.
 */
package robo.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import robo.ApplicationInfo;
import robo.Controller;
import robo.ResourceManager;
import robo.RoboMind;
import robo.Translator;
import robo.script.Program;
import robo.script.RoboScriptFormatter2;
import robo.script.RunMessage;
import robo.script.hook.ActionRecorder;
import robo.script.hook.CountingProfiler;
import robo.script.validation.RuleLookup;
import robo.script.validation.ValidationCheckCNF;
import robo.script.validation.ValidationRunner;
import robo.util.CommandUtil;
import robo.util.EventTimingStatistics;
import robo.util.FileUtil;
import robo.util.collection.CachedMapping;
import robo.util.collection.EntryLimitedCachedMapping;
import robo.util.collection.MapUtil;
import robo.world.TileMap;
import robo.world.World;

/**
 * Holds the options, counters and caches shared by the accept loop, every ServerThread and
 * ShutdownTask; the only instance comes from getInstance.
 */
public class Server {

    protected String quitCommand = "!quit";
    protected String killCommand = "!kill";
    /**
     * TCP port bound by startServer; -port overrides it.
     */
    protected int port = 4000;
    /**
     * Idle time in seconds before ShutdownTask exits the process; 0 or less disables the timer in
     * checkTimeout.
     */
    protected int timeout = 0;
    /**
     * Milliseconds one connection may run in invokeAll before its job is cancelled.
     */
    protected int jobTimeout = 3000;
    /**
     * Scripts longer than this are replaced by an empty script in process.
     */
    protected int maxScriptChars = 10000;
    /**
     * Pending shutdown timer, or null when no shutdown is counting down; only checkTimeout creates
     * or cancels it.
     */
    protected Timer timer;
    protected String hostname;
    /**
     * Static so VerboseOptionFilter can read it; it selects DEBUG rather than WARN as the lowest
     * level that gets logged.
     */
    protected static boolean verbose = false;
    /**
     * Number of connections served before the accept loop stops; zero or negative means no limit.
     */
    protected int maxClients = -1;
    /**
     * Clients currently being served; incremented in the accept loop and decremented at the end of
     * ServerThread.run.
     */
    protected static int nClients = 0;
    /**
     * Cleared by the accept loop once maxClients connections have been created.
     */
    protected boolean accepting = true;
    /**
     * Total connections created so far, used as the next ServerThread id and compared with
     * maxClients.
     */
    private static int serverThreadId = 0;

    private long serverStartTime;
    /**
     * Updated once per accept loop pass; serverInfo reports its average frequency.
     */
    private EventTimingStatistics statistics;

    /**
     * Maximum entries per cache, passed to all three caches; -cachesize or the SetCache command
     * change it.
     */
    private int cacheSize = 0;
    /**
     * Parsed success.json definitions keyed by file; a non-null value also marks the server as
     * initialized.
     */
    private CachedMapping<File, Success> validationCache;
    private CachedMapping<String, TileMap> tileMapCache;
    /**
     * Client-facing form of each tile map, built through tileMapCache, so a miss here may also
     * fill that cache.
     */
    private CachedMapping<String, RoboMap> roboMapCache;

    private static Server instance;
    private static Logger logger = LoggerFactory.getLogger(Server.class);

    /**
     * Private so that getInstance is the only way to obtain the server.
     */
    private Server() {
    }

    // starts server
    public void init(String[] args) {

        // The lock makes option parsing and cache creation happen once even if init is called
        // concurrently.
        synchronized (this) {

            if (validationCache != null) {
                logger.warn("Already initialized. Every second initialization is ignored.");
                return;
            }

            // Each option falls back to the current field value, so the defaults come from the
            // field initializers.
            port = CommandUtil.getIntOption(args, "port", port);
            timeout = CommandUtil.getIntOption(args, "timeout", timeout);
            jobTimeout = CommandUtil.getIntOption(args, "jobtimeout", jobTimeout);
            maxScriptChars = CommandUtil.getIntOption(args, "maxscriptchars", maxScriptChars);
            maxClients = CommandUtil.getIntOption(args, "maxclients", maxClients);
            cacheSize = CommandUtil.getIntOption(args, "cachesize", cacheSize);
            // These two use literal defaults rather than the current field values.
            quitCommand = CommandUtil.getOption(args, "quit", "!quit");
            killCommand = CommandUtil.getOption(args, "kill", "!kill");
            // Presence alone turns verbose on; leaving the option out sets the static flag back to
            // false.
            verbose = CommandUtil.hasOption(args, "verbose");

            // On a cache miss, reads and parses the file, then attaches the CNF check and the hint
            // lookup, which are transient and not filled by Gson.
            validationCache = new EntryLimitedCachedMapping<File, Success>(new CachedMapping.Mapping<File, Success>() {
                @Override
                public Success map(File successJsonFile) {
                    Success successDef = null;
                    try {
                        String successJson = FileUtil.readFile(successJsonFile);
                        final Gson gson = new GsonBuilder().create();
                        successDef = gson.fromJson(successJson, Success.class);
                        // Gson returns null for empty input, so the derived parts are built only
                        // for a parsed definition.
                        if (successDef != null) {
                            successDef.validationCNF = new ValidationCheckCNF(successDef.getValidationCheck());
                            successDef.hintLookUpCNF = RuleLookup.createFromHintRules(successDef.getHintRules());
                        }
                    } catch (Exception e) {
                        // Any read or parse failure gives a null result, which process treats as
                        // having no success definition.
                        logger.error("Invalid Success Json.", e);
                    }
                    return successDef;
                }
            }, cacheSize);

            tileMapCache = new EntryLimitedCachedMapping<String, TileMap>(new CachedMapping.Mapping<String, TileMap>() {
                @Override
                public TileMap map(String key) {
                    return RoboMind.getTileMap(key);
                }
            }, cacheSize);

            roboMapCache = new EntryLimitedCachedMapping<String, RoboMap>(new CachedMapping.Mapping<String, RoboMap>() {
                @Override
                public RoboMap map(String key) {
                    // Goes through tileMapCache, so a map converted here is also cached as a
                    // TileMap.
                    return tileMapCache.get(key).toRoboMap();
                }
            }, cacheSize);

            // Checked after parsing, so printUsage shows the values given on the command line.
            if (CommandUtil.hasOption(args, "help")) {
                printUsage();
                System.exit(0);
            }
        }

        // Start time and statistics are set outside the lock, after the caches exist.
        serverStartTime = System.currentTimeMillis();
        statistics = new EventTimingStatistics(60.0);
        statistics.start();

        hostname = hostname();
        startServer();
    }

    /**
     * Lazily creates the single Server; synchronized so that concurrent first callers get the same
     * object.
     */
    public static synchronized Server getInstance() {
        if (instance == null) {
            instance = new Server();
        }
        return instance;
    }

    /**
     * Binds the port, then accepts and serves connections one at a time until maxClients is
     * reached; exits the JVM if the port cannot be bound.
     */
    protected void startServer() {

        if (verbose) {
            RoboMind.printVersion(System.err);
            System.err.println("SERVER MODE");
            System.err.println("----------------------------------");
        }

        logger.info("RoboMind server starting...");

        // Switches preprocessing off in the shared Controller before any script runs.
        Controller.getInstance().setDoPreprocessing(false);

        // create server socket
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(port);
            logger.info("Server successfully listens at port " + port + ".");
        } catch (IOException e) {
            logger.error("Could not listen on port: " + port, e);
            System.exit(1);
        }

        // Starts the idle timer right away, since no client is counted yet.
        checkTimeout();

        // wait for connections
        while (accepting) {

            // Called once per loop pass, before blocking in accept.
            statistics.update();

            try {
                // handle each connection as a job with a time limit

                Socket clientSocket = serverSocket.accept();
                // The client is counted before checkTimeout so that a running shutdown timer gets
                // cancelled.
                nClients++;
                checkTimeout();

                // A new executor per connection; invokeAll waits until the job finishes or
                // jobTimeout elapses, cancelling it in the latter case, so no other socket is
                // accepted meanwhile.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                try {
                    List<Callable<Object>> jobs = new ArrayList<Callable<Object>>(1);
                    // The constructor assigns the next connection id.
                    jobs.add(new ServerThread(clientSocket));
                    executor.invokeAll(jobs, jobTimeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // invokeAll throws this only when the waiting thread is interrupted; a timeout
                    // returns normally with the job cancelled.
                    logger.warn("Thread timed out.");
                }
                // Lets the executor's thread end once its job returns.
                executor.shutdown();

            } catch (IOException e) {
                // log and keep accepting
                logger.error("Error in server thread", e);
            }

            // Example: with maxclients=3, after the third connection serverThreadId is 3 and the
            // loop ends; the check runs after serving, so the last connection is served in full.
            accepting = maxClients <= 0 || serverThreadId < maxClients;

            checkTimeout();
        }

        // Reached only once maxClients connections have been made.
        try {
            serverSocket.close();
        } catch (IOException e) {
            logger.error("Could not close server socket.", e);
        }
    }

    public int getNumberOfClients() {
        return nClients;
    }

    /**
     * Empties all three caches; entries are rebuilt on their next lookup.
     */
    public synchronized void clearCache() {
        validationCache.clear();
        tileMapCache.clear();
        roboMapCache.clear();
    }

    /**
     * Changes the limit of all three caches at once and stores it so that serverInfo and toString
     * report it.
     */
    public synchronized void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
        validationCache.setMaxCacheSize(cacheSize);
        tileMapCache.setMaxCacheSize(cacheSize);
        roboMapCache.setMaxCacheSize(cacheSize);
    }

    /**
     * This gets called from the connection thread or from the accept loop. The
     * timeout timer is cancelled if a client is counted. The timeout timer is
     * started if no client is counted.
     */
    public synchronized void checkTimeout() {
        // With timeout at 0 or below nothing is scheduled or logged.
        if (timeout > 0) {
            if (nClients == 0 && timer == null) {
                timer = new Timer();
                // Timeout is in seconds; the long literal keeps large values from overflowing int
                // milliseconds. Example: 300 gives 300000 ms.
                timer.schedule(new ShutdownTask(), timeout * 1000L);
            } else if (nClients > 0 && timer != null) {
                timer.cancel();
                timer = null;
            }
            logger.info("Number of clients connected: " + nClients);
            logger.info("Counting for shutdown: " + (timer != null));
        }
    }

    /**
     * Prints current field values as defaults, so after init it shows the parsed options.
     */
    public void printUsage() {
        RoboMind.printVersion();
        System.err.println("SERVER MODE");
        System.err.println("----------------------------------");
        System.err.println("Usage:");
        System.err.println(" -server       : Starts a server (default: cli)");
        System.err.println("                 (default: cli)");
        System.err.println(" -port=xxxx    : Defines the server port to be xxxx");
        System.err.println("                 (default: " + port + ")");
        System.err.println(" -quit=cmd     : Defines 'cmd' as the client exiting command");
        System.err.println("                 (default: " + quitCommand + ")");
        System.err.println(" -kill=cmd     : Defines 'cmd' to terminate the server");
        System.err.println("                 (default: " + killCommand + ")");
        System.err.println(" -timeout=n    : Timeout server after n seconds waiting for clients");
        System.err.println("                 (default: 0 = no timeout)");
        System.err.println(" -maxclients=n : Number of clients served before the server stops");
        System.err.println("                 (default: " + maxClients + ")");
        System.err.println(" -cachesize=n :  Maximum number of instances cached for several key data types");
        System.err.println("                 (default: " + cacheSize + ")");
        System.err.println(" -verbose      : Outputs the state for debug purposes");
        System.err.println("                 (default: " + verbose + ")");
    }

    /**
     * A LinkedHashMap keeps the keys in insertion order; it can be returned as HashMap because it
     * extends it.
     */
    public HashMap<String, Object> serverInfo() {
        LinkedHashMap<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("robomind.version", ApplicationInfo.VERSION_LONG);
        info.put("network.hostname", hostname);
        info.put("network.port", port);
        // Counts every connection created, not only the finished ones.
        info.put("connections.total", serverThreadId);
        info.put("connections.current", getNumberOfClients());
        info.put("connections.persecond", statistics.getAverageFrequency());
        info.put("cache.maxsize", cacheSize);
        info.put("memory.usage.MB", (int) RoboMind.memoryUsageMB());
        info.put("time.started", new Date(serverStartTime));
        info.put("time.current", new Date());
        return info;
    }

    /**
     * Falls back to "Unknown" when the local host name cannot be resolved.
     */
    public String hostname() {
        String hostname = "Unknown";
        try {
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
        }
        return hostname;
    }

    /**
     * Dispatches on the command type and returns the result to serialize, or null when the command
     * gives no answer.
     */
    public synchronized Result process(Command cmd, Socket socket) {
        if (cmd instanceof ExecCommand) {
            ExecCommand exec = (ExecCommand) cmd;

            String script = exec.script;
            // Example: with the default 10000, a 10001-character script runs as an empty script
            // instead of being rejected.
            if (script.length() > maxScriptChars) {
                script = "";
            }

            File challengeRoot = null;
            // Without a map option the current map is kept and challengeRoot stays null.
            String mapString = MapUtil.get(exec.options, "map", null);
            RoboMap roboMap = null;
            if (mapString != null) {
                TileMap tileMap = tileMapCache.get(mapString);
                // The cached TileMap instance is reused between requests, so restore is called on
                // it before it becomes the active map.
                tileMap.restore();
                RoboMind.setMap(tileMap);
                roboMap = roboMapCache.get(mapString);
                // The map file's directory is where success.json and score.irobo are looked up.
                challengeRoot = new File(mapString).getAbsoluteFile().getParentFile();
            }

            // find the success.json
            ValidationRunner validator = new ValidationRunner();
            Success successDef = null;

            // With a null challengeRoot this resolves against the working directory.
            File successJsonFile = new File(challengeRoot, "success.json");

            try {
                // A success.json beside the map takes precedence over the validationFile option.
                if (successJsonFile.exists()) {
                    String successJson = FileUtil.readFile(successJsonFile);
                    // The file is read here only to confirm it is readable; the parsed definition
                    // comes from validationCache.
                    if (successJson != null) {
                        successDef = validationCache.get(successJsonFile);
                    }
                } else if (MapUtil.has(exec.options, "validationFile")) {

                    successJsonFile = new File(exec.options.get("validationFile"));

                    if (successJsonFile.exists()) {
                        String successJson = FileUtil.readFile(successJsonFile);
                        if (successJson != null) {
                            successDef = validationCache.get(successJsonFile);
                        }
                    }
                }
            } catch (Exception e) {
                logger.error("Unable to read success.json: " + successJsonFile, e);
            }


            // read score script
            String scoreScript = null;
            // Read as UTF-16, the same encoding the socket protocol uses.
            File scoreDefFile = new File(challengeRoot, "score.irobo");

            try {
                if (scoreDefFile.exists()) {
                    scoreScript = FileUtil.readFile(scoreDefFile, "UTF-16");
                }
            } catch (IOException e) {
                logger.error("Unable to read score.irobo: " + scoreDefFile, e);
            }


            // run RoboMind
            CountingProfiler countingProfiler = new CountingProfiler();
            // The recorder shares the profiler and receives the score script, which is null when
            // no score.irobo exists.
            ActionRecorder actionRecorder = new ActionRecorder(countingProfiler, scoreScript);
            ExecResult execResult = RoboMind.execute(script, exec.options, countingProfiler, actionRecorder);

            Program level1Program = execResult.level1Program;
            RunMessage[] messages = execResult.getMessages();

            // A failed run stays failed; validation can only turn success into failure.
            boolean success = execResult.isSuccess();
            boolean valid = success;

            // Pre-run program checks run only when the run succeeded and a definition exists.
            if (success && successDef != null) {
                valid = validator.validateProgramLiterals(successDef.validationCNF.getPreRunProgramExpression(), level1Program);
                success = valid;
            }

            World world = Controller.getInstance().getWorld();

            // Post-run checks are skipped when the pre-run check failed; each &= still evaluates
            // its check, so all three run once this block is entered.
            if (success && successDef != null) {
                valid &= validator.validateProgramLiterals(
                        successDef.validationCNF.getPostRunProgramExpression(), level1Program);
                valid &= validator.validateWorldLiterals(successDef.validationCNF.getPostRunWorldExpression(), world);

                valid &= validator.validateUsageLiterals(
                        successDef.validationCNF.getPostRunUsageExpression(), countingProfiler);
                success = valid;
            }

            logger.debug("Solution validation: " + (valid ? "success" : "fail"));

            // Hint lookup
            Rule hint = null;
            // Hint lookup runs whether or not validation passed; a failure just leaves hint null.
            if (successDef != null && successDef.hintLookUpCNF != null) {
                try {
                    hint = successDef.hintLookUpCNF.get(level1Program, world, countingProfiler, 0);
                    logger.debug("Hint: " + hint);
                } catch (Exception e) {
                    logger.error("Unable to get hint.", e);
                }
            }

            return new ExecResult(success, messages, roboMap,
                    new Profile(countingProfiler.asHashMap()), actionRecorder.getRecording(), hint);
        } else if (cmd instanceof DefaultCommand) {

            DefaultCommand dcmd = (DefaultCommand) cmd;
            String name = dcmd.getName();

            // For GetMap, a missing map argument and an error both give a null result.
            if ("GetMap".equals(name)) {
                try {
                    String mapString = MapUtil.get(dcmd.getArguments(), "map", null);
                    return mapString != null ? new DefaultResult("map", roboMapCache.get(mapString)) : null;
                } catch (Exception e) {
                    logger.error("Unable to get map.", e);
                }

            } else if ("FormatScript".equals(name)) {
                String script = MapUtil.get(dcmd.arguments, "script", "");
                try {
                    // On a formatting error the original script is returned unchanged.
                    script = new RoboScriptFormatter2(true).format(script, false);
                } catch (Exception ignore) {
                }
                return new DefaultResult("script", script);
            } else if ("TranslateScript".equals(name)) {
                ResourceManager rm = Controller.getInstance().getResourceManager();
                String script = MapUtil.get(dcmd.arguments, "script", "");
                // The default language is guessed from the script; the guess is computed even when
                // "from" is given.
                String fromLang = MapUtil.get(dcmd.arguments, "from", rm.guessRLD(script));
                String toLang = MapUtil.get(dcmd.arguments, "to", "en");
                try {
                    // On a failed translation the untranslated script is returned together with
                    // the chosen languages.
                    script = Translator.translate(script, rm.getRLD(fromLang), rm.getRLD(toLang));
                } catch (Exception ignore) {
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("script", script);
                map.put("from", fromLang);
                map.put("to", toLang);
                return new DefaultResult(map);
            } else if ("ExportScript".equals(name)) {
                String script = MapUtil.get(dcmd.arguments, "script", "");
                File templateFile = new File(MapUtil.get(dcmd.arguments, "template", ""));
                String output = "";
                try {
                    // Only templates in the export templates folder are read.
                    if (templateFile.getCanonicalPath().startsWith(new File("export/templates").getCanonicalPath() + File.separator)) {
                        output = RoboMind.export(script, templateFile);
                    }
                } catch (Exception ignore) {
                }
                // Output stays empty when the template is rejected or the export fails.
                return new DefaultResult("output", output);
            } else if ("ClearCache".equals(name)) {
                // ClearCache and SetCache fall through and return null.
                clearCache();
            } else if ("SetCache".equals(name)) {
                // A non-numeric size throws, which ServerThread.run catches and answers with a
                // null result.
                setCacheSize(Integer.parseInt(MapUtil.get(dcmd.arguments, "size", "0")));
            } else if ("ServerInfo".equals(dcmd.getName())) {
                return new DefaultResult(serverInfo());
            }

        } else if (cmd instanceof QuitCommand) {
            // Ends only this client's session; the accept loop keeps running.
            return new QuitResult(true);
        }

        return null;
    }

    @Override
    public String toString() {
        return "Server{" +
                "port=" + port +
                ", timeout=" + timeout +
                ", maxClients=" + maxClients +
                ", cacheSize=" + cacheSize +
                ", accepting=" + accepting +
                '}';
    }

    /**
     * Exits the whole JVM when the idle timer fires, without closing the server socket.
     */
    public class ShutdownTask extends TimerTask {
        @Override
        public void run() {
            logger.warn("Server timeout. No clients connected after " + timeout + " seconds.");
            System.exit(0);
        }
    }


    /**
     * Serves one connection: reads a single command, answers it and closes the socket. It extends
     * Thread, but the shown code runs it through call on the executor's thread and never starts
     * it.
     */
    public class ServerThread extends Thread implements Callable<Object> {
        private Socket socket = null;
        private int id;

        /**
         * Ids are taken under the server lock, so each connection gets a distinct, increasing id.
         */
        public ServerThread(Socket socket) {
            synchronized (Server.this) {
                setName("ID " + serverThreadId);
                this.socket = socket;
                id = serverThreadId;
                serverThreadId++;
            }
        }

        /**
         * Runs the session on the calling executor thread; the returned value is always null.
         */
        public Object call() throws Exception {
            run();
            return null;
        }

        // Handles a client connection.
        public void run() {
            logger.info("Starting session " + getName());

            OutputStream out = null;
            InputStream in = null;

            // Command and Result both use CommandTypeConverter whenever they are read or written
            // as those declared types.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Command.class, new CommandTypeConverter());
            gsonBuilder.registerTypeAdapter(Result.class, new CommandTypeConverter());
            Gson gson = gsonBuilder.create();

            JsonReader reader = null;
            JsonWriter writer = null;

            try {
                // Starting connection
                in = socket.getInputStream();
                out = socket.getOutputStream();
                // Both directions use UTF-16, which is what clients must send and expect.
                reader = new JsonReader(new InputStreamReader(in, "UTF-16"));
                writer = new JsonWriter(new OutputStreamWriter(out, "UTF-16"));

                // Reading from Client, without the server lock, so a slow client holds no other back
                Command command = gson.fromJson(reader, Command.class);
                logger.info("Command successfully read from Json: " + command);

                // Processing and writing happen under the server lock, so only one command at a
                // time touches the static RoboMind state and the caches.
                synchronized (Server.this) {

                    // Response of server
                    long startMillis = System.currentTimeMillis();
                    Result result = null;
                    try {
                        // A processing exception leaves result null, and null is still written, so
                        // the client always gets a reply.
                        result = process(command, socket);
                    } catch (Exception e) {
                        logger.error("Error processing command: " + command, e);
                        e.printStackTrace();
                    }
                    gson.toJson(result, Result.class, writer);

                    // Closing the writer flushes the reply before the timing is logged; the later
                    // close in finally repeats it.
                    writer.close();

                    double t = ((System.currentTimeMillis() - startMillis) / 1000.0);
                    logger.info(command + String.format(Locale.ENGLISH, " finished in %.3f s", t));
                }
            } catch (IOException e) {
                logger.error("Connection error.", e);
            } catch (Exception ex) {
                logger.error("Connection error.", ex);
            } finally {
                // Resources are closed in order within one try, so an exception from one close
                // skips the rest.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (writer != null) {
                        writer.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    logger.error("Closing connection error.", e);
                }
            }

            logger.info("Ended session " + getName());
            // Decremented even after an error; checkTimeout then restarts the idle timer once no
            // client is left.
            nClients--;
            checkTimeout();
        }
    }

}
