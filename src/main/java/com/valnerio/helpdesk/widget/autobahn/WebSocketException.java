/*
 * Checked exception thrown by connect for a bad uri or a repeated connect.
 */
package com.valnerio.helpdesk.widget.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
