/*
 * Places a custom field at a position, with a primitive deleted flag that defaults to false.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class TicketFields implements Serializable {

    private static final long serialVersionUID = -5333231046297396590L;

    public boolean deleted;
    public Integer position;
    public CustomField customField;
}
