/*
 * Builds the room-creation screen: a heading, a back button and a centred keyboard dialog whose
 * non-empty text is sent to RoomCommands.createRoom. Submitting text does not change screens. The
 * screen only moves on when onCreateSuccess is called, which records the room and sends event 2.
 * showPrompt clears the dialog and shows a message label that slides in and out on timers. Those
 * timers run only because update advances the DelayedTasks instance each frame.
 */
package app.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.Gdx;
import screens.ActorFactory;
import screens.DelayedTasks;
import screens.LabelFactory;
import screens.StageScreen;
import widgets.EditableWidget;

public class RoomAddScreen extends StageScreen {
    private KeyboardDialog nameField;
    /**
     * Holds the timed steps of showMessage. Its delays count down only through the update call
     * below.
     */
    private DelayedTasks scheduler = new DelayedTasks();

    private void createRoom(String name) {
        Gdx.app.log("RoomAddScreen", "create room : " + name);
        RoomCommands.createRoom(name);
    }

    private static void removeLabel(Label label) {
        label.remove();
    }

    private static void moveLabelUp(Label label) {
        label.addAction(Actions.moveBy(0, 140, 0.3F, Interpolation.pow2In));
    }

    /**
     * The label starts at y = screen height, at the top edge, and slides down 140 px in 0.3 s. At
     * 1.0 s it slides back up 140 px over 0.3 s, ending at 1.3 s. At 1.4 s it is removed from the
     * stage, just after the upward move has finished.
     */
    private void showMessage(String message) {
        final Label label = LabelFactory.createLabel(message, Theme.fontBody, Theme.colorStats);
        addToMainStage(label);
        label.setY(getScreenHeight());
        label.setX(getScreenWidth() / 2, Align.center);
        label.addAction(Actions.moveBy(0, -140, 0.3F, Interpolation.pow2Out));

        scheduler.after(1.0F, () -> moveLabelUp(label));
        scheduler.after(1.4F, () -> removeLabel(label));
    }

    @Override
    protected void build() {
        GameResources.callback.onMessage("room_add");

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


        actor = LabelFactory.createLabel(GameResources.Strings.get(32), Theme.fontHeading, Theme.colorText);
        addToMainStage(actor);
        centerActorX(actor);
        actor.setY(getScreenHeight() - 40, Align.top);

        nameField = new KeyboardDialog(GameResources.Strings.get(26), 5);
        addToMainStage(nameField);
        nameField.setX(getScreenWidth() / 2, Align.center);
        nameField.setY(getScreenHeight() / 2, Align.center);
        nameField.setListener(new EditableWidget.EditListener() {
            @Override
            public void onEdit(int what, int key) {
                // Edit code 1 with a non-empty name starts creation. Empty text does nothing.
                if (what == 1) {
                    String roomName = nameField.getText();
                    if (!roomName.isEmpty()) {
                        createRoom(roomName);
                    }
                }
            }
        });
    }

    @Override
    protected void update(float dt) {
        super.update(dt);
        // The scheduler must be advanced here or the message label would never leave the screen.
        scheduler.update(dt);
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (keyCode == Input.Keys.ESCAPE || keyCode == Input.Keys.BACK) {
            SoundManager.getInstance().playEffect("click");
            notifyEventId(1);
        }
        return super.keyDown(keyCode);
    }

    /**
     * Clears the name field and shows message string 28 using the slide-in label from showMessage.
     */
    public void showPrompt() {
        nameField.reset();
        showMessage(GameResources.Strings.get(28));
    }

    /**
     * The new room is added to the recent rooms and saved before event 2 carries its name in a
     * Message to the screen's listener.
     */
    public void onCreateSuccess(String roomName) {
        Gdx.app.log("RoomAddScreen", "create success : " + roomName);
        StageScreen.Message message = new StageScreen.Message(roomName);
        GameData.getInstance().addRecentRoom(roomName);
        GameData.getInstance().save();
        notifyEvent(2, message);
    }
}
