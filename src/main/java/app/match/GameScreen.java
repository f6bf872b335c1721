/*
 * Drives one networked match on a board of linked cells. It builds the board from the arena image
 * and places both sides' pieces. The local player's drags become moves or jumping captures, and
 * each step is sent through RoomCommands, while the opponent's steps are replayed from JSON
 * messages in handleServerCommand. Shared fields carry the turn: state gates most handlers (0
 * before the setup panel closes, 1 during play, 2 once a result is shown), phase separates normal
 * moves (0) from picking opposing pieces (1), and chainMove with comboCount tracks a run of
 * captures by one piece. When a capture was available but a plain move was made, or the timer ran
 * out, the capturing piece is dammed and the other side then picks pieces off. Every delay runs
 * through the scheduler, which update advances each frame, and the match ends in showWin after the
 * local pieces are collected for points, or in showLose with a points penalty.
 */
package app.match;

import app.game.GameResources;
import app.game.Atlases;
import app.game.Buttons;
import app.game.DamMainScreen;
import app.game.DimOverlay;
import app.game.GameData;
import app.game.RoomCommands;
import app.game.SoundManager;
import app.game.Theme;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import widgets.Banner;
import widgets.Dialog;
import widgets.Gauge;
import widgets.MessageBanner;
import widgets.ResultPanel;
import widgets.SetupPanel;
import widgets.WinDialog;

import java.util.AbstractMap;

import com.github.cliftonlabs.json_simple.JsonObject;

import com.github.cliftonlabs.json_simple.JsonException;
import com.github.cliftonlabs.json_simple.Jsoner;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Array;

import screens.ActorFactory;
import screens.DelayedTasks;
import screens.LabelFactory;
import screens.StageScreen;

import widgets.EditableWidget;
import ui.ProgressCounter;

/**
 * Pieces, touch targets and labels live on the main stage, while popups, banners and result panels
 * go on the overlay stage, so hiding the main stage root at the end leaves only the result
 * visible.
 */
public class GameScreen extends StageScreen implements Disposable {

   /**
    * Its position and size become the board bounds in buildBoard, so it must be placed before the
    * cells are laid out.
    */
   protected Image arenaImage;
   /**
    * Filled by BoardLayout; cellAt and findCellByName scan it linearly, and its order decides
    * which piece selectMovablePiece chooses first.
    */
   protected Array<Cell> cells;
   /**
    * 0 for normal moves, 1 while the local player may pick opposing pieces off; createTouchTargets
    * routes taps to pickPiece only in phase 1.
    */
   private int phase;
   /**
    * Picks made in the current pick phase, checked against maxPicks (3 after a dam, 1 after an
    * opponent time-out).
    */
   private int pickCount;
   /**
    * Gate for tryMoveByDrag; setInputEnabled keeps it in step with the touchability of the
    * targets.
    */
   protected boolean inputEnabled;
   private GlowRing playerTimer;
   private GlowRing opponentTimer;
   /**
    * True while the piece that just captured can capture again; the turn then stays open and a
    * plain move does not pass it.
    */
   protected boolean chainMove;
   /**
    * First own piece found by selectMovablePiece that can capture, with selectedDir its direction
    * from 0 to 7; null when no capture exists, which is what hasMovablePiece reports.
    */
   protected Cell selectedCell;
   protected int selectedDir;
   /**
    * Captures in the current chain; it multiplies the points of each capture and is reset when
    * input is enabled or the chain ends.
    */
   private int comboCount;
   private Label penaltyLabel;
   private Banner banner;
   /**
    * Null between turns; ensureTurnTimer creates a 30 second countdown and disposeTurnTimer
    * removes it.
    */
   protected CountdownLabel turnTimer;
   /**
    * At most one popup is shown; showPopup removes the previous one first.
    */
   protected Dialog popup;
   private DimOverlay popupShade;
   private Dialog menuPopup;
   /**
    * Holds every delayed step of the screen; its tasks advance only through update.
    */
   protected DelayedTasks scheduler = new DelayedTasks();
   /**
    * 0 until the setup panel closes, 1 during play, 2 after showWin or showLose, so late timers
    * and messages are ignored once a result is shown.
    */
   private int state = 0;
   /**
    * Points earned this match, mirrored in pointsGauge and passed to the win dialog, or added to
    * coins on a loss.
    */
   private ProgressCounter pendingPoints = new ProgressCounter(0L);
   protected Gauge pointsGauge = new Gauge(144);
   private Array<Actor> overlayActors = new Array<>();
   /**
    * One DragPiece per cell; switching their touchability on and off is how the screen limits
    * which cells the player can act on.
    */
   private Array<DragPiece> touchTargets = new Array<>();
   /**
    * Reused by neighborInDirection and directionFromOffset so no vector is allocated per call; its
    * value is only meaningful within one call.
    */
   private final Vector2 scratchVector = new Vector2();
   private int maxPicks = 3;
   private Vector2 directionVector = new Vector2();
   /**
    * Set when the end-of-round collection starts; it blocks the leave menu and stops
    * resetPickState from handing input back.
    */
   private boolean animating = false;
   protected GameSetup settings;
   /**
    * Side of the local pieces: 0 when moving first, 1 otherwise; every own or opposing test
    * compares a piece's side with it.
    */
   protected int playerTeam;
   private String musicName;

   /**
    * Leaves settings null and playerTeam 0, while build and buildBoard read settings, so settings
    * must be set before the screen is built.
    */
   public GameScreen () {
   }

   /**
    * Copies the active skin into the setup as the local piece type, so spawnPieces draws the
    * player's own side with it.
    */
   public GameScreen (GameSetup setup) {
      settings = setup;
      setup.ownPieceType = GameData.getInstance().getActiveSkin();
      if (setup.firstPlayer) {
         playerTeam = 0;
      }
      else {
         playerTeam = 1;
      }
      // MathUtils.random(1, 4) includes both ends, so one of four tracks is picked; it is loaded
      // here so onLevelReady can fade it in.
      musicName = "stage_music" + MathUtils.random(1, 4) + ".ogg";
      DamMainScreen.music.load(musicName);
      GameData.getInstance().incrementPlays();
      GameResources.callback.onSelect("play");
   }

