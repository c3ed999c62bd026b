/*
 * Flat catalog record that points to its parent by id, not by reference.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class ServiceCatalogMap implements Serializable {
    public Integer id;
    public String name;
    public Integer parentId;
}
