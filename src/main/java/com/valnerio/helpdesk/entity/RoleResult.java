/*
 * Serializable holder for a list of roles, with no paging counters.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class RoleResult implements Serializable {

    public List<Role> roles;
}
