package images;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * The large picture of a skin; a grayed one is drawn tinted gray.
 */
public class SkinPreview extends Image {

    public SkinPreview(TextureRegion region) {
        super(region);
    }

    public void setGrayed(boolean grayed) {
        setColor(grayed ? Color.GRAY : Color.WHITE);
    }
}
