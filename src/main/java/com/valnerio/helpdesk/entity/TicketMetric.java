/*
 * Serializable timing record for a ticket, with elapsed minutes as longs, timestamps as strings,
 * qualification flags and its Sla. Primitive fields default to 0 or false when they are not set.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class TicketMetric implements Serializable {

    public long solveMinutes;
    public String customerLastCommentAt;
    public boolean solveQualified;
    public boolean respondQualified;
    public String responseAt;
    public String solvedAt;
    public String lastCommentAt;
    public String planSolvedAt;
    public long responseMinutes;
    public Sla sla;
    public int id;
    public boolean onceSolved;
    public String engineerLastCommentAt;
    public String closedAt;
    public boolean qualified;
}
