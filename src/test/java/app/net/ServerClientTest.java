/*
 * Checks ServerClient against a ServerSocket the test owns, which stands in for the game server:
 * retry timing, the hello line, answers to pings, room message wrapping and how a closed
 * connection is reported. Each client reports to a Rec listener, which logs every callback with a
 * timestamp and marks any callback that arrives on a thread other than the one that built the Rec.
 * tearDown closes every client and fails the test on any such mark. Waits go through until(),
 * which runs posted runnables and renders frames while the condition is false.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.ApplicationAdapter;
import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.Jsoner;

import screens.ScreenDriver;
import server.DamServer;

/** ServerClient's rules against a plain socket peer that plays the server. */
public class ServerClientTest {
    /**
     * until() needs a listener to render while it waits, and no screen is involved here.
     */
    private static final ApplicationAdapter IDLE = new ApplicationAdapter() {
    };
    /**
     * Every Rec a test creates, so tearDown can close its client and check its log.
     */
    private final List<Rec> recs = new ArrayList<>();

    /** Records every callback as a line; one that comes off the render (test) thread is marked so. */
    public static class Rec implements ServerClient.Listener {
        /**
         * Captured at construction; Recs are built on the test thread, which also runs posted
         * runnables in ScreenDriver.frames.
         */
        private final Thread render = Thread.currentThread();
        /**
         * Copy-on-write lists, so a callback on another thread can append while the test reads.
         */
        public final List<String> log = new CopyOnWriteArrayList<>();
        /**
         * Time of each log entry, kept at the same index, so gaps between callbacks can be
         * measured.
         */
        public final List<Long> at = new CopyOnWriteArrayList<>();
        public ServerClient client;

        private void add(String s) {
            log.add(Thread.currentThread() == render ? s : "off-thread " + s);
            at.add(System.currentTimeMillis());
        }

        public void onConnecting() { add("connecting"); }
        public void onConnected() { add("connected"); }
        public void onError(String text) { add("error " + text); }
        public void onNotice(String text) { add("notice " + text); }
        public void onPing() { add("ping"); }
        public void onRoomCreated(JsonObject r) { add("created " + r.get("name")); }
        public void onRoomRejected(JsonObject r) { add("rejected " + r.get("name")); }
        public void onRoomStatus(JsonObject r) { add("status " + r.get("name") + " " + r.get("result")); }
        public void onOpponentLeft(String name) { add("left " + name); }
        public void onMessage(String message) { add(message); }
        /**
         * Only the reason and the code are logged; details are dropped.
         */
        public void onClosed(String reason, int code, String details) { add("closed " + reason + " " + code); }
        public void onDisconnected() { add("disconnected"); }

        /** Sends a JSON line written with single quotes. */
        public void send(String json) {
            client.send(json.replace('\'', '"'));
        }

        /**
         * Applies the same quote swap to a message the client sends to the room.
         */
        public void room(String json) {
            client.sendToRoom(json.replace('\'', '"'));
        }

        public boolean has(String line) {
            return log.contains(line);
        }

        /** The last message with this cmd, parsed, or null. */
        public JsonObject cmd(String cmd) {
            // Log lines such as connecting are not JSON, so deserializing with a default gives an
            // empty object whose cmd is null and never matches; a later match overwrites an
            // earlier one.
            JsonObject found = null;
            for (String s : log) {
                JsonObject json = Jsoner.deserialize(s, new JsonObject());
                found = cmd.equals(json.get("cmd")) ? json : found;
            }
            return found;
        }

        /** The cmd of every message. */
        public List<String> cmds() {
            List<String> cmds = new ArrayList<>();
            for (String s : log) {
                // Same parsing as cmd(), so lines that are not messages add nothing.
                Object cmd = Jsoner.deserialize(s, new JsonObject()).get("cmd");
                if (cmd != null) {
                    cmds.add(cmd.toString());
                }
            }
            return cmds;
        }
    }

