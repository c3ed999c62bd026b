/*
 * One custom information entry for a chat: a title and its content.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 自定义信息（自定义问卷调查）
 */
public class ChatCustomInfo implements Serializable {
    public String title;
    public String content;
}
