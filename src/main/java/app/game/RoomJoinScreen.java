/*
 * Builds the room-join screen: a heading, a back button, a keyboard dialog and one button for each
 * room stored in GameData. Clicking a room button and submitting non-empty text both go through
 * joinRoom, which sends event 2 with the room name. After the buttons are built,
 * RoomCommands.checkRoom is called once per room. removeRoom drops a room from GameData and from
 * the on-screen list, then saves.
 */
package app.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import com.badlogic.gdx.utils.Array;
import screens.ActorFactory;
import screens.LabelFactory;
import screens.StageScreen;
import widgets.EditableWidget;

public class RoomJoinScreen extends StageScreen {
    /**
     * Each button's actor name is its room name, which is how removeRoom finds the button to take
     * away.
     */
    private Array<Button> roomButtons = new Array<>();
    private KeyboardDialog textField;

    /**
     * Returns false when no rooms are stored, so build centres the text field instead of placing
     * it below the list. Otherwise every room gets a button, the buttons are laid out, and only
     * then is each room checked.
     */
    private boolean loadRoomButtons() {
        Array<String> rooms = GameData.getInstance().getRooms();
        if (rooms.size == 0) return false;
        for (final String room : rooms) {
            Label label = LabelFactory.createLabel(room, Theme.fontBody, Theme.colorScore);
            Button button = Buttons.createLabelButton(label, "menu_btn_bg", 24, 160, 55);
            addToMainStage(button);
            centerActorX(button);
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    joinRoom(room);
                }
            });
            button.setName(room);
            roomButtons.add(button);
        }
        layoutButtons();
        for (final Button button : roomButtons) {
            RoomCommands.checkRoom(button.getName());
        }
        return true;
    }

    private void joinRoom(String roomName) {
        Message message = new Message(roomName);
        notifyEvent(2, message);
    }

    /**
     * Walks the list backwards, so the last stored room sits highest. With three rooms and screen
     * height H, index 2 is at H−160, index 1 at H−220 and index 0 at H−280. The 60 px step leaves
     * 5 px between the 55 px buttons.
     */
    private void layoutButtons() {
        float nextY = getScreenHeight() - 160;
        for (int i = roomButtons.size - 1; i >= 0; i--) {
            Button button = roomButtons.get(i);
            addToMainStage(button);
            centerActorX(button);
            button.setY(nextY);
            nextY -= 60;
        }
    }

    @Override
    protected void build() {
        GameResources.callback.onMessage("room_join");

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


        textField = new KeyboardDialog(GameResources.Strings.get(26), 5);
        addToMainStage(textField);
        textField.setX(getScreenWidth() / 2, Align.center);
        textField.setListener(new EditableWidget.EditListener() {
            @Override
            public void onEdit(int what, int key) {
                if (what == 1) {
                    String roomName = textField.getText();
                    if (!roomName.isEmpty()) {
                        joinRoom(roomName);
                    }
                }
            }
        });

        actor = LabelFactory.createLabel(GameResources.Strings.get(33), Theme.fontHeading, Theme.colorText);
        addToMainStage(actor);
        centerActorX(actor);
        actor.setY(getScreenHeight() - 40, Align.top);

        // With room buttons on screen, the text field is placed at y 20, below the list. Without
        // them it is centred vertically.
        if (loadRoomButtons()) {
            textField.setY(20);
        } else {
            textField.setY(getScreenHeight() / 2, Align.center);
        }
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
     * Removes only the first button whose name matches. The break ends the loop at once after the
     * list has changed. The remaining buttons keep their positions because layoutButtons is not
     * run again.
     */
    public void removeRoom(String roomName) {
        GameData.getInstance().removeRoom(roomName);

        // remove button
        for (Button button : roomButtons) {
            if (button.getName().equals(roomName)) {
                button.remove();
                roomButtons.removeValue(button, true);
                break;
            }
        }

        GameData.getInstance().save();
    }
}
