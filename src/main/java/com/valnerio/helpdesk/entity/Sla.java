/*
 * Minimal serializable record with a numeric id and a name.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class Sla implements Serializable {
    public int id;
    public String name;
}
