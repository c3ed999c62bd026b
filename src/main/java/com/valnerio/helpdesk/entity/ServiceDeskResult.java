/*
 * Serializable page of service desks whose boxed paging counters stay null when absent.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class ServiceDeskResult implements Serializable {

    private static final long serialVersionUID = 8540049425425302165L;

    public Integer _total;
    public Integer _page;
    public Integer _count;

    public List<ServiceDesk> serviceDesks;
}
