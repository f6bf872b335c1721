/*
 * Plays named music tracks through the asset stores and search roots it inherits from AudioBase.
 * It tracks one ActiveSound per playing name and one FadeState per name that is ramping in volume.
 * play loads a track on demand and finds it with resolveSound. playFading and fadeOut register
 * fade states, which update moves toward their targets every frame. A global volume of 0 or 1, set
 * by setMuted, multiplies every level that is applied. stop halts a track, drops its entries and
 * unloads it.
 */
package app.game;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.files.FileHandle;

public class SoundPlayer extends AudioBase {
    private static final String TAG = "SoundPlayer";

    /**
     * Global multiplier: 1 normally and 0 while muted. Every volume this class sets is scaled by
     * it.
     */
    private float volume = 1F;
    private Array<ActiveSound> activeSounds = new Array<ActiveSound>();
    private Array<FadeState> fades = new Array<FadeState>();
    private Array<String> loadedNames = new Array<>();

    public SoundPlayer(String group) {
        super(group);
    }

    private FadeState findFade(String name) {
        FadeState result = null;
        for (FadeState fade : fades) {
            if (fade.name.equals(name)) {
                result = fade;
                break;
            }
        }

        return result;
    }

    /**
     * Looks up the loaded track under each search root, first under the name as given and then
     * under toMp3Path(name). Within each root the local store is checked before the classpath
     * store. Returns null when no store has loaded either form.
     */
    private Music resolveSound(String name) {
        for (String base : searchRoots) {
            String filePath = base + "/" + name;
            if (localFiles.isLoaded(filePath)) {
                return localFiles.get(filePath, Music.class);
            } else if (classpathFiles.isLoaded(filePath)) {
                return classpathFiles.get(filePath, Music.class);
            }
        }

        name = toMp3Path(name);
        for (String base : searchRoots) {
            String filePath = base + "/" + name;
            if (localFiles.isLoaded(filePath)) {
                return localFiles.get(filePath, Music.class);
            } else if (classpathFiles.isLoaded(filePath)) {
                return classpathFiles.get(filePath, Music.class);
            }
        }

        return null;
    }

    private ActiveSound findActiveSound(String name) {
        ActiveSound result = null;
        for (ActiveSound sound : activeSounds) {
            if (sound.name.equals(name)) {
                result = sound;
                break;
            }
        }

        return result;
    }

    private void removeFade(String name) {
        for (FadeState state : fades) {
            if (state.name.equals(name)) {
                fades.removeValue(state, true);
                break;
            }
        }
    }

