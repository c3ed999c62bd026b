/*
 * List of users with total and count kept as primitives that default to 0.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class UserListResult implements Serializable {

    private static final long serialVersionUID = -7512446243573770323L;

    public int total;
    public int count;
    public List<User> list;
}
