/*
 * Serializable CometD reply. It holds handshake fields (success, channel, versions, supported
 * transports, client id) and, for subscribe replies, the subscription name.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: CometdInfo.java
 */
public class CometdInfo implements Serializable {
    // handshake
    public boolean successful;
    public String channel;
    public String version;
    public String[] supportedConnectionTypes;
    public String clientId;
    public String minimumVersion;

    // subscription
    public String subscription;

    private static final long serialVersionUID = 4069705551261692460L;
}
