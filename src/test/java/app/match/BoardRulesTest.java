/*
 * Drives two GameScreens that no game hosts, built by MatchRig: the first player's and the
 * second's, whose drawing is mirrored. The first test checks the board's shape, its neighbour
 * lists, how a drag offset becomes one of eight directions, and that both screens write the same
 * start. The second test seeds a small position and plays a chain, two time-outs, a dam and a pick
 * phase through rig steps, then reads what each side sent to the room from the rig's log.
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

import screens.ScreenDriver;

/** The rules GameScreen plays by, on two peer screens: the first player's and the mirrored second's. */
public class BoardRulesTest {
    private MatchRig rig;

    @After
    public void end() {
        rig.finish();
    }

    private static String links(GameScreen g, String name) {
        StringBuilder b = new StringBuilder();
        // Names come in getNeighbors order, separated by spaces, so the assertions also fix that
        // order.
        for (Cell c : cell(g, name).getNeighbors()) {
            b.append(c.getText()).append(' ');
        }
        return b.toString().trim();
    }

    private static String toward(GameScreen g, String name, int dir) {
        Cell c = g.neighborInDirection(cell(g, name), dir);
        return c == null ? null : c.getText();
    }

    @Test
    public void boardLinksDirectionsStartAndSerializedForm() throws Exception {
        rig = new MatchRig("Sam");
        GameScreen p = rig.peer("P", true, "Q");
        GameScreen q = rig.peer("Q", false, "P");
        // A 5 by 5 grid plus three cells in each of rows -2, -1, 5 and 6 gives 25 + 12 = 37.
        assertEquals(37, p.cells.size);
        assertEquals("01 10 11", links(p, "00"));
        assertEquals("11 20 00", links(p, "10"));
        assertEquals("23 32 21 12 13 33 31 11", links(p, "22"));
        assertEquals("21 30 10 11 31 2-1 1-1 3-1", links(p, "20"));
        assertEquals("20 3-1 2-2 1-1", links(p, "2-1"));
        assertEquals("2-1 1-2 20", links(p, "1-1"));
        assertEquals("34 23 14 33 13 25 15 35", links(p, "24"));

        // Directions are 45 degree sectors counted from +x, as drag rotates by dir * 45: (-60,
        // -58) lies near 224 degrees, so 5, and (1, -80) lies near 271, so 6.
        assertEquals(0, p.directionFromOffset(80, -10));
        assertEquals(2, p.directionFromOffset(0, 80));
        assertEquals(5, p.directionFromOffset(-60, -58));
        assertEquals(6, p.directionFromOffset(1, -80));
        assertEquals("2-1", toward(p, "20", 6));
        assertEquals("1-1", toward(p, "20", 5));
        assertEquals("20", toward(p, "1-1", 1));
        assertEquals("13", toward(p, "22", 3));
        assertNull(toward(p, "10", 1));
        // On the mirrored screen the same board step has another number: 20 to 2-1 is direction 6
        // on P but 2 on Q.
        assertEquals("2-1", toward(q, "20", 2));
        assertEquals("31", toward(q, "22", 3));

        StringBuilder start = new StringBuilder();
        for (int row : new int[] {0, 1, 3, 4}) {
            for (int col = 0; col < 5; col++) {
                // Rows 0 and 1 hold side 0 and rows 3 and 4 hold side 1, as row / 3 gives; row 2
                // starts empty.
                start.append(col + "," + row + "," + row / 3 + "&");
            }
        }
        start.append("2,-2,0&1,-2,0&3,-2,0&2,-1,0&1,-1,0&3,-1,0&2,6,1&1,6,1&3,6,1&2,5,1&1,5,1&3,5,1&");
        assertEquals(start.toString(), p.serializeBoard());
        assertEquals(start.toString(), q.serializeBoard());
        assertTrue(cell(p, "00").posY < cell(p, "04").posY);
        // Both screens write the same cells, but Q draws them upside down.
        assertTrue(cell(q, "04").posY < cell(q, "00").posY);

        setBoard(p, "2,1,0&2,0,1");
        setBoard(q, "2,1,0&2,0,1");
        // A side 0 piece sits on 21 and a side 1 piece on 20, so direction 6 jumps 20 into the
        // empty 2-1; Q finds its jump from 20 over 21 in the same way.
        assertEquals(6, p.findDirectionToFree(cell(p, "21")));
        assertEquals(6, q.findDirectionToFree(cell(q, "20")));
        setBoard(p, "2,1,0&2,0,1&2,-1,0");
        // With 2-1 filled there is no landing cell, so the result is -1.
        assertEquals(-1, p.findDirectionToFree(cell(p, "21")));
    }

    @Test
    public void chainsTimeOutsDamsPicksAndTheRoundEnd() throws Exception {
        rig = new MatchRig("Sam");
        GameScreen p = rig.peer("P", true, "Q");
        GameScreen q = rig.peer("Q", false, "P");
        String board = "0,0,0&1,1,1&2,3,1&4,3,1&4,4,1";
        setBoard(p, board);
        setBoard(q, board);
        rig.step(61);
        // 00 jumps 11 into 22, which leaves P in a chain.
        rig.as("P", () -> drag(p, "00", 1));
        assertTrue(p.chainMove);
        // a plain step in a chain is taken back, with no dam and no switch
        rig.as("P", () -> drag(p, "22", 0));
        rig.step(10);
        assertEquals("move_cue 00 22 false\neat_cue 11\nmove_cue 22 32 false\nmove_cue 32 22 false\n", rig.log("P>"));
        // After the reversal the turn is still P's.
        assertTrue(p.inputEnabled);
        // time running out in a chain only passes the turn
        rig.as("P", () -> MatchRig.timeOut(p));
        assertEquals("switch true\n", rig.log("P>"));
        assertTrue(q.inputEnabled);

        // A dam message with angle 8 puts up no Dam label.
        p.handleServerCommand("{\"cmd\":\"dam\",\"pos\":\"23\",\"angle\":8}");
        assertNull(label(p, "Dam"));
        // time running out with a capture at hand is a dam
        rig.as("Q", () -> MatchRig.timeOut(q));
        // Q's 23 could jump P's 22 into 21, direction 2 on Q's screen, so its time-out is logged
        // as a dam there.
        assertEquals("dam 23 2\n", rig.log("Q>"));
        shows(p, "Dam");
        rig.step(101);
        shows(p, "Your opponent got Dam!");
        p.pickPiece(cell(p, "12"));
        rig.as("P", () -> {
            ScreenDriver.click("OK");
            for (String c : new String[] {"23", "43", "44"}) {
                ScreenDriver.click(cell(p, c).getCue());
            }
        });
        assertEquals("pick_dam 23\npick_dam 43\npick_dam 44\n", rig.log("P>"));
        // The three picks clear all of Q's pieces, which ends the round in P's favour.
        rig.step(30);
        shows(p, "You Win!", "+ 15");
        shows(q, "You Lose");
        assertFalse(q.inputEnabled);
        // the pick phase's wrap-up gives no turn after the round is won
        rig.step(32);
        assertFalse(p.inputEnabled);
    }
}
