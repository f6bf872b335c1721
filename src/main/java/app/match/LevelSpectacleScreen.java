/*
 * Runs a match for a spectator. build draws the background and arena and asks the server about the
 * room; onRoomJoined then starts spectating, and showNoRoom reports a missing room and raises
 * event 1. setPlayers fills the setup names and skins, and setCues rebuilds the board from the
 * server's piece list on the render thread. Server commands are ignored until that first list is
 * applied. After that, each move records which piece moved, and that decides whether the view is
 * mirrored for the timer and hand directions.
 */
package app.match;

import app.game.GameResources;
import app.game.Atlases;
import app.game.GameData;
import app.game.RoomCommands;
import app.game.SoundManager;
import app.game.Theme;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import widgets.Dialog;
import widgets.SetupPanel;

import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.JsonException;
import com.github.cliftonlabs.json_simple.Jsoner;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import widgets.EditableWidget;
import screens.ActorFactory;
import screens.LabelFactory;

public class LevelSpectacleScreen extends GameScreen {
    private String roomId;
    private boolean cuesApplied;
    private boolean mirrored;
    private CueActor activeCue;
    private String player1Name;
    private String player2Name;

    /**
     * firstPlayer is fixed to true and handed to the setup panel; names and skins arrive later
     * through setPlayers.
     */
    public LevelSpectacleScreen(String roomId) {
        this.roomId = roomId;
        settings=new GameSetup();
        settings.firstPlayer=true;
    }

    private void onReplay() {
        // Leaving through the pause menu costs GameResources.pointsAmount. It is saved before
        // returning to the menu so the deduction persists.
        GameData.getInstance().addPoints(-GameResources.pointsAmount);
        GameData.getInstance().save();
        RoomCommands.stopSpectating();
        returnToMenu();
    }

    private void onCancel() {
        removePopup();
        SoundManager.getInstance().playEffect("click");
    }

    private void onFinish() {
        // Ending after a result goes straight back to the menu with no change to points, unlike
        // leaving through the pause menu.
        RoomCommands.stopSpectating();
        returnToMenu();
        SoundManager.getInstance().playEffect("click");
    }

    private void showPauseMenu() {
        final Dialog dlg = new Dialog();

        final String msg = GameResources.Strings.get(40);
        Label txt = LabelFactory.createLabel(msg, Theme.fontBody, Theme.colorStats);
        dlg.addActor(txt);
        // 1 = center, 2 = top
        txt.setX(dlg.getWidth() / 2, 1);
        txt.setY(dlg.getHeight() - 40, 2);
        dlg.addLeftButton(GameResources.Strings.get(16), () -> onReplay());
        dlg.addRightButton(GameResources.Strings.get(17), () -> onCancel());
        showDialog(dlg);
        SoundManager.getInstance().playEffect("click");
    }


    /**
     * The heading is string 41. The body is the winner's name over a second line that reads
     * "Menang!" when language 1 is active and "Wins!" otherwise, and OK ends spectating.
     */
    private void showResult(String winner) {
        Dialog dlg = new Dialog();

        Label msg1 = LabelFactory.createLabel(GameResources.Strings.get(41), Theme.fontSmall, Theme.colorStats);
        dlg.addActor(msg1);
        msg1.setX(dlg.getWidth() / 2, 1);
        msg1.setY(dlg.getHeight() - 40, 2);
        String wintxt;
        if(GameResources.Strings.getLanguage()==1)
            wintxt=winner + "\nMenang!";
        else
            wintxt=winner + "\nWins!";

        dlg.setOffsetY(-60);
        dlg.setText(" ", wintxt);

        showDialog(dlg);
        dlg.addButton("OK",() ->onFinish());
    }

    /**
     * Puts the panel on the overlay stage and removes it when the panel reports edit event 1.
     */
    private void showCueDialog() {
        SetupPanel setup = new SetupPanel(getScreenWidth(), getScreenHeight(),
                settings.bottomName,
                settings.topName,
                settings.firstPlayer);

        addToOverlayStage(setup);

        setup.setListener(new EditableWidget.EditListener() {
            @Override
            public void onEdit(int eventType, int value) {
                if (eventType == 1)
                    setup.remove();
            }
        });
    }

    private void applyCues(String data) {
        // entries "column,row,cue" separated by '&'

        buildBoard();
        // Any cue a rebuilt cell still holds is detached and removed from its parent, so only the
        // listed pieces remain as cues.
        for(Cell slot : cells) {
            Actor cue = slot.getCue();
            if(cue==null)
                continue;

            slot.setCue(null);
            cue.remove();
        }

        // For "2,0,0&2,4,1&" two pieces are placed, cue 0 with ownPieceType and cue 1 with
        // opponentPieceType, and the trailing empty entry is skipped. An entry with fewer than
        // three fields or a non-number throws, which leaves cuesApplied false.
        String lst[] = data.split("&");
        for(String c : lst) {
            if(c.isEmpty())
                continue;

            String par[] = c.split(",");
            int x = Integer.parseInt(par[0]);
            int y = Integer.parseInt(par[1]);
            int cue = Integer.parseInt(par[2]);

            // Every cell with a matching column and row gets the piece; a coordinate that matches
            // no cell places nothing.
            for(Cell slot : cells) {
                if (slot.column == x && slot.row == y) {
                    int skin = cue==0 ? settings.ownPieceType : settings.opponentPieceType;
                    placePiece(slot, cue, skin);
                }
            }
        }
        // From here on, handleServerCommand passes commands to the base screen.
        cuesApplied=true;
    }

