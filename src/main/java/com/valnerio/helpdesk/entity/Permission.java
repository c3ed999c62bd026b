/*
 * Holds a list of permission strings; this class does no matching on them.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class Permission implements Serializable{
	//permission : ["users:*", "groups:*"]
	private static final long serialVersionUID = -5233208857298914275L;
	public List<String> permission;
}
