/*
 * Flat payload for one push event, with optional chat, invitation, user and ticket fields side by
 * side. Which of them are set is not enforced here.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class PushProvider implements Serializable{

	/**
	 * id:通知的id
	 * type:通知的类型
	 * description：描述
	 * changeType：操作类型
	 * inviterName：邀请人名称
	 * inviteChatMode：邀请操作
	 * userName：被接受的客户名
	 * invitedUserIds：接受操作的id
	 * usableChatCount：可用的坐席数量
	 * chatId：chatId
	 * firstMessage：第一条聊天内容
	 * content: 消息列表
	 * serviceDesk: 服务台
	 * user：用于自动转接工单
	 * ticketIds:工单id
	 */
	private static final long serialVersionUID = -3192282989946615744L;
	public int id;
	public String type;
	public String description;
	public String changeType;
    public String inviterName;
    public String inviteChatMode;
	public String userName;
	public String invitedUserIds;
	public int usableChatCount;
    /**
     * Boxed, unlike id and usableChatCount, so a missing chat reads null instead of 0.
     */
    public Integer chatId;
    public String firstMessage;
	public ChatLog chatLog;
    public String content;
	public Role serviceDesk;
	public User user;
	public List<Integer> ticketIds;
    
}
