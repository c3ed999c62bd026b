/*
 * Serializable page of ticket types whose boxed paging counters stay null when absent.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class TicketTypeResult implements Serializable {


    private static final long serialVersionUID = -4693340134506526742L;
    public Integer _total;
    public Integer _page;
    public Integer _count;
    public List<TicketType> ticketTypes;
}
