/*
 * Holds a page of chats with a boxed record count. The empty flag is stored separately and is not
 * computed from list.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class MyChatResult implements Serializable{

	/**
	 * recordCount:分页对象
	 * list:聊天信息对象列表集合
	 * isEmpty:是否为空
	 */
	private static final long serialVersionUID = -8141861322797170773L;
	public Integer recordCount;
	public List<Chat> list;
	public boolean empty;
}
