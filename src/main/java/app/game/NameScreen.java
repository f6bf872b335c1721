/*
 * Builds the profile-name screen: the shared background, a back button in the top-left corner and
 * a keyboard dialog centred on screen. When the dialog reports edit code 1 with non-empty text,
 * the name is stored in GameData and saved before event 2 is sent. The back button, Escape and the
 * Android Back key each send event 1 with a click sound.
 */
package app.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import screens.ActorFactory;
import screens.StageScreen;
import widgets.EditableWidget;

public class NameScreen extends StageScreen {
    @Override
    protected void build() {
        Actor actor = ActorFactory.createImage("dam/bg/bg.png");
        setBackground(actor, true, true);

        actor = Buttons.createBackButton();
        addToMainStage(actor);
        actor.setX(20);
        actor.setY(getScreenHeight() - 20, Align.top);
        actor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyEventId(1);
                SoundManager.getInstance().playEffect("click");
            }
        });

        final KeyboardDialog field = new KeyboardDialog(GameResources.Strings.get(31), 11);
        addToMainStage(field);
        field.setX(getScreenWidth() / 2, Align.center);
        field.setY(getScreenHeight() / 2, Align.center);
        field.setListener(new EditableWidget.EditListener() {
            @Override
            public void onEdit(int what, int key) {
                // Only edit code 1 is acted on. Empty text is ignored, so the screen stays open
                // until a name is entered.
                if (what == 1) {
                    String name = field.getText();
                    if (!name.isEmpty()) {
                        GameData.getInstance().setProfileName(name);
                        GameData.getInstance().save();
                        notifyEventId(2);
                    }
                }
            }
        });
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (keyCode == Input.Keys.ESCAPE || keyCode == Input.Keys.BACK) {
            SoundManager.getInstance().playEffect("click");
            notifyEventId(1);
        }
        // The key is still handed to the superclass after Escape or Back is handled, so its own
        // key handling runs too.
        return super.keyDown(keyCode);
    }
}
