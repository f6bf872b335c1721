/*
 * Builds the skin shop from top to bottom: a back button, a title, a coin gauge, a section label,
 * and a grid of eight skin cards. Clicking a card the player does not own puts a dim overlay and a
 * dialog over the stage, and buying from that dialog updates GameData, the coin gauge and the
 * card, then reports the sale through the game callback. The back button and the back or escape
 * keys both raise event 0. build must run before any purchase, since purchase refreshes the gauge
 * that build creates.
 */
package app.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import widgets.Dialog;
import widgets.Gauge;
import com.badlogic.gdx.utils.Array;
import screens.ActorFactory;
import screens.LabelFactory;
import screens.StageScreen;

public class ShopScreen extends StageScreen {
    /**
     * Assigned in build and refreshed by purchase once the price has been deducted.
     */
    private Gauge coinsLabel;

    /**
     * Linear scan of the owned ids; an empty array returns false, so every card stays buyable.
     */
    private boolean isOwned(int[] list, int item) {
        for (int i : list) {
            if (i == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates cards for skin ids 1 to 8. Owned cards are marked sold and get no click listener;
     * the others open the purchase dialog when clicked. All cards are then placed four per row,
     * with the first row's tops at startY.
     */
    private void layoutItems(float startY) {
        Array<SkinCard> skinCards = new Array<SkinCard>();
        int[] owned = GameData.getInstance().getSkins();
        for (int i = 1; i <= 8; i++) {
            // Prices come in pairs: ids 1 and 2 cost 1000, ids 3 and 4 cost 2000, and the checks
            // below raise ids 5 and 6 to 3000 and ids 7 and 8 to 4000.
            int price = i == 3 || i == 4 ? 2000 : 1000;
            if (i == 5 || i == 6) {
                price = 3000;
            }
            if (i == 7 || i == 8) {
                price = 4000;
            }
            final SkinCard card = new SkinCard(i, price);
            addToMainStage(card);
            skinCards.add(card);
            if (isOwned(owned, i)) {
                card.markSold();
            } else {
                card.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        showPurchaseDialog(card);
                        SoundManager.getInstance().playEffect("click");
                    }
                });
            }
        }
        // left edge of the four-column grid, columns 124 apart, rows 200 apart
        float x = getScreenWidth() / 2 - 248;
        int index = 0;
        int row = 0;
        for (SkinCard card : skinCards) {
            // Each row sits 200 lower than the one before. For example, card 6 has index 1 and row
            // 1, so its x is the left edge plus 124 and its top is startY minus 200.
            card.setY(startY - 200 * row, Align.top);
            card.setX(x + 124 * index);
            index++;

            // After the fourth card the column index wraps to 0 and the row advances, which gives
            // two rows for the eight cards.
            if (index == 4) {
                index = 0;
                row++;
            }
        }
    }

    /**
     * Closes the popup first, then records the skin, subtracts the price by adding a negative
     * amount, shows the new balance, and reports "buy_skin_" followed by the id. No balance check
     * is made here, because the buy button is only offered when the coins cover the price.
     */
    private void purchase(Dialog dialog, DimOverlay overlay, SkinCard card) {
        SoundManager.getInstance().playEffect("cash");
        dialog.remove();
        overlay.remove();
        GameData.getInstance().addSkin(card.getSkinId());
        GameData.getInstance().addCoins(-card.getPrice());
        coinsLabel.setValue(GameData.getInstance().getCoins());
        // markSold turns off touch on the card, so its click listener can no longer open a dialog
        // for a skin that is now owned.
        card.markSold();
        GameResources.callback.onSelect("buy_skin_" + card.getSkinId());
    }

    /**
     * Dismisses the two-button dialog with a click sound and removes the overlay along with it.
     */
    private static void closePopup(Dialog dialog, DimOverlay overlay) {
        SoundManager.getInstance().playEffect("click");
        dialog.remove();
        overlay.remove();
    }

