/*
 * Serializable link between a user and a chat, with the participant type and its creation and quit
 * timestamps kept as strings.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class ChatParticipant implements Serializable {

    public Integer id;
    public User user;
    public String quitAt;
    public String type;
    public Chat chat;
    public String createdAt;

    private static final long serialVersionUID = -5190979408734513406L;
}
