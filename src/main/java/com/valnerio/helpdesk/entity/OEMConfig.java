/*
 * Holds a photo attachment, a product name and two switches; the booleans default to false.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class OEMConfig implements Serializable {
    public Attachment photo;
    public String productName;
    public boolean open;
    public boolean hideCopyright;
    public int id;
}
