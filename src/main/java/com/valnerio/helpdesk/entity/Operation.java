/*
 * Describes one change to apply, naming a custom field by its boxed ID and giving the new value as
 * a string whatever the field's type.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class Operation implements Serializable{

	/**
	 * type：操作类型
	 * ticketCustomFieldId：需修改字段ID
	 * value：值
	 */
	private static final long serialVersionUID = 7864456087678779335L;
	public String type;
	public Integer ticketCustomFieldId;
    public String value;
}
