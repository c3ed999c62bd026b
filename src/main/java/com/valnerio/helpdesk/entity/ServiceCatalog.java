/*
 * Serializable catalog entry that can point to its parent entry and its service desk.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class ServiceCatalog  implements Serializable{

    private static final long serialVersionUID = 8319866359275213779L;

    public boolean bottom;
    public String name;
    public Integer id;
    public String createdAt;
    public String fullname;
    public ServiceDesk serviceDesk;
    public ServiceCatalog parent;

    public ServiceCatalog() {
    }

    /**
     * Copies only name and id from the node; a null node leaves every field at its default, with
     * parent, serviceDesk and fullname null and bottom false.
     */
    public ServiceCatalog(ServiceCatalogNode node) {
        if (node == null)
            return;
        name = node.name;
        id = node.id;
    }
}
