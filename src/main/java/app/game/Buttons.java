/*
 * Builds scene2d buttons from regions of the shared skin atlas. Image buttons take their pressed
 * look from a region named after the normal one. Label buttons stretch a nine-patch behind a
 * caller's label. Text buttons draw only tinted text.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import screens.ActorFactory;

public class Buttons {

    public static ImageButton createBackButton() {
        return new ImageButton(
                ActorFactory.createImage(Atlases.skinAtlas, "back_btn").getDrawable(),
                ActorFactory.createImage(Atlases.skinAtlas, "back_btn_down").getDrawable());
    }

    /**
     * Uses region name + "_down" as the pressed image when the atlas has it. Without it, the
     * button has no pressed image and instead shifts down 2 pixels while pressed, so a press is
     * still visible.
     */
    public static ImageButton createImageButton(String name) {
        Drawable up = new TextureRegionDrawable(Atlases.skinAtlas.findRegion(name));
        Drawable down = null;
        boolean defaultDown = true;
        if (Atlases.skinAtlas.findRegion(name + "_down") != null) {
            down = new TextureRegionDrawable(Atlases.skinAtlas.findRegion(name + "_down"));
            defaultDown = false;
        }
        ImageButton b = new ImageButton(up, down);
        if (defaultDown) {
            b.getStyle().pressedOffsetY = -2f;
        }
        return b;
    }

    public static Button createLabelButton(Label label, String bgName, int pad, float w, float h) {
        return createAlignedLabelButton(label, bgName, pad, w, h, 0);
    }

    /**
     * Needs both regions bgName and bgName + "_d", with pad used as every nine-patch inset. The
     * label becomes a child of the button, so its position is relative to the button. Align 0
     * centers it (w 200 with a label 80 wide gives x 60), a negative align sets x to pad, and a
     * positive one keeps the label's current x. Vertically it is centered, then lowered 3 pixels.
     */
    public static Button createAlignedLabelButton(Label label, String bgName, int pad, float w, float h, int align) {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        NinePatch patch = new NinePatch(Atlases.skinAtlas.findRegion(bgName), pad, pad, pad, pad);
        style.up = new NinePatchDrawable(patch);
        patch = new NinePatch(Atlases.skinAtlas.findRegion(bgName + "_d"), pad, pad, pad, pad);
        style.down = new NinePatchDrawable(patch);
        Button btn = new ImageButton(style);
        btn.setSize(w, h);

        btn.addActor(label);
        if (align == 0) {
            label.setX(btn.getWidth() / 2 - label.getWidth() / 2);
        } else if (align < 0) {
            label.setX(pad);
        }
        label.setY(btn.getHeight() / 2 - label.getHeight() / 2 - 3);

        return btn;
    }

    public static Button createTextButton(String text, BitmapFont font, Color color) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = font;
        style.fontColor = color;
        // Raises the text 4 pixels while pressed, which is the only press feedback because the
        // style sets no background.
        style.pressedOffsetY = 4f;

        return new TextButton(text, style);
    }
}
