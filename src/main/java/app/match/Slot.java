package app.match;

import r1.ObjectList;

public class Slot {
    public int column;
    public int row;
    public float posX;
    public float posY;
    /**
     * Null while the slot is empty.
     */
    private CueActor cue;
    private String text = "";
    private ObjectList<Slot> neighbors = new ObjectList<>();

    public Slot(int x, int y, float dx, float dy) {
        column = x;
        row = y;
        posX = dx;
        posY = dy;
        // Column and row are joined with no separator: (1,-2) gives "1-2" and (2,6) gives "26".
        setText("" + x + y);
    }

    public void addNeighbor(Slot slot) {
        neighbors.add(slot);
    }

    public CueActor getCue() {
        return cue;
    }

    public String getText() {
        return text;
    }

    public ObjectList<Slot> getNeighbors() {
        return neighbors;
    }

    public void setCue(CueActor cue) {
        this.cue = cue;
    }

    public void setText(String text) {
        this.text = text;
    }

}
