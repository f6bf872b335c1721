/*
 * Base for libGDX screens drawn from three Stages sharing one Batch: a back stage drawn first, the
 * main stage, and an overlay on top, with back and overlay sharing overlayViewport. Nothing exists
 * until init receives a batch; it builds the stages, takes the main camera, passes the main stage
 * size to Dimensions.set, then calls the subclass's build. Each render acts the stages, refreshes
 * the culling rectangle when enabled, draws, and finally calls update. Key and touch events reach
 * the overlay before the main stage, and events go out through a ResultCallback given to
 * setListener.
 */
package screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.math.Rectangle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.InputProcessor;

import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * A screen which has a Stage instance as its main element. The screen itself does not inherit from Stage, but
 * instances are created internally. Input callbacks are delegated to the stages.
 */
public abstract class StageScreen implements InputProcessor, Screen {

    /**
     * If this is true, drawing on the canvas is completely prevented.
     */
    public static boolean drawingDisabled = false;
    /**
     * Null until init runs; init treats a non-null batch as already initialized, and renderStages
     * draws nothing while it is null.
     */
    protected Batch batch;
    /**
     * When true, renderStages leaves the batch's blending state alone for the back stage.
     */
    protected boolean batchManaged;
    protected Stage mainStage;
    protected Stage backStage;
    protected Stage overlayStage;
    /**
     * One rectangle, reused every frame by updateCullingArea and handed to the main stage's root.
     */
    private final Rectangle cullingBounds;
    private ResultCallback listener;
    protected OrthographicCamera camera;
    protected Color clearColor = new Color(Color.BLACK);
    /**
     * Extra margin added on each side of the culling rectangle, in the camera's world units.
     */
    protected float padding = 100.0f;
    /**
     * When true, the main stage still receives touches the overlay already handled.
     */
    protected boolean exclusiveTouch = false;
    protected boolean cullingEnabled = false;
    /**
     * Checked only in touchDown; drags and touch-ups still reach the main stage.
     */
    private boolean mainTouchable = true;
    /**
     * Stops only the main stage from acting; back and overlay stages still act and everything is
     * still drawn.
     */
    protected boolean paused;

    protected Viewport mainViewport = new FitViewport(Dimensions.width, Dimensions.height);
    /**
     * Shared by the overlay and back stages, so both map drawing and input the same way.
     */
    protected Viewport overlayViewport = new FitViewport(Dimensions.width, Dimensions.height);

    public StageScreen() {
        cullingBounds = new Rectangle();
    }

    /**
     * Callback for classes extending StageScreen
     */
    protected abstract void build();

    /**
     * Callback for classes extending StageScreen
     */
    protected void update(float delta) {
        // to be overriden
    }

    /**
     * Creates the stages with the given batch; does nothing if a batch is already set.
     */
    protected void init(Batch batch) {
        // A second call returns here, so stages are not rebuilt, build is not repeated and the new
        // batch is ignored.
        if (this.batch != null) {
            return;
        }
        this.batch = batch;
        mainStage = new Stage(mainViewport, batch);
        overlayStage = new Stage(overlayViewport, batch);
        // childrenOnly keeps the overlay root itself from catching touches, so a touch on empty
        // overlay space is reported unhandled and passes on to the main stage.
        overlayStage.getRoot().setTouchable(Touchable.childrenOnly);
        backStage = new Stage(overlayViewport, batch);
        backStage.getRoot().setTouchable(Touchable.disabled);

        // Order matters: the camera and screen size are read from mainStage, and build runs last
        // so subclasses find stages and camera ready.
        initCamera();
        Dimensions.set(getScreenWidth(), getScreenHeight());
        build();
    }

    private void initCamera() {
        // Throws ClassCastException unless mainViewport's camera is an OrthographicCamera.
        camera = (OrthographicCamera) mainStage.getCamera();
    }

