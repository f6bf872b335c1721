/*
 * Shows a text-entry screen. The back button and the Back or Escape key raise event 1. A centered
 * KeyboardDialog sends its non-empty text as a Message with event id 2 when it reports edit id 1.
 */
package app.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import widgets.EditableWidget;
import screens.ActorFactory;
import screens.LabelFactory;
import screens.StageScreen;

public class SpectacleScreen extends StageScreen {
    private KeyboardDialog textInput;

    /**
     * Drops null or empty text so no empty Message is sent.
     */
    private void sendText(String s) {
        if (s == null || s.isEmpty())
            return;
        notifyEvent(2, new Message(s));
    }

    @Override
    protected void build() {
        // Sends "spectacle_input" to the shared callback before anything is laid out.
        GameResources.callback.onMessage("spectacle_input");
        setBackground(ActorFactory.createImage("dam/bg/bg.png"), true, true);

        ImageButton backButton = Buttons.createBackButton();
        addToMainStage(backButton);
        backButton.setX(20);
        // Align 2 places the button's top edge 20 pixels below the screen top.
        backButton.setY(getScreenHeight() - 20, 2);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                notifyEventId(1);
                SoundManager.getInstance().playEffect("click");
            }
        });

        Label label = LabelFactory.createLabel(GameResources.Strings.get(39), Theme.fontBody, Theme.colorText);
        addToMainStage(label);
        centerActorX(label);
        label.setY(getScreenHeight() - 40, 2);

        textInput = new KeyboardDialog(GameResources.Strings.get(26), 5);
        addToMainStage(textInput);
        textInput.setX(getScreenWidth() / 2, 1);
        textInput.setY(getScreenHeight() / 2, 1);
        // Edit id 1 sends the current text; other edit ids are ignored here.
        textInput.setListener(new EditableWidget.EditListener() {
            @Override
            public void onEdit(int id, int arg1) {
                if (id == 1) {
                    String s = textInput.getText();
                    if (!s.isEmpty()) {
                        sendText(s);
                    }
                }
            }
        });
    }

    @Override
    public boolean keyDown(int keycode) {
        // back / escape
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            SoundManager.getInstance().playEffect("click");
            notifyEventId(1);
        }
        // The key is still passed to the parent handler after event 1 is raised.
        return super.keyDown(keycode);
    }
}
