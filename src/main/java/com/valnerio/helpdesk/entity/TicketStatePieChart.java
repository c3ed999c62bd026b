/*
 * Ticket counts for each state, held as primitive ints that each default to 0 when unset.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class TicketStatePieChart implements Serializable {

    public int open;
    public int solved;
    public int suspended;
    public int pending;
    public int closed;
    public int deleted;
    public int news;
}