    private void updateCullingArea() {
        // Example: viewportWidth 800, zoom 1 and padding 100 give 1000, so with the camera at x
        // 400 the culling area spans x -100 to 900.
        float viewportWidth = (camera.viewportWidth * camera.zoom) + padding * 2;
        float viewportHeight = (camera.viewportHeight * camera.zoom) + padding * 2;

        cullingBounds.x = camera.position.x - viewportWidth / 2;
        cullingBounds.y = camera.position.y - viewportHeight / 2;

        cullingBounds.width = viewportWidth;
        cullingBounds.height = viewportHeight;
        mainStage.getRoot().setCullingArea(cullingBounds);
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Only drops the listener, after which notifyEvent and notifyEventId send nothing.
     */
    public void dispose() {
        listener = null;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Reads mainStage, so this and getScreenWidth throw NullPointerException before init.
     */
    public float getScreenHeight() {
        return mainStage.getHeight();
    }

    public float getScreenWidth() {
        return mainStage.getWidth();
    }

    /**
     * Enables or disables passing touch-down events to the main stage.
     */
    protected void setMainTouchable(boolean mainTouchable) {
        this.mainTouchable = mainTouchable;
    }

    /**
     * The actual processing of the main stage is done in this method.
     */
    protected void actMainStage(float delta) {
        // Caps the main stage step at 0.05 s: a 0.2 s frame acts as 0.05 s, while back and overlay
        // stages get the raw delta.
        if (delta > 1 / 20f) {
            delta = 1 / 20f;
        }
        mainStage.act(delta);
    }

    @Override
    public void render(float delta) {
        if (!paused) {
            actMainStage(delta);
        }
        backStage.act(delta);
        overlayStage.act(delta);
        // Recomputed before drawing so culling follows this frame's camera position and zoom.
        if (cullingEnabled) {
            updateCullingArea();
        }
        renderStages();
        // Runs after drawing and gets the uncapped delta, even while paused.
        update(delta);
    }

    /**
     * This method has to be called during rendering. It renders all three
     * stage objects to the display. Unless batchManaged is set, the back
     * stage is drawn with the batch's blending disabled.
     */
    protected void renderStages() {
        if (batch == null) {
            return;
        }
        // This static flag affects every StageScreen and skips even the clear.
        if (drawingDisabled)
            return;

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (backStage.getActors().size > 0) {
            // Disabling blending draws the back stage opaque; it is switched back on so main and
            // overlay actors still blend. With batchManaged set, blending is left to the caller.
            if (!batchManaged) {
                batch.disableBlending();
                backStage.draw();
                batch.enableBlending();
            } else {
                backStage.draw();
            }
        }
        renderMainStage();
        if (overlayStage.getActors().size > 0) {
            overlayStage.draw();
        }
        camera.update();
    }

    /**
     * Renders the main Stage
     */
    protected void renderMainStage() {
        mainStage.draw();
    }

    protected void setBackground(Actor actor, boolean x, boolean y) {
        addActorWithPadding(actor, x, y, 0);
    }

    /**
     * The actor goes on the back stage, which is drawn behind everything and cannot be touched; p
     * grows the fitted area on every side.
     */
    protected void addActorWithPadding(Actor actor, boolean x, boolean y, float p) {
        backStage.addActor(actor);
        fitActor(actor, x, y, p);
    }

    protected void notifyEventId(int eventId) {
        if (listener != null) {
            listener.onEvent(eventId, new Message());
        }
    }

    protected void notifyEvent(int eventId, Message msg) {
        if (listener != null) {
            listener.onEvent(eventId, msg);
        }
    }

    protected void centerActorX(Actor actor) {
        actor.setX((getScreenWidth() - actor.getWidth()) / 2);
    }

    protected void centerActor(Actor actor) {
        centerActorX(actor);
        centerActorY(actor);
    }

    protected void centerActorY(Actor actor) {
        actor.setY((getScreenHeight() - actor.getHeight()) / 2);
    }

    protected void fitActor(Actor m, boolean x, boolean y, float padding) {
        // Example: an 800 by 480 screen with padding 20 gives an 840 by 520 box; on an axis that
        // is not centered an actor at 0 moves to -20, so a width of 840 covers -20 to 820.
        scaleToFit(m, getScreenWidth() + 2 * padding, getScreenHeight() + 2 * padding, x, y);
        if (!x) {
            m.moveBy(-padding, 0);
        }
        if (!y) {
            m.moveBy(0, -padding);
        }
    }

    protected void scaleToFit(Actor actor, float width, float height, boolean x, boolean y) {
        float s;
        float sw = actor.getWidth();
        float sh = actor.getHeight();
        // A zero width or height makes the scale below non-finite.
        float r1 = sw / sh;
        float r2 = width / height;
        // One scale keeps the aspect and covers the whole box, so a relatively wider actor is
        // scaled by height and overflows in width: 200 by 100 into 800 by 480 gives ratios 2 and
        // about 1.67, s is 4.8, and the actor becomes 960 by 480.
        if (r1 > r2) {
            s = height / actor.getHeight();
        } else {
            s = width / actor.getWidth();
        }
        actor.setWidth(actor.getWidth() * s);
        actor.setHeight(actor.getHeight() * s);
        // Centering uses the screen size, not the box size, so 960 wide on an 800 screen lands at
        // x -80.
        if (x) {
            actor.setX((getScreenWidth() - actor.getWidth()) / 2);
        }
        if (y) {
            actor.setY((getScreenHeight() - actor.getHeight()) / 2);
        }
    }

    /**
     * Adds the actor to the individual stage
     */

    public void addToMainStage(Actor actor) {
        mainStage.addActor(actor);
    }

    public void addToOverlayStage(Actor actor) {
        overlayStage.addActor(actor);
    }

    /******************************************* Input Processing *************************************/

    @Override
    public boolean keyDown(int keycode) {
        // Both stages always get key events, overlay first, and the key is always reported as
        // handled.
        overlayStage.keyDown(keycode);
        mainStage.keyDown(keycode);
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        overlayStage.keyUp(keycode);
        mainStage.keyUp(keycode);
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        // Typed characters are not forwarded to either stage.
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // The overlay is asked first; when it handles the touch and exclusiveTouch is false, the
        // main stage never sees it.
        if (overlayStage.touchDown(screenX, screenY, pointer, button) &&
                !exclusiveTouch) {
            return true;
        }
        if (mainTouchable) {
            mainStage.touchDown(screenX, screenY, pointer, button);
        }
        // Reports unhandled even when the main stage handled the touch.
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (overlayStage.touchDragged(screenX, screenY, pointer) &&
                !exclusiveTouch) {
            return true;
        }
        mainStage.touchDragged(screenX, screenY, pointer);
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (overlayStage.touchUp(screenX, screenY, pointer, button) &&
                !exclusiveTouch) {
            return true;
        }
        mainStage.touchUp(screenX, screenY, pointer, button);
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /******************************************* Callback Interface *************************************/

    /**
     * A interface used as callback from the game screen to notify another
     * object when a specific event in the screen occurred
     */
    public interface ResultCallback {
        /**
         * rc is the event id passed to notifyEvent or notifyEventId.
         */
        void onEvent(int rc, Message msg);
    }

    /**
     * A helper class for messages from the screen
     */
    public static class Message {

        private String text = "";

        public Message(String text) {
            setText(text);
        }

        public Message() {
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
