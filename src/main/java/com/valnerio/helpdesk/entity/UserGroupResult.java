/*
 * Serializable page of user groups; the primitive paging counters default to 0 when not set.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class UserGroupResult implements Serializable {

    private static final long serialVersionUID = -5593588314251464478L;

    public int _total;
    public int _page;
    public int _count;
    public List<UserGroup> userGroups;
}
