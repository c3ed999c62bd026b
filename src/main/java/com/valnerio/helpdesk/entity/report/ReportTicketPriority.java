/*
 * Ticket count for one priority level, with its percentage rate.
 */
package com.valnerio.helpdesk.entity.report;

import java.io.Serializable;

/**
 * 返回工单优先级
 * {
 * "priority": "low",
 * "ticketCount": "4",
 * "rate": 0
 * }
 */
public class ReportTicketPriority implements Serializable {

    //优先级标识
    public String priority;

    //优先级数量
    public String ticketCount;

    //百分比
    public double rate;


    /**
     * Sets only priority and count. The rate stays 0.0, and ticketCount keeps the given text
     * unparsed.
     */
    public ReportTicketPriority(String name, String number) {
        priority = name;
        ticketCount = number;
    }
}
