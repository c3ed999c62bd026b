/*
 * Outgoing CometD message body whose constructor presets the websocket connection type.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class CometdRsp implements Serializable {

    /**
     * User reference sent with the message; its constructor always sets the platform to
     * android_console.
     */
    public static class UserBean {
        public int id;
        public int providerId;
        public String platform;

        public UserBean(int id, int providerId) {
            this.id = id;
            this.providerId = providerId;
            this.platform = "android_console";
        }
    }

    public String connectionType;

    public String channel;

    public String clientId;

    public String subscription;

    public UserBean user;

    public CometdRsp() {
        connectionType = "websocket";
    }

}
