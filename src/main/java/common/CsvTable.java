package common;

import java.util.ArrayList;
import java.util.List;

/**
 * A table read from comma-separated text, one row a line. A field in double quotes may hold
 * commas, and "" inside it stands for one quote.
 */
public class CsvTable {
    private final List<String[]> rows = new ArrayList<>();

    public CsvTable(String text) {
        for (String line : text.split("\r?\n")) {
            rows.add(parseLine(line));
        }
    }

    private static String[] parseLine(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (c == ',' && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields.toArray(new String[0]);
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Returns "" for a column past the row's end.
     */
    public String get(int row, int col) {
        String[] fields = rows.get(row);
        return col < fields.length ? fields[col] : "";
    }
}
