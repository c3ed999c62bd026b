/*
 * Serializable shortcut record that links an engineer to a ticket view; count is kept as a string,
 * not a number.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class Shortcut implements Serializable {

    private static final long serialVersionUID = 4554903673281327027L;
    public int id;
    public String typeKey;
    public String type;
    public int orderKey;
    public String name;
    public String count;
    public Engineer engineer;
    public TicketView view;

}
