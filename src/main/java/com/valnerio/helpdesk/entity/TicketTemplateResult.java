/*
 * List of ticket templates with a primitive recordCount that is set apart from the list size.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class TicketTemplateResult implements Serializable {


    private static final long serialVersionUID = -1960929346959070411L;
    public int recordCount;
    public List<TicketTemplate> list;
}
