/*
 * Static holders for shared texture atlases; skinAtlas must be assigned before any DimOverlay or
 * SkinCard is built.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class Atlases {
    public static TextureAtlas uiAtlas;
    public static TextureAtlas skinAtlas;
}
