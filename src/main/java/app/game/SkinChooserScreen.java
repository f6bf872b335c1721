/*
 * Shows skin 0 plus every owned skin as framed preview buttons, four per row, with the active skin
 * highlighted. A click highlights that button alone and stores its id as the active skin in
 * GameData. The back button and the Back and Escape keys all emit event 0 with a click sound.
 */
package app.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.Iterator;

import com.badlogic.gdx.utils.Array;
import screens.ActorFactory;
import screens.LabelFactory;
import screens.StageScreen;
import images.SkinPreview;

public class SkinChooserScreen extends StageScreen {
    /**
     * Holds every SkinButton so a click can clear the highlight on all the others.
     */
    private Array<SkinButton> buttons = new Array();

    @Override
    protected void build() {
        GameResources.callback.onMessage("skin_chooser");
        this.setBackground(ActorFactory.createImage("dam/bg/bg.png"), true, true);
        Actor backButton = Buttons.createBackButton();
        this.addToMainStage(backButton);
        backButton.setX(20.0F);
        // Align value 2 is top: the button's top edge sits 20 units below the screen top.
        backButton.setY(this.getScreenHeight() - 20.0F, 2);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SkinChooserScreen.this.notifyEventId(0);
                SoundManager.getInstance().playEffect("click");
            }
        });
        Actor title = LabelFactory.createLabel(GameResources.Strings.get(52), Theme.fontSmall, Theme.colorAccent);
        this.addToMainStage(title);
        this.centerActorX(title);
        title.setY(this.getScreenHeight() - 30.0F, 2);
        this.layoutSkinButtons();
    }

    /**
     * A 110 by 110 nine-patch frame with the skin's preview centred on it; the group takes the
     * frame's size. With transform off, the group draws its children without its own scale or
     * rotation.
     */
    private class SkinButton extends Group {
        private final int skinId;
        private Image frame;

        public int getSkinId() {
            return this.skinId;
        }

        public SkinButton(int skinId) {
            this.skinId = skinId;
            this.setTransform(false);
            this.frame = new Image(new NinePatch(Atlases.skinAtlas.findRegion("round_rect2"), 14, 14, 14, 14));
            this.frame.setSize(110.0F, 110.0F);
            this.addActor(this.frame);
            // The color is set before setSelected, which only changes its alpha.
            this.frame.setColor(new Color(2105376065));
            this.setSelected(false);
            this.setSize(this.frame.getWidth(), this.frame.getHeight());
            SkinPreview preview = new SkinPreview(Atlases.skinAtlas.findRegion("skin" + skinId + "_big"));
            this.addActor(preview);
            preview.setX(this.getWidth() / 2.0F, 1);
            preview.setY(this.getHeight() / 2.0F, 1);
        }

        /**
         * Changes only the frame's alpha, 0.5 when selected and 0.1 when not, by editing the
         * frame's own Color object in place.
         */
        public void setSelected(boolean selected) {
            Color color;
            float alpha;
            if (selected) {
                color = this.frame.getColor();
                alpha = 0.5F;
            } else {
                color = this.frame.getColor();
                alpha = 0.1F;
            }

            color.a = alpha;
        }
    }

    /**
     * Builds the id list and lays out one button per id. Each loop pass copies ownedSkins[index]
     * to skinIds[index + 1], so owned {2, 5} becomes {0, 2, 5}; an owned id of 0 would get a
     * second button.
     */
    private void layoutSkinButtons() {
        int[] ownedSkins = GameData.getInstance().getSkins();
        // Counts placed buttons; every fourth starts a new table row.
        byte placed = 0;
        int count = 1 + ownedSkins.length;
        // skin 0 is always available, followed by the owned skins
        int[] skinIds = new int[count];
        skinIds[0] = 0;

        int next;
        for (int index = 0; index < ownedSkins.length; skinIds[next] = ownedSkins[index++]) {
            next = index + 1;
        }

        Table table = new Table();
        int activeSkin = GameData.getInstance().getActiveSkin();

        for (int i = 0; i < count; ++i) {
            int skinId = skinIds[i];
            final SkinButton button = new SkinButton(skinId);
            table.add((Actor) button).pad(10.0F);
            this.buttons.add(button);
            // If the stored active skin is not in the list, no button starts highlighted.
            if (skinId == activeSkin) {
                button.setSelected(true);
            }

            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    button.setSelected(true);
                    Iterator iterator = SkinChooserScreen.this.buttons.iterator();

                    while (iterator.hasNext()) {
                        SkinButton other = (SkinButton) iterator.next();
                        if (other != button) {
                            other.setSelected(false);
                        }
                    }

                    SoundManager.getInstance().playEffect("click");
                    // Only stored here; DamMainScreen sends the profile to the server when this
                    // screen exits.
                    GameData.getInstance().setActiveSkin(button.getSkinId());
                }
            });
            ++placed;
            if (placed % 4 == 0) {
                table.row();
            }
        }

        // Packed first so its size is known, then centred horizontally with its top 140 units
        // below the screen top.
        table.pack();
        this.addToMainStage(table);
        table.setX(this.getScreenWidth() / 2.0F, 1);
        table.setY(this.getScreenHeight() - 140.0F, 2);
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back and Escape both exit with event 0, like the back button.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            this.notifyEventId(0);
            SoundManager.getInstance().playEffect("click");
        }

        return super.keyDown(keycode);
    }

}
