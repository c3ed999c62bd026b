/*
 * Serializable page of chats with paging fields: _total is a primitive that reads 0 when unset,
 * while _count and _page are nullable.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 聊天记录
 */
public class ChatResult implements Serializable {
    public int _total;
    public Integer _count;
    public Integer _page;
    public List<Chat> chats;

    private static final long serialVersionUID = -8141861322797170773L;

}