   /**
    * Links each cell of the 5x5 core to its neighbours and then wires the three-cell extensions
    * beyond rows 0 and 4 by hand. In the core, cells whose column plus row is odd get only
    * orthogonal links, and those with an even sum also get diagonal ones: (1,0) sums to 1 and
    * links to at most four cells, while (2,2) links to eight. Core lookups are bounds-checked, so
    * edge cells simply get fewer neighbours.
    */
   private void buildLayout () {
      int i, j;
      for (j = 0; j < 5; j++) {
         for (i = 0; i < 5; i++) {
            Cell cell = cellAt(i, j, true);
            // True when column plus row is odd: an even row with an odd column, or an odd row with
            // an even column.
            if (j % 2 == 0 ? i % 2 != 0 : i % 2 == 0)
               linkOrthogonal(cell, true);
            else
               linkAllNeighbors(cell);
         }
      }

      // Extra cells beyond row 0
      Cell gapCell1 = cellAt(2, 0, true);
      // The apex (2,0) links to the three cells of row -1; these lookups skip the bounds check
      // because row -1 lies outside 0 to 4.
      gapCell1.addNeighbor(cellAt(2, -1, false));
      gapCell1.addNeighbor(cellAt(1, -1, false));
      gapCell1.addNeighbor(cellAt(3, -1, false));
      // The non-strict orthogonal pass lets (2,-1) reach (2,0) and the extension cells around it,
      // which a strict lookup would refuse.
      linkOrthogonal(cellAt(2, -1, false), false);

      // The side cells of row -1 link to the centre (2,-1), the cell beyond them in row -2 and the
      // apex (2,0).
      Cell gapCell2 = cellAt(1, -1, false);
      gapCell2.addNeighbor(cellAt(2, -1, false));
      gapCell2.addNeighbor(cellAt(1, -2, false));
      gapCell2.addNeighbor(cellAt(2, 0, false));

      Cell gapCell3 = cellAt(3, -1, false);
      gapCell3.addNeighbor(cellAt(2, -1, false));
      gapCell3.addNeighbor(cellAt(3, -2, false));
      gapCell3.addNeighbor(cellAt(2, 0, false));

      // Each row -2 cell gets orthogonal links to whichever cells exist around it.
      linkOrthogonal(cellAt(2, -2, false), false);
      linkOrthogonal(cellAt(1, -2, false), false);
      linkOrthogonal(cellAt(3, -2, false), false);

      // Extra cells beyond row 4
      Cell gapCell4 = cellAt(2, 4, true);
      // The same block for the extension beyond row 4, with rows 5 and 6 in place of -1 and -2.
      gapCell4.addNeighbor(cellAt(2, 5, false));
      gapCell4.addNeighbor(cellAt(1, 5, false));
      gapCell4.addNeighbor(cellAt(3, 5, false));
      linkOrthogonal(cellAt(2, 5, false), false);

      Cell gapCell5 = cellAt(1, 5, false);
      gapCell5.addNeighbor(cellAt(2, 5, false));
      gapCell5.addNeighbor(cellAt(1, 6, false));
      gapCell5.addNeighbor(cellAt(2, 4, false));

      Cell gapCell6 = cellAt(3, 5, false);
      gapCell6.addNeighbor(cellAt(2, 5, false));
      gapCell6.addNeighbor(cellAt(3, 6, false));
      gapCell6.addNeighbor(cellAt(2, 4, false));

      linkOrthogonal(cellAt(2, 6, false), false);
      linkOrthogonal(cellAt(1, 6, false), false);
      linkOrthogonal(cellAt(3, 6, false), false);
   }


   /**
    * Used for cells with an even column-plus-row sum, which connect in all eight directions.
    */
   private void linkAllNeighbors (Cell cell) {
      linkOrthogonal(cell, true);
      linkDiagonal(cell);
   }


   /**
    * Adds the cells above, right, below and left when they exist; with checkBounds false,
    * coordinates outside 0 to 4 are looked up as well, which the extension cells need.
    */
   private void linkOrthogonal (Cell cell, boolean checkBounds) {
      Cell neighbor = cellAt(cell.column, cell.row + 1, checkBounds);
      if (neighbor != null) cell.addNeighbor(neighbor);
      neighbor = cellAt(cell.column + 1, cell.row, checkBounds);
      if (neighbor != null) cell.addNeighbor(neighbor);
      neighbor = cellAt(cell.column, cell.row - 1, checkBounds);
      if (neighbor != null) cell.addNeighbor(neighbor);
      neighbor = cellAt(cell.column - 1, cell.row, checkBounds);
      if (neighbor != null) cell.addNeighbor(neighbor);
   }


   /**
    * Diagonal lookups are always bounds-checked, so only core cells are reached this way.
    */
   private void linkDiagonal (Cell cell) {
      Cell neighbor = cellAt(cell.column - 1, cell.row + 1, true);
      if (neighbor != null) cell.addNeighbor(neighbor);
      neighbor = cellAt(cell.column + 1, cell.row + 1, true);
      if (neighbor != null) cell.addNeighbor(neighbor);
      neighbor = cellAt(cell.column + 1, cell.row - 1, true);
      if (neighbor != null) cell.addNeighbor(neighbor);
      neighbor = cellAt(cell.column - 1, cell.row - 1, true);
      if (neighbor != null) cell.addNeighbor(neighbor);
   }


   private static void removeGroup (Group g) {
      g.remove();
   }


   /**
    * Runs one second after showRoundScore adds the coins, so the gauge shows the new total as the
    * label goes.
    */
   private static void finishPointsLabel (Label label, Gauge gauge) {
      label.remove();
      gauge.setValue(GameData.getInstance().getCoins());
   }


   private static void removeComboLabel (Label label) {
      label.remove();
   }


   private void showPopup (Dialog dialog, float time) {
      if (popup != null) removePopup();
      popup = dialog;
      // The shade is created once and reused; removePopup takes it off the stage together with the
      // dialog.
      if (popupShade == null)
         popupShade = new DimOverlay(
               getScreenWidth(), getScreenHeight(),
               new Color((int)0xc7cc9a68));
      addToOverlayStage(popupShade);
      addToOverlayStage(dialog);
      // Align value 1 centres the dialog on the given point.
      dialog.setX(getScreenWidth() / 2, 1);
      dialog.setY(getScreenHeight() / 2, 1);
      // Cancels any task under id 111, the id used below for auto-closing, so a timer left by an
      // earlier popup cannot close this one; a time of zero or less keeps the popup until it is
      // removed.
      scheduler.cancel(111);
      if (time > 0) {
         scheduler.schedule(time, 111, () -> closePopup());
      }
      SoundManager.getInstance().playEffect("click");
   }


   /**
    * Moves to (x, y) and then to (xt, yt), half a second each; showHandHint passes its end point
    * first, so the hand repeats the swing out and back.
    */
   private static void pingPongHand (float x, float y, float xt, float yt, Image hand) {
      Interpolation easing = Interpolation.pow2Out;
      hand.addAction(Actions.sequence(
            Actions.moveTo(x, y, 0.5f, easing),
            Actions.moveTo(xt, yt, 0.5f, easing)
      ));
   }


   private void showMenu () {
      // The menu does not stack on itself, nor replace another popup, such as a pick dialog
      // that waits for its OK.
      if (menuPopup != null || popup != null) return;
      // Shown through showDialog, so popup also refers to this dialog and removePopup clears both
      // fields.
      menuPopup = new Dialog();
      Actor titleLabel = LabelFactory.createLabel(
            GameResources.Strings.get(15),
            Theme.fontSmall, Theme.colorStats);
      menuPopup.addActor(titleLabel);
      titleLabel.setX(menuPopup.getWidth()/2, 1);
      titleLabel.setY(menuPopup.getHeight() - 40, 2);
      String pointsText = GameResources.Strings.get(35) + " "
            + GameResources.pointsAmount + " Points";
      menuPopup.setOffsetY(-60);
      menuPopup.setText(" ", pointsText);
      // The left button deducts the penalty and leaves the match; the right one only closes the
      // menu.
      menuPopup.addLeftButton(
            GameResources.Strings.get(16),
            () -> onPenaltyAccepted());
      menuPopup.addRightButton(
            GameResources.Strings.get(17),
            () -> closeMenu());
      showDialog(menuPopup);
      SoundManager.getInstance().playEffect("click");
   }


   private static void removeImage (Image hand) {
      hand.remove();
   }


   /**
    * Closes itself after two seconds through showPopup.
    */
   private void showMessagePopup (String title, String message) {
      Dialog dialog = new Dialog();
      dialog.setText(title, message);
      showPopup(dialog, 2);
   }


   private static void removeFloatingLabel (Label l) {
      l.remove();
   }


   /**
    * The banner stays one second in the centre; when onTurnTimeout schedules showTimeOutPopup at
    * 1.5 seconds, the popup follows half a second after the banner is gone.
    */
   private void showTimeOut () {
      MessageBanner b = new MessageBanner(
            GameResources.Strings.get(24),
            1);
      b.setX(getScreenWidth() / 2, 1);
      b.setY(getScreenHeight()/2, 1);
      addToOverlayStage(b);
      scheduler.after(1, () -> removeTimeoutBanner(b));
   }


