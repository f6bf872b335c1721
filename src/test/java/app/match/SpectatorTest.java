/*
 * Drives the spectator flow through MatchRig: a viewer named Sam picks Watch Game from the mode
 * menu and types a room code, and the test feeds room_status, set_players, set_cues and move
 * messages through the rig's server. It then checks what LevelSpectacleScreen shows and which
 * lines Sam's client sends. Two peer GameScreens play real moves so that the spectator's board can
 * be compared with theirs after each frame step. Each test creates its own rig in the field, and
 * end() finishes it after the test.
 */
package app.match;

import static app.match.MatchRig.drag;
import static app.match.MatchRig.label;
import static app.match.MatchRig.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

import app.game.GameData;
import app.game.SelectMenuScreen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.github.cliftonlabs.json_simple.JsonObject;
import screens.ScreenDriver;

/** Job 11: spectating a room from the mode menu, and the spectator's applyCues. */
public class SpectatorTest {
    /**
     * JUnit makes a new instance for each test, so end() only ever finishes the rig that the test
     * just built.
     */
    private MatchRig rig;

    @After
    public void end() {
        rig.finish();
    }

    /**
     * Opens the watch dialog and enters the code one key at a time, since the code is split into
     * single characters; "ROAD" clicks R, O, A and D and then Submit.
     */
    private void askFor(String room) {
        ScreenDriver.click("Watch Game");
        for (String k : room.split("")) {
            ScreenDriver.click(k);
        }
        ScreenDriver.click("Submit");
    }

    @Test
    public void spectatorShowsThePlayersTheirBoardAndTheMoves() throws Exception {
        rig = new MatchRig("Sam");
        GameScreen p1 = rig.peer("Alice", true, "Bob");
        GameScreen p2 = rig.peer("Bob", false, "Alice");
        // Read before watching starts, so the check after leaving can require exactly 100 fewer
        // points.
        long points = GameData.getInstance().getPoints();
        ScreenDriver.click("Play");
        askFor("ROAD");
        GameScreen s = (GameScreen) ScreenDriver.screen();
        assertTrue(s instanceof LevelSpectacleScreen);
        // Each read of the "A " log returns only what was sent since the previous read, as the
        // next assertion shows; asking for a room only checks it, and spectacle_room waits for an
        // ok status.
        assertEquals("set_profile Sam 0\ncheck_room ROAD\n", rig.log("A "));
        rig.server.onRoomStatus(json("event", "room_status", "name", "ROAD", "result", "ok"));
        assertEquals("spectacle_room ROAD\n", rig.log("A "));
        JsonObject players = json("p1", "Alice", "p1_skin", "0", "p2", "Bob", "p2_skin", "0");
        rig.server.onMessage(json("cmd", "set_players", "state", players.toJson()).toJson());
        shows(s, "Alice", "Bob", "Alice goes first");
        // The spectator gets Alice's serialized board as its cues; 61 frames at 0.05 s each, about
        // 3 s, let the board build before it is compared.
        rig.server.onMessage(json("cmd", "set_cues", "state", p1.serializeBoard()).toJson());
        rig.step(61);
        assertEquals(p1.serializeBoard(), s.serializeBoard());

        // Each move runs as its own player through rig.as, with a frame step in between; after
        // five more frames all three boards must agree.
        rig.as("Alice", () -> drag(p1, "21", 2));
        rig.step(1);
        rig.as("Bob", () -> drag(p2, "23", 2));
        rig.step(5);
        assertTrue(s.serializeBoard().contains("2,1,1&"));
        assertEquals(p1.serializeBoard(), s.serializeBoard());
        assertEquals(p2.serializeBoard(), s.serializeBoard());

        // Keys 4 and 111 are libGDX's Back and Escape codes; both open the stop prompt, and No
        // closes it without leaving.
        s.keyDown(4);
        shows(s, "Stop watching?");
        ScreenDriver.click("No");
        assertNull(label(s, "Stop watching?"));
        s.keyDown(111);
        ScreenDriver.click("Yes");
        assertTrue(ScreenDriver.screen() instanceof SelectMenuScreen);
        // Leaving sends these two lines in this order and has cost 100 points since the first
        // read.
        assertEquals("stop_spectacle_room\nleave_queue\n", rig.log("A "));
        assertEquals(points - 100, GameData.getInstance().getPoints());

        // Back on the mode menu, an unknown room gets not_exist, which shows a Sorry dialog that
        // returns to the menu on OK.
        askFor("NOPE");
        rig.server.onRoomStatus(json("event", "room_status", "name", "NOPE", "result", "not_exist"));
        shows(ScreenDriver.screen(), "Sorry", "Room not found");
        ScreenDriver.click("OK");
        assertTrue(ScreenDriver.screen() instanceof SelectMenuScreen);
        // The spectator screen is no longer current, so the test disposes of it itself.
        s.dispose();
    }

