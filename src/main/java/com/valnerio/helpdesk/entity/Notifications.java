/*
 * Represents one system notification record. Timestamps stay strings, and the primitive id and
 * userId read 0 when a source omits them.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class Notifications implements Serializable{

	/**
	 * 	id：系统通知编号
	 * 	userId：用户ID
	 * 	type：消息通知类型(消息类型请看接口最后)
	 * 	operatorUserName：操作人名称，是超级管理员时就是商户名称
	 *  operatorUserPhotoUrl：操作人头像
	 * 	createdAt：创建时间
	 *  chatId：聊天ID
	 *  firstMessage：第一条消息的内容
	 *	content：消息内容
	 *	userName：用户名称
	 */
	private static final long serialVersionUID = -7693678667824139587L;
	public int id;
	public int userId;
	public String type;
	public String operatorUserName;
    public String operatorUserPhotoUrl;
	public String createdAt;
    /**
     * Primitive, so a notification with no chat reads 0 here, not null.
     */
    public int chatId;
    public String firstMessage;
	public String content;
	public String userName;
	
}
