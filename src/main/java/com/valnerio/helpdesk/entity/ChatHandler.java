/*
 * Serializable record of someone handling a chat: user id, names and email, engineer id and
 * nickname, an image URL, and the service desk id and name.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: ChatHandler.java
 */
public class ChatHandler implements Serializable {
    public Integer userId;
    public String userName;
    public String userEmail;
    public String userNickName;
    public String engineeNickname;
    public Integer engineerId;
    public String contentUrl;
    public Integer servicedeskId;
    public String servicedeskName;

    private static final long serialVersionUID = 5580752320489342087L;
}
