/*
 * Fades a logo in, waits for both a minimum display time and the asset manager to finish loading,
 * then fades the logo out and raises event 1. In normal mode, delayed tasks set fadeReady at 1 s
 * and call markIntroDone at 2 s, while update drives loading one step per frame. In instant mode,
 * update blocks until all assets load and raises event 1 at once.
 */
package app.game;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.Gdx;
import screens.DelayedTasks;
import screens.StageScreen;

public class SplashScreen extends StageScreen {
    private AssetManager assets;
    private Texture logo;
    /**
     * instant skips the timed wait; introDone records that the 2 s mark has passed.
     */
    private boolean instant, introDone;

    public SplashScreen(AssetManager _assets, boolean instant) {
        super();
        assets = _assets;
        this.instant = instant;
    }

    private void startFadeOut() {
        logoImage.addAction(Actions.fadeOut(1f));
        if (instant) {
            notifyEventId(1);
        } else {
            timer.after(1f, () -> {
                goToNext();
            });
        }

    }

    private void goToNext() {
        notifyEventId(1);
    }

    private void markFadeReady() {
        // Fade-out starts only after both 2 s have passed and the assets report loaded.
        // Whichever of markIntroDone or update sees the other condition already met calls
        // startFadeOut.
        fadeReady = true;
    }

    /**
     * If update already saw loading finish and cleared fadeReady, the fade starts here; otherwise
     * update starts it when loading ends.
     */
    private void markIntroDone() {
        introDone = true;
        if (!fadeReady) {
            startFadeOut();
        }
    }

    private Image logoImage;

    private DelayedTasks timer = new DelayedTasks();
    private boolean fadeReady = false;

    @Override
    protected void build() {
        logo = new Texture(Gdx.files.internal("dam/images/logo.png"));

        addToMainStage(logoImage = new Image(logo));
        centerActor(logoImage);
        logoImage.getColor().a = 0;
        logoImage.addAction(Actions.fadeIn(1f));
        if (instant) {
            fadeReady = true;
            introDone = true;
        } else {
            timer.after(1f, () -> {
                markFadeReady();
            });
            timer.after(2f, () -> {
                markIntroDone();
            });
        }
    }

    @Override
    protected void update(float delta) {
        super.update(delta);
        // Ticks the delayed tasks every frame, including the 1 s wait before goToNext once the
        // fade has started.
        timer.update(delta);
        if (!fadeReady)
            return;
        if (instant) {
            assets.finishLoading();
            // Cleared so the fade starts only once.
            fadeReady = false;
        } else {
            boolean loaded = assets.update();
            if (!loaded) {
                return;
            }
            fadeReady = false;
            if (!introDone) {
                return;
            }
        }
        startFadeOut();
    }
}
