/*
 * Plays the room flows against a server started once for the class by
 * ServerClientTest.startServer. Before each launch, connect points the game at that server through
 * the dam.host and dam.port system properties. After each test, leave closes the client and waits
 * for the game to come home before disposing it. send sets up server state from a separate socket,
 * for example a room that already exists.
 */
package app.game;

import static app.game.Jobs.sent;
import static app.game.Jobs.shows;
import static app.game.Jobs.track;
import static app.game.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static screens.ScreenDriver.click;
import static screens.ScreenDriver.find;
import static screens.ScreenDriver.frames;
import static screens.ScreenDriver.screen;
import static screens.ScreenDriver.until;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.github.cliftonlabs.json_simple.JsonObject;

import app.match.GameScreen;
import screens.StageScreen;
import app.net.ServerClientTest;

/** Jobs 8, 9 and 12 of issue 3, the game playing against the stand-in server run in-process. */
public class RoomJobsTest {
    /**
     * The server's port is shared by all the tests in the class.
     */
    private static int port;
    private DamMainScreen game;

    @BeforeClass
    public static void startServer() throws Exception {
        port = ServerClientTest.startServer();
    }

    /** Sends one line to the server from a client of its own and returns on its answer. */
    private static boolean send(String line) {
        // Each call opens a new socket, and the try-with-resources closes it.
        try (Socket s = new Socket("127.0.0.1", port)) {
            // A null line only checks that a connection can be made.
            if (line != null) {
                Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
                out.write(line + "\n");
                out.flush();
                // Waiting for one reply line means the server has handled the line before the test
                // goes on.
                new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
            }
            return true;
        } catch (IOException e) {
            // Any IOException, from connecting, writing or reading, is reported as false.
            return false;
        }
    }

    /** Launches the game prepared by Jobs.start against the server and waits until it is connected. */
    private DamMainScreen connect() {
        // The properties are set before Jobs.launch, so the game's client uses this server.
        System.setProperty("dam.host", "127.0.0.1");
        System.setProperty("dam.port", String.valueOf(port));
        game = Jobs.launch();
        until(game, () -> RoomCommands.connected);
        return game;
    }

    /** Drops the connection and lets the game come home before disposing it, so nothing of it runs later. */
    @After
    public void leave() {
        System.setProperty("dam.port", "1");
        // game is null when no connect has happened since the last leave. Setting it back to null
        // lets a test call leave itself and still pass through @After.
        if (game != null) {
            // The screen from before the close is kept, so the wait needs a real change to home
            // and not just a home screen already showing.
            StageScreen before = screen();
            RoomCommands.client.close();
            until(game, () -> !RoomCommands.connected && screen() != before && screen() instanceof MenuScreen);
            game.dispose();
            game = null;
        }
    }

    @Test
    public void createRoomSavesItAndWaitsOrSaysTheNameIsTaken() {
        Jobs.start("BOB");
        connect();
        click("Play");
        click("Create a room");
        type("ABC");
        click("Submit");
        // The room name typed on the keyboard is sent as the create_room name.
        assertEquals("ABC", sent("create_room").get("name"));

        // Once the server accepts, the room is saved among the recent rooms, and the game joins
        // its queue and shows the name.
        until(game, () -> screen() instanceof WaitingScreen);
        assertEquals("[ABC]", GameData.getInstance().getRooms().toString());
        assertEquals("ABC", sent("join_queue").get("room_name"));
        assertTrue(shows("ABC"));
        click("Cancel");
        assertTrue(screen() instanceof SelectMenuScreen);
        assertTrue(sent("leave_queue") != null);

        // Creating ABC a second time is refused by the server.
        click("Create a room");
        type("ABC");
        click("Submit");
        until(game, () -> shows("That room name is taken"));
        Actor message = Jobs.label("That room name is taken");
        KeyboardDialog kb = find(KeyboardDialog.class, null);
        // On refusal the keyboard is cleared, and its submit key, child 7, is visible again.
        assertEquals("", kb.getText());
        assertTrue(kb.getChildren().get(7).isVisible());
        // After 8 frames the message sits at y = 960 - 140 = 820. After 24 more it has removed
        // itself, and the player is still on RoomAddScreen.
        frames(game, 8);
        assertEquals(960 - 140, message.getY(), 0.5f);
        frames(game, 24);
        assertNull(message.getStage());
        assertTrue(screen() instanceof RoomAddScreen);
    }

    @Test
    public void joinRoomChecksSavedRoomsAndJoinsTheQueue() {
        // JON is created by a separate client before the game starts, while GONE never exists.
        assertTrue(send("{\"cmd\":\"create_room\",\"name\":\"JON\"}"));
        Jobs.start("BOB");
        GameData.getInstance().addRecentRoom("GONE");
        GameData.getInstance().addRecentRoom("JON");
        connect();
        click("Play");
        click("Join a room");
        // Opening Join a room sends check_room for each saved room.
        Set<Object> checked = new HashSet<>();
        for (JsonObject json : Jobs.tap.sent) {
            if ("check_room".equals(json.get("cmd"))) {
                checked.add(json.get("name"));
            }
        }
        assertEquals(Set.of("GONE", "JON"), checked);
        // The server's answers drop GONE from the list on screen and from the saved rooms.
        until(game, () -> !shows("GONE"));
        assertEquals("[JON]", GameData.getInstance().getRooms().toString());

        click("JON");
        assertTrue(screen() instanceof WaitingScreen);
        assertEquals("JON", sent("join_queue").get("room_name"));
        click("Cancel");
        assertTrue(sent("leave_queue") != null);

        click("Join a room");
        // The tap is cleared so that the join_queue checked below comes from the typed name.
        Jobs.tap.sent.clear();
        type("JON");
        click("Submit");
        assertTrue(screen() instanceof WaitingScreen);
        assertEquals("JON", sent("join_queue").get("room_name"));
    }

    @Test
    public void musicFadesAndEffectsPlayAsTheSoundSettingSays() {
        Jobs.start("BOB");
        // With the sound off, the intro stays at volume 0 and Play makes no click.
        GameData.getInstance().setSoundOn(false);
        Jobs.recordAudio();
        connect();
        frames(game, 10);
        assertEquals(0f, track("intro.ogg").volume, 0);
        click("Play");
        verify(Jobs.sound("click.ogg"), never()).play(1f);
        // This first game is closed, so the second run starts from fresh data and fresh mocks.
        leave();

        Jobs.start("BOB");
        Jobs.recordAudio();
        connect();
        Jobs.Track intro = track("intro.ogg");
        // With the sound on, the intro loops, starts at volume 0 and fades up to 1.
        verify(intro).setLooping(true);
        verify(intro).setVolume(0f);
        until(game, () -> intro.volume == 1f);
        click("Play");
        verify(Jobs.sound("click.ogg")).play(1f);

        click("Vs Bot");
        until(game, () -> screen() instanceof GameScreen);
        // Once the match screen is up, the intro fades out. It is partway down after 4 frames and
        // stopped after 6 more.
        frames(game, 4);
        assertTrue(intro.volume > 0 && intro.volume < 1);
        frames(game, 6);
        verify(intro).stop();
        Jobs.Track match = null;
        // The match music is found by its stage_music prefix. If there are several, the last one
        // met in the map's order is used.
        for (String name : Jobs.audio.keySet()) {
            if (name.startsWith("stage_music")) {
                match = track(name);
            }
        }
        assertNotNull(match);
        // After 60 frames the match music is playing, looping and at volume 0.6.
        frames(game, 60);
        verify(match).play();
        verify(match).setLooping(true);
        assertEquals(0.6f, match.volume, 1e-6);
    }
}
