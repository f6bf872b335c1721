/*
 * Lists the player's stored totals as a striped table. build reports "stats" to the shared
 * callback, adds a back button and a title, then builds one row per title, pairing titles with
 * values from GameData by index. The back button and the Back or Escape key both raise event 1.
 */
package app.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import screens.ActorFactory;
import screens.LabelFactory;
import screens.StageScreen;
import com.badlogic.gdx.utils.Array;

public class StatsScreen extends StageScreen {
    private Group createStatRow(String name, String value, boolean even) {
        Group row = new Group();
        // With no transform, the row is drawn without its own matrix and cannot be scaled or
        // rotated.
        row.setTransform(false);
        row.setSize(460, 66);

        // Only rows flagged even get a faint rounded background at 10% opacity, which gives
        // alternating stripes.
        if (even) {
            Image bg = new Image(new NinePatch(
                    Atlases.skinAtlas.findRegion("round_rect2"), 12, 12, 12, 12
            ));
            bg.setSize(row.getWidth(), row.getHeight());
            row.addActor(bg);
            bg.getColor().a = .1f;
        }

        Label lbl = LabelFactory.createLabel(name, Theme.fontBody, Theme.colorScore);
        row.addActor(lbl);
        lbl.setY(row.getHeight() / 2, 1);
        lbl.setX(16);

        lbl = LabelFactory.createLabel(value, Theme.fontBody, Theme.colorScore);
        row.addActor(lbl);
        lbl.setY(row.getHeight() / 2, 1);
        // Align 16 puts the value's right edge 16 pixels in from the row's right side.
        lbl.setX(row.getWidth() - 16, 16);

        return row;
    }

    @Override
    protected void build() {
        GameResources.callback.onMessage("stats");
        setBackground(ActorFactory.createImage("dam/bg/bg.png"), true, true);

        Actor btn = Buttons.createBackButton();
        addToMainStage(btn);
        btn.setX(20);
        btn.setY(getScreenHeight() - 20, 2);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                notifyEventId(1);
                SoundManager.getInstance().playEffect("click");
            }
        });

        Label label = LabelFactory.createLabel(GameResources.Strings.get(42), Theme.fontHeading, Theme.colorText);
        addToMainStage(label);
        centerActorX(label);
        label.setY(getScreenHeight() - 40, 2);

        // String ids 43 to 46 must stay in the same order as the four values below, since row i
        // pairs statTitles[i] with stats[i].
        Array<String> statTitles = new Array<>();
        statTitles.add(GameResources.Strings.get(43));
        statTitles.add(GameResources.Strings.get(44));
        statTitles.add(GameResources.Strings.get(45));
        statTitles.add(GameResources.Strings.get(46));

        Array<Integer> stats = new Array<>();
        stats.add(GameData.getInstance().getPlays());
        stats.add(GameData.getInstance().getWins());
        stats.add(GameData.getInstance().getDams());
        stats.add( GameData.getInstance().getMaxCombo());

        // Rows stack downward starting 188 pixels below the top. Each row's bottom is set here and
        // the next row sits 66 pixels lower, so with a screen height of 800 the bottoms are 612,
        // 546, 480 and 414.
        float statsY = getScreenHeight() - 188;
        for (int i = 0; i < statTitles.size; i++) {
            // Rows 0 and 2 get the striped background.
            Group row = createStatRow(statTitles.get(i), String.valueOf(stats.get(i)),
                    i % 2 == 0);
            row.setX(getScreenWidth() / 2, 1);
            row.setY(statsY);
            addToMainStage(row);
            statsY -= row.getHeight();
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        // back / escape
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            notifyEventId(1);
        }
        return super.keyDown(keycode);
    }
}
