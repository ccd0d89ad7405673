/*
 * Starts one Server on a free loopback port in a daemon thread before all tests and talks to it
 * through Client, as a remote program would. The tests cover server info, script runs with
 * recording, profile, hints and scores, map fetching, formatting, translation, export and the map
 * cache. Every test shares this server, so a test that changes the cache size sets it back. A
 * command with no reply reads back as null. A separate child server checks -maxclients.
 */
package robo.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import robo.ChildStart;
import robo.HeadlessController;
import robo.util.EventTimingStatistics;

/**
 * The JSON socket server, started once on a free loopback port as "RoboMind -server" starts it,
 * and asked through Client as a remote program would.
 */
class ServerTest {

    static final String SCRIPT = "forward(2)\nright()\nforward(1)";

    /**
     * Found by opening a ServerSocket on port 0 and closing it, then passed to the server's -port
     * option.
     */
    static int port;

    /** The reply to the first connection after the start. */
    static DefaultResult firstInfo;

    @BeforeAll
    static void startServer() throws Exception {
        HeadlessController.get();
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        // init runs on its own daemon thread, so this thread can go on to poll the port, and the
        // server thread does not keep the JVM alive.
        Thread server = new Thread(new Runnable() {
            public void run() {
                // The cache size of 4 and the job timeout of 20000 set here are what the cache and
                // slow-client tests rely on.
                Server.getInstance().init(new String[] {"-server", "-port=" + port, "-cachesize=4", "-jobtimeout=20000"});
            }
        });
        server.setDaemon(true);
        server.start();
        firstInfo = firstInfo(port);
        assertNotNull(firstInfo, "no reply to the first connection");
    }

