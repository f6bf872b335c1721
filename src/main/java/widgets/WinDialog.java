package widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.game.Buttons;
import app.game.GameData;
import app.game.GameResources;
import app.game.Theme;
import screens.LabelFactory;

/**
 * The full-screen win result: the reason, the coins with the round's points added, and a button
 * that saves and sends event 1.
 */
public class WinDialog extends EditableWidget {

    public WinDialog(float width, float height, String reason, int points) {
        setTransform(false);
        setSize(width, height);
        addActor(new ResultPanel(width, height));

        Label title = LabelFactory.createLabel(GameResources.Strings.get(13), Theme.fontSmall, Theme.colorText);
        addActor(title);
        title.setX(width / 2, Align.center);
        title.setY(height - 40, Align.top);

        Label reasonLabel = LabelFactory.createLabelWithWidth(reason, Theme.fontBody, Theme.colorAccent, width - 60);
        reasonLabel.setAlignment(Align.center);
        addActor(reasonLabel);
        reasonLabel.setX(width / 2, Align.center);
        reasonLabel.setY(title.getY() - 40, Align.top);

        // As on a loss: the gauge starts at the old total, the coins are added at once, and the
        // gauge shows the new total when the "+" label has slid down for one second.
        final Gauge gauge = new Gauge(175);
        gauge.setValue(GameData.getInstance().getCoins());
        addActor(gauge);
        gauge.setPosition(width / 2, height / 2, Align.center);
        if (points > 0) {
            Label label = LabelFactory.createLabel("+ " + points, Theme.fontBody, Theme.colorAlert);
            addActor(label);
            label.setX(gauge.getRight() - 10, Align.right);
            label.setY(gauge.getY() + 70);
            GameData.getInstance().addCoins(points);
            label.addAction(Actions.sequence(Actions.moveBy(0, -50, 1),
                    Actions.run(() -> gauge.setValue(GameData.getInstance().getCoins())), Actions.removeActor()));
        }

        Actor button = Buttons.createTextButton(GameResources.Strings.get(20), Theme.fontSmall, Theme.colorButton);
        addActor(button);
        button.setX(width / 2, Align.center);
        button.setY(80);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameData.getInstance().save();
                notifyEvent(1);
            }
        });
    }
}
