/*
 * A daemon thread keeps trying to connect. Once connected, it publishes the socket and writer
 * under the object lock, sends a hello line carrying the app name, and then reads lines until the
 * stream ends or fails, turning each line into a listener call. send and close take the same lock
 * as that setup step. As a result, a close that comes before the connection finishes makes the
 * thread drop the new socket, and send does nothing until the writer is set and again after close
 * clears it. Listener calls are posted through Gdx.app, so they run on the render thread in the
 * order they were posted.
 */
package app.net;

import com.badlogic.gdx.Gdx;
import com.github.cliftonlabs.json_simple.JsonException;
import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.Jsoner;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import net.NetClient;

/**
 * The game's connection to the game server: TCP, one JSON object per line. It connects on its own
 * thread, retrying every 3 s, and hands every callback to the listener on the render thread. The
 * system properties dam.host and dam.port replace the host and port given to the constructor.
 */
public class ServerClient implements NetClient {

    public interface Listener {
        void onConnecting();

        void onConnected();

        void onError(String text);

        void onNotice(String text);

        void onPing();

        void onRoomCreated(JsonObject response);

        void onRoomRejected(JsonObject response);

        void onRoomStatus(JsonObject response);

        void onOpponentLeft(String name);

        void onMessage(String message);

        void onClosed(String reason, int code, String details);

        void onDisconnected();
    }

    private final String host;
    private final int port;
    private final String appName;
    private final Listener listener;
    /**
     * Volatile because it is set from the caller's thread and read on the reader thread without
     * taking the lock.
     */
    private volatile boolean active = true;
    /**
     * Read and written only under the object lock: in isClosed, in close, and in the setup block.
     */
    private boolean closed;
    private Socket socket;
    private Writer out;

    public ServerClient(String host, int port, String appName, Listener listener) {
        this.host = System.getProperty("dam.host", host);
        this.port = Integer.getInteger("dam.port", port);
        this.appName = appName;
        this.listener = listener;
        Thread thread = new Thread(this::run, "ServerClient");
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        Socket s = null;
        // The loop leaves only when a socket opens, when close has been called, or when the wait
        // is interrupted; each failed attempt posts onConnecting and then onError.
        while (s == null) {
            if (isClosed()) return;
            post(listener::onConnecting);
            try {
                s = new Socket(host, port);
            } catch (IOException e) {
                String text = "Cannot connect to " + host + ":" + port + ": " + e.getMessage();
                post(() -> listener.onError(text));
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
        BufferedReader in;
        // The closed check and the publishing of socket and out share one lock with close().
        // Either close() finds the socket and closes it, or close() ran first and this block
        // closes the new socket itself.
        synchronized (this) {
            try {
                if (closed) {
                    s.close();
                    return;
                }
                socket = s;
                out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                return;
            }
        }
        JsonObject hello = new JsonObject();
        hello.put("cmd", "hello");
        hello.put("app", appName);
        // The hello line is written before onConnected is posted, so it is always the first line
        // the server receives.
        send(hello.toJson());
        post(listener::onConnected);

        // These defaults stand when readLine returns null, meaning the server ended the stream. An
        // IOException gives "closed" if close() had already run, and otherwise "connection lost"
        // with code 1 and the exception message, which becomes "null" if there is none.
        String reason = "closed by server";
        int code = 0;
        String details = "";
        try {
            String line;
            while ((line = in.readLine()) != null) {
                dispatch(line);
            }
        } catch (IOException e) {
            if (!isClosed()) {
                reason = "connection lost";
                code = 1;
                details = String.valueOf(e.getMessage());
            } else {
                reason = "closed";
            }
        }
        // Clears out so that later send calls are dropped; if close() already ran, the socket is
        // simply closed again.
        close();
        String r = reason;
        int c = code;
        String d = details;
        post(() -> listener.onClosed(r, c, d));
        post(listener::onDisconnected);
    }

    /**
     * A line that is not a JSON object with an "event" key, or that carries an unknown event, goes
     * to onMessage unchanged. For example, {"event":"notice","text":"hi"} becomes onNotice("hi"),
     * while {"cmd":"x"} is passed on whole. A missing name or text field arrives as the string
     * "null".
     */
    private void dispatch(String line) {
        Object parsed = null;
        try {
            parsed = Jsoner.deserialize(line);
        } catch (JsonException e) {
            // not JSON; handed on as it is
        }
        if (!(parsed instanceof JsonObject) || !((JsonObject) parsed).containsKey("event")) {
            post(() -> listener.onMessage(line));
            return;
        }
        JsonObject json = (JsonObject) parsed;
        switch (String.valueOf(json.get("event"))) {
            case "ping":
                // The pong is written straight from the reader thread and is skipped while the
                // client is inactive, but onPing is posted either way.
                if (active) {
                    send("{\"cmd\":\"pong\"}");
                }
                post(listener::onPing);
                break;
            case "room_created":
                post(() -> listener.onRoomCreated(json));
                break;
            case "room_rejected":
                post(() -> listener.onRoomRejected(json));
                break;
            case "room_status":
                post(() -> listener.onRoomStatus(json));
                break;
            case "opponent_left":
                post(() -> listener.onOpponentLeft(String.valueOf(json.get("name"))));
                break;
            case "notice":
                post(() -> listener.onNotice(String.valueOf(json.get("text"))));
                break;
            case "error":
                post(() -> listener.onError(String.valueOf(json.get("text"))));
                break;
            default:
                post(() -> listener.onMessage(line));
        }
    }

    private synchronized boolean isClosed() {
        return closed;
    }

    private void post(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
    }

    /** Writes one line; dropped while not connected. */
    @Override
    public synchronized void send(String json) {
        if (out == null) return;
        try {
            out.write(json + "\n");
            out.flush();
        } catch (IOException e) {
            // the reading thread sees the connection end
        }
    }

    @Override
    public void sendToRoom(String json) {
        // The room message goes inside the wrapper as a JSON string value, so its quotes are
        // escaped. For example, {"a":1} travels as the msg text "{\"a\":1}" next to cmd to_room.
        JsonObject wrapper = new JsonObject();
        wrapper.put("cmd", "to_room");
        wrapper.put("msg", json);
        send(wrapper.toJson());
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public synchronized void close() {
        // Closing the socket makes a blocked readLine on the reader thread throw, and run then
        // reports the reason as "closed".
        closed = true;
        out = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
