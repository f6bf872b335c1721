/*
 * Plays whole matches with the game's own screen as Alice against an unhosted Bob screen, while
 * the rig relays each room message to the other member. Positions are seeded alike on both boards
 * and frames are stepped. Outcomes are read from labels, the relay log, GameData figures and the
 * screen shown. Both screens share the one GameData, so counts such as coins can include both
 * sides' rewards.
 */
package app.match;

import static app.match.MatchRig.cell;
import static app.match.MatchRig.drag;
import static app.match.MatchRig.label;
import static app.match.MatchRig.setBoard;
import static app.match.MatchRig.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.game.GameData;
import app.game.MenuScreen;
import screens.ScreenDriver;

/** Job 10: the match as DamMainScreen starts it, against a peer GameScreen through the room. */
public class MatchTest {
    private MatchRig rig;

    @After
    public void end() {
        rig.finish();
    }

    @Test
    public void setupTurnsMovesAndAChainedCaptureWinTheMatch() throws Exception {
        rig = new MatchRig("Alice");
        GameScreen b = rig.peer("Bob", false, "Alice");
        GameData data = GameData.getInstance();
        int coins = data.getCoins();
        GameScreen a = rig.start(true, "Bob");
        shows(a, "Alice", "Bob", "Alice goes first");
        // Alice's side 0 pieces are on 00 and 40, and Bob's side 1 pieces on 12 and 23.
        String board = "0,0,0&4,0,0&1,2,1&2,3,1";
        setBoard(a, board);
        setBoard(b, board);
        // After the 61 start frames, Alice, who goes first, holds the turn.
        rig.step(61);
        assertTrue(a.inputEnabled);
        assertFalse(b.inputEnabled);
        shows(a, "00:30");
        // the countdown's timer thread leaves the label to the next frame
        Thread.sleep(1500);
        shows(a, "00:30");
        rig.step(1);
        assertNull(label(a, "00:30"));

        // A plain step up to 41 passes the turn to Bob.
        drag(a, "40", 2);
        rig.step(1);
        assertTrue(b.inputEnabled);
        assertFalse(a.inputEnabled);
        // On Bob's mirrored screen, direction 2 takes 12 down to 11.
        rig.as("Bob", () -> drag(b, "12", 2));
        rig.step(1);
        assertEquals("move_cue 12 11 false\nswitch true\n", rig.log("Bob>"));
        assertEquals(a.serializeBoard(), b.serializeBoard());
        assertTrue(a.inputEnabled);
        // 00 jumps Bob's 11 into 22, and the chain keeps the turn with Alice.
        drag(a, "00", 1);
        rig.step(1);
        assertTrue(a.inputEnabled);
        // 22 then jumps 23 into 24, a combo of two captures.
        drag(a, "22", 2);
        shows(a, "Combo 2", "30");
        rig.step(1);
        assertFalse(b.inputEnabled);
        assertEquals(a.serializeBoard(), b.serializeBoard());
        rig.server.onMessage("{\"cmd\":\"get_cues\",\"requester\":\"7\"}");
        // The profile message from connecting is still in the log; the answer to get_cues carries
        // the board and hands back requester 7.
        assertEquals("set_profile Alice 0\nsend_state " + a.serializeBoard() + " 7\n", rig.log("A "));
        rig.step(40);
        // Alice's last capture leaves Bob no pieces, so a win follows the switch.
        assertTrue(rig.log("A>").startsWith("move_cue 40 41 false\nswitch true\nmove_cue 00 22 false\neat_cue 11\n"
                + "move_cue 22 24 false\neat_cue 23\nswitch true\nwin Alice\n"));
        shows(a, "You Win!", "+ 40");
        shows(b, "You Lose");
        // The 40 shown is credited, along with one win and the two-capture combo.
        assertEquals(coins + 40, data.getCoins());
        assertEquals(1, data.getWins());
        assertEquals(2, data.getMaxCombo());
        ScreenDriver.click("OK");
        rig.step(1);
        assertTrue(ScreenDriver.screen() instanceof MenuScreen);
        // Going back to the menu tells the server to leave the queue.
        assertEquals("leave_queue\n", rig.log("A "));
    }

