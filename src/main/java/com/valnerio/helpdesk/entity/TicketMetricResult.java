/*
 * Wraps a single ticket metric.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class TicketMetricResult implements Serializable {


    public TicketMetric ticketMetric;
}
