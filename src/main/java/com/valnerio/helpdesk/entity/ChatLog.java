package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 聊天日志
 */
public class ChatLog implements Serializable {
    public Integer id;
    public String type;
    public String operate;
    public String uid;    // 日志uid，如PUSH_EWEI_ENGINEER_14790740_1459246595913
    public Integer userId;  // user id
    public Integer chatId;  // chat id
    public Integer questionId; // 问题id，只有type为“engineer”和“ask”才会不为空
    public String createdAt; // 回复时间
    public String content;
    public User user;
    /**
     * Set only for file or media messages.
     */
    public Attachment attachment;
    public boolean isPublic;
    /**
     * Default 0 means sent; other values mark other send states.
     */
    public int sendmsg = 0;        // 消息发送状态 0-成功
    public String msgLongitude; // 分享位置 经度
    public String msgLatitude; // 分享位置 纬度
    public String msgAddress; // 分享位置 地址

    private static final long serialVersionUID = -2527311453673084901L;

}
