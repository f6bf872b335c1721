/*
 * Lays out the board's cells: a 5 by 5 grid of 100-unit tiles whose bottom row sits 136 units
 * above the boundary's bottom edge, plus six extra cells below the grid and six above it, grouped
 * under and over grid column 2. Each Cell records its logical column and row with its pixel
 * position, and getSlots returns the live list itself, not a copy.
 */
package app.match;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.utils.Array;

import app.game.Atlases;
import screens.ActorFactory;

public class BoardLayout {
    private GameScreen screen;
    private Array<Cell> slots = new Array<>();
    private final static float TILE_SIZE = 100;

    public BoardLayout(GameScreen screen, Rectangle boundary) {
        this.screen = screen;

        float x1 = boundary.getX();
        float y1 = boundary.getY() + 136;

        float px, py;

        // Row y and column x give px = boundary x + 100*x and py = boundary y + 136 + 100*y, so
        // cell (2, 3) lands at (boundary x + 200, boundary y + 436).
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                px = x * TILE_SIZE + x1;
                py = y * TILE_SIZE + y1;
                addSlot(px, py);
                slots.add(new Cell(x, y, px, py));
            }
        }
        // x1 now equals the x of grid column 2, so the extra cells take columns 1 to 3: rows -2
        // and 6 are spaced 130 apart on the boundary's bottom and top edges, and rows -1 and 5 are
        // spaced 72 apart and sit 62 units inside those edges.
        x1 = boundary.getX() + 200;
        addSlot(x1, boundary.getY());
        slots.add(new Cell(2, -2, x1, boundary.getY()));

        addSlot(x1 - 130, boundary.getY());
        slots.add(new Cell(1, -2, x1 - 130, boundary.getY()));

        addSlot(x1 + 130, boundary.getY());
        slots.add(new Cell(3, -2, x1 + 130, boundary.getY()));

        addSlot(x1, boundary.getY() + 62);
        slots.add(new Cell(2, -1, x1, boundary.getY() + 62));

        addSlot(x1 - 72, boundary.getY() + 62);
        slots.add(new Cell(1, -1, x1 - 72, boundary.getY() + 62));

        addSlot(x1 + 72, boundary.getY() + 62);
        slots.add(new Cell(3, -1, x1 + 72, boundary.getY() + 62));

        addSlot(x1 , boundary.getY()+ boundary.getHeight());
        slots.add(new Cell(2, 6, x1, boundary.getY() + boundary.getHeight()));

        addSlot(x1 - 130, boundary.getY() + boundary.getHeight());
        slots.add(new Cell(1, 6, x1 - 130, boundary.getY() + boundary.getHeight()));

        addSlot(x1 + 130, boundary.getY() + boundary.getHeight());
        slots.add(new Cell(3, 6, x1 + 130, boundary.getY() + boundary.getHeight()));

        addSlot(x1, boundary.getY() + boundary.getHeight() - 62);
        slots.add(new Cell(2, 5, x1, boundary.getY() + boundary.getHeight() - 62));

        addSlot(x1 - 72, boundary.getY() + boundary.getHeight() - 62);
        slots.add(new Cell(1, 5, x1 - 72, boundary.getY() + boundary.getHeight() - 62));

        addSlot(x1 + 72, boundary.getY() + boundary.getHeight() - 62);
        slots.add(new Cell(3, 5, x1 + 72, boundary.getY() + boundary.getHeight() - 62));
    }

    private void addSlot(float x, float y) {
        ActorFactory.createImage(Atlases.uiAtlas, "cue1");
    }

    public Array<Cell> getSlots() {
        return slots;
    }
}
