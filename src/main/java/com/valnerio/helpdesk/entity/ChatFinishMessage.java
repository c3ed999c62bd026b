package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: chat_finish_message 聊天结束时返回的extra
 */
public class ChatFinishMessage implements Serializable {
    /**
     * Extra sent when a chat finishes; ticketId is null if no ticket was made.
     */
    public int chatId;
    public String ticketStatus; // "closed", "solved"
    public String closeAction; // status, like "continue", "solve"
    public Integer ticketId;
    public int ticketNo;
    public String ticketSubject;
}
