package widgets;

import app.game.DimOverlay;

/**
 * A full-screen dark panel that the result screens fill with their labels and buttons.
 */
public class ResultPanel extends DimOverlay {

    public ResultPanel(float width, float height) {
        super(width, height, 0.6f);
        setTransform(false);
    }
}
