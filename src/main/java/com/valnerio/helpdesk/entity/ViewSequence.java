/*
 * Holds one user's view ordering as a sequence string with the owning user id.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class ViewSequence implements Serializable{
    public String sequence;
    public int userId;
}