    /**
     * Internal files go to the local store and all other file types go to the classpath store.
     * Returns true only when the file was newly loaded, and false when it was already loaded or
     * could not be resolved. finishLoading runs straight away so that play can fetch the track
     * right after loading it.
     */
    @Override
    public boolean load(String name) {
        FileHandle file = resolve(name);
        if (file != null) {
            if (file.type() == FileType.Internal) {
                if (localFiles.isLoaded(file.path(), Music.class)) {
                    return false;
                } else {
                    localFiles.load(file.path(), Music.class);
                    localFiles.finishLoading();
                    Gdx.app.log(TAG, "Load : " + name);
                }
            } else {
                if (classpathFiles.isLoaded(file.path(), Music.class)) {
                    return false;
                } else {
                    classpathFiles.load(file.path(), Music.class);
                    classpathFiles.finishLoading();
                    Gdx.app.log(TAG, "Load : " + name);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public Playback play(String name, final boolean loop) {
        Gdx.app.log(TAG, "Play : " + name);
        // load the sound if it is not known yet
        if (!exists(name)) {
            load(name);
        }

        // stop any fading and reset volume
        removeFade(name);

        Music sound = resolveSound(name);
        if (sound == null) {
            return null;
        }

        sound.setLooping(loop);
        sound.setVolume(volume);
        sound.play();

        // Only one entry is kept per name. A repeated play reuses the entry and replaces its
        // Playback. It does not reset the entry's stored volume, which stays 1 only for new
        // entries.
        ActiveSound active = findActiveSound(name);
        if (active == null) {
            active = new ActiveSound();
            active.name = name;
            active.sound = sound;
            active.volume = 1F;
            activeSounds.add(active);
        }

        final Playback playback = new Playback();
        playback.handle = sound;
        active.handle = playback;

        // Looping tracks get no completion listener, clearing any left from an earlier one-shot
        // play of the same track.
        if (loop) {
            sound.setOnCompletionListener(null);
        } else {
            sound.setOnCompletionListener(new Music.OnCompletionListener() {
                @Override
                public void onCompletion(Music sound) {
                    playback.getClass();
                }
            });
        }

        return playback;
    }

    @Override
    public Playback play(String name, boolean loop, float time) {
        return playFading(name, loop, time, 1F);
    }

    @Override
    public Playback playFading(String name, boolean loop, float time, float targetVolume) {
        Gdx.app.log(TAG, "Play fade : " + name);
        Playback p = play(name, loop);
        if (p == null) {
            return null;
        }

        ActiveSound active = findActiveSound(name);
        active.volume = targetVolume;
        if (time == 0F) {
            removeFade(name);
            findActiveSound(name).sound.setVolume(targetVolume * volume);
        } else {
            FadeState state = findFade(name);
            if (state == null) {
                state = new FadeState();
                fades.add(state);
            }
            state.name = name;
            state.target = targetVolume;
            state.fadingOut = false;
            state.sound = p.handle;
            state.sound.setVolume(0F);
            state.level = p.handle.getVolume();
            state.step = (state.target - p.handle.getVolume()) / time;
        }

        return p;
    }

    @Override
    public void setMuted(boolean muted) {
        // Muting does not change any entry's own volume, so unmuting restores each track to its
        // stored level.
        volume = muted ? 0F : 1F;
        for (ActiveSound active : activeSounds) {
            active.sound.setVolume(active.volume * volume);
        }
    }

    @Override
    public void stop(String name) {
        Gdx.app.log(TAG, "Stop : " + name);
        ActiveSound active = findActiveSound(name);
        if (active == null) {
            return;
        }

        if (active.sound != null) {
            active.sound.stop();
            activeSounds.removeValue(active, true);

            FadeState state = findFade(name);
            if (state != null) {
                fades.removeValue(state, true);
            }
            unload(name);
        }
    }

    /**
     * Ramps the track from its current volume down to 0 and then stops it. For example, volume 1
     * over 0.5 s gives a step of −2 per second, and update stops the track once the level reaches
     * 0. Only tracks that are already active are affected.
     */
    @Override
    public void fadeOut(String name, float time) {
        Gdx.app.log(TAG, "Stop fade: " + name);
        // start fade out
        ActiveSound active = findActiveSound(name);
        if (active == null) {
            return;
        }

        Music sound = active.sound;
        if (sound == null) {
            return;
        }

        FadeState state = findFade(name);
        if (state == null) {
            state = new FadeState();
            fades.add(state);
        }
        state.name = name;
        state.target = 0F;
        state.fadingOut = true;
        state.sound = sound;
        state.level = sound.getVolume();
        state.step = (state.target - sound.getVolume()) / time;
    }

    @Override
    public void unload(String name) {
        FileHandle file = resolve(name);
        if (file != null) {
            if (file.type() == FileType.Internal) {
                if (localFiles.isLoaded(file.path())) {
                    localFiles.unload(file.path());
                    Gdx.app.log(TAG, "unload : " + name);
                }
            } else {
                if (classpathFiles.isLoaded(file.path())) {
                    classpathFiles.unload(file.path());
                    Gdx.app.log(TAG, "unload : " + name);
                }
            }
        }
    }

    @Override
    public void update(float dt) {
        super.update(dt);

        // The level is clamped to 0–1 before it is scaled by the global volume. When a fade
        // finishes it is removed and the loop breaks, so any later fades are handled on the next
        // update.
        for (FadeState fade : fades) {
            fade.level += fade.step * dt;
            if (fade.level < 0F) {
                fade.level = 0F;
            }
            if (fade.level > 1F) {
                fade.level = 1F;
            }

            fade.sound.setVolume(fade.level * volume);
            if (fade.step > 0F) {
                if (fade.level >= fade.target) {
                    fades.removeValue(fade, true);
                    break;
                }
            } else {
                if (fade.level <= 0F) {
                    if (fade.fadingOut) {
                        stop(fade.name);
                    } else {
                        fade.sound.pause();
                    }

                    fades.removeValue(fade, true);
                    break;
                }
            }
        }

        for (ActiveSound active : activeSounds) {
            active.handle.getClass();
        }
    }

    /**
     * Per-name playback record: the track, its latest Playback and the volume that muting
     * restores.
     */
    private class ActiveSound {
        Music sound;
        Playback handle;
        String name;
        float volume;
        float targetVolume = -1;
    }

    /**
     * Per-name ramp: the current level, the target, the change per second and whether the track
     * ends in a stop or a pause.
     */
    private class FadeState {
        String name;
        Music sound;
        float level = 1F;
        float target;
        float step;
        boolean fadingOut;
    }
}
