/*
 * Plays named sound effects described in a CSV table through a SoundPlayer, held as one instance
 * created by init. loadSounds registers each row's id with its file paths, volume and delay, and
 * preloads the files. playSoundWith later picks one of an id's paths at random and hands it to the
 * player. Muting and disposal go straight to the player.
 */
package app.game;

import java.util.HashMap;
import java.util.Map;

import common.CsvTable;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import screens.SoundPlayer;
import screens.SoundPlayerImpl;
import com.badlogic.gdx.utils.Disposable;

public class SoundManager implements Disposable {
    /**
     * Null until init runs, so getInstance is usable only after init.
     */
    private static SoundManager instance;

    public static SoundManager getInstance() {
        return instance;
    }

    public static void init(AssetManager assets, String root, int type) {
        instance = new SoundManager(assets, root, type);
    }

    private final AssetManager assets;
    private final String root;
    private final Map<String, SoundEntry> sounds = new HashMap<>();
    private boolean muted;
    private SoundPlayer player;

    public SoundManager(AssetManager _assets, String _root, int type) {
        assets = _assets;
        root = _root;
        // Only type 0 gets a player; any other type leaves it null and the constructor throws.
        if (type == 0) {
            player = new SoundPlayerImpl(_assets, root);
        }
        if (player == null)
            throw new Error("Sound manager cannot be null");
    }

    public void playSound(String id, float vol) {
        playSoundWith(id, vol, false, 0f);
    }

    public void playSoundWith(String id, float vol, boolean loop, float pitch) {
        SoundEntry entry = sounds.get(id);
        if (entry != null) {
            int paths_count = entry.paths.length;
            String path;
            if (paths_count == 1) {
                path = entry.paths[0];
            } else {
                // The range is inclusive, so with three paths sel is 0, 1 or 2.
                int sel = MathUtils.random(0, paths_count - 1);
                path = entry.paths[sel];
            }
            // A chosen empty path plays nothing; in debug mode the id is printed instead.
            if (path.isEmpty()) {
                if (GameResources.debug)
                    System.out.println("play sound => " + id);
                return;
            }
            float volume = entry.volume;
            // Only volumes below 1 override the table: entry volume 0.5 with vol 1 plays at 0.5,
            // and with vol 0.3 plays at 0.3.
            if (vol < 1) {
                volume = vol;
            }
            player.play(path, entry.delay, volume, loop);
        }
    }

    public void loadSounds(FileHandle file) {
        if (!file.exists()) {
            return;
        }
        // Row 0 is a header. The columns are id, comma-separated paths, volume (default 1) and
        // delay (default 0). A number that does not parse throws NumberFormatException.
        CsvTable table = new CsvTable(file.readString());
        int rows = table.getRowCount();
        if (rows == 1) {
            return;
        }
        for (int i = 1; i < rows; i++) {
            String id = table.get(i, 0);
            // Rows with no id are skipped; a repeated id replaces the earlier entry.
            if (id.isEmpty())
                continue;
            String paths = table.get(i, 1);
            String[] paths_list = paths.split(",");
            String[] paths_final = new String[paths_list.length];
            for (int j = 0; j < paths_list.length; j++) {
                String path = paths_list[j].trim();
                paths_final[j] = path;
                // Empty paths stay in the list so they can be picked, but they are not loaded.
                if (path.isEmpty())
                    continue;
                player.load(path, false);
            }
            String vol = table.get(i, 2);
            float volume = 1f;
            if (!vol.isEmpty()) {
                volume = Float.parseFloat(vol.trim());
            }
            String delay = table.get(i, 3);
            float delay_final = 0;
            if (!delay.isEmpty()) {
                delay_final = Float.parseFloat(delay);
            }
            SoundEntry entry = new SoundEntry();
            entry.paths = paths_final;
            entry.volume = volume;
            entry.delay = delay_final;
            sounds.put(id, entry);
        }
    }

    public void setMuted(boolean b) {
        muted = b;
        player.setMuted(b);
    }

    private static class SoundEntry {
        private String[] paths;
        private float volume = 1f;
        private float delay;
    }

    @Override
    public void dispose() {
        player.dispose();
    }

    public void playEffect(String name) {
        playSound(name, 1f);
    }
}
