package screens;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.IntBuffer;
import java.util.function.BooleanSupplier;

import app.game.DamMainScreen;
import app.game.ScreenCallback;
import app.game.SplashScreen;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/**
 * Test support: libGDX on the headless backend with a mock GL and a 540x960 screen, so the real
 * screens build, act and take clicks through their input path; frames are stepped by the test.
 */
public final class ScreenDriver {
    private static HeadlessApplication app;
    private static final GL20 gl = mockGl();
    private static InputProcessor processor;
    /** What the game reported to its host since the last launch, a line per call. */
    public static final StringBuilder hostLog = new StringBuilder();

    private ScreenDriver() {
    }

    /** Points every Gdx static at the one headless application and clears the saved preferences. */
    public static void start() {
        if (app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.updatesPerSecond = -1;
            config.preferencesDirectory = ".dam-test-prefs/";
            app = new HeadlessApplication(new ApplicationAdapter() {
            }, config);
        }
        Gdx.app = app;
        Gdx.files = app.getFiles();
        Gdx.audio = app.getAudio();
        Gdx.net = app.getNet();
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.gl30 = null;
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return 540;
            }

            @Override
            public int getHeight() {
                return 960;
            }

            @Override
            public int getBackBufferWidth() {
                return 540;
            }

            @Override
            public int getBackBufferHeight() {
                return 960;
            }

            @Override
            public float getDeltaTime() {
                return 0.05f;
            }
        };
        Gdx.input = new MockInput() {
            @Override
            public void setInputProcessor(InputProcessor p) {
                processor = p;
            }

            @Override
            public InputProcessor getInputProcessor() {
                return processor;
            }
        };
        Gdx.app.getPreferences("ddd").clear();
    }

    /**
     * Creates the program's DamMainScreen with a host callback that records every call into
     * hostLog, and renders until the splash has given way to the next screen. Unless a test set
     * them, dam.host/dam.port point the client at a closed port of this machine.
     */
    public static DamMainScreen launch() {
        hostLog.setLength(0);
        if (System.getProperty("dam.host") == null) {
            System.setProperty("dam.host", "127.0.0.1");
            System.setProperty("dam.port", "1");
        }
        DamMainScreen game = new DamMainScreen(new ScreenCallback() {
            @Override
            public void onResult(int result, int arg) {
                hostLog.append("result ").append(result).append('\n');
            }

            @Override
            public void onSelect(String s) {
                hostLog.append("select ").append(s).append('\n');
            }

            @Override
            public void onMessage(String message) {
                hostLog.append("message ").append(message).append('\n');
            }
        });
        game.create();
        until(game, () -> !(screen() instanceof SplashScreen));
        return game;
    }

    private static GL20 mockGl() {
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(inv -> {
            int pname = inv.getArgument(1);
            if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) {
                ((IntBuffer) inv.getArgument(2)).put(0, 1);
            }
            return null;
        }).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        doAnswer(inv -> {
            int pname = inv.getArgument(1);
            if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) {
                ((IntBuffer) inv.getArgument(2)).put(0, 1);
            }
            return null;
        }).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
        return gl;
    }

    /** Runs posted runnables and renders the given number of frames (0.05 s each). */
    public static void frames(ApplicationListener game, int count) {
        for (int i = 0; i < count; i++) {
            app.executeRunnables();
            game.render();
        }
    }

    /** Renders frames until the condition holds, sleeping a little between them for loader threads; fails after 20 s. */
    public static void until(ApplicationListener game, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + screen());
            }
            frames(game, 1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen that takes input now. */
    public static StageScreen screen() {
        return (StageScreen) processor;
    }

    /** The first actor on the current screen's overlay, main or back stage that is of the type and shows the text. */
    public static <T extends Actor> T find(Class<T> type, String text) {
        StageScreen s = screen();
        for (Stage stage : new Stage[] {s.overlayStage, s.mainStage, s.backStage}) {
            Actor a = find(stage.getRoot(), type, text);
            if (a != null) {
                return type.cast(a);
            }
        }
        return null;
    }

    private static Actor find(Actor actor, Class<?> type, String text) {
        if (type.isInstance(actor) && (text == null || text.equals(textOf(actor)))) {
            return actor;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor a = find(child, type, text);
                if (a != null) {
                    return a;
                }
            }
        }
        return null;
    }

    private static String textOf(Actor actor) {
        if (actor instanceof Label) {
            return ((Label) actor).getText().toString();
        }
        if (actor instanceof TextButton) {
            return ((TextButton) actor).getText().toString();
        }
        return null;
    }

    /** Clicks the centre of the actor through the current screen's input path. */
    public static void click(Actor actor) {
        Vector2 v = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(v);
        InputProcessor p = processor;
        p.touchDown((int) v.x, (int) v.y, 0, 0);
        p.touchUp((int) v.x, (int) v.y, 0, 0);
    }

    /** Clicks where the label that shows the text is: labels take no touches, so the button under it gets the click. */
    public static void click(String text) {
        Actor a = find(Label.class, text);
        if (a == null) {
            throw new AssertionError("nothing shows \"" + text + "\" on " + screen().getClass().getSimpleName());
        }
        click(a);
    }
}
