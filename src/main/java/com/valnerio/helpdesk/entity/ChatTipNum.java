/*
 * Serializable count of chat records paired with the uid of the chat it belongs to.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 聊天记录数量
 */
public class ChatTipNum implements Serializable {

    public String chat_uid;
    public int _count;
    private static final long serialVersionUID = -8141861322797170773L;
}
