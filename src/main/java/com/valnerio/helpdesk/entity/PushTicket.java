/*
 * Identifies what a ticket push refers to: a ticket, log entry or comment ID, with type saying
 * which one. All IDs are boxed and may be null.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class PushTicket implements Serializable{

	/**
	 * ticketId:工单ID
	 * ticketLogId:工单记录
	 * ticketCommentId:工单评论ID
	 * type:监听消息类型
	 * 	ticket:工单创建
	 * 	tickeComment:工单评论
	 * 	ticketLog:工单记录
	 * userId:用户ID
	 *  
	 */
	private static final long serialVersionUID = -3192282989946615744L;
	public Integer ticketId;
	public Integer ticketLogId;
	public Integer ticketCommentId;
	public String type;
	public Integer userId;
}
