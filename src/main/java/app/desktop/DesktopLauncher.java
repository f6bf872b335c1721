package app.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import app.game.DamMainScreen;
import app.game.GameResources;
import app.game.ScreenCallback;

/**
 * Desktop start: a 540x960 window running the game. The callback only logs; it stands in for the
 * ads and analytics that a phone host gives. The argument "debug" sets GameResources.debug; the
 * system property dam.prefs names the folder the saved profile is kept in.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        GameResources.debug = args.length > 0 && args[0].equals("debug");
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Dam");
        config.setWindowedMode(540, 960);
        if (System.getProperty("dam.prefs") != null) {
            config.setPreferencesConfig(System.getProperty("dam.prefs"), Files.FileType.Absolute);
        }
        new Lwjgl3Application(new DamMainScreen(new ScreenCallback() {
            @Override
            public void onResult(int result, int arg) {
                Gdx.app.log("Callback", "onResult " + result + " " + arg);
            }

            @Override
            public void onSelect(String s) {
                Gdx.app.log("Callback", "onSelect " + s);
            }

            @Override
            public void onMessage(String message) {
                Gdx.app.log("Callback", "onMessage " + message);
            }
        }), config);
    }
}