    private void sendReady() {
        RoomCommands.checkRoom(roomId);
    }

    @Override
    protected void setInputEnabled(boolean value) {
        super.setInputEnabled(value);

        // activeCue is set only by movePiece, so nothing changes here before the first move.
        if(activeCue!=null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if(turnTimer!=null) {
                        // The view is mirrored when the last piece moved belongs to a team other
                        // than playerTeam. Then the timer sits 10 units from the bottom and is
                        // shown; otherwise it is top-aligned 10 units below the top edge and
                        // hidden.
                        if (activeCue.getSide() != playerTeam)
                            mirrored = true;
                        else
                            mirrored = false;

                        if (mirrored) {
                            turnTimer.setY(10);
                            setTimerVisible(true);
                        }
                        else {
                            turnTimer.setY(getScreenHeight() - 10, 2);
                            setTimerVisible(false);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void build() {
        GameResources.callback.onMessage("level_spectacle");

        Actor imgBg = ActorFactory.createImage("dam/bg/bg.png");
        setBackground(imgBg, true, true);

        arenaImage = ActorFactory.createImage(Atlases.uiAtlas, "arena");
        addToMainStage(arenaImage);
        arenaImage.setX(getScreenWidth() / 2, 1);
        arenaImage.setY(getScreenHeight() / 2, 1);

        sendReady();
    }

    public void showNoRoom(String roomName) {
        final Dialog dlg = new Dialog();
        dlg.setText(GameResources.Strings.get(29), GameResources.Strings.get(30));
        showDialog(dlg);

        dlg.addButton("OK", new Dialog.Callback() {
            @Override
            public void onClick() {
                notifyEventId(1);
            }
        });
    }

    public void onRoomJoined(String roomName) {
        Gdx.app.log("LevelSpectacle", "Room OK : " + roomName);

        // The name is only logged; joining always proceeds as a spectator of this room.
        RoomCommands.spectateRoom(roomId);
    }

    @Override
    protected void showDamHandAt(Cell slot, int direction) {
        // When mirrored, directions 0-3 map to 4-7 and 4-7 map to 0-3. For example, 2 becomes 6 and
        // 5 becomes 1.
        if(mirrored) {
            int shifted = direction + 4;
            if (shifted > 7)
                direction -= 4;
            else
                direction = shifted;
        }

        super.showDamHandAt(slot, direction);
    }

    public void setCues(String data) {
        Gdx.app.log("LevelSpectacle", "Set cues ");
        final String cues = data;

        // Board changes are deferred to the render thread, which runs applyCues in its next loop.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                applyCues(cues);
            }
        });
    }

    public void setPlayers(String js) {
        Gdx.app.log("LevelSpectacle", "setplayers : " + js);

        // Counts players whose name is present and non-empty. p1 fills the bottom name and own
        // skin, and p2 fills the top name and opponent skin. A skin that is not an integer throws
        // NumberFormatException, a payload that is not an object throws ClassCastException, and
        // malformed JSON is rethrown unchecked.
        try {
            int count=0;
            JsonObject obj = (JsonObject)Jsoner.deserialize(js);
            if(obj.containsKey("p1")) {
                Object p = obj.get("p1");
                player1Name = p.toString();
                settings.bottomName=player1Name;
                if(obj.containsKey("p1_skin")) {
                    String pskin = obj.get("p1_skin").toString();
                    settings.ownPieceType = Integer.parseInt(pskin);
                }
                if(!player1Name.isEmpty())
                    count++;
            }
            if(obj.containsKey("p2")) {
                Object p = obj.get("p2");
                player2Name = p.toString();
                settings.topName=player2Name;
                if(obj.containsKey("p2_skin")) {
                    String pskin = obj.get("p2_skin").toString();
                    settings.opponentPieceType = Integer.parseInt(pskin);
                }
                if (!player2Name.isEmpty())
                    count++;
            }

            // The setup panel appears only when both players are named; a payload with one name
            // updates the settings without showing it.
            if(count==2)
                showCueDialog();
        }
        catch(JsonException exc) {
            throw new RuntimeException(exc);
        }
    }

    @Override
    protected void announceSwitch() {
        SoundManager.getInstance().playEffect("switch");
        showSlidingBanner("Switch !");
    }

    @Override
    protected void buildBoard() {
        super.buildBoard();

        // Hidden again after every base build, including the rebuild inside each applyCues.
        pointsGauge.setVisible(false);
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back or escape; a shown dialog, such as the result, is left to its buttons
        if((keycode==Input.Keys.BACK || keycode==Input.Keys.ESCAPE) && popup == null) {
            showPauseMenu();
        }
        // The key still goes to the base screen, also when the pause menu has just opened.
        return super.keyDown(keycode);
    }

    @Override
    protected void showLose(String winnerName) {
        super.showLose(winnerName);
        showResult(winnerName);
    }

    @Override
    protected void movePiece(Cell slot, Cell next) {
        // Recorded from the source cell before the base move, so setInputEnabled can tell whose
        // piece moved.
        activeCue=slot.getCue();
        super.movePiece(slot, next);
    }

    @Override
    public void handleServerCommand(String line) {
        // Commands that arrive before the first setCues has been applied are dropped, not queued,
        // and empty lines are always ignored.
        if(!cuesApplied || line.isEmpty())
            return;

        super.handleServerCommand(line);
    }
}
