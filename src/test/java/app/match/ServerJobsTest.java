/*
 * Runs the server jobs against a real server started in this JVM. One side is the launched game,
 * driven by clicks and frames; the others are ServerClient peers whose Rec listeners keep every
 * line they receive, which the tests query by command. Waits run frames until a condition holds.
 * Where a test must see what the game sends, RoomCommands.client is swapped for a Mockito mock
 * that delegates to the real client, so traffic still flows while the calls are recorded. Teardown
 * clears the host and port properties, closes the peers and the game's clients, and resets the
 * static debug flag.
 */
package app.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static screens.ScreenDriver.click;
import static screens.ScreenDriver.find;
import static screens.ScreenDriver.screen;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.mockito.AdditionalAnswers;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.Jsoner;

import app.game.DamMainScreen;
import app.game.GameData;
import app.game.GameResources;
import app.game.MenuScreen;
import app.game.RoomCommands;
import app.game.SelectMenuScreen;
import app.game.WaitingScreen;
import app.net.ServerClient;
import app.net.ServerClientTest;
import app.net.ServerClientTest.Rec;
import net.NetClient;
import screens.ScreenDriver;

/**
 * The server jobs with the stand-in server in this JVM: one side is the program's DamMainScreen, the
 * other windows are plain ServerClients.
 */
public class ServerJobsTest {
    /**
     * Lets until run frames before any game has launched.
     */
    private static final ApplicationAdapter IDLE = new ApplicationAdapter() {
    };
    private DamMainScreen game;
    /**
     * Every peer opened here is closed in teardown.
     */
    private final List<ServerClient> peers = new ArrayList<>();

    @After
    public void tearDown() {
        // cleared first, so a client the game dials while being shut down reaches nothing
        System.clearProperty("dam.host");
        System.clearProperty("dam.port");
        for (ServerClient peer : peers) {
            peer.close();
        }
        if (game != null) {
            NetClient client = RoomCommands.client;
            boolean connected = RoomCommands.connected;
            client.close();
            // the end is reported, the game goes home and dials again: hang that up too
            if (connected) {
                // Waits until the redial has put a new client in place, so that one can be closed
                // as well.
                until(() -> RoomCommands.client != client);
                RoomCommands.client.close();
            }
            game.dispose();
        }
        // The flag is static, so it would otherwise carry into later tests.
        GameResources.debug = false;
    }

    private void until(BooleanSupplier condition) {
        ScreenDriver.until(game != null ? game : IDLE, condition);
    }

    private static boolean shows(String text) {
        return find(Label.class, text) != null;
    }

    private void startServer() throws IOException {
        ScreenDriver.start();
        // Points the game at a newly started server's port; this runs before launch so the game
        // dials that server.
        ServerClientTest.usePort(ServerClientTest.startServer());
    }

    private void launch(String name) {
        GameData.getInstance().setLang(0);
        GameData.getInstance().setProfileName(name);
        game = ScreenDriver.launch();
    }

    private void home(String name) {
        launch(name);
        // Returns only once the home screen reports a connection.
        until(() -> shows("Status : Connected!"));
    }

    private Rec peer(String name, int skin) {
        Rec peer = new Rec();
        // The Rec serves both as the record of received lines and as the client's listener.
        peers.add(peer.client = new ServerClient("", 0, "damtest", peer));
        until(() -> peer.has("connected"));
        // The profile goes out only after the connection is up.
        peer.send("{'cmd':'set_profile','name':'" + name + "','skin':" + skin + "}");
        return peer;
    }

    /** Waits for the answer to a stats request: the server has then handled all the peer sent before. */
    private void sync(Rec peer) {
        // Answers already in the log before this request must not end the wait, so only lines
        // after n are searched.
        int n = peer.log.size();
        peer.send("{'cmd':'stats'}");
        until(() -> peer.log.subList(n, peer.log.size()).stream().anyMatch(s -> s.startsWith("{\"stats\"")));
    }

    private void type(String word) {
        for (char c : word.toCharArray()) {
            // Each letter is a keyboard button labelled with that letter.
            click(String.valueOf(c));
        }
        click("Submit");
    }

