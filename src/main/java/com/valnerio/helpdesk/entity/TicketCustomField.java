/*
 * Pairs a custom field definition with this ticket's value for it, stored as text.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class TicketCustomField implements Serializable {

    private static final long serialVersionUID = -7160712549400614147L;
    public CustomField customField;
    public String value;
}
