/*
 * Runs the menu flows with no server answering. Each test resets the saved data with Jobs.start,
 * launches the game with its client tapped, clicks labels by their text, and then checks the
 * current screen class, GameData, the preferences written to disk and the commands the tap
 * recorded. Where the server's state matters, the test sets it by hand, as play() does with
 * setConnected(true). Every test ends by disposing the game.
 */
package app.game;

import static app.game.Jobs.back;
import static app.game.Jobs.escape;
import static app.game.Jobs.key;
import static app.game.Jobs.sent;
import static app.game.Jobs.shows;
import static app.game.Jobs.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static screens.ScreenDriver.click;
import static screens.ScreenDriver.find;
import static screens.ScreenDriver.screen;

import org.junit.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.github.cliftonlabs.json_simple.JsonObject;

import screens.ScreenDriver;
import widgets.Dialog;

/** Jobs 1 to 7 and 13 of issue 3, offline: the game's client is tapped to see what it sends. */
public class MenuJobsTest {

    /** Home's Play, shown as if the server had connected. */
    private static void play() {
        ((MenuScreen) screen()).setConnected(true);
        // Which screen Play opens depends on the profile name. With an empty name it opens
        // NameScreen, and with a set name it opens SelectMenuScreen, as the tests below show.
        click("Play");
    }

    private static void assertScreen(Class<?> type) {
        // The classes are compared for equality, so a subclass of the expected screen would fail
        // this check.
        assertEquals(type, screen().getClass());
    }

    private static void assertSent(String cmd, String key, Object value) {
        // When no such command was sent, json is null and the actual value becomes "null".
        JsonObject json = sent(cmd);
        // Both sides are compared as text, so a number sent in the JSON and the Java int or double
        // expected match when they print the same, for example "5" or "30.0". The message names
        // the command and the key.
        assertEquals(cmd + " " + key, String.valueOf(value), String.valueOf(json == null ? null : json.get(key)));
    }

    @Test
    public void playWithoutNameAsksForItOnTheKeyboardAndSendsIt() {
        Jobs.start("");
        DamMainScreen game = Jobs.launch();
        play();
        assertScreen(NameScreen.class);
        KeyboardDialog kb = find(KeyboardDialog.class, null);

        // Submitting an empty keyboard is refused, so the screen stays on NameScreen.
        click("Submit");
        assertScreen(NameScreen.class);
        type("BOX");
        assertEquals("BOX", kb.getText());
        // Backspace removes the last letter, turning "BOX" into "BO". Typing "B" after it gives
        // "BOB".
        Jobs.backspace();
        assertEquals("BO", kb.getText());
        type("B");
        click("Submit");

        // The name is stored in GameData, written to disk and sent once as set_profile. The tap
        // holds exactly that one command.
        assertScreen(MainMenuScreen.class);
        assertEquals("BOB", GameData.getInstance().getProfileName());
        assertEquals("BOB", Jobs.saved().getString("profile_name"));
        assertSent("set_profile", "name", "BOB");
        assertEquals(1, Jobs.tap.sent.size());
        game.dispose();
    }

