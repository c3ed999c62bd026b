/*
 * Holds the id of a newly created ticket, which reads 0 when absent.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 创建工单返回的
 */
public class CreateTicketResult implements Serializable {
    public int ticketId;
}
