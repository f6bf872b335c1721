package app.match;

import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.game.DamMainScreen;
import app.game.GameData;
import app.game.RoomCommands;
import app.net.ServerClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.Jsoner;
import net.NetClient;
import screens.ScreenDriver;
import screens.StageScreen;

/**
 * Test support: the program's DamMainScreen ("A") gets the server's lines through the listener its
 * ServerClient was made with; its room messages and those of peer GameScreens are relayed to the
 * other members by this recording NetClient, in order, as the stand-in server does.
 */
class MatchRig implements NetClient {
    final List<String> sent = new ArrayList<>();
    final Map<String, Consumer<String>> members = new LinkedHashMap<>();
    final Map<String, GameScreen> peers = new LinkedHashMap<>();
    private final List<String[]> queue = new ArrayList<>();
    private String sender = "A";
    final DamMainScreen game;
    final ServerClient.Listener server;

    MatchRig(String profileName) throws Exception {
        ScreenDriver.start();
        GameData.getInstance().setLang(0);
        GameData.getInstance().setProfileName(profileName);
        System.setProperty("dam.host", "127.0.0.1");
        System.setProperty("dam.port", "1");
        game = ScreenDriver.launch();
        Field f = ServerClient.class.getDeclaredField("listener");
        f.setAccessible(true);
        server = (ServerClient.Listener) f.get(RoomCommands.client);
        RoomCommands.client.close();
        RoomCommands.client = this;
        server.onConnected();
        members.put("A", server::onMessage);
    }

    /** A GameScreen that no DamMainScreen hosts, as on the other device. */
    static class Peer extends GameScreen {
        Peer(GameSetup setup) {
            super(setup);
            init(new SpriteBatch());
            mainViewport.update(540, 960, true);
            overlayViewport.update(540, 960, true);
        }
    }

    Peer peer(String name, boolean first, String opponent) {
        GameScreen.GameSetup s = new GameScreen.GameSetup();
        s.firstPlayer = first;
        s.bottomName = name;
        s.topName = opponent;
        Peer p = new Peer(s);
        peers.put(name, p);
        members.put(name, p::handleServerCommand);
        return p;
    }

    /** Sends A the stand-in server's start_level; returns the level it opens. */
    GameScreen start(boolean first, String opponent) {
        server.onMessage("{\"cmd\":\"start_level\",\"first\":" + first + ",\"op_name\":\"" + opponent + "\",\"op_skin\":0}");
        step(2);
        return (GameScreen) ScreenDriver.screen();
    }

    @Override
    public void send(String json) {
        sent.add(sender + " " + json);
    }

    @Override
    public void sendToRoom(String json) {
        sent.add(sender + ">" + json);
        queue.add(new String[] {sender, json});
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public void close() {
    }

    /** Renders A and each peer a frame, relaying what they sent, n times. */
    void step(int n) {
        for (int i = 0; i < n; i++) {
            sender = "A";
            ScreenDriver.frames(game, 1);
            pump();
            for (Map.Entry<String, GameScreen> p : peers.entrySet()) {
                sender = p.getKey();
                p.getValue().render(0.05f);
                pump();
            }
        }
        sender = "A";
    }

    void pump() {
        while (!queue.isEmpty()) {
            String[] m = queue.remove(0);
            for (Map.Entry<String, Consumer<String>> e : members.entrySet()) {
                if (!e.getKey().equals(m[0])) {
                    sender = e.getKey();
                    e.getValue().accept(m[1]);
                }
            }
        }
    }

    /** Runs what a member does, with its screen taking input, as coming from it. */
    void as(String name, Runnable r) {
        sender = name;
        on(peers.containsKey(name) ? peers.get(name) : ScreenDriver.screen(), r);
        pump();
        sender = "A";
    }

    void finish() {
        for (GameScreen p : peers.values()) p.dispose();
        game.dispose();
    }

    /** Takes what was sent with the prefix ("A>" to the room, "A " to the server) off the log: cmd and values. */
    String log(String prefix) {
        StringBuilder b = new StringBuilder();
        for (Iterator<String> it = sent.iterator(); it.hasNext();) {
            String s = it.next();
            if (s.startsWith(prefix)) {
                it.remove();
                JsonObject j = Jsoner.deserialize(s.substring(prefix.length()), new JsonObject());
                b.append(j.get("cmd"));
                for (String k : new String[] {"from", "to", "name", "pos", "angle", "switch_turn", "room_name", "state", "requester", "skin"}) {
                    if (j.containsKey(k)) b.append(' ').append(j.get(k));
                }
                b.append('\n');
            }
        }
        return b.toString();
    }

    static Cell cell(GameScreen g, String name) {
        for (Cell c : g.cells) {
            if (c.getText().equals(name)) return c;
        }
        throw new AssertionError(name);
    }

    /** Puts pieces as serializeBoard writes them ("col,row,side&..") in place of the board's. */
    static void setBoard(GameScreen g, String board) {
        for (Cell c : g.cells) {
            if (c.getCue() != null) c.getCue().remove();
            c.setCue(null);
        }
        for (String e : board.split("&")) {
            String[] p = e.split(",");
            Cell c = cell(g, p[0] + p[1]);
            g.placePiece(c, Integer.parseInt(p[2]), 0);
            c.getCue().setTouchable(Touchable.disabled);
        }
    }

    /** Drags the piece on the cell 80 px toward the direction (45 degree steps) through the screen's input. */
    static void drag(GameScreen g, String from, int dir) {
        Cell c = cell(g, from);
        Vector2 a = new Vector2(c.posX, c.posY);
        Vector2 b = new Vector2(80, 0).rotateDeg(dir * 45).add(a);
        c.getCue().getStage().stageToScreenCoordinates(a);
        c.getCue().getStage().stageToScreenCoordinates(b);
        g.touchDown((int) a.x, (int) a.y, 0, 0);
        g.touchDragged((int) b.x, (int) b.y, 0);
        g.touchUp((int) b.x, (int) b.y, 0, 0);
    }

    /** Runs the screen's countdown out as its timer thread would, without the 30 s wait. */
    static void timeOut(GameScreen g) {
        g.turnTimer.dispose();
        g.turnTimer.setSeconds(0);
        try {
            Method tick = CountdownLabel.class.getDeclaredMethod("tick");
            tick.setAccessible(true);
            tick.invoke(g.turnTimer);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs r with the screen, hosted or not, taking input. */
    static void on(StageScreen s, Runnable r) {
        StageScreen current = ScreenDriver.screen();
        Gdx.input.setInputProcessor(s);
        try {
            r.run();
        } finally {
            Gdx.input.setInputProcessor(current);
        }
    }

    static Label label(StageScreen s, String text) {
        Label[] l = new Label[1];
        on(s, () -> l[0] = ScreenDriver.find(Label.class, text));
        return l[0];
    }

    static void shows(StageScreen s, String... texts) {
        for (String t : texts) {
            assertNotNull(t, label(s, t));
        }
    }
}