    @Test
    public void aMissedCaptureIsUndoneAndLetsTheOpponentPickThree() throws Exception {
        rig = new MatchRig("Alice");
        GameScreen b = rig.peer("Bob", false, "Alice");
        GameScreen a = rig.start(true, "Bob");
        rig.step(61);
        // Alice steps 21 up to 22, which leaves Bob's 23 a capture into 21.
        drag(a, "21", 2);
        rig.step(1);
        String start = b.serializeBoard();
        // Bob could take 22 from 23 but moves 03 on
        rig.as("Bob", () -> drag(b, "03", 2));
        rig.step(14);
        // The missed capture is undone and reported as a dam, so both boards are back where they
        // were.
        assertEquals(start, b.serializeBoard());
        assertEquals(start, a.serializeBoard());
        shows(a, "Dam");
        assertEquals("move_cue 03 02 false\nmove_cue 02 03 false\ndam 23 2\n", rig.log("Bob>"));
        assertFalse(b.inputEnabled);
        rig.step(102);
        shows(b, "You got Dam!");
        shows(a, "Your opponent got Dam!", "Pick 3 of their cues");
        // The leave dialog does not open during the pick phase.
        a.keyDown(4);
        assertNull(label(a, "Leave game?"));
        ScreenDriver.click("OK");
        // Four cues are clicked but only three picks are sent, so 23 stays on the board.
        for (String c : new String[] {"33", "43", "13", "23"}) {
            ScreenDriver.click(cell(a, c).getCue());
        }
        rig.step(1);
        assertEquals("move_cue 21 22 false\nswitch true\npick_dam 33\npick_dam 43\npick_dam 13\n", rig.log("A>"));
        assertEquals(a.serializeBoard(), b.serializeBoard());
        assertTrue(b.serializeBoard().contains("2,3,1"));
        rig.step(60);
        assertTrue(a.inputEnabled);
        assertFalse(b.inputEnabled);
    }

    @Test
    public void aTurnThatRunsOutLetsTheOpponentPickOne() throws Exception {
        rig = new MatchRig("Alice");
        GameScreen b = rig.peer("Bob", false, "Alice");
        GameScreen a = rig.start(true, "Bob");
        rig.step(61);
        MatchRig.timeOut(a);
        shows(a, "Time out!");
        assertFalse(a.inputEnabled);
        // Running out turns Alice's input off at once, but time_out reaches the room only after
        // these 41 frames.
        rig.step(41);
        assertEquals("time_out\n", rig.log("A>"));
        shows(a, "Your opponent may take 1 of your cues");
        shows(b, "Your opponent ran out of time", "Pick 1 of their cues");
        rig.as("Bob", () -> ScreenDriver.click("OK"));
        // Bob picks 21; the second click, on 11, sends nothing, since one pick is the limit here.
        rig.as("Bob", () -> ScreenDriver.click(cell(b, "21").getCue()));
        rig.as("Bob", () -> ScreenDriver.click(cell(b, "11").getCue()));
        assertEquals("pick_dam 21\n", rig.log("Bob>"));
        assertEquals(a.serializeBoard(), b.serializeBoard());
        assertNull(cell(a, "21").getCue());
        rig.step(60);
        assertTrue(b.inputEnabled);
        assertFalse(a.inputEnabled);
    }

    @Test
    public void aLossLeavingAndAnOpponentWhoLeaves() throws Exception {
        rig = new MatchRig("Alice");
        GameScreen b = rig.peer("Bob", false, "Alice");
        GameData data = GameData.getInstance();
        long points = data.getPoints();
        int coins = data.getCoins();
        GameScreen a = rig.start(true, "Bob");
        // Alice's 00 can take 11 into 22, after which Bob's 23 takes her last piece into 21.
        String board = "0,0,0&1,1,1&2,3,1&2,4,1";
        setBoard(a, board);
        setBoard(b, board);
        rig.step(61);
        drag(a, "00", 1);
        rig.step(1);
        rig.as("Bob", () -> drag(b, "23", 2));
        rig.step(30);
        shows(a, "You Lose", "+ 10");
        rig.step(15);
        // The 100 point loss shows 15 frames after the result.
        shows(a, "-100");
        assertEquals(points - 100, data.getPoints());
        assertEquals(1, data.getLoses());
        // the round's 10, and 20 from Bob's win: both screens share the one GameData
        assertEquals(coins + 30, data.getCoins());
        ScreenDriver.click("OK");
        rig.step(1);
        assertTrue(ScreenDriver.screen() instanceof MenuScreen);

        a = rig.start(true, "Bob");
        rig.step(61);
        // Key code 4 asks before leaving; No closes the dialog, key code 111 opens it again, and
        // Yes leaves at the cost of another 100 points.
        a.keyDown(4);
        shows(a, "Leave game?", "Leaving costs you 100 Points");
        ScreenDriver.click("No");
        assertNull(label(a, "Leave game?"));
        a.keyDown(111);
        ScreenDriver.click("Yes");
        rig.step(1);
        assertEquals(points - 200, data.getPoints());
        assertTrue(ScreenDriver.screen() instanceof MenuScreen);

        a = rig.start(true, "Bob");
        rig.step(61);
        int wins = data.getWins();
        // The server's notice that Bob left gives Alice the win and counts it.
        rig.server.onOpponentLeft("Bob");
        shows(a, "You Win!", "Your opponent left the game");
        assertEquals(wins + 1, data.getWins());
    }
}
