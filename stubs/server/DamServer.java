// A stand-in for the game's server, which can't be had. It speaks the game's protocol
// (TCP, one JSON object per line) so that game windows and spectators can play
// through it. Start: java server.DamServer [port], the port defaulting to 12345.
package server;

import com.github.cliftonlabs.json_simple.JsonException;
import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.Jsoner;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The plain stand-in game server: named rooms, random pairing, a passing bot, relaying within a
 * room, spectators and live stats. A thread per client; all state is guarded by the server.
 */
public class DamServer {
    private final List<Player> players = new ArrayList<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Timer timer = new Timer("DamServer", true);
    private Room randomRoom;
    private int nextId = 1;

    static class Room {
        final String name;
        final boolean timed;
        final List<Player> players = new ArrayList<>();
        final List<Player> spectators = new ArrayList<>();

        Room(String name, boolean timed) {
            this.name = name;
            this.timed = timed;
        }
    }

    /** A connected client, or the bot when out is null. */
    static class Player {
        final String id;
        final Writer out;
        String name = "";
        int skin;
        Room room;
        Room watching;

        Player(String id, Writer out) {
            this.id = id;
            this.out = out;
        }

        void send(String line) {
            if (out == null) return;
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                // the reading thread sees the connection end
            }
        }

        void send(JsonObject json) {
            send(json.toJson());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 12345;
        new DamServer().serve(port);
    }

