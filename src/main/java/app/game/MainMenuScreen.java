/*
 * Builds the settings screen: a back button at the top left, a heading, three buttons that only
 * raise event ids, and a sound toggle, all stacked below the heading. Navigation is left to
 * whoever listens for notifyEventId. The sound toggle is the only button that acts here: it flips
 * GameData's flag, saves it, sets both players' mute and relabels itself. Escape and Back raise
 * the same event as the back button.
 */
package app.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import screens.ActorFactory;
import screens.LabelFactory;
import screens.StageScreen;

/**
 * The settings behind the home screen's "Setting" button. Events: 1 back, 2 name, 3 stats,
 * 4 skins. The sound button switches sound on or off, saves it and mutes both players.
 */
public class MainMenuScreen extends StageScreen {

    /**
     * Shared layout for every menu button: the button is centred horizontally with its top edge at
     * topY, and it is returned so the caller can attach its own listener.
     */
    private Button addMenuButton(Label label, float topY) {
        Button button = Buttons.createLabelButton(label, "menu_btn_bg", 24, 352, 90);
        addToMainStage(button);
        centerActorX(button);
        button.setY(topY, Align.top);
        return button;
    }

    /**
     * The click raises the given event id first and then plays the click sound.
     */
    private void addEventButton(String text, float topY, final int event) {
        addMenuButton(LabelFactory.createLabel(text, Theme.fontHeading, Theme.colorButton), topY)
                .addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent e, float x, float y) {
                        notifyEventId(event);
                        SoundManager.getInstance().playEffect("click");
                    }
                });
    }

    /**
     * Texts 57 and 58 are the toggle's labels for the on and off states, looked up in the current
     * language each time.
     */
    private static String soundText(boolean on) {
        return GameResources.Strings.get(on ? 57 : 58);
    }

    @Override
    protected void build() {
        GameResources.callback.onMessage("setting");
        setBackground(ActorFactory.createImage("dam/bg/bg.png"), true, true);

        Actor actor = Buttons.createBackButton();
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

        // The heading's top sits 30 below the screen top, and its bottom edge is the anchor for
        // the button stack beneath it.
        actor = LabelFactory.createLabel(GameResources.Strings.get(55), Theme.fontSmall, Theme.colorAccent);
        addToMainStage(actor);
        centerActorX(actor);
        actor.setY(getScreenHeight() - 30, Align.top);

        // The buttons stack 100 apart from 60 below the title.
        float nextY = actor.getY() - 60;
        addEventButton(GameResources.Strings.get(56), nextY, 2);
        addEventButton(GameResources.Strings.get(42), nextY - 100, 3);
        addEventButton(GameResources.Strings.get(52), nextY - 200, 4);

        // The sound label is kept in a final local so the click handler can change its text later.
        final Label soundLabel = LabelFactory.createLabel(soundText(GameData.getInstance().isSoundOn()),
                Theme.fontHeading, Theme.colorStatus);
        final Button soundButton = addMenuButton(soundLabel, nextY - 300);
        soundButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The new state comes from the stored flag rather than from the label, so flag and
                // label cannot drift apart; saving right away keeps the choice across restarts.
                boolean on = !GameData.getInstance().isSoundOn();
                GameData.getInstance().setSoundOn(on);
                GameData.getInstance().save();
                SoundManager.getInstance().setMuted(!on);
                DamMainScreen.music.setMuted(!on);
                soundLabel.setText(soundText(on));
                // The on and off texts can differ in length, so the label is re-packed to its new
                // width and then re-centred at half the button's width.
                soundLabel.pack();
                soundLabel.setX(soundButton.getWidth() / 2, Align.center);
                // The click is played only after setMuted has taken the new setting.
                SoundManager.getInstance().playEffect("click");
            }
        });
    }

    /**
     * Escape on desktop and Back on Android act like the back button, and the key is still passed
     * on to super, whose result is returned.
     */
    @Override
    public boolean keyDown(int keyCode) {
        if (keyCode == Input.Keys.ESCAPE || keyCode == Input.Keys.BACK) {
            notifyEventId(1);
            SoundManager.getInstance().playEffect("click");
        }
        return super.keyDown(keyCode);
    }
}
