/*
 * Builds a fixed-size group: a label in the given font and colour, laid over a round_rect1
 * nine-patch that is the label's size plus 60 in width and 20 in height, with the label centred on
 * it. The size is fixed at construction from the label's size.
 */
package widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.game.Atlases;
import app.game.Theme;
import screens.LabelFactory;

/**
 * One line of text on a rounded bar sized to it. It takes no touches, so the board under it stays
 * playable.
 */
public class Banner extends Group {

    public Banner(String text, Color color) {
        this(text, color, Theme.fontHeading);
    }

    public Banner(String text, Color color, BitmapFont font) {
        // With transform off, the group draws its children without its own matrix, so any scale or
        // rotation set on it is ignored.
        setTransform(false);
        setTouchable(Touchable.disabled);
        Label label = LabelFactory.createLabel(text, font, color);
        // For example, a 200x40 label gives a 260x60 banner.
        setSize(label.getWidth() + 60, label.getHeight() + 20);
        // The 10-pixel borders keep the corners the same size while the middle stretches.
        Image bg = new Image(new NinePatch(Atlases.skinAtlas.findRegion("round_rect1"), 10, 10, 10, 10));
        bg.setSize(getWidth(), getHeight());
        addActor(bg);
        // The background is added first so the label draws on top of it.
        addActor(label);
        label.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    }
}
