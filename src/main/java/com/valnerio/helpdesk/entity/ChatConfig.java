/*
 * Serializable chat settings for a provider. They cover the queue and connect welcome texts with
 * their switches, the queue alarm flag, automatic ticket creation and whether a catalog must be
 * chosen.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 聊天配置
 */
public class ChatConfig implements Serializable {
    public int providerId;
    public boolean isQueueAppeaseWelcome; // 是否启用排队欢迎语
    public boolean autoCreateTicket; // 是否结束聊天后自动创建工单(根据业务规则)
    public String queueAppeaseWelcome; // 排队时欢迎语
    public Integer queueAppeaseNum; // 排队欢迎语的插队人数
    public boolean isTimeoutAlarm; // 排队警告铃声
    public boolean isConnectWelcome; // 是否启用接入欢迎语
    /**
     * Welcome text paired with the isConnectWelcome switch.
     */
    public String connectWelcome;
    public boolean serviceCatalogRequired; // 坐席是否需要选择业务规则类型
}
