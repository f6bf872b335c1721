/*
 * Checks the rules the menus rely on, one object at a time, by asserting on what each returns.
 * GameData is a shared singleton, so the room and skin checks assume it holds none when they
 * begin. The sound table loads through an AssetManager whose sounds are Mockito mocks, so play
 * calls are verified rather than heard. The keyboard check needs a launched game to give the
 * dialog a stage.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static screens.ScreenDriver.click;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.junit.Test;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;

import app.util.StringTable;
import common.CsvTable;
import screens.ScreenDriver;

/** The rules the menu jobs rest on: saved rooms and skins, the CSV tables, the sound table, the text row and keyboard. */
public class RulesTest {

    /**
     * Writes the text as UTF-8 to a temp file that is removed at JVM exit, so the loaders can read
     * it through a FileHandle.
     */
    private static FileHandle file(String text) throws IOException {
        File f = File.createTempFile("rules", ".csv");
        f.deleteOnExit();
        FileHandle handle = new FileHandle(f);
        handle.writeString(text, false, "UTF-8");
        return handle;
    }

    @Test
    public void recentRoomsKeepTheFiveLatestAndSkinsAreOwnedOnce() {
        ScreenDriver.start();
        GameData data = GameData.getInstance();
        assertEquals(0, data.getRooms().size);
        for (String room : "a,b,c,d,e,f".split(",")) {
            data.addRecentRoom(room);
        }
        // Six adds keep five: the oldest, "a", drops out.
        assertEquals("[b, c, d, e, f]", data.getRooms().toString());
        data.addRecentRoom("c");
        // Re-adding "c" moves it to the end instead of storing it twice.
        assertEquals("[b, d, e, f, c]", data.getRooms().toString());
        data.removeRoom("e");
        // Removing a room that is not in the list changes nothing.
        data.removeRoom("x");
        assertEquals("[b, d, f, c]", data.getRooms().toString());
        for (String room : "b,d,f,c".split(",")) {
            data.removeRoom(room);
        }
        assertEquals(0, data.getRooms().size);

        assertArrayEquals(new int[0], data.getSkins());
        data.addSkin(4);
        data.addSkin(2);
        data.addSkin(4);
        // The second 4 is ignored, and the order of first addition is kept.
        assertArrayEquals(new int[] {4, 2}, data.getSkins());
        assertEquals(0, data.getActiveSkin());
    }

    @Test
    public void csvTableKeepsQuotedCommasAndGivesEmptyPastARowEnd() throws IOException {
        // Rows end in CRLF or LF; one field holds a quoted comma, one has doubled quotes, row "3"
        // has a single field and row 4 has an empty middle field.
        CsvTable table = new CsvTable("id,text\r\n1,\"a, b\"\n2,\"say \"\"hi\"\"\",x\n3\n4,,z");
        assertEquals(5, table.getRowCount());
        assertEquals("id", table.get(0, 0));
        assertEquals("a, b", table.get(1, 1));
        // A column past the end of its row gives "" rather than failing.
        assertEquals("", table.get(1, 2));
        assertEquals("say \"hi\"", table.get(2, 1));
        assertEquals("x", table.get(2, 2));
        assertEquals("", table.get(3, 1));
        assertEquals("", table.get(4, 1));
        assertEquals("z", table.get(4, 2));

        // Column 0 is the id and each later column is a language; get looks a row up by id and
        // starts on the first language column.
        StringTable strings = new StringTable(file("id,en,in\n1,Yes,Ya\n2,\"One, two\",\"Satu, dua\"\n3,Only\n"));
        assertEquals("Yes", strings.get(1));
        assertEquals("One, two", strings.get(2));
        assertEquals("Only", strings.get(3));
        assertEquals("", strings.get(9));
        strings.setLanguage(1);
        assertEquals("Ya", strings.get(1));
        assertEquals("Satu, dua", strings.get(2));
        // Row 3 has no second-language field, so it gives "".
        assertEquals("", strings.get(3));
    }

    @Test
    public void soundTableMapsIdsToPathsVolumesAndSilentSlots() throws IOException {
        ScreenDriver.start();
        Jobs.recordAudio();
        AssetManager assets = new AssetManager();
        SoundManager sounds = new SoundManager(assets, "dam/sounds", 0);
        // The first click row has no volume, the next row has no id, duo lists a blank between two
        // paths, and click appears twice.
        sounds.loadSounds(file("id,paths,volume,delay\nclick,click.ogg,,\n,alarm.ogg,1,0\n"
                + "duo,\"cash.ogg, ,eat.ogg\",0.5,0\nclick,move.ogg,0.8,0\n"));
        assets.finishLoading();
        // Only named paths load: alarm.ogg's row has no id, and the blank inside duo is not a
        // file.
        assertEquals(Set.of("click.ogg", "cash.ogg", "eat.ogg", "move.ogg"), Jobs.audio.keySet());

        sounds.playEffect("click");
        // The later click row wins, so playEffect uses its volume of 0.8, while playSound's own
        // 0.3 overrides it.
        sounds.playSound("click", 0.3f);
        sounds.playEffect("nothing");
        Sound move = Jobs.sound("move.ogg");
        verify(move).play(0.8f);
        verify(move).play(0.3f);
        verify(Jobs.sound("click.ogg"), never()).play(0.8f);

        MathUtils.random.setSeed(3);
        for (int i = 0; i < 30; i++) {
            sounds.playEffect("duo");
        }
        Sound cash = Jobs.sound("cash.ogg");
        Sound eat = Jobs.sound("eat.ogg");
        verify(cash, atLeastOnce()).play(0.5f);
        verify(eat, atLeastOnce()).play(0.5f);
        // Fewer than 30 plays in all means some picks landed on the blank slot and stayed silent.
        assertTrue(mockingDetails(cash).getInvocations().size() + mockingDetails(eat).getInvocations().size() < 30);

        sounds.setMuted(true);
        sounds.playEffect("click");
        // While muted, the click effect plays nothing, so move.ogg's count at 0.8 stays at one.
        verify(move, times(1)).play(0.8f);
        assets.dispose();
    }

    @Test
    public void textRowAndKeyboardTakeLettersAndIgnoreAnEmptySubmit() {
        Jobs.start("");
        DamMainScreen game = Jobs.launch();
        TextRow row = new TextRow(3);
        row.removeLast();
        assertEquals("", row.getText());
        // Splitting on "" gives four one-letter strings; "D" is dropped because the row is already
        // full.
        for (String letter : "ABCD".split("")) {
            row.appendLetter(letter);
        }
        assertEquals("ABC", row.getText());
        row.removeLast();
        row.appendLetter("E");
        assertEquals("ABE", row.getText());
        row.clear();
        row.appendLetter("F");
        assertEquals("F", row.getText());

        KeyboardDialog kb = new KeyboardDialog("?", 5);
        ScreenDriver.screen().addToMainStage(kb);
        int[] submits = new int[2];
        // Counts listener calls by first argument; the submits checked below land in slot 1.
        kb.setListener((what, value) -> submits[what]++);
        click("Submit");
        assertEquals(0, submits[1]);
        click(kb.findActor("A"));
        click("Submit");
        assertEquals(1, submits[1]);
        // The child at index 7 is hidden after a submit, and reset shows it again.
        assertFalse(kb.getChildren().get(7).isVisible());
        kb.reset();
        assertEquals("", kb.getText());
        assertTrue(kb.getChildren().get(7).isVisible());
        game.dispose();
    }
}