    @Test
    public void settingsLeadToNameStatsSkinsAndSwitchSound() {
        Jobs.start("BOB");
        // The audio must be mocked after Jobs.start and before launch, so that every sound and
        // music the game opens is a recorded mock.
        Jobs.recordAudio();
        DamMainScreen game = Jobs.launch();
        ((MenuScreen) screen()).setConnected(true);
        // Ten frames give the intro music time to fade up to full volume.
        ScreenDriver.frames(game, 10);
        Jobs.Track intro = Jobs.track("intro.ogg");
        assertEquals(1f, intro.volume, 0);

        click("Setting");
        assertScreen(MainMenuScreen.class);
        click("Name");
        assertScreen(NameScreen.class);
        back();
        click("Statistics");
        assertScreen(StatsScreen.class);
        back();
        click("My Skins");
        assertScreen(SkinChooserScreen.class);
        back();
        // There have been seven clicks so far: Setting, Name, back, Statistics, back, My Skins and
        // back. Each one played click.ogg at volume 1.
        verify(Jobs.sound("click.ogg"), times(7)).play(1f);

        // Turning the sound off is saved to disk at once and mutes the intro. The Statistics and
        // back clicks that follow add no click sound, so the count stays at 7.
        click("Sound: On");
        assertTrue(shows("Sound: Off"));
        assertFalse(Jobs.saved().getBoolean("sound", true));
        assertEquals(0f, intro.volume, 0);
        click("Statistics");
        back();
        verify(Jobs.sound("click.ogg"), times(7)).play(1f);

        // The click that turns the sound back on plays its own sound and is counted as the eighth.
        // It also restores the intro to volume 1.
        click("Sound: Off");
        assertTrue(GameData.getInstance().isSoundOn());
        assertEquals(1f, intro.volume, 0);
        verify(Jobs.sound("click.ogg"), times(8)).play(1f);
        back();
        assertScreen(MenuScreen.class);
        game.dispose();
    }

    @Test
    public void statisticsShowTheSavedCounts() {
        Jobs.start("");
        GameData data = GameData.getInstance();
        // There are five plays, one win and two dams. The max combo is reported as 4, then 3, and
        // the smaller value must not lower the stored maximum, so Max combo reads 4.
        for (int i = 0; i < 5; i++) {
            data.incrementPlays();
        }
        data.incrementWins();
        data.incrementDams();
        data.incrementDams();
        data.updateMaxCombo(4);
        data.updateMaxCombo(3);
        DamMainScreen game = Jobs.launch();
        click("Setting");
        click("Statistics");

        String[][] rows = {{"Games played", "5"}, {"Wins", "1"}, {"Dams", "2"}, {"Max combo", "4"}};
        for (String[] row : rows) {
            // Each statistics row is found through its title label. The row is the title's parent,
            // and its last child is the value label.
            Array<Actor> cells = Jobs.label(row[0]).getParent().getChildren();
            assertEquals(row[0], row[1], ((Label) cells.peek()).getText().toString());
        }
        game.dispose();
    }

    @Test
    public void skinChooserShowsOwnedSkinsAndSavesTheClickedOne() {
        Jobs.start("BOB");
        // With skins 3 and 5 added, the chooser shows three buttons, and the third one is skin 5.
        GameData.getInstance().addSkin(3);
        GameData.getInstance().addSkin(5);
        DamMainScreen game = Jobs.launch();
        click("Setting");
        click("My Skins");

        // The chooser's buttons are the children of the topmost actor on the stage, which is
        // reached through the stage of the "My Skins" title.
        Array<Actor> buttons = ((Group) Jobs.label("My Skins").getStage().getActors().peek()).getChildren();
        assertEquals(3, buttons.size);
        // The selected button's first child has alpha .5 and the others have .1. At the start, the
        // first button is the selected one.
        float[] alphas = {.5f, .1f, .1f};
        for (int i = 0; i < 3; i++) {
            assertEquals(alphas[i], ((Group) buttons.get(i)).getChild(0).getColor().a, 0);
        }
        // The click moves the highlight and sets the active skin at once. set_profile, carrying
        // both the skin and the name, is sent only on leaving the chooser with back.
        click(buttons.get(2));
        alphas = new float[] {.1f, .1f, .5f};
        for (int i = 0; i < 3; i++) {
            assertEquals(alphas[i], ((Group) buttons.get(i)).getChild(0).getColor().a, 0);
        }
        assertEquals(5, GameData.getInstance().getActiveSkin());
        assertNull(sent("set_profile"));

        back();
        assertScreen(MainMenuScreen.class);
        assertSent("set_profile", "skin", 5);
        assertSent("set_profile", "name", "BOB");
        game.dispose();
    }