    /** Asks the server at the port for its info, waiting for it to listen. */
    static DefaultResult firstInfo(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                // A ConnectException means nothing listens yet. Each try waits 100 ms, and up to
                // 600 tries are allowed, about a minute.
                return new Client("127.0.0.1", port).connectServerInfoClose();
            } catch (ConnectException notYet) {
                assertTrue(i < 600, "server does not listen");
                Thread.sleep(100);
            }
        }
    }

    static Client client() {
        return new Client("127.0.0.1", port);
    }

    /** Sends one command over Client's connection and returns the reply. */
    static Result send(Command command) throws IOException {
        Client client = client();
        client.connect();
        try {
            // The command is written with Command as its declared type, and the flush sends it
            // before the reply is read.
            client.gson.toJson(command, Command.class, client.jsonWriter);
            client.jsonWriter.flush();
            // Gson gives null when the server closes without writing anything, which is how a
            // command with no reply shows up here.
            return client.gson.fromJson(client.jsonReader, Result.class);
        } finally {
            client.socket.close();
        }
    }

    static Map<String, Object> send(String name, String... arguments) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < arguments.length; i += 2)
            map.put(arguments[i], arguments[i + 1]);
        DefaultResult result = (DefaultResult) send(new DefaultCommand(name, map));
        return result == null ? null : result.values;
    }

    @Test
    void serverInfoAnswersFromTheFirstConnectionAndCountsTheAskingClient() throws IOException {
        Map<String, Object> info = firstInfo.values;
        assertEquals(port, ((Number) info.get("network.port")).intValue());
        assertTrue(Double.isFinite(((Number) info.get("connections.persecond")).doubleValue()));
        // The count of current connections is 1, the client asking for the info.
        assertEquals(1, ((Number) info.get("connections.current")).intValue());
        assertTrue(((Number) info.get("memory.usage.MB")).intValue() > 0);
        assertEquals(1, ((Number) client().connectServerInfoClose().values.get("connections.current")).intValue());
    }

    @Test
    void execRunsTheScriptOnTheMapAndRecordsIt() throws IOException {
        ExecResult result = client().connectExecuteClose(SCRIPT, "maps/default.map");
        assertTrue(result.isSuccess());
        // moves counts tiles, 2 + 1, while the three key frames follow the three commands, the
        // first a forward, "f".
        assertEquals(3, result.getProfile().value("moves"));
        assertEquals(3, result.getRecording().getKeyFrames().size());
        assertEquals("f", result.getRecording().getKeyFrames().get(0).action[0]);
        assertEquals(5, result.getMap().robotLines[0].x);
        assertEquals(5, result.getMap().robotLines[0].y);
        assertNull(result.getHint());
    }

    @Test
    void execChecksTheSuccessFileGivesTheHintAndScoresBesideTheMap(@TempDir Path dir) throws IOException {
        // The map is copied into a fresh folder, so success.json and score.irobo can sit beside it
        // without touching maps/.
        Files.copy(new File("maps/default.map").toPath(), dir.resolve("default.map"));
        Files.write(dir.resolve("success.json"), ("{\"validationCheck\":{\"postRunWorld\":\"robot(6,3)\"},"
                + "\"hintRules\":[{\"premise\":\"maxMoves(1)\",\"hint\":\"Go further\"}]}").getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("score.irobo"), "score = moves * 10\n".getBytes(StandardCharsets.UTF_16));
        String map = dir.resolve("default.map").toString();

        ExecResult solved = client().connectExecuteClose(SCRIPT, map);
        assertTrue(solved.isSuccess());
        assertNull(solved.getHint());
        // The third key frame holds 3 moves, so the score is 3 * 10; the unsolved run's single
        // move scores 10.
        assertEquals(30, solved.getRecording().getKeyFrames().get(2).score);

        ExecResult unsolved = client().connectExecuteClose("forward(1)", map);
        assertFalse(unsolved.isSuccess());
        // One move meets the maxMoves(1) premise, so its hint comes back with the failure.
        assertEquals("Go further", unsolved.getHint().toString());
        assertEquals(10, unsolved.getRecording().getKeyFrames().get(0).score);
    }

    @Test
    void execReportsACompileError() throws IOException {
        ExecResult result = client().connectExecuteClose("forward(2\n", "maps/default.map");
        assertFalse(result.isSuccess());
        assertEquals("error", result.getMessages()[0].getType());
    }

    @Test
    void execOnAMissingMapAnswersNothingAndTheServerGoesOn() throws IOException {
        // A missing map gets no reply, read as null, and the next request is still served.
        assertNull(client().connectExecuteClose(SCRIPT, "maps/missing.map"));
        assertNotNull(client().connectServerInfoClose());
    }

    @Test
    @SuppressWarnings("unchecked")
    void getMapSendsTheMap() throws IOException {
        Map<String, Object> map = (Map<String, Object>) client().connectGetMapClose("maps/default.map").values.get("map");
        List<List<String>> lines = (List<List<String>>) map.get("mapLines");
        // mapLines is a list of rows of one-string tiles. default.map has 12 rows, a beacon at row
        // 2, column 4, and 3 beacon lines.
        assertEquals(12, lines.size());
        assertEquals("*", lines.get(2).get(4));
        assertEquals(3, ((List<?>) map.get("beaconLines")).size());
    }

    @Test
    void formatTranslateAndExportAnswerTheirText() throws IOException {
        assertEquals("repeat(2)\n{\n    forward(1)\n}\n", send("FormatScript", "script", "repeat(2){forward(1)}").get("script"));

        Map<String, Object> translated = send("TranslateScript", "script", "forward(1)\nright()", "to", "nl");
        assertEquals("vooruit(1)\nrechts()", translated.get("script"));
        assertEquals("en", translated.get("from"));

        String output = (String) send("ExportScript", "script", "forward(1)", "template", "export/templates/listing.tpl.txt").get("output");
        assertTrue(output.contains("written by anonymous"), output);
    }

    @SuppressWarnings("unchecked")
    static int rows(Path map) throws IOException {
        // Reads the map through GetMap and counts its rows, which may come from the server's
        // cache.
        return ((List<?>) ((Map<String, Object>) client().connectGetMapClose(map.toString()).values.get("map")).get("mapLines")).size();
    }

    static void write(Path map, int rows) throws IOException {
        // Writes a map of exactly rows lines: AAA and A@A, then rows - 3 lines of "A A", then AAA;
        // 3 gives the smallest room.
        StringBuilder text = new StringBuilder("map:\nAAA\nA@A\n");
        for (int i = 3; i < rows; i++)
            text.append("A A\n");
        Files.write(map, text.append("AAA\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void clearCacheAndSetCacheRuleWhatTheServerKeeps(@TempDir Path dir) throws IOException {
        Path map = dir.resolve("room.map");
        write(map, 3);
        assertEquals(3, rows(map));
        write(map, 4);
        // The file now has 4 rows, but the server still answers from its cache with 3.
        assertEquals(3, rows(map));
        assertNull(send("ClearCache"));
        assertEquals(4, rows(map));

        assertNull(send("SetCache", "size", "0"));
        // With size 0 nothing is kept, so each change to the file shows at once.
        assertEquals(0, ((Number) send("ServerInfo").get("cache.maxsize")).intValue());
        assertEquals(4, rows(map));
        write(map, 5);
        assertEquals(5, rows(map));
        // The size is set back to the 4 the server started with, because the server is shared.
        assertNull(send("SetCache", "size", "4"));
    }

    @Test
    void quitIsAnsweredAndAnUnknownCommandIsNot() throws IOException {
        // Quit is answered with success, while an unknown name gets no reply, read as null.
        assertTrue(((QuitResult) send(new QuitCommand())).success);
        assertNull(send("NoSuchCommand"));
    }

    @Test
    void connectionTimingAveragesTheIntervals() throws InterruptedException {
        // As the server counts connections: a long wait, then a short one, with a 0.1 s time constant.
        EventTimingStatistics statistics = new EventTimingStatistics(0.1);
        statistics.start();
        Thread.sleep(60);
        statistics.update();
        Thread.sleep(5);
        statistics.update();
        // With about 60 ms and then 5 ms between updates, an average above 0.03 s means the short
        // interval has not replaced the long one, and the variance is positive because the two
        // differ.
        assertTrue(statistics.getAveregeDt() > 0.03, statistics.toString());
        assertTrue(statistics.getVarianceDt() > 0, statistics.toString());
    }

    @Test
    void exportReadsNoTemplateOutsideTheTemplateFolder(@TempDir Path dir) throws IOException {
        Path copy = Files.copy(new File("export/templates/listing.tpl.txt").toPath(), dir.resolve("listing.tpl.txt"));
        // The same shipped template, copied to another folder, gives an empty output.
        assertEquals("", send("ExportScript", "script", "forward(1)", "template", copy.toString()).get("output"));
    }

    @Test
    void aSlowClientHoldsTheNextOneBackNoLongerThanTheJobTimeout() throws IOException {
        Client slow = client();
        Client next = client();
        slow.connect();
        next.connect();
        try {
            // The read timeout of 40000 ms is twice the 20000 ms job timeout, so next may wait out
            // the slow client's whole job timeout without failing.
            next.socket.setSoTimeout(40000);
            // next asks first, though slow connected first, and both are answered.
            assertNotNull(next.serverInfo());
            assertNotNull(slow.serverInfo());
        } finally {
            slow.socket.close();
            next.socket.close();
        }
    }

    @Test
    void maxClientsStopsTheServerAfterThatManyClients() throws Exception {
        ServerSocket free = new ServerSocket(0);
        final int other = free.getLocalPort();
        free.close();
        FutureTask<String> child = new FutureTask<String>(new Callable<String>() {
            public String call() throws Exception {
                // A second server is started through ChildStart on another free port with
                // -maxclients=2.
                return ChildStart.start(ChildStart.class, "run", "-server", "-port=" + other, "-maxclients=2");
            }
        });
        new Thread(child).start();
        assertNotNull(firstInfo(other));
        assertNotNull(new Client("127.0.0.1", other).connectServerInfoClose());
        // After its two clients, firstInfo and the request above, the child is expected to stop
        // with output ending in exit=3.
        assertTrue(child.get().endsWith("exit=3"));
    }
}