    private static GameScreen level() {
        return (GameScreen) screen();
    }

    private static Cell cell(GameScreen level, String name) {
        for (Cell cell : level.cells) {
            if (cell.getText().equals(name)) {
                return cell;
            }
        }
        // Returns null for an unknown name, unlike MatchRig's cell, which fails.
        return null;
    }

    /** BOB waits in the random queue, then this window (ANN, skin 2) clicks Random. */
    private Rec randomMatch() throws IOException {
        startServer();
        Rec bob = peer("BOB", 3);
        // BOB queues first, which makes him the first player once ANN joins.
        bob.send("{'cmd':'join_queue','room_name':''}");
        sync(bob);
        // Set before launch so that ANN's profile carries skin 2.
        GameData.getInstance().setActiveSkin(2);
        home("ANN");
        click("Play");
        click("Random");
        // Waits for both sides: ANN's level and BOB's start_level.
        until(() -> screen() instanceof GameScreen && bob.cmd("start_level") != null);
        return bob;
    }

    /** This window clicks Vs Bot, with what it sends recorded. */
    private NetClient botMatch() throws IOException {
        startServer();
        home("ANN");
        // Delegates to the real client, so messages still flow while every call is recorded.
        NetClient tap = mock(NetClient.class, AdditionalAnswers.delegatesTo(RoomCommands.client));
        RoomCommands.client = tap;
        click("Play");
        click("Vs Bot");
        until(() -> screen() instanceof GameScreen);
        // Runs the 61 start frames so the level takes input.
        ScreenDriver.frames(game, 61);
        return tap;
    }

    @Test
    public void homeConnectsRetriesAndReconnectsWhenTheServerIsBack() throws Exception {
        ScreenDriver.start();
        // Nothing listens on this port yet.
        int port = ServerClientTest.freePort();
        ServerClientTest.usePort(port);
        launch("ANN");
        // no server yet: the dots run while the client retries
        assertTrue(shows("Status : Connecting ..."));
        // Play stays hidden until the game is connected.
        assertFalse(find(TextButton.class, "Play").isVisible());
        // 21 frames later the dots have cycled down to one.
        ScreenDriver.frames(game, 21);
        assertTrue(shows("Status : Connecting ."));
        try (ServerSocket server = new ServerSocket(port)) {
            until(() -> shows("Status : Connected!"));
            assertTrue(find(TextButton.class, "Play").isVisible());
            click("Play");
            assertTrue(screen() instanceof SelectMenuScreen);
            // the server drops the line: home again, and connected again
            server.accept().close();
            until(() -> screen() instanceof MenuScreen);
            assertTrue(shows("Status : Connecting ..."));
            until(() -> shows("Status : Connected!"));
        }

        NetClient tap = mock(NetClient.class, AdditionalAnswers.delegatesTo(RoomCommands.client));
        RoomCommands.client = tap;
        // Pausing and then resuming must switch the client inactive and then active, in that
        // order.
        game.pause();
        game.resume();
        InOrder order = inOrder(tap);
        order.verify(tap).setActive(false);
        order.verify(tap).setActive(true);
    }

    @Test
    public void randomPairsTwoPlayersWithTheOthersNameAndSkinAndTheFirstInQueueMovesFirst() throws Exception {
        Rec bob = randomMatch();
        GameScreen level = level();
        assertEquals("BOB", level.settings.topName);
        // BOB's skin 3 becomes the opponent's piece type.
        assertEquals(3, level.settings.opponentPieceType);
        assertFalse(level.settings.firstPlayer);
        assertTrue(shows("BOB goes first"));
        JsonObject start = bob.cmd("start_level");
        assertEquals(true, start.get("first"));
        assertEquals("ANN", start.get("op_name"));
        // Compared as text, so the number type the JSON parser gives does not matter.
        assertEquals("2", start.get("op_skin").toString());
    }