    @Test
    public void shopSellsSkinsForCoins() {
        Jobs.start("BOB");
        // The test starts with 2500 coins and skin 2 already owned.
        GameData.getInstance().addCoins(2500);
        GameData.getInstance().addSkin(2);
        DamMainScreen game = Jobs.launch();
        play();
        // The shop is opened by clicking the last actor on the mode menu's stage, found through
        // the Random label.
        ScreenDriver.click(Jobs.label("Random").getStage().getActors().peek());
        assertScreen(ShopScreen.class);
        Array<SkinCard> cards = new Array<>();
        for (Actor a : Jobs.label("Shop").getStage().getActors()) {
            if (a instanceof SkinCard) {
                cards.add((SkinCard) a);
            }
        }
        assertEquals(8, cards.size);

        // Clicking card 1 opens no dialog. Card 2 asks to buy, and answering No closes the dialog
        // without spending anything.
        click(cards.get(1));
        assertNull(find(Dialog.class, null));
        click(cards.get(2));
        assertTrue(shows("Buy this skin?"));
        click("No");
        assertNull(find(Dialog.class, null));
        assertEquals(2500, GameData.getInstance().getCoins());
        click(cards.get(2));
        click("Yes");
        assertNull(find(Dialog.class, null));
        // The purchase costs 2000, so 2500 drops to 500. The skin list becomes {2, 3}, the card's
        // last label reads SOLD, and the host log records buy_skin_3.
        assertEquals(500, GameData.getInstance().getCoins());
        assertArrayEquals(new int[] {2, 3}, GameData.getInstance().getSkins());
        assertEquals("SOLD", ((Label) cards.get(2).getChildren().peek()).getText().toString());
        assertTrue(ScreenDriver.hostLog.toString().contains("select buy_skin_3"));

        // Card 3 costs more than the 500 coins left, so only a message shows, and after OK the
        // coins and skins are unchanged.
        click(cards.get(3));
        assertTrue(shows("Not enough coins"));
        click("OK");
        assertNull(find(Dialog.class, null));
        assertEquals(500, GameData.getInstance().getCoins());
        assertArrayEquals(new int[] {2, 3}, GameData.getInstance().getSkins());
        game.dispose();
    }

    @Test
    public void purchaseAndSkinChoiceAreKeptWhenTheGameQuits() {
        Jobs.start("BOB");
        GameData.getInstance().addCoins(2500);
        // The coins are saved to disk before launch, so the check at the end counts them.
        GameData.getInstance().save();
        DamMainScreen game = Jobs.launch();
        play();
        ScreenDriver.click(Jobs.label("Random").getStage().getActors().peek());
        // The first SkinCard is bought. The checks below show that it sells skin 1 for 1000 coins.
        click(find(SkinCard.class, null));
        click("Yes");
        back();
        back();
        click("Setting");
        click("My Skins");
        // The second chooser button is the bought skin 1, so clicking it makes skin 1 active.
        click(((Group) Jobs.label("My Skins").getStage().getActors().peek()).getChildren().get(1));
        // Calling pause and then dispose, as when the app quits, must leave everything saved on
        // disk.
        game.pause();
        game.dispose();

        // A new GameData is built while Gdx.app is a mock that returns the preferences read back
        // from disk. The checks therefore see only what was written there, and the real app is
        // restored straight after.
        Application app = Gdx.app;
        Gdx.app = mock(Application.class);
        when(Gdx.app.getPreferences("ddd")).thenReturn(Jobs.saved());
        GameData saved = new GameData("ddd", null, null);
        Gdx.app = app;
        // 2500 minus the 1000 that the purchase cost leaves 1500.
        assertEquals(1500, saved.getCoins());
        assertArrayEquals(new int[] {1}, saved.getSkins());
        assertEquals(1, saved.getActiveSkin());
    }

    @Test
    public void helpPagesGoOneOfThreeToHome() {
        Jobs.start("");
        DamMainScreen game = Jobs.launch();
        click("Help");
        assertScreen(HelpScreen.class);
        // Each of the three help pages is labelled "n of 3". Next on the last page returns home.
        for (int page = 1; page <= 3; page++) {
            assertTrue(shows(page + " of 3"));
            click("Next");
        }
        assertScreen(MenuScreen.class);
        game.dispose();
    }

