/*
 * Named entity whose id lives in BaseEntity; the two-argument constructor sets it through setId.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.base.entity.BaseEntity;

public class Industry extends BaseEntity{
	public String name;
	
	public Industry(){
		super();
	}

    public Industry(String name, int id) {
        super();
        this.setId(id);
        this.name = name;
    }
}
