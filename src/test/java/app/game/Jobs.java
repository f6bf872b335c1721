package app.game;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.Jsoner;

import net.NetClient;
import screens.ScreenDriver;

/** Test support for the menu jobs: a client tap that records what is sent, keyboard typing, recorded audio. */
final class Jobs {
    /** Sounds and musics the game opened, by file name. */
    static final Map<String, Object> audio = new ConcurrentHashMap<>();
    static Tap tap;

    private Jobs() {
    }

    /** Records every command and passes it on to the game's own client. */
    static final class Tap implements NetClient {
        final NetClient real;
        final List<JsonObject> sent = new ArrayList<>();

        Tap(NetClient real) {
            this.real = real;
        }

        @Override
        public void send(String json) {
            sent.add(Jsoner.deserialize(json, new JsonObject()));
            real.send(json);
        }

        @Override
        public void sendToRoom(String json) {
            send(json);
        }

        @Override
        public void setActive(boolean active) {
            real.setActive(active);
        }

        @Override
        public void close() {
            real.close();
        }
    }

    /** A music whose volume is kept, so fades can be followed. */
    abstract static class Track implements Music {
        float volume;

        @Override
        public void setVolume(float v) {
            volume = v;
        }

        @Override
        public float getVolume() {
            return volume;
        }
    }

    /** Clears the saved data, also on disk, and sets English and the given profile name. */
    static void start(String name) {
        ScreenDriver.start();
        GameData.getInstance().setLang(0);
        GameData.getInstance().setProfileName(name);
        GameData.getInstance().save();
    }

    /** Starts the game and taps its client. */
    static DamMainScreen launch() {
        DamMainScreen game = ScreenDriver.launch();
        RoomCommands.client = tap = new Tap(RoomCommands.client);
        return game;
    }

    /** Gdx.audio that hands out mocks, kept in audio; call after ScreenDriver.start(). */
    static void recordAudio() {
        audio.clear();
        Audio a = mock(Audio.class);
        when(a.newSound(any())).thenAnswer(i -> keep(i.getArgument(0), mock(Sound.class)));
        when(a.newMusic(any())).thenAnswer(i -> keep(i.getArgument(0), mock(Track.class, CALLS_REAL_METHODS)));
        Gdx.audio = a;
    }

    private static Object keep(FileHandle file, Object o) {
        audio.put(file.name(), o);
        return o;
    }

    static Sound sound(String name) {
        return (Sound) audio.get(name);
    }

    static Track track(String name) {
        return (Track) audio.get(name);
    }

    /** The last command of that name sent since the tap was set, or null. */
    static JsonObject sent(String cmd) {
        JsonObject last = null;
        for (JsonObject json : tap.sent) {
            if (cmd.equals(json.get("cmd"))) {
                last = json;
            }
        }
        return last;
    }

    /** Clicks the on-screen keys of the current screen's keyboard. */
    static void type(String text) {
        KeyboardDialog kb = ScreenDriver.find(KeyboardDialog.class, null);
        for (char c : text.toCharArray()) {
            ScreenDriver.click(kb.findActor(String.valueOf(c)));
        }
    }

    static void backspace() {
        // the keyboard's children: bg, question, row, three key rows, backspace (6), submit (7)
        ScreenDriver.click(ScreenDriver.find(KeyboardDialog.class, null).getChildren().get(6));
    }

    /** Clicks the screen's first image button, its back button. */
    static void back() {
        ScreenDriver.click(ScreenDriver.find(ImageButton.class, null));
    }

    static void key(int keycode) {
        ScreenDriver.screen().keyDown(keycode);
    }

    static void escape() {
        key(Input.Keys.ESCAPE);
    }

    /** The preferences as written to disk by the last save. */
    static Preferences saved() {
        return new HeadlessPreferences("ddd", ".dam-test-prefs/");
    }

    static boolean shows(String text) {
        return ScreenDriver.find(Label.class, text) != null;
    }

    static Actor label(String text) {
        return ScreenDriver.find(Label.class, text);
    }
}
