/*
 * Serializable page of tickets; the primitive paging counters default to 0 when not set.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class TicketListResult implements Serializable {

    private static final long serialVersionUID = 5447949841958377836L;

    public List<Ticket> tickets;
    public int _total;
    public int _page;
    public int _count;
}
