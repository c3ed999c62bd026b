/*
 * Wraps a single ticket custom form.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class TicketFieldResult implements Serializable {
    public TicketCustomForm ticketCustomForm;
}
