/*
 * Runs the game's screen flow and its server link. create queues atlases, fonts and sounds into
 * one AssetManager and shows a splash; the splash's event 1 calls loadResources, which publishes
 * the loaded assets to shared statics and opens the language chooser or the home screen. Each show
 * method builds a fresh screen, makes it current and installs a listener that maps the screen's
 * integer events to the next show call. Fields are kept for the screens that server callbacks must
 * reach. connect makes the ServerClient whose listener routes room results, disconnects and raw
 * messages into those fields, and handleMessage parses JSON commands; subclasses hook in through
 * the empty protected methods and createLevel.
 */
package app.game;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.Texture;
import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.JsonException;
import com.github.cliftonlabs.json_simple.Jsoner;
import app.match.GameScreen;
import app.match.LevelSpectacleScreen;
import app.net.ServerClient;
import screens.ActorFactory;
import screens.DelayedTasks;
import screens.Dimensions;
import screens.StageScreen;
import app.util.StringTable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;

public class DamMainScreen extends Dimensions {
    /**
     * Advanced in render with each frame's delta time.
     */
    private DelayedTasks tasks;
    /**
     * Guard that keeps connect from creating a second client while one attempt is pending; set in
     * connect and cleared in onConnected and onDisconnected.
     */
    private boolean connecting;
    /**
     * Static so other classes can reach the player; it is assigned in create, so it is null until
     * create runs, and startLevel and render both use it.
     */
    public static AudioBase music;
    private AssetManager assets;
    private boolean assetsLoaded;
    /**
     * These screen fields let server callbacks and handleMessage reach the screen that is showing;
     * the listeners null them when leaving, and the callbacks test them for null before use.
     */
    private MenuScreen lobbyScreen;
    private RoomAddScreen roomAddScreen;
    private RoomJoinScreen roomJoinScreen;
    private LevelSpectacleScreen playersScreen;
    private WaitingScreen roomScreen;
    private BotWaitingScreen botScreen;
    private SelectMenuScreen menuScreen;
    private GameScreen levelScreen;
    /**
     * Set through setOptions from the constructor; only its enabled flag is read, and that is
     * passed to the splash screen.
     */
    private Options options;

    /**
     * Host-supplied settings; enabled defaults to false and is handed to SplashScreen by
     * showLoading.
     */
    public static class Options {
        boolean enabled = false;
    }


    public DamMainScreen(ScreenCallback callback) {
        // Passes null, which the two-argument constructor replaces with a default Options.
        this(callback, (Options) null);
    }

    public DamMainScreen(ScreenCallback callback, Options options) {
        // Fixes the virtual screen size at 540 by 960 for Dimensions.
        super(540.0F, 960.0F);
        this.tasks = new DelayedTasks();
        // Stored statically so every GameResources.callback.onResult call reaches the host; it
        // must be set here because create calls onResult(2, 0).
        GameResources.callback = callback;
        if (options == null) {
            options = new Options();
        }

        // Goes through the overridable setOptions; since it runs inside the constructor, an
        // override runs before the subclass's own field initializers.
        this.setOptions(options);
    }

    /**
     * Starts one connection attempt unless one is pending, and stores the new client in
     * RoomCommands.client, where pause, resume and dispose reach it.
     */
    private void connect() {
        if (!this.connecting) {
            this.connecting = true;
            Gdx.app.log("DamDaman", "connect()");
            // Reset before the new client exists, so showHome treats the game as offline until
            // onConnected sets it again.
            RoomCommands.connected = false;
            // Callbacks that switch screens, as room creation and disconnect do, wrap that work in
            // Gdx.app.postRunnable so it runs on the render thread; the others act on the fields
            // directly.
            RoomCommands.client = new ServerClient("dam.server.example", 12345, "damdaman3", new ServerClient.Listener() {
                @Override
                public void onRoomRejected(JsonObject response) {
                    if (DamMainScreen.this.roomAddScreen != null) {
                        DamMainScreen.this.roomAddScreen.showPrompt();
                    }

                    if (DamMainScreen.this.botScreen != null) {
                        DamMainScreen.this.botScreen.createBotRoom();
                    }

                }

                @Override
                public void onRoomCreated(final JsonObject response) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Expects a "name" key; get returns null for a missing key, and the
                            // toString call would then throw.
                            DamMainScreen.this.onRoomReady(response.get("name").toString());
                        }
                    });
                }

