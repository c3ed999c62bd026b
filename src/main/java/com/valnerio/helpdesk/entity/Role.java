/*
 * Serializable role record; id is a primitive int and defaults to 0, while valid may be null.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class Role implements Serializable {

    private static final long serialVersionUID = 4145842125766357537L;
    public int id;
    public String type;
    public String name;
    public String nameKey;
    public Boolean valid;
    public String createdAt;
}
