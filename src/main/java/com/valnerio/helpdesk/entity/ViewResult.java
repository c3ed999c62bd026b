/*
 * Paged list of ticket views; the paging numbers are nullable Integers, so absent values stay null
 * rather than zero.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class ViewResult implements Serializable {

    private static final long serialVersionUID = 3947771000535809665L;

    public Integer _total, _page, _count;

    public List<TicketView> views;
}
