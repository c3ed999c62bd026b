/*
 * Serializable payload of a pushed chat-finished event, holding only its message text.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 聊天结束，socket推送的
 */
public class ChatFinish implements Serializable {
    public String message;

    private static final long serialVersionUID = -2138940396141528959L;

}
