/*
 * Waiting screen that, once built, creates a two-player room named "_bot" plus a random number
 * from 0 to 10000 with an expiry of 30; joinBotRoom then queues for the given room and requests a
 * bot.
 */
package app.game;

import com.badlogic.gdx.math.MathUtils;

public class BotWaitingScreen extends WaitingScreen {

	public BotWaitingScreen(String subtitle, String title) {
		super(subtitle, title);
	}

	@Override
	protected void build() {
		super.build();

		createBotRoom();
	}

	public void createBotRoom() {
		RoomCommands.createTimedRoom("_bot" + MathUtils.random(0, 10000), 30.0F);
	}

	public void joinBotRoom(String roomName) {
		RoomCommands.joinQueue(roomName);
		RoomCommands.requestBot();
	}
}
