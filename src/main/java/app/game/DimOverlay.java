/*
 * Covers a given area with one tinted rectangle, made by stretching the atlas's white nine-patch
 * to the group's size, so whatever lies beneath is dimmed. ShopScreen adds one to the stage just
 * before a dialog so that the dialog draws above it.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class DimOverlay extends Group {
    public DimOverlay(float width, float height, float opacity) {
        setSize(width, height);
        Image bg = new Image(new NinePatch(Atlases.skinAtlas.findRegion("rect_white"), 2, 2, 2, 2));
        bg.setSize(width, height);
        bg.setColor(Color.BLACK);
        // Alpha is set after setColor because setColor copies the black color, whose alpha is 1;
        // an opacity of 0.7 gives a 70 percent black layer.
        bg.getColor().a = opacity;
        addActor(bg);
    }

    public DimOverlay(float width, float height, Color color) {
        setSize(width, height);
        Image bg = new Image(new NinePatch(Atlases.skinAtlas.findRegion("rect_white"), 2, 2, 2, 2));
        bg.setSize(width, height);
        // In this form the passed color's own alpha decides how much is dimmed.
        bg.setColor(color);
        addActor(bg);
    }
}
