/*
 * One board slot: its grid column and row, its drawing position, the CueActor standing in it (if
 * any), a text label, and its adjacent slots. Neighbours are added one at a time by whoever builds
 * the board; the cell itself does not check for duplicates or for links that go only one way.
 */
package app.match;

import com.badlogic.gdx.utils.Array;

public class Cell {
    public int column;
    public int row;
    public float posX;
    public float posY;
    /**
     * Null while the slot is empty.
     */
    private CueActor cue;
    private String text = "";
    /**
     * getNeighbors returns this very list, so any change a caller makes to it changes the cell's
     * neighbours.
     */
    private Array<Cell> neighbors = new Array<>();

    public Cell(int x, int y, float dx, float dy) {
        column = x;
        row = y;
        posX = dx;
        posY = dy;
        // Column and row are joined with no separator: (1,-2) gives "1-2" and (2,6) gives "26".
        setText("" + x + y);
    }

    public void addNeighbor(Cell slot) {
        neighbors.add(slot);
    }

    public CueActor getCue() {
        return cue;
    }

    public String getText() {
        return text;
    }

    public Array<Cell> getNeighbors() {
        return neighbors;
    }

    public void setCue(CueActor cue) {
        this.cue = cue;
    }

    public void setText(String text) {
        this.text = text;
    }

}
