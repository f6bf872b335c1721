package screens;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The application listener that runs one StageScreen at a time with a shared batch. The static
 * width and height hold the world size the screens are laid out in.
 */
public class Dimensions implements ApplicationListener {
    public static float width;
    public static float height;
    private Batch batch;
    private StageScreen screen;

    public Dimensions(float width, float height) {
        set(width, height);
    }

    public static void set(float width, float height) {
        Dimensions.width = width;
        Dimensions.height = height;
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
    }

    /**
     * Hides the current screen without disposing it; the caller disposes screens it leaves.
     */
    public void setScreen(StageScreen next) {
        if (screen != null) {
            screen.hide();
        }
        screen = next;
        screen.init(batch);
        fit(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.input.setInputProcessor(screen);
        screen.show();
    }

    private void fit(int width, int height) {
        screen.mainViewport.update(width, height, true);
        screen.overlayViewport.update(width, height, true);
    }

    @Override
    public void render() {
        screen.render(Gdx.graphics.getDeltaTime());
    }

    @Override
    public void resize(int width, int height) {
        fit(width, height);
        screen.resize(width, height);
    }

    @Override
    public void pause() {
        screen.pause();
    }

    @Override
    public void resume() {
        screen.resume();
    }

    @Override
    public void dispose() {
        screen.dispose();
        batch.dispose();
    }
}
