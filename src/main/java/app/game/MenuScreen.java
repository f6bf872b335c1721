/*
 * Runs the main menu. build lays out the title, version, connection status and a rotating arena
 * picture. When a profile name is stored, it also shows the name, points and coins, plus three
 * text buttons that raise event ids 1, 3 and 2. The connected flag mirrors RoomCommands.connected:
 * while it is false, update polls that field every frame and animates the status dots; once it is
 * true, setConnected shows Play and starts the intro music. In debug builds a Stats button opens a
 * dialog that requests stats, and showStats fills it from a JSON string.
 */
package app.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.JsonException;
import com.github.cliftonlabs.json_simple.Jsoner;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.Gdx;
import screens.ActorFactory;
import screens.LabelFactory;
import screens.StageScreen;
import widgets.Dialog;
import widgets.Gauge;

public class MenuScreen extends StageScreen {
    /**
     * Local copy of RoomCommands.connected; update stops polling and animating once it is true.
     */
    private boolean connected;
    private Dialog statsDialog;
    private Button playButton;
    private Label statusLabel;
    /**
     * Seconds since the last wrap, kept between 0 and 4; its integer part picks the number of
     * dots.
     */
    private float statusTimer;
    /**
     * Last integer part of statusTimer, so the label and the arena change only when a new second
     * begins.
     */
    private int statusPhase;
    private Image arenaImage;

    /**
     * Nulling the field lets openStatsDialog open a fresh dialog and makes showStats ignore later
     * calls.
     */
    private void closeStatsDialog() {
        statsDialog.remove();
        statsDialog = null;
    }

    /**
     * Packs after setting the text so the new width is known, then recenters the label
     * horizontally on it.
     */
    private void setStatus(String s) {
        statusLabel.setText("Status : " + s);
        statusLabel.pack();
        statusLabel.setX(getScreenWidth() / 2, 1);
    }

    /**
     * Allows only one dialog at a time. The stats request is sent as the dialog opens, and
     * showStats adds rows only while it is still open.
     */
    private void openStatsDialog() {
        if (statsDialog != null)
            return;

        statsDialog = new Dialog();
        RoomCommands.requestStats();
        statsDialog.addButton("OK", () -> {
            closeStatsDialog();
        });
        addToOverlayStage(statsDialog);
        centerActor(statsDialog);
    }