                @Override
                public void onError(String text) {
                }

                @Override
                public void onConnecting() {
                }

                @Override
                public void onDisconnected() {
                    RoomCommands.connected = false;
                    // Returning home is posted, but connecting is cleared right away so the next
                    // showHome may call connect again.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            DamMainScreen.this.returnToMainMenu();
                        }
                    });
                    DamMainScreen.this.connecting = false;
                }

                @Override
                public void onNotice(String text) {
                }

                @Override
                public void onConnected() {
                    Gdx.app.log("DamDaman", "connected to server");
                    RoomCommands.connected = true;
                    String profileName = GameData.getInstance().getProfileName();
                    // With no stored profile name nothing is sent here; showNameScreen sends the
                    // profile on its event 2.
                    if (!profileName.isEmpty()) {
                        RoomCommands.setProfile(profileName, GameData.getInstance().getActiveSkin());
                    }

                    // The home screen is told only while it is the one showing.
                    if (DamMainScreen.this.lobbyScreen != null) {
                        DamMainScreen.this.lobbyScreen.setConnected(true);
                    }

                    // Cleared before the onConnected hook, so a subclass that calls connect from
                    // it is not turned away by the guard.
                    DamMainScreen.this.connecting = false;
                    DamMainScreen.this.onConnected();
                }

                @Override
                public void onOpponentLeft(String name) {
                    // Only a match in progress is told; otherwise the departure is dropped.
                    if (DamMainScreen.this.levelScreen != null) {
                        DamMainScreen.this.levelScreen.onOpponentLeft();
                    }
                }

                @Override
                public void onMessage(String message) {
                    // Every raw server text goes through handleMessage, which a subclass may
                    // override.
                    DamMainScreen.this.handleMessage(message);
                }

                @Override
                public void onPing() {
                }

                @Override
                public void onClosed(String reason, int code, String details) {
                    // The close reason and code go to the onDisconnect hook; details are dropped,
                    // and neither connecting nor RoomCommands.connected is changed here.
                    DamMainScreen.this.onDisconnect(reason, code);
                }

                @Override
                public void onRoomStatus(final JsonObject response) {
                    // A missing "result" counts as success. For {"name":"r1","result":"not_exist"}
                    // r1 is removed from the join list and the spectate screen shows no room; any
                    // other result makes the spectate screen join r1.
                    String result = response.containsKey("result") ? response.get("result").toString() : "";
                    String roomName = response.get("name").toString();
                    if (result.equals("not_exist")) {
                        if (DamMainScreen.this.roomJoinScreen != null) {
                            DamMainScreen.this.roomJoinScreen.removeRoom(roomName);
                        }

                        if (DamMainScreen.this.playersScreen != null) {
                            DamMainScreen.this.playersScreen.showNoRoom(roomName);
                        }
                    } else if (DamMainScreen.this.playersScreen != null) {
                        DamMainScreen.this.playersScreen.onRoomJoined(roomName);
                    }

                }
            });
        }
    }

    /**
     * Builds loader settings that all read the same TTF file; a border is added in black only when
     * borderWidth is above zero. Mipmaps with the MipMapLinearNearest min filter keep text
     * readable when drawn smaller, so createFont(96, 3.0F) gives 96-pixel glyphs with a 3-pixel
     * black outline.
     */
    private FreetypeFontLoader.FreeTypeFontLoaderParameter createFont(int size, float borderWidth) {
        FreetypeFontLoader.FreeTypeFontLoaderParameter parameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        parameter.fontFileName = "dam/fonts/font1.ttf";
        FreeTypeFontGenerator.FreeTypeFontParameter fontParameters = parameter.fontParameters;
        fontParameters.size = size;
        fontParameters.genMipMaps = true;
        if (borderWidth > 0.0F) {
            fontParameters.borderWidth = borderWidth;
            fontParameters.borderColor = Color.BLACK;
        }

        fontParameters.minFilter = Texture.TextureFilter.MipMapLinearNearest;
        fontParameters.magFilter = Texture.TextureFilter.Linear;
        return parameter;
    }

    /**
     * Queues five BitmapFonts. Keys such as "font_36.ttf" are only asset names: the ".ttf" suffix
     * selects FreetypeFontLoader, and the real file comes from fontFileName in each parameter, so
     * nothing is read until the AssetManager updates.
     */
    private void loadAssets() {
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        // Both loaders must be registered before the load calls, or the ".ttf" keys
        // would have no BitmapFont loader.
        this.assets.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        this.assets.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
        // Each key must match the one loadResources reads: font_1 becomes fontTitle, font_2
        // fontHeading, font_36 fontBody, font_56 fontSmall, font_96 fontButton.
        this.assets.load("font_1.ttf", BitmapFont.class, this.createFont(24, 1.0F));
        this.assets.load("font_2.ttf", BitmapFont.class, this.createFont(48, 1.0F));
        this.assets.load("font_36.ttf", BitmapFont.class, this.createFont(36, 1.5F));
        this.assets.load("font_56.ttf", BitmapFont.class, this.createFont(56, 1.5F));
        this.assets.load("font_96.ttf", BitmapFont.class, this.createFont(96, 3.0F));
    }

    /**
     * Help screen; event 1 returns home and other events are ignored.
     */
    private void showHelp() {
        HelpScreen intro = new HelpScreen();
        this.setScreen((StageScreen) intro);
        intro.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 1) {
                    DamMainScreen.this.showHome();
                }

            }
        });
    }

    /**
     * Builds the match through the overridable createLevel and keeps it in levelScreen so
     * handleMessage can forward server traffic and answer get_cues; the host is told 3 and the
     * intro music fades out.
     */
    private void startLevel(GameScreen.GameSetup setup) {
        this.levelScreen = this.createLevel(setup);
        this.setScreen(this.levelScreen);
        GameResources.callback.onResult(3, 0);
        this.levelScreen.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 1) {
                    DamMainScreen.this.showHome();
                    // Disposed only after showHome has replaced it as the current screen; clearing
                    // the field stops handleMessage from reaching it, then the onLevelReady hook
                    // runs and the host is told 5.
                    DamMainScreen.this.levelScreen.dispose();
                    DamMainScreen.this.levelScreen = null;
                    DamMainScreen.this.onLevelReady();
                    GameResources.callback.onResult(5, 0);
                }

            }
        });
        music.fadeOut("intro.ogg", 0.4F);
    }

    /**
     * Opens the spectate view for roomName; while playersScreen is set it receives room status,
     * set_players, set_cues and raw messages, until event 1 returns to the play menu and clears
     * it.
     */
    private void showLevelSpectacle(String roomName) {
        this.playersScreen = new LevelSpectacleScreen(roomName);
        this.setScreen(this.playersScreen);
        this.playersScreen.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 1) {
                    DamMainScreen.this.showMenu();
                    DamMainScreen.this.playersScreen = null;
                }

            }
        });
    }

    /**
     * fromMainMenu decides where event 1 goes: false returns home, true goes to the main menu.
     * Event 2 sends the stored name and skin to the server, then opens the main menu in both
     * cases; showMenu with no name calls this with false, so cancelling goes home.
     */
    private void showNameScreen(final boolean fromMainMenu) {
        NameScreen login = new NameScreen();
        this.setScreen(login);
        login.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 1) {
                    if (!fromMainMenu) {
                        DamMainScreen.this.showHome();
                        return;
                    }
                } else {
                    if (event != 2) {
                        return;
                    }

                    // Name and skin are read back from GameData, not from the message.
                    RoomCommands.setProfile(GameData.getInstance().getProfileName(), GameData.getInstance().getActiveSkin());
                }

                DamMainScreen.this.showMainMenu();
            }
        });
    }

    /**
     * Event 2 carries the new room name in its message text and opens the waiting room for it.
     * While roomAddScreen is set, onRoomRejected and onRoomReady report to it.
     */
    private void showRoomAdd() {
        this.roomAddScreen = new RoomAddScreen();
        this.setScreen(this.roomAddScreen);
        this.roomAddScreen.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 1) {
                    DamMainScreen.this.showMenu();
                } else {
                    // Events other than 1 and 2 keep the screen and this field. Only those two
                    // clear roomAddScreen below.
                    if (event != 2) {
                        return;
                    }

                    String roomName = message.getText();
                    DamMainScreen.this.showRoom(roomName);
                }

                DamMainScreen.this.roomAddScreen = null;
            }
        });
    }

    /**
     * Same pattern as showRoomAdd; while set, roomJoinScreen is told by onRoomStatus to drop rooms
     * that no longer exist.
     */
    private void showRoomJoin() {
        this.roomJoinScreen = new RoomJoinScreen();
        this.setScreen(this.roomJoinScreen);
        this.roomJoinScreen.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 1) {
                    DamMainScreen.this.showMenu();
                } else {
                    if (event != 2) {
                        return;
                    }

                    String roomName = message.getText();
                    DamMainScreen.this.showRoom(roomName);
                }

                DamMainScreen.this.roomJoinScreen = null;
            }
        });
    }

    /**
     * Event 2's text is the room name handed to showLevelSpectacle.
     */
    private void showSpectacle() {
        SpectacleScreen spectacle = new SpectacleScreen();
        this.setScreen(spectacle);
        spectacle.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 1) {
                    DamMainScreen.this.showMenu();
                } else if (event == 2) {
                    DamMainScreen.this.showLevelSpectacle(message.getText());
                }

            }
        });
    }

    /**
     * Playing needs a profile name, so without one the name screen comes first. Events: 1 home, 2
     * waiting room with an empty name, 3 create room, 4 join room, 5 spectate, 6 bot match, 7
     * shop; the host is told 4.
     */
    private void showMenu() {
        if (GameData.getInstance().getProfileName().isEmpty()) {
            this.showNameScreen(false);
        } else {
            this.menuScreen = new SelectMenuScreen();
            this.setScreen(this.menuScreen);
            GameResources.callback.onResult(4, 0);
            this.menuScreen.setListener(new StageScreen.ResultCallback() {
                @Override
                public void onEvent(int event, StageScreen.Message message) {
                    if (event == 1) {
                        DamMainScreen.this.showHome();
                    } else if (event == 2) {
                        // The empty name is passed on to RoomCommands.joinQueue by showRoom.
                        DamMainScreen.this.showRoom("");
                    } else if (event == 6) {
                        DamMainScreen.this.showBotWaiting();
                    } else if (event == 3) {
                        DamMainScreen.this.showRoomAdd();
                    } else if (event == 4) {
                        DamMainScreen.this.showRoomJoin();
                    } else if (event == 5) {
                        DamMainScreen.this.showSpectacle();
                    } else if (event == 7) {
                        DamMainScreen.this.showShop();
                    }

                }
            });
        }
    }

    /**
     * Profile menu: event 1 home, 2 name screen with fromMainMenu true so it comes back here, 3
     * stats, 4 skin chooser.
     */
    private void showMainMenu() {
        MainMenuScreen mainMenu = new MainMenuScreen();
        this.setScreen((StageScreen) mainMenu);
        mainMenu.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 1) {
                    DamMainScreen.this.showHome();
                } else if (event == 2) {
                    DamMainScreen.this.showNameScreen(true);
                } else if (event == 3) {
                    DamMainScreen.this.showStatsScreen();
                } else if (event == 4) {
                    DamMainScreen.this.showSkinChooser();
                }

            }
        });
    }

    /**
     * Shown by loadResources when no language is stored; GameData is saved on event 1 before going
     * home, so the choice outlasts a restart.
     */
    private void showLanguageChooser() {
        LanguageChooserScreen languageChooser = new LanguageChooserScreen();
        this.setScreen((StageScreen) languageChooser);
        languageChooser.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 1) {
                    GameData.getInstance().save();
                    DamMainScreen.this.showHome();
                }

            }
        });
    }

    /**
     * The shop exits with event 0, not 1, back to the play menu.
     */
    private void showShop() {
        ShopScreen shop = new ShopScreen();
        this.setScreen((StageScreen) shop);
        shop.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 0) {
                    DamMainScreen.this.showMenu();
                }

            }
        });
    }

    /**
     * Exits on event 0 to the main menu, then resends the profile so the server receives the
     * active skin chosen on this screen.
     */
    private void showSkinChooser() {
        SkinChooserScreen skinChooser = new SkinChooserScreen();
        this.setScreen((StageScreen) skinChooser);
        skinChooser.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 0) {
                    DamMainScreen.this.showMainMenu();
                    RoomCommands.setProfile(GameData.getInstance().getProfileName(), GameData.getInstance().getActiveSkin());
                }

            }
        });
    }

    /**
     * The splash gets the same AssetManager that create filled. On event 1 loadResources runs
     * first and sets a new screen, so the splash is disposed only once it is no longer current.
     */
    private void showLoading(AssetManager assets) {
        boolean enabled = this.options.enabled;
        final SplashScreen splash = new SplashScreen(assets, enabled);
        this.setScreen(splash);
        splash.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 1) {
                    DamMainScreen.this.loadResources();
                    splash.dispose();
                }

            }
        });
    }

    private void showStatsScreen() {
        StatsScreen stats = new StatsScreen();
        this.setScreen((StageScreen) stats);
        stats.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 1) {
                    DamMainScreen.this.showMainMenu();
                }

            }
        });
    }

    /**
     * Hook run after a finished match has been disposed and the home screen shown.
     */
    protected void onLevelReady() {
    }

    /**
     * Override point for a different match screen; startLevel calls it for each match.
     */
    protected GameScreen createLevel(GameScreen.GameSetup setup) {
        return new GameScreen(setup);
    }

    /**
     * Requires every queued asset to have finished loading, since AssetManager.get throws for one
     * that has not. A stored language of -1, the GameData default, means none was ever chosen, so
     * the chooser is shown instead of the home screen.
     */
    protected void loadResources() {
        Atlases.uiAtlas = (TextureAtlas) this.assets.get("dam/atlas/level.atlas");
        Atlases.skinAtlas = (TextureAtlas) this.assets.get("dam/atlas/ui.atlas");
        Theme.fontTitle = this.assets.get("font_1.ttf", BitmapFont.class);
        Theme.fontHeading = this.assets.get("font_2.ttf", BitmapFont.class);
        Theme.fontBody = this.assets.get("font_36.ttf", BitmapFont.class);
        Theme.fontSmall = this.assets.get("font_56.ttf", BitmapFont.class);
        Theme.fontButton = this.assets.get("font_96.ttf", BitmapFont.class);
        // Must be set before any screen calls GameResources.Strings.get, as showRoom and
        // showBotWaiting do.
        GameResources.Strings = new StringTable(Gdx.files.internal("dam/lang.csv"));
        if (GameData.getInstance().getLang() == -1) {
            this.showLanguageChooser();
        } else {
            GameResources.Strings.setLanguage(GameData.getInstance().getLang());
            this.showHome();
        }

    }

    protected void onConnected() {
    }

    /**
     * Runs through postRunnable after a disconnect; the default goes home, and showHome then
     * starts a new connect because RoomCommands.connected is false.
     */
    protected void returnToMainMenu() {
        this.showHome();
    }

    protected void onDisconnect(String reason, int code) {
    }

    /**
     * Called after every "error" command, whatever its detail.
     */
    protected void onServerError() {
    }

    /**
     * Parses the message as a JSON object and acts on its "cmd": start_level, error, set_players,
     * get_cues or set_cues. An unknown or absent cmd, or text that is not JSON, does nothing here;
     * in every case the raw text is then forwarded to the live match, home and spectate screens.
     */
    protected void handleMessage(final String message) {
        String command;
        try {
            JsonObject json = (JsonObject) Jsoner.deserialize(message);
            boolean hasCommand = json.containsKey("cmd");
            command = "";
            if (hasCommand) {
                command = json.get("cmd").toString();
            }

            String opponentSkin;
            String value;
            if (!command.isEmpty()) {
                Gdx.app.log("DamDaman", "receive cmd : " + command);
                if (command.equals("start_level")) {
                    // For {"cmd":"start_level","first":"true","op_name":"op","op_skin":"3"} the
                    // setup gets the local profile name at the bottom, "op" at the top,
                    // firstPlayer true and opponent piece type 3. The command variable is reused
                    // to hold "first", and a JSON true also prints as "true".
                    final GameScreen.GameSetup setup = new GameScreen.GameSetup();
                    setup.bottomName = GameData.getInstance().getProfileName();
                    command = "";
                    if (json.containsKey("first")) {
                        command = json.get("first").toString();
                    }

                    if (command.equals("true")) {
                        setup.firstPlayer = true;
                    }

                    setup.topName = json.get("op_name").toString();
                    if (json.containsKey("op_skin")) {
                        opponentSkin = json.get("op_skin").toString();
                        // op_skin must print as a whole number; other text raises
                        // NumberFormatException, which the JsonException handler does not catch.
                        setup.opponentPieceType = Integer.parseInt(opponentSkin);
                    }

                    // The screen switch is posted to the render thread; the waiting screen records
                    // the room as recent before the field is dropped.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (DamMainScreen.this.roomScreen != null) {
                                DamMainScreen.this.roomScreen.addRecentRoom();
                                DamMainScreen.this.roomScreen = null;
                            }

                            DamMainScreen.this.startLevel(setup);
                        }
                    });
                } else if (command.equals("error")) {
                    // The detail decides the waiting screen's message: "no_room" or "room_full";
                    // any other detail shows nothing.
                    command = "";
                    if (json.containsKey("detail")) {
                        command = json.get("detail").toString();
                    }

                    if (command.equals("no_room")) {
                        if (this.roomScreen != null) {
                            this.roomScreen.showNoRoom();
                        }
                    } else if (command.equals("room_full")) {
                        if (this.roomScreen != null) {
                            this.roomScreen.showRoomFull();
                        }
                    }

                    this.onServerError();

                } else if (command.equals("set_players")) {
                    value = json.get("state").toString();
                    if (this.playersScreen != null) {
                        this.playersScreen.setPlayers(value);
                    }
                } else if (command.equals("get_cues")) {
                    // The requester id is passed back with the current board, so the reply is
                    // addressed to whoever asked; with no match running the request is ignored.
                    value = json.get("requester").toString();
                    if (this.levelScreen != null) {
                        RoomCommands.sendState(this.levelScreen.serializeBoard(), value);
                    }
                } else if (command.equals("set_cues")) {
                    value = json.get("state").toString();
                    if (this.playersScreen != null) {
                        this.playersScreen.setCues(value);
                    }
                }
            }
        } catch (JsonException e) {
            // not JSON; the raw message is still passed to the screens below
        }

        // Forwarded even after a command was handled, so these screens may see the same message
        // that was acted on above.
        if (this.levelScreen != null) {
            this.levelScreen.handleServerCommand(message);
        }

        if (this.lobbyScreen != null) {
            this.lobbyScreen.showStats(message);
        }

        if (this.playersScreen != null) {
            this.playersScreen.handleServerCommand(message);
        }

    }

    /**
     * Reached on the render thread from onRoomCreated. The bot screen joins the created room and
     * its field is dropped, so later room events no longer reach it.
     */
    protected void onRoomReady(String roomName) {
        if (this.roomAddScreen != null) {
            this.roomAddScreen.onCreateSuccess(roomName);
        }

        if (this.botScreen != null) {
            this.botScreen.joinBotRoom(roomName);
            this.botScreen = null;
        }

    }

    protected void setOptions(Options options) {
        this.options = options;
    }

    /**
     * Builds a fresh MenuScreen each time and tells the host 4. Events 1, 2 and 3 open the play
     * menu, main menu or help and clear lobbyScreen; other events keep the field.
     */
    protected void showHome() {
        this.lobbyScreen = new MenuScreen();
        this.setScreen((StageScreen) this.lobbyScreen);
        GameResources.callback.onResult(4, 0);
        this.lobbyScreen.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 1) {
                    DamMainScreen.this.showMenu();
                } else if (event == 2) {
                    DamMainScreen.this.showMainMenu();
                } else if (event == 3) {
                    DamMainScreen.this.showHelp();
                } else {
                    return;
                }

                DamMainScreen.this.lobbyScreen = null;
            }
        });
        // Each return home retries while offline; connect ignores the call if an attempt is
        // pending.
        if (!RoomCommands.connected) {
            this.connect();
        }

    }

    @Override
    public void pause() {
        // Quitting pauses first, so what was put since the last save is kept.
        GameData.getInstance().save();
        // Null-checked because only connect assigns the client.
        if (RoomCommands.client != null) {
            RoomCommands.client.setActive(false);
        }

        super.pause();
    }

    @Override
    public void resume() {
        // Reactivates the client that pause set inactive.
        if (RoomCommands.client != null) {
            RoomCommands.client.setActive(true);
        }

        super.resume();
    }

    @Override
    public void dispose() {
        Gdx.app.log("DamDaman", "Dispose");
        // Relies on create having run connect, which always assigns client.
        RoomCommands.client.close();
        super.dispose();
    }

    /**
     * Order matters: the host is told 2, then one AssetManager receives the atlases, fonts and
     * sounds before the splash starts using it. ActorFactory gets an identity path resolver, music
     * is created before the first render uses it, connect starts, and both players are muted if
     * the saved sound setting is off, which defaults to on.
     */
    @Override
    public void create() {
        super.create();
        GameResources.callback.onResult(2, 0);
        // Catching Keys.BACK keeps the Android back key inside the app so
        // screens see it in keyDown.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        this.assets = new AssetManager();
        // Both atlases are queued before showLoading hands this same AssetManager to the splash.
        // loadResources later reads them with get.
        this.assets.load("dam/atlas/level.atlas", TextureAtlas.class);
        this.assets.load("dam/atlas/ui.atlas", TextureAtlas.class);
        this.loadAssets();
        // Initialised with the same AssetManager, and before getInstance is used on the next line.
        SoundManager.init(this.assets, "dam/sounds", 0);
        SoundManager.getInstance().loadSounds(Gdx.files.internal("dam/soundmap.csv"));
        this.showLoading(this.assets);
        ActorFactory.init(this.assets, new ActorFactory.PathResolver() {
            @Override
            public String resolve(String path) {
                // Paths are passed to ActorFactory unchanged.
                return path;
            }
        });
        this.music = new SoundPlayer("dam/musics");
        this.connect();
        SoundManager.getInstance().setMuted(!GameData.getInstance().isSoundOn());
        DamMainScreen.music.setMuted(!GameData.getInstance().isSoundOn());
    }


    @Override
    public void render() {
        // The frame delta then advances the delayed tasks and the music player.
        super.render();
        float delta = Gdx.graphics.getDeltaTime();
        if (this.assetsLoaded && this.assets.update()) {
            this.assetsLoaded = false;
            this.loadResources();
        }

        this.tasks.update(delta);
        this.music.update(delta);
    }

    /**
     * Creates the waiting screen and joins the queue for roomName at once. Event 1 leaves the
     * queue and returns to the play menu; a start_level command also clears roomScreen.
     */
    protected void showRoom(String roomName) {
        roomScreen = new WaitingScreen(roomName, GameResources.Strings.get(6));
        this.setScreen((StageScreen) this.roomScreen);
        GameResources.callback.onResult(3, 0);
        RoomCommands.joinQueue(roomName);
        this.roomScreen.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 1) {
                    RoomCommands.leaveQueue();
                    DamMainScreen.this.roomScreen = null;
                    DamMainScreen.this.showMenu();
                }

            }
        });
    }

    /**
     * Unlike showRoom, no queue is joined here: onRoomRejected makes the screen create another bot
     * room, and onRoomReady makes it join the created one. Event 1 leaves the queue and returns to
     * the play menu.
     */
    protected void showBotWaiting() {
        this.botScreen = new BotWaitingScreen(GameResources.Strings.get(47), GameResources.Strings.get(48));
        this.setScreen(this.botScreen);
        GameResources.callback.onResult(3, 0);
        this.botScreen.setListener(new StageScreen.ResultCallback() {
            @Override
            public void onEvent(int event, StageScreen.Message message) {
                if (event == 1) {
                    RoomCommands.leaveQueue();
                    DamMainScreen.this.botScreen = null;
                    DamMainScreen.this.showMenu();
                }

            }
        });
    }

}