    @Test
    public void modeMenuReachesEveryMode() {
        Jobs.start("BOB");
        DamMainScreen game = Jobs.launch();
        play();
        assertScreen(SelectMenuScreen.class);

        // Random joins the queue with an empty room name, and Cancel leaves that queue.
        click("Random");
        assertScreen(WaitingScreen.class);
        assertSent("join_queue", "room_name", "");
        click("Cancel");
        assertScreen(SelectMenuScreen.class);
        assertSent("leave_queue", "cmd", "leave_queue");

        // Vs Bot creates a room whose name starts with "_bot" and whose expiry is 30. The expiry
        // is compared as "30.0" because assertSent compares text.
        click("Vs Bot");
        assertScreen(BotWaitingScreen.class);
        assertTrue(sent("create_room").get("name").toString().startsWith("_bot"));
        assertSent("create_room", "expiry_time", 30.0);
        click("Cancel");
        // After Cancel, a late room-ready for the bot room must not lead to a request_bot command.
        game.onRoomReady("_bot1");
        assertNull(sent("request_bot"));

        String[] buttons = {"Create a room", "Join a room", "Watch Game"};
        Class<?>[] screens = {RoomAddScreen.class, RoomJoinScreen.class, SpectacleScreen.class};
        for (int i = 0; i < 3; i++) {
            click(buttons[i]);
            assertScreen(screens[i]);
            back();
            assertScreen(SelectMenuScreen.class);
        }
        ScreenDriver.click(Jobs.label("Random").getStage().getActors().peek());
        assertScreen(ShopScreen.class);
        // The first back goes from the shop to the mode menu, and the second from the mode menu to
        // home.
        back();
        back();
        assertScreen(MenuScreen.class);
        game.dispose();
    }

    @Test
    public void backAndEscapeOnEveryScreen() {
        Jobs.start("");
        DamMainScreen game = Jobs.launch();
        play();
        // With no name set, Play opens NameScreen, and BACK there returns home.
        key(Keys.BACK);
        assertScreen(MenuScreen.class);
        click("Help");
        // BACK on the help screen does not leave it.
        key(Keys.BACK);
        assertScreen(HelpScreen.class);
        // Three clicks on Next run through the help pages and end at home.
        click("Next");
        click("Next");
        click("Next");

        // Gdx.app is swapped for a mock while ESCAPE is pressed on home, so the exit call is
        // recorded instead of ending the run.
        Application app = Gdx.app;
        Application exit = mock(Application.class);
        Gdx.app = exit;
        escape();
        Gdx.app = app;
        verify(exit).exit();

        // With a name set, Name opens NameScreen and Play later opens the mode menu.
        GameData.getInstance().setProfileName("BOB");
        click("Setting");
        String[] items = {"Name", "Statistics", "My Skins"};
        for (String item : items) {
            click(item);
            escape();
            assertScreen(MainMenuScreen.class);
        }
        // Leaving My Skins sends set_profile with the active skin, which is 0 for this fresh
        // profile.
        assertSent("set_profile", "skin", 0);
        key(Keys.BACK);
        assertScreen(MenuScreen.class);

        play();
        String[] modes = {"Random", "Vs Bot", "Create a room", "Join a room", "Watch Game"};
        for (int i = 0; i < modes.length; i++) {
            click(modes[i]);
            // The tap is cleared once each mode screen is open, so only commands caused by the key
            // press count. BACK and ESCAPE alternate through the modes.
            Jobs.tap.sent.clear();
            key(i % 2 == 0 ? Keys.BACK : Keys.ESCAPE);
            assertScreen(SelectMenuScreen.class);
            // only the two waiting screens are in a queue to leave
            assertEquals(modes[i], i < 2, sent("leave_queue") != null);
        }
        // From the shop, ESCAPE goes back to the mode menu, and a second ESCAPE goes home.
        ScreenDriver.click(Jobs.label("Random").getStage().getActors().peek());
        escape();
        assertScreen(SelectMenuScreen.class);
        escape();
        assertScreen(MenuScreen.class);
        game.dispose();
    }
}
