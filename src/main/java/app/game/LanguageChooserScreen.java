/*
 * Builds the language chooser: the title image at the top and one button per LANGUAGES entry,
 * stacked down from just above mid-screen. The button's index is passed as the language to both
 * GameData and the StringTable, so the array order has to match the table's text columns. The
 * screen itself does no navigation and only raises the event for its listener.
 */
package app.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import screens.ActorFactory;
import screens.LabelFactory;
import screens.StageScreen;

/**
 * First-run choice of language: 0 English, 1 Indonesian. A click sets the language and sends event
 * 1; the caller saves it.
 */
public class LanguageChooserScreen extends StageScreen {
    private static final String[] LANGUAGES = {"English", "Bahasa Indonesia"};

    @Override
    protected void build() {
        GameResources.callback.onMessage("language");
        setBackground(ActorFactory.createImage("dam/bg/bg.png"), true, true);

        Actor title = ActorFactory.createImage(Atlases.skinAtlas, "title");
        addToMainStage(title);
        title.setX(getScreenWidth() / 2, Align.center);
        title.setY(getScreenHeight() - 36, Align.top);

        // The first button's top sits 100 above the middle, and each later top is placed the
        // button's height plus 10 below the one before.
        float nextY = getScreenHeight() / 2 + 100;
        for (int i = 0; i < LANGUAGES.length; i++) {
            // A final copy of the loop index, because the click listener captures it and the loop
            // variable itself cannot be captured.
            final int lang = i;
            Button button = Buttons.createLabelButton(
                    LabelFactory.createLabel(LANGUAGES[i], Theme.fontBody, Theme.colorButton),
                    "menu_btn_bg", 24, 352, 90);
            addToMainStage(button);
            centerActorX(button);
            button.setY(nextY, Align.top);
            nextY -= button.getHeight() + 10;
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundManager.getInstance().playEffect("click");
                    GameData.getInstance().setLang(lang);
                    // Both the stored language and the table are switched before the event is
                    // raised, so whatever the listener shows next already reads in the chosen
                    // language.
                    GameResources.Strings.setLanguage(lang);
                    notifyEventId(1);
                }
            });
        }
    }
}