    public static int freePort() throws IOException {
        // Binding port 0 lets the system pick an unused port; the socket is closed and the number
        // is returned for the caller to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts the stand-in server in this JVM on a free port and returns once it takes connections. */
    public static int startServer() throws IOException {
        int port = freePort();
        Thread thread = new Thread(() -> {
            try {
                new DamServer().serve(port);
            } catch (IOException e) {
                // A Runnable cannot throw IOException, so it is rethrown unchecked, which ends
                // only this thread.
                throw new UncheckedIOException(e);
            }
        });
        // Daemon, so the serving thread does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        // Probes with a connection that is closed at once and returns on the first success; after
        // 20 s the last IOException is thrown.
        for (long end = System.currentTimeMillis() + 20000; ; ) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return port;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    /** Points dam.host/dam.port at this machine's port, replacing what the code names. */
    public static void usePort(int port) {
        // ServerClient is constructed with its own host and port; these properties send it to the
        // local port instead.
        System.setProperty("dam.host", "127.0.0.1");
        System.setProperty("dam.port", String.valueOf(port));
    }

    private static void until(BooleanSupplier condition) {
        ScreenDriver.until(IDLE, condition);
    }

    private Rec connect(int port) {
        usePort(port);
        Rec rec = new Rec();
        recs.add(rec);
        // The host and port given here give way to the properties set just before, as the connect
        // to the test's socket shows.
        rec.client = new ServerClient("dam.server.example", 1, "damtest", rec);
        // Construction starts connecting, and the Rec is returned once connected has been logged.
        until(() -> rec.has("connected"));
        return rec;
    }

    private static BufferedReader reader(Socket s) throws IOException {
        return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
    }

    private static JsonObject json(String line) {
        return Jsoner.deserialize(line, new JsonObject());
    }

    @After
    public void tearDown() {
        for (Rec rec : recs) {
            // Closes the client first; any callback that came on another thread shows as an
            // off-thread entry and fails with the whole log.
            rec.client.close();
            assertFalse(rec.log.toString(), rec.log.toString().contains("off-thread"));
        }
        // Cleared so that later tests fall back to ScreenDriver.launch's closed-port default.
        System.clearProperty("dam.host");
        System.clearProperty("dam.port");
    }

    @Test
    public void retriesEveryThreeSecondsUntilTheServerAnswersThenSaysHello() throws Exception {
        ScreenDriver.start();
        int port = freePort();
        // Nothing listens on the port yet, so the first attempt fails and logs connecting and then
        // an error.
        usePort(port);
        Rec rec = new Rec();
        recs.add(rec);
        rec.client = new ServerClient("dam.server.example", 1, "damtest", rec);
        until(() -> rec.log.size() == 2);
        // Opening the socket now lets the retry succeed; its connecting must come between 2.8 and
        // 6 s after the first.
        try (ServerSocket server = new ServerSocket(port)) {
            until(() -> rec.has("connected"));
            assertEquals("connecting", rec.log.get(0));
            assertTrue(rec.log.get(1), rec.log.get(1).startsWith("error Cannot connect to 127.0.0.1:" + port));
            assertEquals(List.of("connecting", "connected"), rec.log.subList(2, 4));
            long gap = rec.at.get(2) - rec.at.get(0);
            assertTrue("retried after " + gap + " ms", gap > 2800 && gap < 6000);
            // The first line the client writes is hello with the app name it was given.
            String hello = reader(server.accept()).readLine();
            assertEquals(json("{\"cmd\":\"hello\",\"app\":\"damtest\"}"), json(hello));
        }
    }

    @Test
    public void answersPingsOnlyWhileActiveAndWrapsRoomMessages() throws Exception {
        ScreenDriver.start();
        try (ServerSocket server = new ServerSocket(0)) {
            Rec rec = connect(server.getLocalPort());
            Socket s = server.accept();
            BufferedReader in = reader(s);
            OutputStream out = s.getOutputStream();
            // Discards the hello line.
            in.readLine();
            // While inactive, the ping still reaches the listener but no pong may be written.
            rec.client.setActive(false);
            out.write("{\"event\":\"ping\"}\n".getBytes(StandardCharsets.UTF_8));
            until(() -> rec.has("ping"));
            // a pong, had one been sent, was written before the ping was handed on
            rec.send("{'cmd':'mark'}");
            assertEquals("{\"cmd\":\"mark\"}", in.readLine());
            rec.client.setActive(true);
            out.write("{\"event\":\"ping\"}\n".getBytes(StandardCharsets.UTF_8));
            // Once active, a ping is answered with a pong line.
            assertEquals("{\"cmd\":\"pong\"}", in.readLine());

            // sendToRoom puts the message, unchanged and as a string, under msg in a to_room
            // envelope.
            rec.client.sendToRoom("{\"cmd\":\"switch\",\"switch_turn\":true}");
            JsonObject envelope = json(in.readLine());
            assertEquals("to_room", envelope.get("cmd"));
            assertEquals("{\"cmd\":\"switch\",\"switch_turn\":true}", envelope.get("msg"));
        }
    }

    @Test
    public void aClosedConnectionIsReportedOnceAsClosedThenDisconnected() throws Exception {
        ScreenDriver.start();
        try (ServerSocket server = new ServerSocket(0)) {
            Rec ended = connect(server.getLocalPort());
            // The server ends the first connection normally, which the client reports as closed by
            // server with code 0.
            server.accept().close();
            Rec lost = connect(server.getLocalPort());
            Socket s = server.accept();
            // Linger 0 makes close send a reset instead of a normal end of stream, reported as
            // connection lost with code 1.
            s.setSoLinger(true, 0);
            s.close();
            until(() -> ended.has("disconnected") && lost.has("disconnected"));
            ended.client.close();
            lost.client.close();
            // Twenty more frames after close let any late callback arrive, so the exact logs show
            // each close was reported once and close() added nothing.
            ScreenDriver.frames(IDLE, 20);
            assertEquals(List.of("connecting", "connected", "closed closed by server 0", "disconnected"), ended.log);
            assertEquals(List.of("connecting", "connected", "closed connection lost 1", "disconnected"), lost.log);
        }
    }
}
