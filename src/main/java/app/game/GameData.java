/*
 * Stores the player's profile and statistics in PrefsStore, one key each: every getter reads a key
 * with a default, and the incrementers and adders read the current value and write it back plus
 * one or the amount. Recent rooms are kept as one comma-joined string and owned skins as an int
 * array under "skins1". getInstance lazily creates one shared instance with an empty sync listener
 * and no storage object.
 */
package app.game;

import java.util.Iterator;

import com.badlogic.gdx.utils.Array;
import app.util.PrefsStore;

public class GameData extends PrefsStore {
    private static GameData instance;

    /**
     * The null check is not synchronized, so the first call should come from a single thread.
     */
    public static GameData getInstance() {
        if (instance == null) {
            instance = new GameData("ddd", new PrefsStore.SyncListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                }

            }, null);
        }

        return instance;
    }

    public GameData(String name, PrefsStore.SyncListener listener, PrefsStore.Storage storage) {
        super(name, listener, storage);
    }

    /**
     * Joins with commas and no trailing comma, so ["a","b"] becomes "a,b" and an empty array
     * stores "". A room name containing a comma comes back from getRooms as two names.
     */
    private void saveRooms(Array<String> rooms) {
        String joined = "";
        if (rooms.size > 0) {
            StringBuilder builder = new StringBuilder();
            int index = 0;

            for (Iterator iterator = rooms.iterator(); iterator.hasNext(); ++index) {
                String room = (String) iterator.next();
                builder.append(room);
                if (index < rooms.size - 1) {
                    builder.append(",");
                }
            }

            joined = builder.toString();
        }

        this.putString("rooms", joined);
    }

    /**
     * Copies into an array one longer and puts value last: {1,2} plus 3 gives {1,2,3}.
     */
    private int[] appendInt(int[] values, int value) {
        int length = values.length + 1;
        int[] result = new int[length];

        for (int i = 0; i < values.length; ++i) {
            result[i] = values[i];
        }

        result[values.length] = value;
        return result;
    }

    private boolean containsInt(int[] values, int value) {
        int length = values.length;

        for (int i = 0; i < length; ++i) {
            if (values[i] == value) {
                return true;
            }
        }

        return false;
    }

    public void incrementDams() {
        this.putLong("dams", this.getDams() + 1);
    }

    public int getActiveSkin() {
        return (int) this.getLong("active_skin", 0L);
    }

    public int getCoins() {
        // Coins and points use the counter calls, while the other statistics use plain longs cast
        // to int.
        return (int) this.getCounter("coins", 0);
    }

    public int[] getSkins() {
        return this.getIntArray("skins1");
    }

    public int getDams() {
        return (int) this.getLong("dams", 0L);
    }

    public int getLang() {
        // -1 is the "never chosen" default that loadResources checks.
        return (int) this.getLong("lang1", -1L);
    }

    public int getLoses() {
        return (int) this.getLong("loses", 0L);
    }

    public int getMaxCombo() {
        return (int) this.getLong("max_combo", 0L);
    }

    public int getPlays() {
        return (int) this.getLong("plays", 0L);
    }

    public long getPoints() {
        // New players start with 1000 points.
        return this.getCounter("points", 1000);
    }

    public String getProfileName() {
        return this.getString("profile_name", "");
    }

    /**
     * The empty check is needed because splitting "" would yield one empty room name.
     */
    public Array<String> getRooms() {
        Array rooms = new Array();
        String stored = this.getString("rooms", "");
        if (!stored.isEmpty()) {
            rooms.addAll(stored.split(","));
        }

        return rooms;
    }

    public int getWins() {
        return (int) this.getLong("wins", 0L);
    }

    public boolean isSoundOn() {
        return this.getBoolean("sound", true);
    }

    public void incrementLoses() {
        this.putLong("loses", this.getLoses() + 1);
    }

    public void updateMaxCombo(int combo) {
        // Written only when the combo beats the stored best, so the value never goes down.
        if (combo > this.getMaxCombo()) {
            this.putLong("max_combo", combo);
        }

    }

    public void incrementPlays() {
        this.putLong("plays", this.getPlays() + 1);
    }

    public void removeRoom(String room) {
        Array rooms = this.getRooms();
        rooms.removeValue(room, false);
        this.saveRooms(rooms);
    }

    public void setActiveSkin(int skinId) {
        this.putLong("active_skin", skinId);
    }

    public void setLang(int lang) {
        this.putLong("lang1", lang);
    }

    public void setProfileName(String name) {
        this.putString("profile_name", name);
    }

    public void setSoundOn(boolean soundOn) {
        this.putBoolean("sound", soundOn);
    }

    public void incrementWins() {
        this.putLong("wins", this.getWins() + 1);
    }

    public void addCoins(int amount) {
        this.putCounter("coins", this.getCoins() + amount);
    }

    /**
     * A skin already owned is not added again, so the array holds no duplicate ids.
     */
    public void addSkin(int skinId) {
        int[] skins = this.getIntArray("skins1");
        if (!this.containsInt(this.getSkins(), skinId)) {
            this.putIntArray("skins1", this.appendInt(skins, skinId));
        }

    }

    public void addPoints(long amount) {
        this.putCounter("points", this.getPoints() + amount);
    }

    // moves the room to the end of the list and keeps only the five latest rooms
    public void addRecentRoom(String room) {
        Array rooms = this.getRooms();
        if (rooms.contains(room, false)) {
            rooms.removeValue(room, false);
        }

        rooms.add(room);
        this.saveRooms(rooms);
        // Reads the saved list back and trims from the front, the oldest end. With a to e stored,
        // adding f saves a to f, then drops a and saves b to f.
        rooms = this.getRooms();
        if (rooms.size > 5) {
            while (rooms.size > 5) {
                rooms.removeIndex(0);
            }

            this.saveRooms(rooms);
        }

    }

}
