/*
 * Serializable ticket view record with a title, type, owning engineer, active flag and a
 * fractional position. Here serviceDesk is a plain string, not a ServiceDesk object.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class TicketView implements Serializable{


    private static final long serialVersionUID = -2178002525103843456L;
    public Boolean active;
    public Integer count;
    public Engineer engineer;
    public String createdAt;
    public String updatedAt;
    public Integer id;
    public Double position;
    public Integer providerId;
    public String type;
    public String serviceDesk;
    public String title;
    public String titleName;
}
