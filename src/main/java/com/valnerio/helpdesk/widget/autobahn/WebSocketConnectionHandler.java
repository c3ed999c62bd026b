package com.valnerio.helpdesk.widget.autobahn;

/**
 * Receives the events of a WebSocketConnection, on the main thread. Subclasses override what they need.
 */
public class WebSocketConnectionHandler {
    /** disconnect() was called. */
    public static final int CLOSE_NORMAL = 1;
    /** The connection could not be opened. */
    public static final int CLOSE_CANNOT_CONNECT = 2;
    /** An open connection was dropped or closed by the server, and no reconnect interval is set. */
    public static final int CLOSE_CONNECTION_LOST = 3;
    /** The connection was lost and a new attempt follows after the reconnect interval. */
    public static final int CLOSE_RECONNECT = 7;

    public void onOpen() {
    }

    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }

    /** Gets the text messages, as UTF-8 bytes, instead of onTextMessage when receiveTextMessagesRaw is set. */
    public void onRawTextMessage(byte[] payload) {
    }

    public void onBinaryMessage(byte[] payload) {
    }
}
