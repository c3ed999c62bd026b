/*
 * Describes an intake channel with a nullable numeric id, a channel key, a source and a display
 * name.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class Via implements Serializable {
    private static final long serialVersionUID = 28113537231679721L;

    public Integer id;

    public String channel;

    public String source;

    public String channelName;

}
