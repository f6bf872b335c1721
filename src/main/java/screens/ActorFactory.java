package screens;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Creates images from texture files, loaded into the shared AssetManager on first use, and from
 * atlas regions.
 */
public class ActorFactory {

    /**
     * Maps a path as the screens name it to the file the assets load.
     */
    public interface PathResolver {
        String resolve(String path);
    }

    private static AssetManager assets;
    private static PathResolver resolver;

    public static void init(AssetManager assets, PathResolver resolver) {
        ActorFactory.assets = assets;
        ActorFactory.resolver = resolver;
    }

    public static Image createImage(String path) {
        String file = resolver.resolve(path);
        if (!assets.isLoaded(file, Texture.class)) {
            assets.load(file, Texture.class);
            assets.finishLoadingAsset(file);
        }
        return new Image(assets.get(file, Texture.class));
    }

    /**
     * Returns null when the atlas has no such region.
     */
    public static Image createImage(TextureAtlas atlas, String name) {
        TextureRegion region = atlas.findRegion(name);
        return region == null ? null : new Image(region);
    }
}
