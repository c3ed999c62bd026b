package com.valnerio.helpdesk.widget.autobahn;

import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * A text WebSocket client connection; the handler's callbacks run on the main thread.
 */
public interface WebSocket {
    /**
     * Opens wsUri (ws:// or wss://) with the given upgrade headers.
     *
     * @throws WebSocketException when the uri is invalid or a connection is already open or opening
     */
    void connect(String wsUri, WebSocketConnectionHandler handler, WebSocketOptions options,
                 List<BasicNameValuePair> headers) throws WebSocketException;

    /** Closes the connection and cancels a pending reconnect; the handler gets onClose(CLOSE_NORMAL). */
    void disconnect();

    boolean isConnected();

    /** Sent only while connected; dropped otherwise. */
    void sendTextMessage(String payload);
}
