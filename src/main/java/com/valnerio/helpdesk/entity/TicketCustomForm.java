/*
 * Serializable form definition holding a list of field entries plus creation and update
 * timestamps.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class TicketCustomForm implements Serializable {

    private static final long serialVersionUID = -5333231046297396590L;

    public List<TicketFields> customFormFields;
    public String createdAt;
    public String updatedAt;
}
