/*
 * Holds only a ticket id, as a primitive int that defaults to 0.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class TicketSubscription implements Serializable {

    public int ticketId;
}
