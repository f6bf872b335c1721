/*
 * Shows a paged help dialog over the background. build fills three pages, each with an optional
 * image and text chosen by language, then creates the dialog panel, a content group and a page
 * counter, and shows page one. A text button below advances pageIndex; past the last page the
 * screen raises event 1 instead of drawing a page.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import screens.ActorFactory;
import screens.LabelFactory;
import screens.StageScreen;
import com.badlogic.gdx.utils.Array;

public class HelpScreen extends StageScreen {
    private Array<HelpPage> pages = new Array<>();
    /**
     * One-based page number shown in the counter, so index 1 means pages.get(0).
     */
    private int pageIndex = 1;
    private Image dialog;
    private Group pageContent;
    private Label pageLabel;

    /**
     * Holds a page's body text and image file name; an empty image name means a text-only page.
     */
    private class HelpPage {
        String text = "";
        String image = "";
    }

    /**
     * Clears the content group first so nothing from the previous page remains. The image, if any,
     * is centered in the group. The text is wrapped to the dialog width minus 38, placed 20 pixels
     * from the left with its top 20 pixels below the group's top, and added after the image so it
     * draws over it.
     */
    private void showPage() {
        HelpPage page = pages.get(pageIndex - 1);
        pageLabel.setText("" + pageIndex + " of " + pages.size);
        pageContent.clearChildren();
        if (!page.image.isEmpty()) {
            Actor img = ActorFactory.createImage("dam/images/" + page.image);
            pageContent.addActor(img);
            img.setX(pageContent.getWidth() / 2, 1);
            img.setY(pageContent.getHeight() / 2, 1);
        }
        Actor text = LabelFactory.createLabelWithWidth(page.text, Theme.fontBody, Theme.colorScore, dialog.getWidth() - 38);
        pageContent.addActor(text);
        text.setX(20);
        text.setY(pageContent.getHeight() - 20, 2);
    }

    @Override
    protected void build() {
        setBackground(ActorFactory.createImage("dam/bg/bg.png"), true, true);

        HelpPage page1 = new HelpPage();
        page1.image = "help1.png";
        // Language code 1 selects the non-English text; any other value falls back to English.
        page1.text = GameResources.Strings.getLanguage() == 1
                ? "Ketika giliranmu, jalankan salah satu bijimu selangkah mengikuti garis\n\n"
                + "Jalankan bijimu dengan cara menyentilnya"
                : "In your turn, move one cue follow the line\n\n"
                + "Move your cue by swiping it";
        pages.add(page1);

        HelpPage page2 = new HelpPage();
        page2.image = "help2.png";
        page2.text = GameResources.Strings.getLanguage() == 1
                ? "Makan biji lawan dengan cara melompatinya"
                : "Beat your opponent's cues by jumping on them";
        pages.add(page2);

        HelpPage page3 = new HelpPage();
        // No image is set here, so this page shows text only.
        page3.text = GameResources.Strings.getLanguage() == 1
                ? "Jika kamu ada kesempatan makan tapi tidak melakukannya, kamu kena Dam. lawan akan mengambil 3 biji sebagai hukuman\n\n"
                + "Pemain dinyatakan menang jika biji lawan habis"
                : "If you have a chance to beat an opponent cue but you did not do that, you Dammed!. Opponent will take your 3 cues for penalty\n\n"
                + "Player wins if can beat all opponent cues";
        pages.add(page3);

        dialog = new Image(new NinePatch(Atlases.skinAtlas.findRegion("dialog_bg"), 24, 24, 24, 24));
        dialog.setSize(432, 718);
        addToMainStage(dialog);
        centerActor(dialog);

        // Sized and placed exactly over the dialog, so page content coordinates are relative to
        // the dialog panel.
        pageContent = new Group();
        pageContent.setSize(dialog.getWidth(), dialog.getHeight());
        addToMainStage(pageContent);
        pageContent.setPosition(dialog.getX(), dialog.getY());

        // The initial text is replaced by showPage. showPage must run only after dialog,
        // pageContent and pageLabel exist, since it reads all three.
        pageLabel = LabelFactory.createLabel("1 of 3", Theme.fontHeading, Theme.colorText);
        addToMainStage(pageLabel);
        centerActorX(pageLabel);
        pageLabel.setY(getScreenHeight() - 32, 2);

        showPage();

        Button btn = Buttons.createTextButton(GameResources.Strings.get(36), Theme.fontHeading, Theme.colorButton);
        addToMainStage(btn);
        btn.setX(getScreenWidth() / 2, 1);
        btn.setY(32);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                // With three pages, clicks move from 1 to 2 to 3. The third click makes pageIndex
                // 4, which exceeds the size and raises event 1.
                pageIndex++;
                if (pageIndex > pages.size) {
                    notifyEventId(1);
                } else {
                    showPage();
                }
                SoundManager.getInstance().playEffect("click");
            }
        });
    }
}
