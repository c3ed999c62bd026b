/*
 * Serializable page of timeline entries; the primitive paging counters default to 0 when not set.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class TicketCmAndLogResult implements Serializable {

    private static final long serialVersionUID = -2875447926782679522L;
    public int _count;

    public int _page;

    public int _total;

    public List<TicketCmAndLog> ticketLogs;

}
