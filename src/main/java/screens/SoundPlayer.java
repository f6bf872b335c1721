package screens;

import com.badlogic.gdx.utils.Disposable;

/**
 * Loads and plays sound effects by path.
 */
public interface SoundPlayer extends Disposable {
    void load(String path, boolean now);

    void play(String path, float delay, float volume, boolean loop);

    void setMuted(boolean muted);
}
