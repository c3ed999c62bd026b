/*
 * Serializable page of customers, each one a User, with total, page and count as primitive ints.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 客户list
 */
public class ClientListResult implements Serializable {
    public int _total;
    public int _page;
    public int _count;
    public List<User> customers;

    private static final long serialVersionUID = 5245556790024663815L;
}