   /**
    * Moves the banner back up 108 units, undoing the drop that showSlidingBanner starts from the
    * top edge.
    */
   private static void slideBannerIn (Banner currentBanner) {
      Interpolation easing = Interpolation.pow2;
      currentBanner.addAction(Actions.moveBy(0, 108, 0.3f, easing));
   }


   /**
    * Runs when the setup panel reports event 1; setting state to 1 is what lets banners, timeouts
    * and server commands act. Only the first player starts with input, a timer and the switch
    * banner; the second waits for a switch_turn message.
    */
   private void onLevelReady () {
      state = 1;
      if (settings.firstPlayer) {
         setInputEnabled(true);
         ensureTurnTimer();
         announceSwitch();
      }
      else {
         setInputEnabled(false);
      }
      DamMainScreen.music.playFading(
            musicName, true, 0, 0.6f);
   }


   private static void removeBanner (Banner b) {
      b.remove();
   }


   private void unhighlightPieces () {
      for (int i=0; i < cells.size; i++) {
         Cell cell = cells.get(i);
         CueActor cue = cell.getCue();
         if (cue != null) cue.setGlow(false);
      }
   }


   /**
    * Part of the end-of-round clearing: each remaining own piece is removed and is worth a flat 5
    * points, shown at its cell.
    */
   private void collectPiece (Cell cell) {
      cell.getCue().remove();
      cell.setCue(null);
      addPendingPoints(5);
      showScorePopup(5, cell.posX, cell.posY + 5);
      SoundManager.getInstance().playEffect("pick");
   }


   private void showWinDelayed (final String winReason) {
      showWin(winReason);
   }


   /**
    * Runs one second after checkRoundEnd finds no opposing pieces; the win is declared to the room
    * at once, while the local win screen waits for the collection to finish.
    */
   private void finishRound () {
      scheduleWinClear("");
      RoomCommands.declareWin(GameData.getInstance().getProfileName());
   }


   private void showIntroPopup () {
      showMessagePopup(
            GameResources.Strings.get(11),
            GameResources.Strings.get(12));
   }


   private void resetPickState () {
      // A pick that ended the round leaves the board to the win clearing.
      if (animating) return;
      // Returns the local player to normal moves with a fresh 30 second timer.
      pickCount = 0;
      phase = 0;
      setInputEnabled(true);
      ensureTurnTimer();
      slideBannerOut();
   }


   private static void removeDamBanner (MessageBanner damBanner) {
      damBanner.remove();
   }


   private void playDamHand (final Cell cell, final int direction) {
      showDamHandAt(cell, direction);
   }


   /**
    * Runs one second after showLose has deducted the penalty, so the label now shows the reduced
    * points, while the "-penalty" label slides 70 units down over one second before removePenalty
    * takes it away.
    */
   private void showPenalty (Label label1, int coinPenalty, ResultPanel resultPanel) {
      label1.setText("Points : " + GameData.getInstance().getPoints());
      penaltyLabel = LabelFactory.createLabel(
            "-" + coinPenalty,
            Theme.fontBody, Theme.colorStats);
      resultPanel.addActor(penaltyLabel);
      penaltyLabel.setX(getScreenWidth() / 2, 1);
      penaltyLabel.setY(label1.getY() - 10);
      penaltyLabel.addAction(Actions.moveBy(0, -70, 1));
   }


   private void removePenalty () {
      penaltyLabel.remove();
   }


   /**
    * Every point source of the match goes through here, so the gauge and the running total stay
    * equal.
    */
   private void addPendingPoints (int amount) {
      pendingPoints.add(amount);
      pointsGauge.setValue((int)pendingPoints.getValue());
   }


   /**
    * Undoes a plain move made while a capture was available: the piece goes back from the target
    * to its origin and the room is told so the other board matches.
    */
   private void movePieceWithEffect(Cell currentCell,
         Cell neighbor) {
      movePiece(currentCell, neighbor);
      RoomCommands.moveCue(
            currentCell.getText(), neighbor.getText(),
            false);
   }


   /**
    * Builds a coin icon with the amount to its right and centres the icon on cellX, then keeps the
    * group 20 units inside each screen edge. On a 720 wide screen, a group whose right edge lands
    * at 710 is right-aligned to 700 with Align value 16, and one starting at x 5 moves to 20.
    */
   private void showScorePopup (int scoreValue, float cellX, float cellY) {
      Group g = new Group();
      g.setTransform(false);
      Image icon = ActorFactory.createImage(Atlases.skinAtlas, "coin");
      g.addActor(icon);
      Actor score = LabelFactory.createLabel(
            String.valueOf(scoreValue),
            Theme.fontBody,
            Theme.colorAlert);
      g.addActor(score);
      score.setX(icon.getRight() + 12);
      score.setY(icon.getHeight()/2, 1);
      g.setWidth(score.getRight());
      g.setX(cellX - icon.getWidth()/2);
      g.setY(cellY);
      addToMainStage(g);
      if (g.getX() < 20)
         g.setX(20);
      else if (g.getRight() > (getScreenWidth() - 20))
         g.setX(getScreenWidth() - 20, 16);
      g.addAction(Actions.moveBy(0, 50, 2.f));
      g.addAction(Actions.fadeOut(2.f));
      // Removal matches the two second rise and fade.
      scheduler.after(2, () -> removeGroup(g));
   }


   /**
    * Uses selectedCell and selectedDir as found when input was enabled, so the dammed piece is the
    * first own piece that could capture at the start of the turn.
    */
   private void damSelectedPiece () {
      applyDam(selectedCell, selectedDir);
      RoomCommands.sendDam(selectedCell.getText(), selectedDir);
   }


   /**
    * Adds the match's pending points to the saved coins on a loss; the gauge starts at the old
    * coin total and finishPointsLabel updates it one second later. With zero points, no coins are
    * added and no label appears.
    */
   private void showRoundScore (float baseY) {
      Gauge coinGauge = new Gauge(175);
      coinGauge.setValue(GameData.getInstance().getCoins());
      centerActorX(coinGauge);
      coinGauge.setY(baseY);
      addToOverlayStage(coinGauge);
      int coinAmount = (int)pendingPoints.getValue();
      if (coinAmount > 0) {
         final Label label = LabelFactory.createLabel(
               "+ " + coinAmount, Theme.fontBody,
               Theme.colorAlert);
         label.setX(coinGauge.getRight() - 10, 16);
         label.setY(coinGauge.getY() + 70);
         addToOverlayStage(label);
         label.addAction(Actions.moveBy(0, -50, 1));
         GameData.getInstance().addCoins(coinAmount);
         scheduler.after(1, () -> finishPointsLabel(label, coinGauge));
      }
   }


   private void showHelpPopup () {
      showMessagePopup(
            GameResources.Strings.get(7),
            GameResources.Strings.get(8));
   }


   /**
    * Uses the same 20 unit edge clamping as showScorePopup; the label rises 50 units and fades
    * over one second.
    */
   private void showComboLabel (int combo, float labelCenterX, float labelY) {
      Label comboLabel = LabelFactory.createLabel(
            "Combo " + combo,
            Theme.fontHeading, Theme.colorScore);
      comboLabel.setPosition(
            labelCenterX - comboLabel.getWidth()/2, labelY);
      addToMainStage(comboLabel);
      if (comboLabel.getX() < 20)
         comboLabel.setX(20);
      else if (comboLabel.getRight() > (getScreenWidth() - 20))
         comboLabel.setX(getScreenWidth() - 20, 16);
      comboLabel.addAction(Actions.moveBy(0, 50, 1));
      comboLabel.addAction(Actions.fadeOut(1));
      scheduler.after(1, () -> removeComboLabel(comboLabel));
   }


