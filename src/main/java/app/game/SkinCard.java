/*
 * A 110 by 160 shop card: a 110-high nine-patch across the top, the skin preview centred in it,
 * and a price gauge at 0.7 scale along the bottom. Pressing the card fades its background until
 * the touch is released. markSold greys the preview, swaps the price for a SOLD label and stops
 * the card taking input. The skin id and price are fixed at construction and read back by
 * ShopScreen.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import widgets.Gauge;
import images.SkinPreview;
import screens.LabelFactory;

public class SkinCard extends Group {
    private SkinPreview preview;
    private Gauge priceLabel;
    private Image background;
    private final int skinId;
    private final int price;

    public SkinCard(final int skinId, int price) {
        this.skinId = skinId;
        this.price = price;
        // With transform off, scene2d draws the children without applying a transform matrix, so
        // any scale or rotation on the card itself is ignored.
        setTransform(false);
        setSize(110, 160);

        background = new Image(new NinePatch(Atlases.skinAtlas.findRegion("menu_btn_bg"), 20, 20, 20, 20));
        background.setSize(getWidth(), 110);
        addActor(background);
        // With its top aligned to the card's top, the background covers y 50 to 160, leaving the
        // lower 50 units for the price gauge.
        background.setY(getHeight(), Align.top);

        preview = new SkinPreview(Atlases.skinAtlas.findRegion("skin" + skinId + "_big"));
        addActor(preview);
        preview.setX(getWidth() / 2, Align.center);
        // The centre falls 55 below the top, at y 105, which is also the vertical middle of the
        // 110-high background.
        preview.setY(background.getTop() - background.getWidth() / 2, Align.center);

        priceLabel = new Gauge(150);
        priceLabel.setScale(0.7f);
        priceLabel.setValue(price);
        addActor(priceLabel);
        // setScale does not change getWidth, so the scaled width is computed by hand and half of
        // it is subtracted from the card's centre; the gauge keeps y 0 at the card's bottom.
        priceLabel.setX(getWidth() / 2 - priceLabel.getWidth() * priceLabel.getScaleX() / 2);

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning super's touchDown result lets the listener receive the matching
                // touchUp, which restores full opacity.
                background.getColor().a = 0.6f;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                background.getColor().a = 1f;
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    public void markSold() {
        // Once touch is disabled, clicks no longer reach the card's listeners.
        setTouchable(Touchable.disabled);
        preview.setGrayed(true);
        priceLabel.setVisible(false);

        Actor label = LabelFactory.createLabel("SOLD", Theme.fontBody, Theme.colorScore);
        addActor(label);
        // The label is centred horizontally and stays at y 0, where the hidden price gauge was.
        label.setX(getWidth() / 2, Align.center);
    }

    public int getSkinId() {
        return skinId;
    }

    public int getPrice() {
        return price;
    }
}
