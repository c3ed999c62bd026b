/*
 * Paged result that wraps a list of users, with count, total and page numbers alongside it.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class UserSimpleResult implements Serializable{
    private static final long serialVersionUID = -7512446243573770323L;

    public List<User> users;

    public int _count, _total, _page;

}