    @Override
    protected void build() {
        GameResources.callback.onMessage("intro");

        setBackground(ActorFactory.createImage("dam/bg/bg.png"), true, true);

        Actor titleImage = ActorFactory.createImage(Atlases.skinAtlas, "title");
        addToMainStage(titleImage);
        titleImage.setX(getScreenWidth() / 2, 1);
        titleImage.setY(getScreenHeight() - 36, 2);

        Label bylineLabel = LabelFactory.createLabel("Ver " + GameResources.version, Theme.fontTitle,
                Theme.colorText);
        addToMainStage(bylineLabel);
        // Align 16 puts the version label's right edge on the title's right edge, with its bottom
        // 10 pixels below the title's top.
        bylineLabel.setX(titleImage.getRight(), 16);
        bylineLabel.setY(titleImage.getTop() - 10);

        Actor multiplayerLabel = LabelFactory.createLabel("Online Multiplayer", Theme.fontBody, Theme.colorAccent);
        addToMainStage(multiplayerLabel);
        centerActorX(multiplayerLabel);
        multiplayerLabel.setY(titleImage.getY() - 15, 2);
        // Read before the Play button exists; setConnected needs playButton, so the flag is
        // applied only after the button is made.
        connected = RoomCommands.connected;

        statusLabel = LabelFactory.createLabel("Status : ", Theme.fontTitle, Theme.colorStatus);
        addToMainStage(statusLabel);
        statusLabel.setY(multiplayerLabel.getY() - 14, 2);

        arenaImage = ActorFactory.createImage(Atlases.skinAtlas, "arena_mini");
        addToMainStage(arenaImage);
        centerActorX(arenaImage);
        arenaImage.setY(getScreenHeight() / 2 + 80, 1);
        arenaImage.setOrigin(1);

        // Profile lines appear only when a profile name is stored; the coin gauge additionally
        // needs a positive coin count.
        if (!GameData.getInstance().getProfileName().isEmpty()) {
            Actor nameLabel = LabelFactory.createLabel(GameData.getInstance().getProfileName(), Theme.fontHeading,
                    Theme.colorText);
            addToMainStage(nameLabel);
            centerActorX(nameLabel);
            nameLabel.setY(arenaImage.getY() - 20, 2);

            Actor pointsLabel = LabelFactory.createLabel("Points : " + GameData.getInstance().getPoints(),
                    Theme.fontBody,
                    Theme.colorScore);
            addToMainStage(pointsLabel);
            centerActorX(pointsLabel);
            pointsLabel.setY(nameLabel.getY() - 4, 2);

            int coins = GameData.getInstance().getCoins();
            if (coins > 0) {
                Gauge gauge = new Gauge(170);
                gauge.setValue(coins);
                // Origin at the top center, so the 0.75 scale shrinks the gauge toward its top
                // edge, which setY places 12 pixels below the points label.
                gauge.setOriginX(gauge.getWidth() / 2);
                gauge.setOriginY(gauge.getHeight());
                gauge.setScale(.75f);
                addToMainStage(gauge);
                centerActorX(gauge);
                gauge.setY(pointsLabel.getY() - 12, 2);
            }
        }
        addToMainStage(playButton = Buttons.createTextButton(GameResources.Strings.get(1), Theme.fontButton, Theme.colorButton));
        playButton.setX(getScreenWidth() / 2, 1);
        playButton.setY(130);
        // Hidden until setConnected(true), so Play cannot be pressed while not connected.
        playButton.setVisible(false);
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                notifyEventId(1);
                SoundManager.getInstance().playEffect("click");
            }
        });
        if (connected)
            setConnected(true);
        else
            setConnected(false);

        Button btn = Buttons.createTextButton(GameResources.Strings.get(3), Theme.fontBody, Theme.colorText);
        addToMainStage(btn);
        btn.setPosition(30, 30);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                notifyEventId(3);
                SoundManager.getInstance().playEffect("click");
            }
        });

        btn = Buttons.createTextButton("Setting", Theme.fontBody, Theme.colorStatus);
        addToMainStage(btn);
        btn.setPosition(getScreenWidth() - 30 - btn.getWidth(), 30);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                notifyEventId(2);
                SoundManager.getInstance().playEffect("click");
            }
        });

        if (GameResources.debug) {
            Button statsBtn = Buttons.createTextButton("Stats", Theme.fontBody, Theme.colorStats);
            addToMainStage(statsBtn);
            // Its right edge is aligned with the Setting button's right edge, 20 pixels above that
            // button's top; btn refers to the Setting button at this point.
            statsBtn.setX(btn.getRight(), 16);
            statsBtn.setY(btn.getTop() + 20);
            statsBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent e, float x, float y) {
                    SoundManager.getInstance().playEffect("click");
                    openStatsDialog();
                }
            });
        }
    }

    @Override
    protected void update(float delta) {
        super.update(delta);
        // Polls the shared flag every frame. The switch happens once, and returning skips that
        // frame's dot update.
        if (!connected) {
            if (RoomCommands.connected) {
                connected = true;
                setConnected(true);
                return;
            }
            statusTimer += delta;
            // Wraps after 4 seconds, giving phases 0 to 3 of about one second each.
            if (statusTimer > 4f)
                statusTimer = 0;
            // Runs once per whole second. At statusTimer 2.7 the phase becomes 2 and the label
            // reads "Connecting ..", and the arena picture turns another 180 degrees over 0.3 s.
            if ((int) statusTimer != statusPhase) {
                statusPhase = (int) statusTimer;
                if (statusPhase == 0) {
                    statusLabel.setText("Status : Connecting ");
                } else if (statusPhase == 1) {
                    statusLabel.setText("Status : Connecting .");
                } else if (statusPhase == 2) {
                    statusLabel.setText("Status : Connecting ..");
                } else if (statusPhase == 3) {
                    statusLabel.setText("Status : Connecting ...");
                }
                arenaImage.addAction(Actions.rotateBy(180, .3f, Interpolation.swingOut));
            }
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        // back / escape
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            // Quits the application from the menu; the key is still passed to the parent handler
            // afterwards.
            Gdx.app.exit();
        }
        return super.keyDown(keycode);
    }

    /**
     * Expects a JSON object whose "stats" member is an object. Each entry becomes a "key : value"
     * line, the first 50 pixels below the dialog top and each next one 30 pixels lower. Text that
     * fails to parse is ignored, and nothing happens when no dialog is open.
     */
    public void showStats(String s) {
        if (statsDialog != null) {
            try {
                JsonObject obj = (JsonObject) Jsoner.deserialize(s);
                if (obj.containsKey("stats")) {
                    JsonObject stats = (JsonObject) obj.get("stats");
                    float posY = statsDialog.getHeight() - 50;
                    for (Object key : stats.keySet()) {
                        Object value = stats.get(key);
                        Label label = LabelFactory.createLabel(key + " : " + value,
                                    Theme.fontTitle, Theme.colorScore);
                        statsDialog.addActor(label);
                        label.setX(20);
                        label.setY(posY);
                        posY -= 30;
                    }
                }
            } catch (JsonException e) {
            }
        }
    }

    /**
     * Connected shows Play and plays the intro looping, fading in over 0.4 s. Disconnected hides
     * Play and fades the intro out over 0.3 s.
     */
    public void setConnected(boolean b) {
        // Stored so update polls only while this is false.
        connected = b;
        if (b) {
            setStatus("Connected!");
            playButton.setVisible(true);
            DamMainScreen.music.play("intro.ogg", true, .4f);
        } else {
            setStatus("Connecting ...");
            playButton.setVisible(false);
            DamMainScreen.music.fadeOut("intro.ogg", .3f);
        }
    }
}