   private void showSwitchBanner () {
      announceSwitch();
   }


   /**
    * The hand starts 25 units left of and 120 below the cell, swings out by the direction vector
    * and back between 0 and 1 seconds, repeats between 1.5 and 2.5 seconds through pingPongHand,
    * and is removed at 2.5 seconds.
    */
   private void showHandHint (Cell fromCell, Vector2 direction) {
      final Image hand = ActorFactory.createImage(
            Atlases.skinAtlas, "hand");
      float startX = fromCell.posX - 25;
      float startY = fromCell.posY - 120;
      hand.setX(startX); hand.setY(startY);
      float endX = startX + direction.x;
      float endY = startY + direction.y;
      Interpolation easing = Interpolation.pow2Out;
      hand.addAction(Actions.sequence(
            Actions.moveTo(endX, endY, 0.5f, easing),
            Actions.moveTo(startX, startY, 0.5f, easing)
      ));
      scheduler.after(1.5f, () -> pingPongHand(endX, endY, startX, startY, hand));
      addToMainStage(hand);
      scheduler.after(2.5f, () -> removeImage(hand));
   }


   private void showTimeOutPopup () {
      showMessagePopup(
            GameResources.Strings.get(24),
            GameResources.Strings.get(25));
   }


   /**
    * OK handler of offerHelpPopup: reopens the main stage and starts the timer for the pick phase
    * that offerHelpPopup set up.
    */
   private void startPlayerTurn () {
      setMainTouchable(true);
      ensureTurnTimer();
      showBanner(GameResources.Strings.get(10));
      removePopup();
   }


   /**
    * Shows the pick number (1, 2 or 3) in the colour buildBoard gives the opponent's name, which
    * is the side of the piece just removed.
    */
   private void showPickFloater (float labelX, float labelY, final int points) {
      Color textColor = settings.firstPlayer
            ? Theme.colorButton : Theme.colorStats;
      final Label floater = LabelFactory.createLabel(
            String.valueOf(points),
            Theme.fontHeading, textColor);
      addToMainStage(floater);
      floater.setX(labelX); floater.setY(labelY);
      floater.addAction(Actions.moveBy(0, 30, 1));
      scheduler.after(1, () -> removeFloatingLabel(floater));
   }


   /**
    * Runs five seconds after startOpponentTurn: opens a pick phase of up to three picks and blocks
    * the main stage until OK is pressed.
    */
   private void offerHelpPopup () {
      phase = 1;
      maxPicks = 3;
      pickCount = 0;
      Dialog dialog = new Dialog();
      dialog.setText(GameResources.Strings.get(9),GameResources.Strings.get(10));
      setMainTouchable(false);
      showDialog(dialog);
      dialog.addButton("OK", () -> startPlayerTurn());
   }


   /**
    * Event 1 from the countdown means it ran out: onTurnTimeout acts first, then the timer is
    * disposed. When a timer already exists, it is only reset to 30 seconds, so turns never stack
    * timers.
    */
   private void ensureTurnTimer () {
      if (turnTimer == null) {
         turnTimer = new CountdownLabel(30);
         turnTimer.setListener(new EditableWidget.EditListener() {
            @Override public void onEdit (int eventType, int value) {
               if (eventType == 1) {
                  onTurnTimeout();
                  disposeTurnTimer();
               }
            }
         });
         addToMainStage(turnTimer);
         turnTimer.setX(getScreenWidth() / 2, 1);
         turnTimer.setY(10);
      }
      else {
         turnTimer.setSeconds(30);
      }
   }


   /**
    * After an opponent time-out, the local player may pick only one piece.
    */
   private void offerRetryPopup () {
      phase = 1;
      maxPicks = 1;
      pickCount = 0;
      Dialog dialog = new Dialog();
      dialog.setTitleFont(Theme.fontTitle);
      dialog.setText(
            GameResources.Strings.get(22),
            GameResources.Strings.get(23));
      dialog.addButton("OK", () -> resumeAfterPopup());
      showDialog(dialog);
      setMainTouchable(false);
   }


   private void resumeAfterPopup () {
      removePopup();
      setMainTouchable(true);
      ensureTurnTimer();
      showBanner(GameResources.Strings.get(23));
   }


   /**
    * Ignored outside play. Only one banner is kept: the previous one is removed, and the new one
    * starts at the top edge and drops 108 units; slideBannerOut moves it back up.
    */
   private void showBanner (String text) {
      if (state != 1) return;
      if (banner != null) {
         banner.remove();
      }
      addToOverlayStage(banner = new Banner(text, Theme.colorAccent));
      banner.setY(getScreenHeight());
      banner.setX(getScreenWidth() / 2, 1);
      banner.addAction(Actions.moveBy(0, -108, 0.3f, Interpolation.pow2));
   }


   private void clearHighlights () {
      unhighlightPieces();
   }


   private void closePopup () {
      removePopup();
   }


   /**
    * Empty hook for subclasses, called after each capture.
    */
   protected void onTurnStarted () {
   }


   /**
    * The deduction is saved before leaving, so leaving from the menu always costs pointsAmount.
    */
   private void onPenaltyAccepted () {
      GameData.getInstance().addPoints(-GameResources.pointsAmount);
      GameData.getInstance().save();
      returnToMenu();
   }


   private void disableInput () {
      setInputEnabled(false);
   }


   private void closeMenu () {
      removePopup();
      menuPopup = null;
      SoundManager.getInstance().playEffect("click");
   }


   /**
    * Collects the own pieces 0.3 seconds apart and shows the win after the last one; with four
    * pieces they go at 0, 0.3, 0.6 and 0.9 seconds and the win comes at 1.2 seconds. animating is
    * set first, so the back key and resetPickState cannot interfere.
    */
   private void scheduleWinClear (String winCause) {
      animating = true;
      Array<Cell> ownedCells = collectOwnedCells();
      int j = 0;
      for (final Cell cell : ownedCells) {
         final int index = j++;
         scheduler.after(index*0.3f, () -> collectPiece(cell));
      }
      scheduler.after(j*0.3f, () -> showWinDelayed(winCause));
   }


   private static void removeTimeoutBanner (MessageBanner theBanner) {
      theBanner.remove();
   }


   /**
    * Loops the win track; dispose stops and unloads it.
    */
   private static void playWinSound () {
      DamMainScreen.music.play("win.ogg", true);
   }


   /**
    * Scans the cells in array order and keeps the first own piece that can capture. selectedCell
    * is reset first, so a stale choice never survives a scan that finds nothing.
    */
   private void selectMovablePiece () {
      selectedCell = null;
      for (Cell cell : cells) {
         CueActor cue = cell.getCue();
         if (cue == null) continue;
         if (cue.getSide() != playerTeam) continue;
         int dir = findDirectionToFree(cell);
         if (dir != -1) {
            selectedCell = cell;
            selectedDir = dir;
            break;
         }
      }
   }


   private boolean hasMovablePiece () {
      return (selectedCell != null);
   }


   /**
    * The intro message appears at 1 second and closes itself two seconds later; at 3 seconds the
    * pick phase ends.
    */
   private void startPickPhase () {
      scheduler.after(1, () -> showIntroPopup());
      scheduler.after(3, () -> resetPickState());
   }


