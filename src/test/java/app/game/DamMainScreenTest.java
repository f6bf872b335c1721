/*
 * Drives a first launch from cleared data through the language chooser to the home screen, and
 * checks that picking Indonesian stores language 1 and switches the string table, so string 3
 * reads "Bantuan".
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import screens.ScreenDriver;

public class DamMainScreenTest {

    @Test
    public void firstRunGoesFromSplashThroughLanguageChooserToHome() {
        ScreenDriver.start();
        DamMainScreen game = ScreenDriver.launch();
        assertTrue(ScreenDriver.screen() instanceof LanguageChooserScreen);

        ScreenDriver.click("Bahasa Indonesia");
        // Two frames are rendered after the click so that the change of screen has taken place
        // before the current screen is checked.
        ScreenDriver.frames(game, 2);

        assertTrue(ScreenDriver.screen() instanceof MenuScreen);
        assertEquals(1, GameData.getInstance().getLang());
        assertEquals("Bantuan", GameResources.Strings.get(3));
        assertNotNull(ScreenDriver.find(Label.class, "Online Multiplayer"));
        assertNotNull(ScreenDriver.find(Label.class, "Status : Connecting ..."));
        game.dispose();
    }
}
