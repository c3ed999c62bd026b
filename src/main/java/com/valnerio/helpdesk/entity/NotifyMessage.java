/*
 * Holds the text for one notice. Every string starts as an empty string and both switches start
 * true, so unset fields never read null unless null is assigned.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class NotifyMessage implements Serializable {
    public String type = "";    // 消息类型
    public String userName = "";// 用户名
    public String ticketNo = "";// 工单编号
    public String subject = ""; // 工单主题
    public String title = "";   // 消息主题
    public String serviceDeskName = "";    // 服务台名称
    public String content = ""; // 消息内容
    public boolean open = true; // 开启通知
    public String deviceName = "";
    public String email = "";
    private static final long serialVersionUID = -1960005977105940082L;

    /**
     * Kept separate from open; nothing here ties the two flags together.
     */
    public boolean enable = true;
}
