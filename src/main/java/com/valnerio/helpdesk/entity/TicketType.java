/*
 * Serializable ticket type record; isDefault is a boxed Boolean, so it may be null rather than
 * false.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class TicketType implements Serializable {


    private static final long serialVersionUID = -6726434681638816976L;
    public Integer id;
    public String name;
    public Boolean isDefault;
    public String description;
    public String updatedAt;
    public String createdAt;
}