    public void serve(int port) throws IOException {
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("DamServer listening on port " + port);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    pingAll();
                }
            }, 10000, 10000);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> handle(socket)).start();
            }
        }
    }

    private void handle(Socket socket) {
        Player player;
        try {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            synchronized (this) {
                player = new Player(String.valueOf(nextId++), out);
                players.add(player);
            }
            System.out.println("client " + player.id + " connected");
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    handleLine(player, line);
                }
            } catch (IOException e) {
                // connection dropped
            }
        } catch (IOException e) {
            return;
        }
        synchronized (this) {
            leaveRoom(player);
            stopWatching(player);
            players.remove(player);
        }
        System.out.println("client " + player.id + " left");
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private synchronized void handleLine(Player p, String line) {
        JsonObject json;
        try {
            json = (JsonObject) Jsoner.deserialize(line);
        } catch (JsonException | ClassCastException e) {
            return;
        }
        String cmd = String.valueOf(json.get("cmd"));
        if (!cmd.equals("pong")) {
            System.out.println(p.id + " > " + line);
        }
        String name = json.containsKey("name") ? json.get("name").toString() : "";
        switch (cmd) {
            case "set_profile":
                p.name = name;
                p.skin = json.containsKey("skin") ? Integer.parseInt(json.get("skin").toString()) : 0;
                break;
            case "create_room":
                if (rooms.containsKey(name)) {
                    p.send(event("room_rejected", name));
                } else {
                    rooms.put(name, new Room(name, json.containsKey("expiry_time")));
                    p.send(event("room_created", name));
                }
                break;
            case "check_room": {
                JsonObject status = event("room_status", name);
                status.put("result", rooms.containsKey(name) ? "ok" : "not_exist");
                p.send(status);
                break;
            }
            case "join_queue":
                joinQueue(p, String.valueOf(json.get("room_name")));
                break;
            case "leave_queue":
                leaveRoom(p);
                break;
            case "request_bot":
                if (p.room != null && p.room.players.size() == 1) {
                    Player bot = new Player("bot", null);
                    bot.name = "Bot";
                    addPlayer(p.room, bot);
                }
                break;
            case "to_room":
                if (p.room != null) {
                    relay(p.room, p, String.valueOf(json.get("msg")));
                }
                break;
            case "spectacle_room":
                spectate(p, rooms.get(name));
                break;
            case "stop_spectacle_room":
                stopWatching(p);
                break;
            case "send_state":
                for (Player requester : players) {
                    if (requester.id.equals(String.valueOf(json.get("requester")))) {
                        JsonObject cues = command("set_cues");
                        cues.put("state", json.get("state"));
                        requester.send(cues);
                    }
                }
                break;
            case "stats":
                p.send(stats());
                break;
            default:
                // hello, pong and unknown commands need no answer
        }
    }

    private void joinQueue(Player p, String roomName) {
        leaveRoom(p);
        Room room;
        if (roomName.isEmpty()) {
            if (randomRoom == null) {
                randomRoom = new Room("", true);
            }
            room = randomRoom;
        } else {
            room = rooms.get(roomName);
            if (room == null || room.players.size() >= 2) {
                JsonObject error = command("error");
                error.put("detail", room == null ? "no_room" : "room_full");
                p.send(error);
                return;
            }
        }
        addPlayer(room, p);
    }

    /** Adds a player; the second one starts the match on both sides. */
    private void addPlayer(Room room, Player p) {
        room.players.add(p);
        p.room = room;
        if (room.players.size() < 2) return;
        if (room == randomRoom) {
            randomRoom = null;
        }
        for (int i = 0; i < 2; i++) {
            Player other = room.players.get(1 - i);
            JsonObject start = command("start_level");
            start.put("first", i == 0);
            start.put("op_name", other.name);
            start.put("op_skin", other.skin);
            room.players.get(i).send(start);
        }
    }

    /** Takes the player out of its room; the others are told with opponent_left. */
    private void leaveRoom(Player p) {
        Room room = p.room;
        if (room == null) return;
        room.players.remove(p);
        p.room = null;
        for (Player other : room.players) {
            other.send(event("opponent_left", p.name));
        }
        // A bot does not stay on alone.
        room.players.removeIf(other -> other.out == null);
        if (room.players.isEmpty() && room.timed) {
            rooms.remove(room.name);
            if (room == randomRoom) {
                randomRoom = null;
            }
        }
    }

    /** Passes msg to the others in the room and to its spectators; a bot passes each turn it gets. */
    private void relay(Room room, Player from, String msg) {
        for (Player other : room.players) {
            if (other == from) continue;
            other.send(msg);
            if (other.out == null && givesTurn(msg)) {
                botPass(room, other);
            }
        }
        for (Player spectator : room.spectators) {
            spectator.send(msg);
        }
    }

    /** The receiver plays next after a switch_turn of true, a dam (its pick phase) or a time-out. */
    private static boolean givesTurn(String msg) {
        try {
            JsonObject json = (JsonObject) Jsoner.deserialize(msg);
            String cmd = String.valueOf(json.get("cmd"));
            return "true".equals(String.valueOf(json.get("switch_turn")))
                    || cmd.equals("dam") || cmd.equals("time_out");
        } catch (JsonException | ClassCastException e) {
            return false;
        }
    }

    private void botPass(Room room, Player bot) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (DamServer.this) {
                    if (bot.room == room) {
                        JsonObject pass = command("time_out");
                        pass.put("switch_turn", true);
                        relay(room, bot, pass.toJson());
                    }
                }
            }
        }, 1000);
    }

    private void spectate(Player p, Room room) {
        if (room == null) return;
        stopWatching(p);
        room.spectators.add(p);
        p.watching = room;
        JsonObject state = new JsonObject();
        for (int i = 0; i < 2; i++) {
            Player player = i < room.players.size() ? room.players.get(i) : null;
            state.put("p" + (i + 1), player == null ? "" : player.name);
            state.put("p" + (i + 1) + "_skin", player == null ? 0 : player.skin);
        }
        JsonObject players = command("set_players");
        players.put("state", state.toJson());
        p.send(players);
        if (!room.players.isEmpty()) {
            JsonObject get = command("get_cues");
            get.put("requester", p.id);
            room.players.get(0).send(get);
        }
    }

    private void stopWatching(Player p) {
        if (p.watching != null) {
            p.watching.spectators.remove(p);
            p.watching = null;
        }
    }

    private JsonObject stats() {
        int playing = 0;
        int waiting = 0;
        int spectators = 0;
        for (Player p : players) {
            if (p.room != null) {
                if (p.room.players.size() == 2) {
                    playing++;
                } else {
                    waiting++;
                }
            }
            if (p.watching != null) {
                spectators++;
            }
        }
        JsonObject stats = new JsonObject();
        stats.put("online", players.size());
        stats.put("rooms", rooms.size());
        stats.put("playing", playing);
        stats.put("waiting", waiting);
        stats.put("spectators", spectators);
        JsonObject answer = new JsonObject();
        answer.put("stats", stats);
        return answer;
    }

    private synchronized void pingAll() {
        for (Player p : players) {
            p.send("{\"event\":\"ping\"}");
        }
    }

    private static JsonObject command(String cmd) {
        JsonObject json = new JsonObject();
        json.put("cmd", cmd);
        return json;
    }

    private static JsonObject event(String event, String name) {
        JsonObject json = new JsonObject();
        json.put("event", event);
        json.put("name", name);
        return json;
    }
}
