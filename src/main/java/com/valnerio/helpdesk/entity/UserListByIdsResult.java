/*
 * Serializable list of users with no paging counters.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class UserListByIdsResult implements Serializable {

    private static final long serialVersionUID = -7512446243573770323L;

    public List<User> users;
}
