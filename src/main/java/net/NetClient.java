package net;

/**
 * A connection to the game server that RoomCommands sends its JSON commands through.
 */
public interface NetClient {

    /** Sends one JSON command to the server. */
    void send(String json);

    /** Sends one JSON command that the server passes on to the others in the room. */
    void sendToRoom(String json);

    /** While false, the server's pings are not answered. */
    void setActive(boolean active);

    void close();
}
