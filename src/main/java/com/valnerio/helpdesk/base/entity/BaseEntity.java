package com.valnerio.helpdesk.base.entity;

import java.io.Serializable;

/**
 * Serializable base for entities with a nullable Integer id. When id is null, getIdNotNull
 * substitutes a random int from 0 to 999999 and getIdString gives an empty string. getId unboxes
 * the id, so it throws NullPointerException while id is null.
 */
public abstract class BaseEntity implements Serializable{

    public Integer id;

    /**
     * id为null时返回一个随机数
     */
    public int getIdNotNull() {
        if (id == null) {
            return (int) (Math.random() * 1000000);
        } else {
            return id;
        }
    }

    public String getIdString() {
        if(id == null){
            return "";
        }else{
            return String.valueOf(id);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