   /**
    * Used both for a local dam and for one reported by the opponent. It shows the banner for one
    * second, then the hand hint for the direction at 2 seconds, and counts the dam in the saved
    * stats.
    */
   private void applyDam (final Cell cell, final int direction) {
      MessageBanner damBanner = new MessageBanner("Dam", 0);
      damBanner.setX(getScreenWidth() / 2, 1);
      damBanner.setY(getScreenHeight()/2, 1);
      addToOverlayStage(damBanner);
      scheduler.after(1, () -> removeDamBanner(damBanner));
      scheduler.after(2, () -> playDamHand(cell, direction));
      SoundManager.getInstance().playEffect("dam");
      GameData.getInstance().incrementDams();
      GameResources.callback.onSelect("dam");
   }


   /**
    * When time runs out, an open chain just hands the turn over; in a pick phase the picks end;
    * otherwise an available capture is enforced as a dam, or the time-out is reported to the room.
    * Every branch past the state check ends with input disabled.
    */
   private void onTurnTimeout () {
      if (state != 1) return;
      removePopup();
      if (chainMove) {
         RoomCommands.switchTurn();
         chainMove = false;
      }
      else if (phase == 1) {
         startPickPhase();
      }
      else {
         if (hasMovablePiece()) {
            applyDam(selectedCell, selectedDir);
            RoomCommands.sendDam(selectedCell.getText(), selectedDir);
         }
         else {
            showTimeOut();
            scheduler.after(1.5f, () -> showTimeOutPopup());
            RoomCommands.timeOut();
            SoundManager.getInstance().playEffect("time_out");
         }
      }
      setInputEnabled(false);
   }


   /**
    * During a chain only the capturing piece's cell stays touchable, so the next drag must
    * continue with that piece.
    */
   private void setTargetsTouchable (Cell cell) {
      for (DragPiece target : touchTargets) {
         target.setTouchable(
               target.getSlot() != cell ?
               Touchable.disabled : Touchable.enabled);
      }
   }


   /**
    * Callers make sure the cell holds a piece before calling.
    */
   private void eatPiece (Cell cell) {
      cell.getCue().remove();
      cell.setCue(null);
      SoundManager.getInstance().playEffect("eat");
   }


   /**
    * Jumps the piece over adjacentCell to neighbor, removes the jumped piece and scores it. The
    * nth capture of a chain is worth pointsPerCombo times n, so three captures in one chain earn
    * 1+2+3 = 6 times pointsPerCombo. If the landing cell offers another capture, the turn
    * continues as a chain; otherwise it is handed over.
    */
   private void captureAndAdvance (Cell sourceCell, Cell adjacentCell,
         Cell neighbor) {
      movePiece(sourceCell, neighbor);
      RoomCommands.moveCue(
            sourceCell.getText(), neighbor.getText(),
            false);
      RoomCommands.eatCue(adjacentCell.getText());
      eatPiece(adjacentCell);
      comboCount++;
      if (comboCount > 1) {
         showComboLabel(comboCount, neighbor.posX,
               neighbor.posY + 10);
         GameData.getInstance().updateMaxCombo(comboCount);
      }
      int capturePoints = GameResources.pointsPerCombo * comboCount;
      addPendingPoints(capturePoints);
      showScorePopup(
            capturePoints, adjacentCell.posX,
            adjacentCell.posY + 5);
      if (!hasPossibleMove(neighbor)) {
         RoomCommands.switchTurn();
         disableInput();
         chainMove = false;
         comboCount = 0;
      }
      else {
         chainMove = true;
         setTargetsTouchable(neighbor);
         neighbor.getCue().setGlow(true);
      }
      onTurnStarted();
      // Refreshes selectedCell for the new board, which the next plain move and the timer rely on.
      selectMovablePiece();
      checkRoundEnd();
   }


   /**
    * x and y equal bounds.x and bounds.y, so each position becomes 2*bounds.x + width - posX: a
    * 180 degree turn about the centre of bounds. With x 100 and width 400, a cell at 150 moves to
    * 450, as far right of the centre 300 as it was left of it.
    */
   private void mirrorCells (Rectangle bounds) {
      float x = bounds.x;
      float y = bounds.y;
      for (Cell cell : cells) {
         cell.posX = bounds.x + x
               + bounds.width - cell.posX;
         cell.posY = bounds.y + y
               + bounds.height - cell.posY;
      }
   }


