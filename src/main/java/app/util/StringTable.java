package app.util;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.IntMap;

import common.CsvTable;

/**
 * The game's texts by id, read from a CSV file with a header row and then id, English,
 * Indonesian. Language 0 is English, 1 Indonesian; a missing id gives "".
 */
public class StringTable {
    private final IntMap<String[]> texts = new IntMap<>();
    private int language;

    public StringTable(FileHandle file) {
        CsvTable table = new CsvTable(file.readString("UTF-8"));
        for (int i = 1; i < table.getRowCount(); i++) {
            String id = table.get(i, 0).trim();
            if (!id.isEmpty()) {
                texts.put(Integer.parseInt(id), new String[] {table.get(i, 1), table.get(i, 2)});
            }
        }
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getLanguage() {
        return language;
    }

    public String get(int id) {
        String[] text = texts.get(id);
        return text == null ? "" : text[language];
    }
}