    @Test
    public void roomByNameStartsBothAndTakenMissingAndFullRoomsAreRefused() throws Exception {
        startServer();
        Rec bob = peer("BOB", 0);
        bob.send("{'cmd':'create_room','name':'BUSY'}");
        bob.send("{'cmd':'join_queue','room_name':'BUSY'}");
        bob.send("{'cmd':'request_bot'}");
        sync(bob); // BUSY is full: BOB and the bot
        home("ANN");
        click("Play");
        click("Join a room");
        type("NOPE");
        until(() -> shows("Room not found"));
        click("OK");
        click("Join a room");
        type("BUSY");
        until(() -> shows("Room is full"));
        click("OK");

        click("Create a room");
        type("BUSY");
        until(() -> shows("That room name is taken"));
        // No OK is clicked, so the next name is typed straight into the same keyboard.
        type("DUEL");
        until(() -> screen() instanceof WaitingScreen);
        bob.send("{'cmd':'join_queue','room_name':'DUEL'}");
        // The match starts only once BOB joins DUEL, and his start_level names ANN.
        until(() -> screen() instanceof GameScreen && "ANN".equals(bob.cmd("start_level").get("op_name")));
        assertEquals("BOB", level().settings.topName);
    }

    @Test
    public void vsBotCreatesABotRoomAndTheBotPassesEveryTurn() throws Exception {
        NetClient tap = botMatch();
        InOrder order = inOrder(tap);
        // The bot room is created with an expiry time, then joined, and only then is the bot
        // requested.
        order.verify(tap).send(argThat(s -> s.contains("\"create_room\"") && s.contains("\"_bot") && s.contains("expiry_time")));
        order.verify(tap).send(argThat(s -> s.contains("\"join_queue\"") && s.contains("\"_bot")));
        order.verify(tap).send(argThat(s -> s.contains("\"request_bot\"")));
        GameScreen level = level();
        assertEquals("Bot", level.settings.topName);
        assertTrue(level.settings.firstPlayer);
        for (String from : new String[] {"11", "31"}) {
            assertTrue(level.inputEnabled);
            // A drag offset of (0, 100) from each of ANN's cues 11 and 31 makes a move;
            // tryMoveByDrag reports it and input goes off.
            assertTrue(level.tryMoveByDrag(cell(level, from), 0, 100));
            assertFalse(level.inputEnabled);
            until(() -> level.inputEnabled); // the bot's time-out gives the turn back
        }
    }

    @Test
    public void matchMessagesCrossTheServerAndLeavingGivesTheOtherTheWin() throws Exception {
        Rec bob = randomMatch();
        ScreenDriver.frames(game, 61);
        GameScreen level = level();
        // what this window sends reaches BOB, in order
        RoomCommands.moveCue("03", "02", false);
        RoomCommands.eatCue("11");
        RoomCommands.sendDam("02", 2);
        RoomCommands.pickDam("10");
        RoomCommands.switchTurn();
        RoomCommands.declareWin("ANN");
        until(() -> bob.cmd("win") != null);
        // BOB gets them in the order they were sent, after his own start_level.
        assertEquals(List.of("start_level", "move_cue", "eat_cue", "dam", "pick_dam", "switch", "win"), bob.cmds());

        // what BOB sends reaches this board
        bob.room("{'cmd':'move_cue','from':'11','to':'12','switch_turn':false}");
        bob.room("{'cmd':'eat_cue','name':'03'}");
        bob.room("{'cmd':'dam','pos':'12','angle':2}");
        bob.room("{'cmd':'pick_dam','pos':'04'}");
        bob.room("{'cmd':'switch','switch_turn':true}");
        until(() -> level.inputEnabled);
        String board = level.serializeBoard();
        // After BOB's messages, ANN's board has a side 0 piece on 12 and none on 11, and 03 and 04
        // are empty.
        assertTrue(board.contains("1,2,0&"));
        assertFalse(board.contains("1,1,0&") || board.contains("0,3,1&") || board.contains("0,4,1&"));
        // The dam message shows up in the host log as a dam selection.
        assertTrue(ScreenDriver.hostLog.toString().contains("select dam"));

        // BOB leaving the queue in mid-match counts as leaving the game.
        bob.send("{'cmd':'leave_queue'}");
        until(() -> shows("Your opponent left the game"));
    }