    /**
     * Performs the same steps as closePopup and is wired to the single button of the dialog shown
     * when coins are too low.
     */
    private static void closeDialog(Dialog dialog, DimOverlay overlay) {
        SoundManager.getInstance().playEffect("click");
        dialog.remove();
        overlay.remove();
    }

    /**
     * The overlay is added to the stage before the dialog so the dialog draws on top of it. Each
     * button action captures both actors, so one call removes the pair together.
     */
    private void showPurchaseDialog(SkinCard card) {
        DimOverlay overlay = new DimOverlay(getScreenWidth(), getScreenHeight(), 0.7f);
        addToMainStage(overlay);
        Dialog dialog = new Dialog();
        String desc;
        // The check is inclusive: with exactly 1000 coins, a 1000-coin skin can still be bought,
        // leaving a balance of 0.
        if (GameData.getInstance().getCoins() >= card.getPrice()) {
            desc = GameResources.Strings.get(53);
            dialog.addLeftButton(GameResources.Strings.get(16), () -> purchase(dialog, overlay, card));
            dialog.addRightButton(GameResources.Strings.get(17), () -> closePopup(dialog, overlay));
        }
        else {
            desc = GameResources.Strings.get(54);
            dialog.addButton(GameResources.Strings.get(20), () -> closeDialog(dialog, overlay));
        }
        dialog.setText(desc, "");
        addToMainStage(dialog);
        dialog.setX(getScreenWidth() / 2, Align.center);
        dialog.setY(getScreenHeight() / 2, Align.center);
        // The big preview and the price gauge are children of the dialog, so they move with it.
        // Their positions come from the dialog's size: the image's bottom sits at half the
        // dialog's height, and the gauge's top sits 10 below that.
        Actor image = ActorFactory.createImage(Atlases.skinAtlas, "skin" + card.getSkinId() + "_big");
        dialog.addActor(image);
        image.setY(dialog.getHeight() / 2);
        image.setX(dialog.getWidth() / 2, Align.center);

        Gauge priceLabel = new Gauge(150);
        priceLabel.setValue(card.getPrice());
        dialog.addActor(priceLabel);
        priceLabel.setX(dialog.getWidth() / 2, Align.center);
        priceLabel.setY(dialog.getHeight() / 2 - 10, Align.top);
    }

    @Override
    protected void build() {
        GameResources.callback.onMessage("shop");
        setBackground(ActorFactory.createImage("dam/bg/bg.png"), true, true);

        Actor backButton = Buttons.createBackButton();
        addToMainStage(backButton);
        backButton.setX(20);
        backButton.setY(getScreenHeight() - 20, Align.top);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Event 0 means leaving the screen, the same event that keyDown raises for back
                // and escape.
                notifyEventId(0);
                SoundManager.getInstance().playEffect("click");
            }
        });

        Actor titleLabel = LabelFactory.createLabel(GameResources.Strings.get(50), Theme.fontSmall, Theme.colorAccent);
        addToMainStage(titleLabel);
        centerActorX(titleLabel);
        titleLabel.setY(getScreenHeight() - 30, Align.top);

        coinsLabel = new Gauge(170);
        coinsLabel.setValue(GameData.getInstance().getCoins());
        coinsLabel.setY(getScreenHeight() - 30, Align.top);
        coinsLabel.setX(getScreenWidth() - 20, Align.right);
        addToMainStage(coinsLabel);

        Actor skinsLabel = LabelFactory.createLabel(GameResources.Strings.get(51), Theme.fontBody, Theme.colorText);
        addToMainStage(skinsLabel);
        skinsLabel.setX(20);
        skinsLabel.setY(getScreenHeight() - 140, Align.top);


        // After the top-aligned setY, getY returns the label's bottom edge, so the card tops start
        // 23 below the label.
        layoutItems(skinsLabel.getY() - 23);
    }

    @Override
    public boolean keyDown(int keycode) {
        // Both the hardware back key and escape leave the screen; the key is still passed to the
        // superclass, and its result is returned.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            notifyEventId(0);
            SoundManager.getInstance().playEffect("click");
        }
        return super.keyDown(keycode);
    }
}
