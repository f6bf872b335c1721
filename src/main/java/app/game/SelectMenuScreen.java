/*
 * Builds the game-mode menu: a small heading, a back button, a column of five buttons and a shop
 * button near the bottom. Each click plays a click sound and sends its own event id. Random sends
 * 2, the bot button 6, room creation 3, room joining 4, string 38's button 5 and the shop 7. The
 * back button, Escape and the Android Back key send event 1. Buttons are first collected in a list
 * and then stacked top-down below the heading by a single layout loop.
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

public class SelectMenuScreen extends StageScreen {
    @Override
    protected void build() {
        GameResources.callback.onMessage("select_menu");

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

        actor = LabelFactory.createLabel(GameResources.Strings.get(2), Theme.fontSmall, Theme.colorAccent);
        addToMainStage(actor);
        centerActorX(actor);
        actor.setY(getScreenHeight() - 30, Align.top);

        // Collects the column buttons in display order. They are added to the stage and positioned
        // only in the loop further down.
        Array<Actor> actors = new Array<Actor>();
        Button button;

        button = Buttons.createLabelButton(LabelFactory.createLabel("Random", Theme.fontButton, Theme.colorButton), "menu_btn_bg", 24, 352, 156);
        actors.add(button);
        // This button is 156 px tall, taller than the others. The child at index 1 is raised to y
        // 54 so the sub-label (string 4) fits below it at y 12.
        button.getChild(1).setY(54);
        Label subLabel = LabelFactory.createLabel(GameResources.Strings.get(4), Theme.fontBody, Theme.colorScore);
        button.addActor(subLabel);
        subLabel.setX(button.getWidth() / 2, Align.center);
        subLabel.setY(12);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyEventId(2);
                SoundManager.getInstance().playEffect("click");
            }
        });


        button = Buttons.createLabelButton(
                LabelFactory.createLabel(GameResources.Strings.get(49), Theme.fontHeading, Theme.colorButton),
                "menu_btn_bg", 24, 352, 90);
        actors.add(button);
        // The child at index 1 is moved to x 25, leaving the right side for the icon. The icon is
        // centred vertically and its right edge sits 10 px inside the button's right edge.
        button.getChild(1).setX(25);
        Actor icon = ActorFactory.createImage(Atlases.skinAtlas, "bot");
        button.addActor(icon);
        icon.setY(button.getHeight() / 2, Align.center);
        icon.setX(button.getWidth() - 10, Align.right);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyEventId(6);
                SoundManager.getInstance().playEffect("click");
            }
        });

        button = Buttons.createLabelButton(
                LabelFactory.createLabel("Create a room", Theme.fontHeading, Theme.colorText),
                "menu_btn_bg", 24, 352, 90);
        actors.add(button);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyEventId(3);
                SoundManager.getInstance().playEffect("click");
            }
        });

        button = Buttons.createLabelButton(
                LabelFactory.createLabel("Join a room", Theme.fontHeading, Theme.colorScore),
                "menu_btn_bg", 24, 352, 90);
        actors.add(button);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyEventId(4);
                SoundManager.getInstance().playEffect("click");
            }
        });

        button = Buttons.createLabelButton(
                LabelFactory.createLabel(GameResources.Strings.get(38), Theme.fontHeading, Theme.colorStatus),
                "menu_btn_bg", 24, 352, 90);
        actors.add(button);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyEventId(5);
                SoundManager.getInstance().playEffect("click");
            }
        });

        // At this point the actor variable still holds the heading label, so the column starts 60
        // px below the heading's bottom edge. Each button's top goes 10 px below the previous
        // button's bottom. With top T, Random spans T−156 to T and the next button's top is at
        // T−166. The whole column is 156 + 4×90 + 4×10 = 556 px tall.
        float nextY = actor.getY() - 60;
        for (Actor temp : actors) {
            addToMainStage(temp);
            centerActorX(temp);
            temp.setY(nextY, Align.top);
            nextY = nextY - temp.getHeight() - 10;
        }

        actor = Buttons.createImageButton("shop_btn");
        addToMainStage(actor);
        actor.setX(getScreenWidth() / 2, Align.center);
        // The shop button is positioned separately from the column, centred horizontally with its
        // bottom at y 60.
        actor.setY(60);
        actor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyEventId(7);
                SoundManager.getInstance().playEffect("click");
            }
        });
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (keyCode == Input.Keys.ESCAPE || keyCode == Input.Keys.BACK) {
            notifyEventId(1);
            SoundManager.getInstance().playEffect("click");
        }
        return super.keyDown(keyCode);
    }
}
