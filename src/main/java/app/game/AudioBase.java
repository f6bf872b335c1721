/*
 * Base for the game's audio players. It owns two AssetManagers, one resolving paths the default
 * way and one from the classpath, plus an ordered list of search roots. Subclasses supply loading,
 * playback, fading, muting, stopping and unloading by name, and use resolve and exists to turn a
 * name into root + "/" + name. dispose frees both managers.
 */
package app.game;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.assets.loaders.resolvers.ClasspathFileHandleResolver;
import com.badlogic.gdx.Gdx;

public abstract class AudioBase implements Disposable {

	protected AssetManager localFiles;
	protected AssetManager classpathFiles;

	protected Array<String> searchRoots;

	public AudioBase(String s) {
		localFiles = new AssetManager();
		classpathFiles = new AssetManager(new ClasspathFileHandleResolver());
		searchRoots = new Array<>();

		// The constructor's root becomes the first search root, so resolve tries it before any
		// root added later.
		addSearchRoot(s);
	}

	/**
	 * Swaps the part after the last dot for mp3, so "sfx/hit.wav" gives "sfx/hit.mp3"; a name with
	 * no dot gives an empty string.
	 */
	protected String toMp3Path(String name) {
		int index = name.lastIndexOf(".");
		if (index == -1)
			return "";

		String base = name.substring(0, index);
		return base + ".mp3";
	}

	public void update(float delta) {

	}

	public void addSearchRoot(String root) {
		searchRoots.add(root);
	}

	public abstract boolean load(String name);

	public abstract Playback play(String name, boolean repeat);

	public abstract Playback play(String name, boolean repeat, float time);

	public abstract Playback playFading(String name, boolean repeat, float time, float volume);

	public class Playback {
		Music handle;
	}

	public abstract void setMuted(boolean muted);

	public abstract void stop(String name);

	public abstract void fadeOut(String name, float time);

	@Override
	public void dispose() {
		localFiles.dispose();
		classpathFiles.dispose();
	}

	protected FileHandle resolve(String name) {
		FileHandle f = null;
		// Stops at the first root whose file exists; when none exists, f is left as the handle
		// under the last root.
		for (String root : searchRoots) {
			f = Gdx.files.internal(root + "/" + name);
			if (f.exists()) {
				break;
			}
		}

		// Fall back to the .mp3 variant under the first root that yields one
		if (f == null) {
			for (String root : searchRoots) {
				String mp3 = toMp3Path(root + "/" + name);
				if (!mp3.isEmpty()) {
					f = Gdx.files.internal(mp3);
					break;
				}
			}
		}
		return f;
	}

	/**
	 * True when either manager is loading, has queued or has loaded the path under any root.
	 */
	protected boolean exists(String name) {
		for (String root : searchRoots) {
			String filePath = root + "/" + name;
			if (localFiles.contains(filePath))
				return true;

			if (classpathFiles.contains(filePath))
				return true;
		}
		return false;
	}

	public abstract void unload(String name);

}
