/*
 * Wraps one libGDX Preferences instance. The put methods change only the in-memory values, and
 * nothing is written until save() flushes them. Counters are stored as plain longs under their
 * key, so getCounter and getLong read the same entry. The storage argument is accepted but not
 * kept.
 */
package app.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Typed values kept in the libGDX Preferences of the given name; save() writes them and tells the
 * listener how it went.
 */
public class PrefsStore {

    public interface SyncListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * A remote copy of the values; none is used here.
     */
    public interface Storage {
    }

    private final Preferences prefs;
    private final SyncListener listener;

    /**
     * The listener must not be null, because save() calls it on both outcomes.
     */
    public PrefsStore(String name, SyncListener listener, Storage storage) {
        this.prefs = Gdx.app.getPreferences(name);
        this.listener = listener;
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.putLong(key, value);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.putString(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
    }

    public long getCounter(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putCounter(String key, long value) {
        prefs.putLong(key, value);
    }

    /**
     * Stored as comma-separated numbers; a missing key gives an empty array.
     */
    public int[] getIntArray(String key) {
        // For example, the stored text "3,-1,7" reads back as {3, -1, 7}. A part that is not an
        // integer, such as a value written by putString, makes Integer.parseInt throw
        // NumberFormatException.
        String stored = prefs.getString(key, "");
        if (stored.isEmpty()) {
            return new int[0];
        }
        String[] parts = stored.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    /**
     * An empty array is written as "", which getIntArray reads back as an empty array.
     */
    public void putIntArray(String key, int[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(values[i]);
        }
        prefs.putString(key, builder.toString());
    }

    public void save() {
        try {
            // A failed flush surfaces as GdxRuntimeException and is reported through onFailure;
            // onSuccess is called only after flush returns normally.
            prefs.flush();
        } catch (GdxRuntimeException e) {
            listener.onFailure();
            return;
        }
        listener.onSuccess();
    }
}
