/*
 * Represents one stored system-notification record, linking operator and recipient users to a
 * target ID.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class NotifyLog implements Serializable{

	/**
	 * id：系统通知记录编号
	 * userId：用户编号
	 * isRead：是否已读，0表示未读，1表示已读
	 * type：系统通知类型
	 * targetId：系统通知目标id，根据不同消息类型跳转到不同目标
	 * createdAt：创建时间
	 * message：系统通知内容
	 * opeater：操作者
	 * user：用户
	 */
	private static final long serialVersionUID = 4520747263512881785L;
	public Integer id;
	public Integer userId;
	public boolean isRead;
	public String type;
	public Integer targetId;
	public String createdAt;
	public String message;
	public User operater;
	public User user;
	
	/**
	 * Maps the numeric read flag to a boolean: 0 gives false, and 1 or any other nonzero value
	 * gives true. A null argument throws NullPointerException on unboxing.
	 */
	public void setRead(Integer isRead){
		this.isRead = (isRead != 0);
	}
}
