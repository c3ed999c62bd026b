/*
 * One parent option in a cascade: its name, its value and its child name-value options.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class CascadeParents implements Serializable {
    public String name;
    public String value;
    public List<NameValue> children;
}
