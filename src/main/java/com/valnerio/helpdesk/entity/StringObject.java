/*
 * Pairs a title string with an arbitrary object; serialization fails if obj is not Serializable.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class StringObject implements Serializable{


    private static final long serialVersionUID = 443318902921222165L;

    public StringObject(String title, Object obj) {
        this.title = title;
        this.obj = obj;
    }

    public String title;
    public Object obj;
}
