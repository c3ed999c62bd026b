/*
 * Serializable page of chat log entries, with an empty flag alongside the list.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 聊天记录
 */
public class ChatLogResult implements Serializable {
    public boolean empty;
    public List<ChatLog> list;

    private static final long serialVersionUID = 4498625813303599740L;

}