   /**
    * Side 0 fills rows 0 and 1 plus the six cells in rows -1 and -2; side 1 fills rows 3 and 4
    * plus rows 5 and 6, leaving row 2 empty. The local side uses the active skin, the other side
    * uses opponentPieceType.
    */
   private void spawnPieces (int playerSlot) {
      int pieceType;
      if (playerTeam == playerSlot) {
         pieceType = settings.ownPieceType;
      }
      else {
         pieceType = settings.opponentPieceType;
      }
      if (playerSlot == 0) {
         for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 5; col++) {
               Cell startCell = cellAt(col, row, true);
               if (startCell !=null)
                  placePiece(startCell, playerSlot, pieceType);
            }
         }
         // Extension cells are fetched without the bounds check, and placePiece is given them
         // directly.
         placePiece(cellAt(2, -1, false), playerSlot, pieceType);
         placePiece(cellAt(1, -1, false), playerSlot, pieceType);
         placePiece(cellAt(3, -1, false), playerSlot, pieceType);
         placePiece(cellAt(2, -2, false), playerSlot, pieceType);
         placePiece(cellAt(1, -2, false), playerSlot, pieceType);
         placePiece(cellAt(3, -2, false), playerSlot, pieceType);
      }
      else {
         for (int row = 3; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
               Cell startCell = cellAt(col, row, true);
               if (startCell !=null)
                  placePiece(startCell, playerSlot, pieceType);
            }
         }
         placePiece(cellAt(2, 5, false), playerSlot, pieceType);
         placePiece(cellAt(1, 5, false), playerSlot, pieceType);
         placePiece(cellAt(3, 5, false), playerSlot, pieceType);
         placePiece(cellAt(2, 6, false), playerSlot, pieceType);
         placePiece(cellAt(1, 6, false), playerSlot, pieceType);
         placePiece(cellAt(3, 6, false), playerSlot, pieceType);
      }
   }


   private Cell findCellByName (String name) {
      for (Cell cell : cells) {
         if (cell.getText().equals(name)) return cell;
      }
      return null;
   }


   /**
    * A missing key gives null rather than a lookup of the value's text.
    */
   private Cell cellFromMessage (AbstractMap map, String key) {
      Object value = map.get(key);
      return value == null ? null : findCellByName(value.toString());
   }


   /**
    * Event 1 carries the drag offset and goes to tryMoveByDrag; event 3 is used only to pick
    * pieces during phase 1. Both are ignored outside play.
    */
   private void createTouchTargets () {
      for (final Cell cell : cells) {
         DragPiece target = new DragPiece(cell);
         target.setPosition(
               cell.posX - target.getWidth()/2,
               cell.posY - target.getHeight()/2);
         addToMainStage(target);
         touchTargets.add(target);
         target.setListener(new EditableWidget.EditListener() {
            @Override public void onEdit (int eventType, int value) {
               if (state == 1) {
                  if (eventType == 1) {
                     Vector2 offset = target.getOffset();
                     tryMoveByDrag(cell, offset.x, offset.y);
                  }
                  else if (eventType != 2 && eventType == 3) {
                     if (phase == 1) {
                        pickPiece(cell);
                     }
                  }
               }
            }
         });
      }
   }


   /**
    * Does nothing when no timer exists, so it may be called more than once; the listener is
    * cleared so the removed timer cannot trigger onTurnTimeout.
    */
   private void disposeTurnTimer () {
      if (turnTimer != null) {
         turnTimer.dispose();
         turnTimer.setListener(null);
         turnTimer.remove();
         turnTimer = null;
      }
   }


   private Array<Cell> collectOwnedCells () {
      Array<Cell> ownedCells = new Array<>();
      for (Cell cell : cells) {
         CueActor cue = cell.getCue();
         if (cue != null && cue.getSide() == playerTeam) {
            ownedCells.add(cell);
         }
      }
      return ownedCells;
   }


   private void slideBannerOut () {
      if (banner == null) return;
      banner.addAction( Actions.moveBy(0, 108, 0.3f, Interpolation.pow2) );
   }


   /**
    * Decides whether a switch_turn message may give this player the turn.
    */
   private int countOwnedPieces () {
      int count = 0;
      for (Cell cell : cells) {
         CueActor cue = cell.getCue();
         if (cue != null && cue.getSide() == playerTeam) {
            count ++;
         }
      }
      return count;
   }


   /**
    * With strict true, coordinates outside 0 to 4 return null without a search; with false, any
    * stored cell, including the extensions, can be found. Also null when no cell has those
    * coordinates.
    */
   private Cell cellAt (int col, int row, boolean strict) {
      if (strict) {
         if (col < 0 || row < 0 || col > 4 || row > 4) return null;
      }
      for (Cell cell : cells) {
         if (cell.column == col && cell.row == row)
            return cell;
      }
      return null;
   }


   /**
    * Direction d means d*45 degrees counterclockwise from +x: 0 right, 2 up, 4 left, 6 down, odd
    * values diagonal. Returns the first neighbour whose screen offset lies within 10 degrees of
    * that heading, or null, so it still works after mirrorCells.
    */
   protected Cell neighborInDirection (Cell cell, int direction) {
      directionVector.set(1, 0);
      directionVector.rotate(direction * 45);
      for (Cell neighbor : cell.getNeighbors()) {
         Vector2 offset = scratchVector;
         offset.x = neighbor.posX - cell.posX;
         offset.y = neighbor.posY - cell.posY;
         float angle = offset.angle(directionVector);
         // Folds an angle above 180 into the negative range before the 10 degree test.
         if (angle > 180) angle -= 360;
         if (Math.abs(angle) < 10) return neighbor;
      }
      return null;
   }


   /**
    * Looks for a capture from cell: an adjacent opposing piece whose next cell in the same
    * direction is empty. Returns that direction, or -1 when there is none; the cell must hold a
    * piece.
    */
   protected int findDirectionToFree (Cell cell) {
      int side = cell.getCue().getSide();
      for (Cell neighbor : cell.getNeighbors()) {
         if (neighbor.getCue() != null && neighbor.getCue().getSide() != side) {
            int direction = directionFromOffset(
                  neighbor.posX - cell.posX, neighbor.posY - cell.posY);
            Cell landing = neighborInDirection(neighbor, direction);
            if (landing != null && landing.getCue() == null) return direction;
         }
      }
      return -1;
   }


   protected int directionFromOffset (float dx, float dy) {
      scratchVector.set(dx, dy);
      // Round the angle to one of eight 45 degree steps
      int direction = (int)(scratchVector.angleDeg(Vector2.X) + 22.5f) / 45;
      // Example: an offset of (0, 10) is 90 degrees, plus 22.5 gives 112, and 112 divided by 45
      // gives 2. Close to 360 the result reaches 8 and wraps to 0, so 350 degrees counts as right.
      return direction == 8 ? 0 : direction;
   }


   /**
    * Also clears menuPopup, since the menu is shown as the popup; when nothing is open it returns
    * without a sound.
    */
   protected void removePopup () {
      if (popup == null) return;
      popupShade.remove();
      popup.remove();
      popup = null;
      if (menuPopup != null) {
         menuPopup = null;
      }
      SoundManager.getInstance().playEffect("click");
   }


   protected boolean hasPossibleMove (Cell cell) {
      return findDirectionToFree(cell) != -1;
   }


   /**
    * Shows the local ring, makes only cells with opposing pieces touchable, and offers one pick
    * after two seconds.
    */
   protected void onOpponentTimeOut () {
      if (state != 1) return;
      setTimerVisible(true);
      for (DragPiece target : touchTargets) {
         target.setTouchable(Touchable.disabled);
         CueActor cue = target.getSlot().getCue();
         if (cue != null && cue.getSide() != playerTeam) {
            target.setTouchable(Touchable.enabled);
         }
      }
      scheduler.after(2, () -> offerRetryPopup());
   }


   /**
    * Enabling makes every target touchable, finds the capture the turn must respect and restarts
    * the combo. Disabling blocks all targets, removes the timer and banner, and clears the glows
    * after half a second.
    */
   protected void setInputEnabled (boolean enabled) {
      inputEnabled = enabled;
      setTimerVisible(enabled);
      if (enabled) {
         for (DragPiece target : touchTargets) {
            target.setTouchable(Touchable.enabled);
         }
         selectMovablePiece();
         comboCount = 0;
      }
      else {
         for (DragPiece target : touchTargets) {
            target.setTouchable(Touchable.disabled);
         }
         disposeTurnTimer();
         slideBannerOut();
         scheduler.after(0.5f, () -> clearHighlights());
      }
   }


   /**
    * A time of -1 keeps the dialog until it is removed.
    */
   protected void showDialog (Dialog dialog) {
      showPopup(dialog, -1);
   }


   /**
    * Runs once: the state check and the switch to 2 stop a second call, such as an opponent
    * leaving after the round was won.
    */
   protected void showWin (String winReason) {
      if (state != 1) return;
      state = 2;
      DamMainScreen.music.stop(musicName);
      SoundManager.getInstance().playEffect("cheers");
      scheduler.after(2, () -> playWinSound());
      mainStage.getRoot().setVisible(false);
      EditableWidget winDialog = new WinDialog(
            getScreenWidth(), getScreenHeight(), winReason,
            (int)pendingPoints.getValue());
      addToOverlayStage(winDialog);
      winDialog.setListener(new EditableWidget.EditListener() {
         @Override public void onEdit (int eventType, int value) {
            // Event 1 from the win dialog leaves the screen through notifyEventId(1).
            if (eventType == 1) {
               notifyEventId(1);
            }
         }
      });
      disposeTurnTimer();
      slideBannerOut();
      removePopup();
      GameData.getInstance().incrementWins();
      GameResources.callback.onSelect("win");
      RoomCommands.declareWin(GameData.getInstance().getProfileName());
   }


   /**
    * The board is built at once, but play starts only when the setup panel reports event 1.
    */
   @Override
   protected void build () {
      GameResources.callback.onMessage("level");
      setBackground(ActorFactory.createImage("dam/bg/bg.png"), true, true);
      addToMainStage(arenaImage = ActorFactory.createImage(Atlases.uiAtlas, "arena"));
      arenaImage.setX(getScreenWidth() / 2, 1);
      arenaImage.setY(getScreenHeight() / 2, 1);
      buildBoard();
      final SetupPanel panel = new SetupPanel(
            getScreenWidth(), getScreenHeight(),
            settings.bottomName, settings.topName, settings.firstPlayer);
      addToOverlayStage(panel);
      panel.setListener(new EditableWidget.EditListener() {
         @Override public void onEdit (int eventType, int value) {
            if (eventType == 1) {
               panel.remove();
               onLevelReady();
            }
         }
      });
   }


   /**
    * Odd directions are diagonals and use the longer of the two swing lengths.
    */
   protected void showDamHandAt (Cell cell, int direction) {
      float distance = direction % 2 != 0 ? 277.77f : 197;
      Vector2 offset = new Vector2(distance, 0);
      offset.rotate(direction * 45);
      showHandHint(cell, offset);
   }


   /**
    * Stops and unloads both the stage track and the win track, and removes the timer before the
    * base class disposes the stages.
    */
   @Override
   public void dispose () {
      RoomCommands.leaveQueue();
      DamMainScreen.music.stop(musicName);
      DamMainScreen.music.unload(musicName);
      DamMainScreen.music.stop("win.ogg");
      DamMainScreen.music.unload("win.ogg");
      disposeTurnTimer();
      super.dispose();
   }


   /**
    * Drops 108 units in 0.3 seconds, starts rising at 0.8 seconds and is removed at 1.1 seconds,
    * when the rise ends.
    */
   protected void showSlidingBanner (String text) {
      Banner slidingBanner = new Banner(text, Theme.colorScore, Theme.fontBody);
      slidingBanner.setX(getScreenWidth() / 2, 1);
      slidingBanner.setY(getScreenHeight());
      addToOverlayStage(slidingBanner);
      slidingBanner.addAction(Actions.moveBy(0, -108, 0.3f, Interpolation.pow2));
      scheduler.after(0.8f, () -> slideBannerIn(slidingBanner));
      scheduler.after(1.1f, () -> removeBanner(slidingBanner));
   }


   protected void announceSwitch () {
      SoundManager.getInstance().playEffect("switch");
      showSlidingBanner(GameResources.Strings.get(21));
   }


   /**
    * Advancing the scheduler here ties every delay in the screen to frame time.
    */
   @Override
   protected void update (float delta) {
      super.update(delta);
      scheduler.update(delta);
   }


   /**
    * Order matters: links are made first, mirroring changes only positions, pieces are placed at
    * the final positions, and touch targets are centred on them last.
    */
   protected void buildBoard () {
      Rectangle bounds = new Rectangle(
            arenaImage.getX(), arenaImage.getY(),
            arenaImage.getWidth(), arenaImage.getHeight());
      cells = new BoardLayout(this, bounds).getSlots();
      buildLayout();
      if (!settings.firstPlayer) {
         mirrorCells(bounds);
      }
      spawnPieces(0);
      spawnPieces(1);
      createTouchTargets();
      // Colours swap with firstPlayer, so the first player's side is drawn in colorStats on both
      // screens.
      Color playerColor = Theme.colorStats;
      Color opponentColor;
      if (!settings.firstPlayer) {
         opponentColor = Theme.colorStats;
         playerColor = Theme.colorButton;
      }
      else {
         opponentColor = Theme.colorButton;
      }
      Actor playerLabel = LabelFactory.createLabel(
            settings.bottomName, Theme.fontHeading, playerColor);
      addToMainStage(playerLabel);
      centerActorX(playerLabel);
      playerLabel.setY(40);
      addToMainStage(pointsGauge);
      pointsGauge.setY(playerLabel.getY() + playerLabel.getHeight()/2, 1);
      pointsGauge.setX(getScreenWidth() - 10, 16);
      Actor opponentLabel = LabelFactory.createLabel(
            settings.topName, Theme.fontHeading, opponentColor);
      addToMainStage(opponentLabel);
      centerActorX(opponentLabel);
      opponentLabel.setY(getScreenHeight() - 40, 2);
      // Only one of the two rings is visible at a time, switched by setTimerVisible.
      addToMainStage(playerTimer = new GlowRing(15, 300, 0.8f, 8, 1.3f, playerColor));
      playerTimer.setY(70);
      playerTimer.setX(70);
      addToMainStage(opponentTimer = new GlowRing(15, 300, 0.8f, 8, 1.3f, opponentColor));
      opponentTimer.setY(getScreenHeight() - 70);
      opponentTimer.setX(70);
   }


   /**
    * The menu opens only during play and not while the round is being cleared.
    */
   @Override
   public boolean keyDown (int keycode) {
      // Back or Escape opens the leave menu
      if ((keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) && state == 1 && !animating) {
         showMenu();
      }
      return super.keyDown(keycode);
   }


   /**
    * Deducts pointsAmount at once; the points label shows the old total for one second, then
    * showPenalty switches it to the new one. The pending points are still added to coins by
    * showRoundScore.
    */
   protected void showLose (String winnerName) {
      if (state != 1) return;
      state = 2;
      DamMainScreen.music.stop(musicName);
      mainStage.getRoot().setVisible(false);
      ResultPanel resultPanel = new ResultPanel(getScreenWidth(), getScreenHeight());
      addToOverlayStage(resultPanel);
      Actor title = LabelFactory.createLabel(
            GameResources.Strings.get(18), Theme.fontSmall, Theme.colorStats);
      resultPanel.addActor(title);
      title.setX(resultPanel.getWidth()/2, 1);
      title.setY(resultPanel.getHeight() - 40, 2);
      Actor subtitle = LabelFactory.createLabel(
            GameResources.Strings.get(19), Theme.fontSmall, Theme.colorAccent);
      resultPanel.addActor(subtitle);
      subtitle.setX(resultPanel.getWidth()/2, 1);
      subtitle.setY(title.getY() - 40, 2);
      Actor button = Buttons.createTextButton(
            GameResources.Strings.get(20), Theme.fontSmall, Theme.colorButton);
      resultPanel.addActor(button);
      button.setX(resultPanel.getWidth()/2, 1);
      button.setY(80);
      button.addListener(new ClickListener() {
         @Override public void clicked (InputEvent event, float x, float y) {
            GameData.getInstance().save();
            notifyEventId(1);
         }
      });
      final Label pointsLabel = LabelFactory.createLabel(
            "Points : " + GameData.getInstance().getPoints(),
            Theme.fontBody, Theme.colorScore);
      resultPanel.addActor(pointsLabel);
      pointsLabel.setX(getScreenWidth() / 2, 1);
      pointsLabel.setY(getScreenHeight() / 2, 1);
      final int penalty = GameResources.pointsAmount;
      GameData.getInstance().addPoints(-penalty);
      scheduler.after(1, () -> showPenalty(pointsLabel, penalty, resultPanel));
      scheduler.after(2, () -> removePenalty());
      showRoundScore(pointsLabel.getY() - 150);
      disposeTurnTimer();
      slideBannerOut();
      removePopup();
      GameData.getInstance().incrementLoses();
      GameResources.callback.onSelect("lose");
   }


   /**
    * The cells are updated at once and the actor is animated over 0.2 seconds, so game logic sees
    * the new board before the animation ends; fromCell must hold a piece.
    */
   protected void movePiece (Cell fromCell, Cell toCell) {
      CueActor cue = fromCell.getCue();
      fromCell.setCue(null);
      toCell.setCue(cue);
      cue.addAction(Actions.moveTo(toCell.posX, toCell.posY, 0.2f, Interpolation.pow2));
      cue.setGlow(true);
      SoundManager.getInstance().playEffect("move");
   }


   /**
    * Only opposing pieces are counted; when none remain, input stops and finishRound runs one
    * second later.
    */
   protected void checkRoundEnd () {
      if (state != 1) return;
      int opponentCount = 0;
      for (Cell cell : cells) {
         CueActor cue = cell.getCue();
         if (cue != null && cue.getSide() != playerTeam) {
            opponentCount ++;
         }
      }
      if (opponentCount == 0) {
         disableInput();
         scheduler.after(1, () -> finishRound());
      }
   }


   /**
    * Returns true when a move or capture was made. A move into an empty cell is sent and then
    * checked against selectedCell from the start of the turn: if a capture was available, the
    * piece is moved back after 0.4 seconds and, outside a chain, the capturing piece is dammed at
    * 0.6 seconds with a help popup at 5 seconds; otherwise the turn passes. A drag onto an
    * opposing piece captures when the cell beyond it is empty.
    */
   protected boolean tryMoveByDrag (Cell cell, float dx, float dy) {
      if (!inputEnabled) return false;
      CueActor cue = cell.getCue();
      if (cue == null) return false;
      if (cue.getSide() != playerTeam) return false;
      int direction = directionFromOffset(dx, dy);
      Cell target = neighborInDirection(cell, direction);
      if (target != null) {
         if (target.getCue() == null) {
            movePiece(cell, target);
            RoomCommands.moveCue(cell.getText(), target.getText(), false);
            if (!chainMove) {
               disableInput();
            }
            if (hasMovablePiece()) {
               // A capture was possible: the move is undone and the piece is dammed
               scheduler.after(0.4f, () -> movePieceWithEffect(target, cell));
               if (!chainMove) {
                  scheduler.after(0.6f, () -> damSelectedPiece());
                  scheduler.after(5, () -> showHelpPopup());
               }
            }
            else {
               RoomCommands.switchTurn();
            }
            return true;
         }
         if (target.getCue().getSide() != playerTeam && canJump(target, direction)) {
            captureAndAdvance(cell, target, neighborInDirection(target, direction));
            return true;
         }
      }
      return false;
   }


   /**
    * Applies one JSON message from the room: cmd selects the action, cell names arrive in from,
    * to, name or pos, and an optional switch_turn decides whose turn follows. Cell and piece
    * checks turn a message that does not match the board into a no-op, and switch_turn is read
    * only when cmd is non-empty.
    */
   public void handleServerCommand (String message) {
      try {
         AbstractMap map = (JsonObject) Jsoner.deserialize(message);
         String command;
         if (map.containsKey("cmd")) {
            command = map.get("cmd").toString();
         }
         else {
            command = "";
         }
         if (!command.isEmpty()) {
            if (command.equals("move_cue")) {
               Cell fromCell = cellFromMessage(map, "from");
               Cell toCell = cellFromMessage(map, "to");
               if (fromCell != null && toCell != null
                     && fromCell.getCue() != null && toCell.getCue() == null) {
                  movePiece(fromCell, toCell);
               }
            }
            else if (command.equals("eat_cue")) {
               Cell cell = cellFromMessage(map, "name");
               if (cell != null && cell.getCue() != null) {
                  eatPiece(cell);
               }
            }
            else if (command.equals("dam")) {
               // The opponent's direction is mirrored on this side of the board
               int angle;
               try {
                  angle = Integer.parseInt(String.valueOf(map.get("angle")));
               }
               catch (NumberFormatException e) {
                  angle = -1;
               }
               Cell cell = cellFromMessage(map, "pos");
               // A missing or non-numeric angle parses to -1, and the message is ignored.
               if (cell != null && angle >= 0 && angle <= 7) {
                  int reversed = angle + 4;
                  // Example: angle 1 becomes 5 and angle 6 becomes 2, the opposite heading on the
                  // rotated board.
                  int direction = reversed > 7 ? angle - 4 : reversed;
                  applyDam(cell, direction);
                  startOpponentTurn();
               }
            }
            else if (command.equals("pick_dam")) {
               Cell cell = cellFromMessage(map, "pos");
               if (cell != null && cell.getCue() != null) {
                  cell.getCue().remove();
                  cell.setCue(null);
                  SoundManager.getInstance().playEffect("pick");
               }
            }
            else if (command.equals("win")) {
               showLose(map.containsKey("name") ? map.get("name").toString() : "");
            }
            else if (command.equals("time_out")) {
               onOpponentTimeOut();
            }
            if (map.containsKey("switch_turn")) {
               if (map.get("switch_turn").toString().equals("true")) {
                  // A player with no pieces left is not given the turn.
                  if (countOwnedPieces() > 0) {
                     setInputEnabled(true);
                     ensureTurnTimer();
                     scheduler.after(0.5f, () -> showSwitchBanner());
                  }
               }
               else {
                  setInputEnabled(false);
               }
            }
         }
      }
      catch (JsonException e) {
         // malformed messages are ignored
      }
   }


   /**
    * Removes the piece on the tapped cell, up to maxPicks per phase; during pick phases only cells
    * with opposing pieces are touchable. Reaching the limit stops the timer and ends the phase,
    * and any pick can end the round.
    */
   protected void pickPiece (Cell cell) {
      if (pickCount >= maxPicks) return;
      if (cell.getCue() == null) return;
      cell.getCue().remove();
      cell.setCue(null);
      SoundManager.getInstance().playEffect("pick");
      pickCount++;
      RoomCommands.pickDam(cell.getText());
      showPickFloater(cell.posX, cell.posY + 20, pickCount);
      if (pickCount >= maxPicks) {
         disposeTurnTimer();
         startPickPhase();
      }
      checkRoundEnd();
   }


   public void onOpponentLeft () {
      showWin(GameResources.Strings.get(37));
   }


   /**
    * True only when the cell beyond in the given direction exists and is empty.
    */
   protected boolean canJump (Cell cell, int direction) {
      Cell landing = neighborInDirection(cell, direction);
      return landing != null && landing.getCue() == null;
   }


   /**
    * Leaves the room queue before notifying, so the room drops this player as the screen closes.
    */
   protected void returnToMenu () {
      RoomCommands.leaveQueue();
      notifyEventId(1);
   }


   /**
    * The piece is placed at the cell's current position, so it must be called after mirrorCells.
    */
   protected void placePiece (Cell cell, int side, int pieceType) {
      CueActor cue = new CueActor(side, pieceType);
      cue.setPosition(cell.posX, cell.posY);
      addToMainStage(cue);
      cell.setCue(cue);
   }


   // Entries are "column,row,side&" for every occupied cell
   public String serializeBoard () {
      // For a board holding a side 0 piece at (2,0) and a side 1 piece at (2,4), in that cell
      // order, the result is 2,0,0&2,4,1&; an empty board gives an empty string.
      StringBuilder builder = new StringBuilder();
      for (Cell cell : cells) {
         CueActor cue = cell.getCue();
         if (cue != null) {
            int side = cue.getSide();
            builder.append(cell.column);
            builder.append(",");
            builder.append(cell.row);
            builder.append(",");
            builder.append(side);
            builder.append("&");
         }
      }
      return builder.toString();
   }


   /**
    * true shows the local ring and hides the opponent's; false does the reverse.
    */
   protected void setTimerVisible (boolean playerTurn) {
      if (playerTurn) {
         playerTimer.setVisible(true);
         opponentTimer.setVisible(false);
      }
      else {
         playerTimer.setVisible(false);
         opponentTimer.setVisible(true);
      }
   }


   /**
    * Runs after the opponent's dam is replayed: shows the local ring, leaves only cells with
    * opposing pieces touchable, and opens the pick dialog after five seconds.
    */
   protected void startOpponentTurn () {
      if (state != 1) return;
      setTimerVisible(true);
      for (DragPiece target : touchTargets) {
         target.setTouchable(Touchable.disabled);
         CueActor cue = target.getSlot().getCue();
         if (cue == null) continue;
         if (cue.getSide() != playerTeam) {
            target.setTouchable(Touchable.enabled);
         }
      }
      scheduler.after(5, () -> offerHelpPopup());
   }


   /**
    * firstPlayer decides the local side (0 when true), whether the board is rotated and which
    * colours are used; the constructor overwrites ownPieceType with the active skin.
    */
   public static class GameSetup {
      public boolean firstPlayer;
      public String topName = "";
      public String bottomName = "";
      public int opponentPieceType = 0;
      public int ownPieceType = 0;
   }
}
