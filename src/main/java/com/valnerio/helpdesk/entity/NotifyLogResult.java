/*
 * Wraps a list of notification records with an explicit empty flag that is not computed from the
 * list.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class NotifyLogResult implements Serializable{

	/**
	 * list：系统通知记录列表
	 * isEmpty:是否为空
	 */
	private static final long serialVersionUID = 5341800534255736090L;
	public List<NotifyLog> list;
	public boolean empty;
}
