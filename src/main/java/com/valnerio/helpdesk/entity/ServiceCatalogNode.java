/*
 * Catalog node built on BaseEntity, which holds its id.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.base.entity.BaseEntity;

public class ServiceCatalogNode extends BaseEntity {
    public String name;
    public Integer parentId;

    /**
     * The id goes through the inherited setId, while name and parentId are set directly.
     */
    public ServiceCatalogNode(Integer id, String name, Integer parentId) {
        setId(id);
        this.parentId = parentId;
        this.name = name;
    }

    public ServiceCatalogNode() {
    }
}