    @Test
    public void aWatchingWindowGetsThePlayersTheBoardFromAPlayerAndEachMove() throws Exception {
        startServer();
        Rec bob = peer("BOB", 1);
        Rec cid = peer("CID", 2);
        // BOB creates WATCH and joins it first; CID's join then starts their match.
        bob.send("{'cmd':'create_room','name':'WATCH'}");
        bob.send("{'cmd':'join_queue','room_name':'WATCH'}");
        sync(bob);
        cid.send("{'cmd':'join_queue','room_name':'WATCH'}");
        until(() -> cid.cmd("start_level") != null);
        home("ANN");
        click("Play");
        click("Watch Game");
        type("WATCH");
        // Watching makes the server ask a player for the board, naming the watcher as requester,
        // and BOB answers for that requester.
        until(() -> bob.cmd("get_cues") != null);
        bob.send("{'cmd':'send_state','state':'2,2,0&3,3,1&','requester':'" + bob.cmd("get_cues").get("requester") + "'}");
        LevelSpectacleScreen watch = (LevelSpectacleScreen) screen();
        until(() -> watch.cells != null);
        assertEquals("BOB", watch.settings.bottomName);
        assertEquals("CID", watch.settings.topName);
        // Twelve characters are exactly the two entries sent, so the watcher's board holds only
        // them.
        assertEquals(12, watch.serializeBoard().length());
        assertTrue(watch.serializeBoard().contains("2,2,0&") && watch.serializeBoard().contains("3,3,1&"));
        cid.room("{'cmd':'move_cue','from':'33','to':'32','switch_turn':true}");
        // CID's move from 33 to 32 is applied on the watching board.
        until(() -> watch.serializeBoard().contains("3,2,1&"));
    }

    @Test
    public void aPlayingWindowAnswersAWatcherWithItsBoardAndItsMovesFollow() throws Exception {
        NetClient tap = botMatch();
        ArgumentCaptor<String> sent = ArgumentCaptor.forClass(String.class);
        verify(tap, atLeastOnce()).send(sent.capture());
        // The join_queue message carries the bot room's name, which EVE needs.
        String join = sent.getAllValues().stream().filter(s -> s.contains("join_queue")).findFirst().get();
        Rec eve = peer("EVE", 0);
        eve.send("{'cmd':'spectacle_room','name':'" + Jsoner.deserialize(join, new JsonObject()).get("room_name") + "'}");
        // Joining as a spectator makes ANN's window answer with its board.
        until(() -> eve.cmd("set_cues") != null);
        // The players arrive as a JSON string inside the state field, which is parsed again here.
        JsonObject players = Jsoner.deserialize(eve.cmd("set_players").get("state").toString(), new JsonObject());
        assertEquals("ANN", players.get("p1"));
        assertEquals("Bot", players.get("p2"));
        GameScreen level = level();
        assertEquals(level.serializeBoard(), eve.cmd("set_cues").get("state"));
        level.tryMoveByDrag(cell(level, "11"), 0, 100);
        until(() -> eve.cmd("time_out") != null);
        // After ANN's move, the bot's time-out also reaches EVE, with nothing else in between.
        assertEquals(List.of("set_players", "set_cues", "move_cue", "switch", "time_out"), eve.cmds());
    }

    @Test
    public void debugHomeShowsStatsWithTheFiguresTheServerCounted() throws Exception {
        startServer();
        Rec bob = peer("BOB", 0);
        bob.send("{'cmd':'create_room','name':'STATS'}");
        bob.send("{'cmd':'join_queue','room_name':'STATS'}");
        sync(bob);
        // Set before launch so the home screen offers Stats.
        GameResources.debug = true;
        home("ANN");
        click("Stats");
        // BOB alone in STATS counts as one room and one waiting player.
        until(() -> shows("waiting : 1"));
        assertTrue(shows("rooms : 1") && shows("playing : 0") && shows("spectators : 0"));
    }
}
