/*
 * Carries the old and new password strings for a change request; nothing here checks them.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class Password implements Serializable{

	/**
	 * oldPassword:老密码
	 * newPassword:新密码
	 */
	private static final long serialVersionUID = 6321922357684321731L;
	public String oldPassword;
	public String newPassword;
}
