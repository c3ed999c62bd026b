/*
 * One logged change that records its type and its from and to values as strings.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class TicketOperation implements Serializable{

    public String to;
    public String from;
    public String type;
}
