/*
 * Screen shown while a room is pending. build sends "waiting_room" to the game callback and lays
 * out the background, the title, an optional subtitle, an arena image and a back button. update
 * gives the arena a half-turn each second. The back button, the Back and Escape keys, the result
 * overlay's done button and show itself all raise event 1. showNoRoom and showRoomFull hide the
 * main stage and show a result overlay instead.
 */
package app.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.badlogic.gdx.math.Interpolation;
import screens.ActorFactory;
import screens.LabelFactory;
import screens.StageScreen;

public class WaitingScreen extends StageScreen {

	private String subtitle;
	private String title;
	private Image background;

	/**
	 * Seconds elapsed, wrapped back to 0 once past 4.
	 */
	private float totalTime;

	public WaitingScreen(String subtitle, String title) {
		this.subtitle = subtitle;
		this.title = title;
	}

	@Override
	protected void build() {

		GameResources.callback.onMessage("waiting_room");

		setBackground(ActorFactory.createImage("dam/bg/bg.png"), true, true);

		Actor roomTitle = LabelFactory.createLabel(title, Theme.fontHeading, Theme.colorAccent);
		addToMainStage(roomTitle);
		roomTitle.setX(getScreenWidth() / 2.0F, 1);
		roomTitle.setY(getScreenHeight() - 80.0F, 2);

		// With a subtitle, the title drops to a top edge 130 below the screen top and the subtitle
		// takes the slot 50 below it.
		if (!subtitle.isEmpty()) {
			roomTitle.setY(getScreenHeight() - 130.0F, 2);
			Actor roomCode = LabelFactory.createLabel(subtitle, Theme.fontSmall, Theme.colorText);
			addToMainStage(roomCode);
			roomCode.setX(getScreenWidth() / 2.0F, 1);
			roomCode.setY(getScreenHeight() - 50.0F, 2);
		}

		background = ActorFactory.createImage(Atlases.skinAtlas, "arena_mini");
		addToMainStage(background);
		centerActor(background);
		// Origin alignment 1 is the centre, so the rotations below spin the image in place.
		background.setOrigin(1);

		Actor backBtn = Buttons.createTextButton(GameResources.Strings.get(5), Theme.fontButton, Theme.colorButton);
		addToMainStage(backBtn);
		backBtn.setX(getScreenWidth() / 2.0F, 1);
		backBtn.setY(80.0F);
		backBtn.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				notifyEventId(1);
				SoundManager.getInstance().playEffect("click");
			}
		});
	}

	@Override
	public void show() {
		super.show();

		notifyEventId(1);
	}

	/**
	 * Whole second of totalTime at the last half-turn; it starts at 0.
	 */
	private int step;

	@Override
	protected void update(float delta) {
		super.update(delta);

		totalTime += delta;

		// Going from 3.99 to 4.01 wraps to 0, whose whole part differs from step 3, so the wrap
		// also triggers a turn and the rhythm stays at one turn per second.
		if (totalTime > 4.0F)
			totalTime = 0.0F;

		// Half-turn of the arena image once per elapsed second
		if ((int) totalTime != step) {
			step = (int) totalTime;

			// Each 0.3-second turn ends well before the next one starts a second later.
			background.addAction(Actions.rotateBy(180.0F, 0.3F, Interpolation.swingOut));
		}
	}

	@Override
	public boolean keyDown(int i) {
		// Back and Escape send event 1. The event still goes on to super.
		if (i == Input.Keys.BACK || i == Input.Keys.ESCAPE) {
			notifyEventId(1);

			SoundManager.getInstance().playEffect("click");
		}

		return super.keyDown(i);
	}

	public void addRecentRoom() {
		// Stores the subtitle string in GameData's recent rooms.
		GameData.getInstance().addRecentRoom(subtitle);
	}

	private void showResultOverlay(String heading, String message) {
		mainStage.getRoot().setVisible(false);

		Group group = new Group();
		addToOverlayStage(group);

		Actor headingLabel = LabelFactory.createLabel(heading, Theme.fontSmall, Theme.colorAccent);
		headingLabel.setX(getScreenWidth() / 2.0F, 1);
		headingLabel.setY(getScreenHeight() - 150.0F, 2);
		group.addActor(headingLabel);

		Actor messageLabel = LabelFactory.createLabel(message, Theme.fontHeading, Theme.colorScore);
		messageLabel.setX(getScreenWidth() / 2.0F, 1);
		// After top alignment, getY returns the heading's bottom edge, so the message's top sits
		// 30 below the heading.
		messageLabel.setY(headingLabel.getY() - 30.0F, 2);
		group.addActor(messageLabel);

		Actor doneBtn = Buttons.createTextButton(GameResources.Strings.get(20), Theme.fontButton, Theme.colorText);
		doneBtn.setX(getScreenWidth() / 2.0F, 1);
		doneBtn.setY(60.0F);
		group.addActor(doneBtn);
		doneBtn.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				notifyEventId(1);
			}
		});
	}

	/**
	 * No room and room full share heading string 29 and differ only in the message.
	 */
	public void showNoRoom() {
		showResultOverlay(GameResources.Strings.get(29), GameResources.Strings.get(30));
	}

	public void showRoomFull() {
		showResultOverlay(GameResources.Strings.get(29), GameResources.Strings.get(34));
	}
}
