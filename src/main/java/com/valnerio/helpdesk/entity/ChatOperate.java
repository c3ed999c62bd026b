/*
 * Serializable description of a chat operation together with the handlers it involves.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: ChatOperate.java
 */
public class ChatOperate implements Serializable {
    public String description;
    public List<ChatHandler> users;

    private static final long serialVersionUID = -2187516441166211942L;
}
