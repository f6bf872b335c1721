/*
 * Static helpers that build a JSON message with a "cmd" field and its arguments and hand it to the
 * shared client. Room, queue, bot, profile, stats, spectating and state commands always go through
 * send. Moves, turn changes, time-outs and wins use sendToRoom and are skipped unless connected is
 * true. client must be assigned before the first call.
 */
package app.game;

import com.github.cliftonlabs.json_simple.JsonObject;
import net.NetClient;

public class RoomCommands {

	public static NetClient client;
	// In-game messages are only sent while this is set
	public static boolean connected = false;

	public static void checkRoom(String name) {
		JsonObject json = new JsonObject();
		json.put("cmd", "check_room");
		json.put("name", name);
		client.send(json.toJson());
	}

	/**
	 * Both room-creating commands fix max_players at 2; createTimedRoom also adds expiry_time as a
	 * float.
	 */
	public static void createRoom(String name) {
		JsonObject json = new JsonObject();
		json.put("cmd", "create_room");
		json.put("name", name);
		json.put("max_players", 2);
		client.send(json.toJson());
	}

	public static void createTimedRoom(String name, float expiryTime) {
		JsonObject json = new JsonObject();
		json.put("cmd", "create_room");
		json.put("name", name);
		json.put("max_players", 2);
		json.put("expiry_time", expiryTime);
		client.send(json.toJson());
	}

	/**
	 * In-room commands go through sendToRoom and are dropped silently while connected is false.
	 * direction travels under the key "angle".
	 */
	public static void sendDam(String pos, int direction) {
		JsonObject json = new JsonObject();
		json.put("cmd", "dam");
		json.put("pos", pos);
		json.put("angle", direction);
		if (connected)
			client.sendToRoom(json.toJson());
	}

	/**
	 * Carries the name under "name", the same key the room commands use.
	 */
	public static void eatCue(String name) {
		JsonObject json = new JsonObject();
		json.put("cmd", "eat_cue");
		json.put("name", name);
		if (connected)
			client.sendToRoom(json.toJson());
	}

	public static void joinQueue(String roomName) {
		JsonObject json = new JsonObject();
		json.put("cmd", "join_queue");
		// Uses the key room_name where the room commands use name.
		json.put("room_name", roomName);
		client.send(json.toJson());
	}

	public static void leaveQueue() {
		JsonObject json = new JsonObject();
		json.put("cmd", "leave_queue");
		client.send(json.toJson());
	}

	public static void moveCue(String from, String to, boolean switchTurn) {
		JsonObject json = new JsonObject();
		json.put("cmd", "move_cue");
		json.put("from", from);
		json.put("to", to);
		// switch_turn is sent as a JSON boolean, true or false as the caller passes it.
		json.put("switch_turn", switchTurn ? Boolean.TRUE : Boolean.FALSE);
		if (connected)
			client.sendToRoom(json.toJson());
	}

	public static void pickDam(String pos) {
		JsonObject json = new JsonObject();
		json.put("cmd", "pick_dam");
		json.put("pos", pos);
		if (connected)
			client.sendToRoom(json.toJson());
	}

	/**
	 * Sends no room name; BotWaitingScreen calls it right after joinQueue.
	 */
	public static void requestBot() {
		JsonObject json = new JsonObject();
		json.put("cmd", "request_bot");
		client.send(json.toJson());
	}

	/**
	 * Goes through send, not sendToRoom, so it is sent even while connected is false.
	 */
	public static void sendState(String state, String requester) {
		JsonObject json = new JsonObject();
		json.put("cmd", "send_state");
		json.put("state", state);
		json.put("requester", requester);
		client.send(json.toJson());
	}

	/**
	 * skin is sent as an integer next to the display name.
	 */
	public static void setProfile(String name, int skin) {
		JsonObject json = new JsonObject();
		json.put("cmd", "set_profile");
		json.put("name", name);
		json.put("skin", skin);
		client.send(json.toJson());
	}

	/**
	 * Paired with stopSpectating; the wire names are spectacle_room and stop_spectacle_room.
	 */
	public static void spectateRoom(String room) {
		JsonObject json = new JsonObject();
		json.put("cmd", "spectacle_room");
		json.put("name", room);
		client.send(json.toJson());
	}

	public static void requestStats() {
		JsonObject json = new JsonObject();
		json.put("cmd", "stats");
		client.send(json.toJson());
	}

	public static void stopSpectating() {
		JsonObject json = new JsonObject();
		json.put("cmd", "stop_spectacle_room");
		client.send(json.toJson());
	}

	/**
	 * Unlike moveCue, switch_turn here is always true and the message carries no move.
	 */
	public static void switchTurn() {
		JsonObject json = new JsonObject();
		json.put("cmd", "switch");
		json.put("switch_turn", Boolean.TRUE);
		if (connected)
			client.sendToRoom(json.toJson());
	}

	/**
	 * Carries only the cmd field.
	 */
	public static void timeOut() {
		JsonObject json = new JsonObject();
		json.put("cmd", "time_out");
		if (connected)
			client.sendToRoom(json.toJson());
	}

	public static void declareWin(String name) {
		JsonObject json = new JsonObject();
		json.put("cmd", "win");
		json.put("name", name);
		if (connected)
			client.sendToRoom(json.toJson());
	}
}
