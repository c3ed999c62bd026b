/*
 * Pairs a view id with its ticket count.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class TicketViewCount implements Serializable {

    /**
     * Maps id to viewId and count to ticketCount.
     */
    public TicketViewCount(Integer id, Integer count) {
        this.viewId = id;
        this.ticketCount = count;
    }

    public Integer viewId;
    public Integer ticketCount;

    public TicketViewCount() {
    }
}
