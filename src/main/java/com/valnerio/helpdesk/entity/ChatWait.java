/*
 * Serializable pairing of a newly added chat with the socket notification that came with it.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: ChatWait.java
 */
public class ChatWait implements Serializable {
    public Chat chat; // 新增的聊天
    public Notifications notification; // socket推送：如果是转移消息，则是转移的聊天参与者对象

    private static final long serialVersionUID = -2293020077037110620L;
}