    @Test
    public void theResultsOkStopsTheWatching() throws Exception {
        rig = new MatchRig("Sam");
        ScreenDriver.click("Play");
        askFor("ROAD");
        rig.server.onRoomStatus(json("event", "room_status", "name", "ROAD", "result", "ok"));
        rig.server.onMessage(json("cmd", "set_cues", "state", "2,1,0&2,3,1&").toJson());
        rig.step(61);
        rig.server.onMessage(json("cmd", "win", "name", "Alice").toJson());
        // Drains what was sent so far, so the last check sees only the lines sent on leaving after
        // the win.
        rig.log("A ");
        ScreenDriver.screen().keyDown(4);
        ScreenDriver.click("OK");
        assertTrue(ScreenDriver.screen() instanceof SelectMenuScreen);
        assertEquals("stop_spectacle_room\nleave_queue\n", rig.log("A "));
    }

    @Test
    public void applyCuesReplacesTheBoardAndOpensItToTheRoomsCommands() throws Exception {
        rig = new MatchRig("Sam");
        // The initializer of the anonymous subclass calls init with a new SpriteBatch, so the
        // screen is built without going through the menu.
        LevelSpectacleScreen s = new LevelSpectacleScreen("R") {
            {
                init(new SpriteBatch());
            }
        };
        // Registers the screen's command handler with the rig under the key S.
        rig.members.put("S", s::handleServerCommand);
        s.handleServerCommand("{\"cmd\":\"move_cue\",\"from\":\"21\",\"to\":\"22\"}");
        try {
            // The NumberFormatException may come from setCues or from the frame that applies it,
            // so both sit inside the try.
            s.setCues("2,1,0&2,x,1");
            rig.step(1);
            fail();
        } catch (NumberFormatException e) {
            // the entry is not a number
        }
        // After the failed apply the board holds only the entry read before the x, and this move
        // from 21 is not carried out.
        s.handleServerCommand("{\"cmd\":\"move_cue\",\"from\":\"21\",\"to\":\"22\"}");
        assertEquals("2,1,0&", s.serializeBoard());

        s.setPlayers(json("p1", "A", "p1_skin", "2", "p2", "B", "p2_skin", "5").toJson());
        // The empty entry between && is skipped and the negative number is kept, so the board is
        // the three entries in order.
        s.setCues("2,1,0&&2,3,1&1,-2,1&");
        rig.step(1);
        assertEquals("2,1,0&2,3,1&1,-2,1&", s.serializeBoard());
        // A second setCues replaces the board rather than adding to it.
        s.setCues("0,0,0&2,3,1&");
        rig.step(1);
        assertEquals("0,0,0&2,3,1&", s.serializeBoard());
        // Entry 0,0,0 is drawn with player 1's skin 2 as skin2, and entry 2,3,1 with player 2's
        // skin 5 as skin5b.
        assertEquals("skin2", skin(s, "00"));
        assertEquals("skin5b", skin(s, "23"));
        // Once the cues have applied without error, moves work: 00 to 11 turns 0,0,0 into 1,1,0.
        s.handleServerCommand("{\"cmd\":\"move_cue\",\"from\":\"00\",\"to\":\"11\"}");
        assertEquals("1,1,0&2,3,1&", s.serializeBoard());
    }

    /**
     * The name of the atlas region drawn by the first child of the cue at the cell.
     */
    private static String skin(GameScreen s, String cell) {
        Image i = (Image) MatchRig.cell(s, cell).getCue().getChild(0);
        return ((AtlasRegion) ((TextureRegionDrawable) i.getDrawable()).getRegion()).name;
    }

    /**
     * Pairs alternate keys and values; an odd count makes kv[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static JsonObject json(String... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            j.put(kv[i], kv[i + 1]);
        }
        return j;
    }
}
