/*
 * A group laid over a dialog_bg nine-patch. setText adds a title label with a message label under
 * it, both wrapped to the width minus 40 and centred. Each add*Button places a button with its
 * bottom 30 up, centred at a quarter, half or three quarters of the width. The title font and
 * offsetY are read when setText runs, so they must be set before it. Every call adds new actors,
 * so calling setText twice lays a second pair over the first.
 */
package widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.game.Atlases;
import app.game.Buttons;
import app.game.Theme;
import screens.LabelFactory;

/**
 * A 440x440 popup on the dialog_bg nine-patch with a title, a message and one centred button or a
 * left and a right button along the bottom. Callers may add their own actors to it.
 */
public class Dialog extends Group {

    public interface Callback {
        void onClick();
    }

    /**
     * The default title font; setTitleFont changes it only for later setText calls.
     */
    private BitmapFont titleFont = Theme.fontBody;
    private float offsetY;

    public Dialog() {
        setTransform(false);
        setSize(440, 440);
        Image bg = new Image(new NinePatch(Atlases.skinAtlas.findRegion("dialog_bg"), 24, 24, 24, 24));
        bg.setSize(getWidth(), getHeight());
        addActor(bg);
    }

    public void setTitleFont(BitmapFont font) {
        titleFont = font;
    }

    /**
     * A negative offset moves the title and message of the next setText down, under a title label
     * the caller added.
     */
    public void setOffsetY(float y) {
        offsetY = y;
    }

    public void setText(String title, String message) {
        // At the dialog's width of 440, the wrap width is 400, leaving 20 on each side.
        Label titleLabel = LabelFactory.createLabelWithWidth(title, titleFont, Theme.colorAccent, getWidth() - 40);
        titleLabel.setAlignment(Align.center);
        addActor(titleLabel);
        titleLabel.setX(getWidth() / 2, Align.center);
        // The title's top is placed 30 below the dialog's top, plus offsetY. For example, an
        // offsetY of -50 puts it at 360.
        titleLabel.setY(getHeight() - 30 + offsetY, Align.top);

        Label messageLabel = LabelFactory.createLabelWithWidth(message, Theme.fontTitle, Theme.colorScore, getWidth() - 40);
        messageLabel.setAlignment(Align.center);
        addActor(messageLabel);
        messageLabel.setX(getWidth() / 2, Align.center);
        // After setY with Align.top, getY returns the title's bottom edge, so the message's top
        // sits 10 below the title.
        messageLabel.setY(titleLabel.getY() - 10, Align.top);
    }

    public void addButton(String text, Callback callback) {
        addButtonAt(text, callback, getWidth() / 2);
    }

    public void addLeftButton(String text, Callback callback) {
        // At a width of 440 the left button is centred at 110, and at 330 in addRightButton.
        addButtonAt(text, callback, getWidth() / 4);
    }

    public void addRightButton(String text, Callback callback) {
        addButtonAt(text, callback, getWidth() * 3 / 4);
    }

    private void addButtonAt(String text, final Callback callback, float centerX) {
        Button button = Buttons.createLabelButton(LabelFactory.createLabel(text, Theme.fontTitle, Color.WHITE), "round_rect4", 9, 164, 44);
        addActor(button);
        button.setX(centerX, Align.center);
        // 30 is the button's bottom edge, since setY without an alignment positions the bottom.
        button.setY(30);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                callback.onClick();
            }
        });
    }
}
