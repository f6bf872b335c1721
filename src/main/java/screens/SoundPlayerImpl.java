/*
 * Every file queued through load is recorded in files so that dispose can unload them all. play
 * builds the same root + "/" + path key that load used, and starts the sound either at once or
 * after a Timer delay. Mute is checked when play is called, so a delayed sound that is already
 * scheduled still plays after muting.
 */
package screens;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;

/**
 * Plays libGDX Sounds found under root, loaded through the shared AssetManager. A sound that is
 * not loaded yet, or any sound while muted, is skipped.
 */
public class SoundPlayerImpl implements SoundPlayer {
    private final AssetManager assets;
    private final String root;
    private final Array<String> files = new Array<>();
    private boolean muted;

    public SoundPlayerImpl(AssetManager assets, String root) {
        this.assets = assets;
        this.root = root;
    }

    /**
     * Queues the sound; with now set, waits until it is loaded.
     */
    @Override
    public void load(String path, boolean now) {
        // For example, root "sounds" and path "click.mp3" give the asset key "sounds/click.mp3".
        String file = root + "/" + path;
        assets.load(file, Sound.class);
        files.add(file);
        if (now) {
            assets.finishLoadingAsset(file);
        }
    }

    @Override
    public void play(String path, float delay, final float volume, final boolean loop) {
        String file = root + "/" + path;
        // A sound that is still loading is not waited for; the call is simply dropped.
        if (muted || !assets.isLoaded(file, Sound.class)) {
            return;
        }
        final Sound sound = assets.get(file, Sound.class);
        if (delay > 0) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    start(sound, volume, loop);
                }
            }, delay);
        } else {
            start(sound, volume, loop);
        }
    }

    private static void start(Sound sound, float volume, boolean loop) {
        if (loop) {
            sound.loop(volume);
        } else {
            sound.play(volume);
        }
    }

    @Override
    public void setMuted(boolean muted) {
        // Affects only later play calls; sounds that are already playing or already scheduled go
        // on.
        this.muted = muted;
    }

    @Override
    public void dispose() {
        for (String file : files) {
            // Only files that are still loaded are unloaded, and the list is then emptied so a
            // second dispose does nothing.
            if (assets.isLoaded(file)) {
                assets.unload(file);
            }
        }
        files.clear();
    }
}
