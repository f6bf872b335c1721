package widgets;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.game.Atlases;
import app.game.Theme;
import screens.ActorFactory;
import screens.LabelFactory;

/**
 * A coin icon and a number on a rounded bar of the given width, 50 high. It keeps its transform,
 * so callers may scale it.
 */
public class Gauge extends Group {
    private final Label label;

    public Gauge(float width) {
        setSize(width, 50);
        Image bg = new Image(new NinePatch(Atlases.skinAtlas.findRegion("round_rect1"), 10, 10, 10, 10));
        bg.setSize(getWidth(), getHeight());
        addActor(bg);

        Image coin = ActorFactory.createImage(Atlases.skinAtlas, "coin");
        addActor(coin);
        coin.setPosition(8, getHeight() / 2, Align.left);

        label = LabelFactory.createLabel("0", Theme.fontBody, Theme.colorScore);
        addActor(label);
        setValue(0);
    }

    /**
     * The number is kept right-aligned, 14 in from the right edge.
     */
    public void setValue(int value) {
        label.setText(String.valueOf(value));
        label.pack();
        label.setPosition(getWidth() - 14, getHeight() / 2, Align.right);
    }
}
