package widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.game.DimOverlay;
import app.game.GameResources;
import app.game.Theme;
import screens.LabelFactory;

/**
 * Covers the board before a match with who plays whom, in their team colours, and who starts.
 * After three seconds it sends event 1; removing it is left to the listener.
 */
public class SetupPanel extends EditableWidget {

    public SetupPanel(float width, float height, String bottomName, String topName, boolean firstPlayer) {
        setTransform(false);
        setSize(width, height);
        addActor(new DimOverlay(width, height, 0.7f));

        // The first player is team 0, which always has colorStats.
        Color bottomColor = firstPlayer ? Theme.colorStats : Theme.colorButton;
        Color topColor = firstPlayer ? Theme.colorButton : Theme.colorStats;
        addCentred(LabelFactory.createLabel(topName, Theme.fontHeading, topColor), height / 2 + 80);
        addCentred(LabelFactory.createLabel("vs", Theme.fontBody, Theme.colorScore), height / 2);
        addCentred(LabelFactory.createLabel(bottomName, Theme.fontHeading, bottomColor), height / 2 - 80);
        String starter = firstPlayer ? bottomName : topName;
        addCentred(LabelFactory.createLabel(starter + " " + GameResources.Strings.get(14), Theme.fontBody, Theme.colorAccent),
                height / 2 - 200);

        addAction(Actions.delay(3, Actions.run(() -> notifyEvent(1))));
    }

    private void addCentred(Label label, float y) {
        addActor(label);
        label.setPosition(getWidth() / 2, y, Align.center);
    }
}
