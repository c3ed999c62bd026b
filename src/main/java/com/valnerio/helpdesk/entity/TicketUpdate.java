/*
 * Describes one change to a ticket by ids, with a comment, from and to values, and a target
 * engineer, desk or workflow template.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class TicketUpdate  implements Serializable{


    public Integer id;
    public Integer ticketId;
    public TicketComment ticketComment;
    public String from;
    public String to;
    public Integer engineerId;
    public Integer serviceDeskId;
    public Integer activitiWorkflowTemplateId;
}
