package com.valnerio.helpdesk.entity;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 最大接待数通知
 */
public class ChatConcurrent {

    /**
     * Maximum number of chats an agent may take at once, as pushed in the notice.
     */
    public int number;
}
