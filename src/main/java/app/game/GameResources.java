package app.game;

import app.util.StringTable;

/**
 * Values shared by all screens: the host callback, the texts and the game's fixed numbers.
 */
public class GameResources {
    public static ScreenCallback callback;
    public static StringTable Strings;
    public static boolean debug;
    public static String version = "1.0";
    /**
     * The points it costs to leave or lose a match.
     */
    public static int pointsAmount = 100;
    public static int pointsPerCombo = 10;
}
