/*
 * Shared fonts and colors for the screens' labels and buttons. The fonts stay null until something
 * assigns them. The colors are built from fully opaque RGBA8888 hex values and are mutable shared
 * instances.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class Theme {
    public static BitmapFont fontTitle;
    public static BitmapFont fontBody;
    public static BitmapFont fontHeading;
    public static BitmapFont fontSmall;
    public static BitmapFont fontButton;

    public static Color colorAccent = new Color(0xd68a2aff);
    public static Color colorStatus = new Color(0xe1b463ff);

    public static Color colorText = new Color(0x6de396ff);
    public static Color colorButton = new Color(0x27b1c9ff);

    public static Color colorScore = new Color(0xf3ddc2ff);
    public static Color colorStats = new Color(0xc93e27ff);

    public static Color colorAlert = new Color(0xd3ea1bff);
}
