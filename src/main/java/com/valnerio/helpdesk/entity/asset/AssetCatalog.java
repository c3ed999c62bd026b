/*
 * Asset catalog node with id, name and parent id, which can be built from a service catalog node.
 */
package com.valnerio.helpdesk.entity.asset;

import com.valnerio.helpdesk.entity.ServiceCatalogNode;

import java.io.Serializable;

public class AssetCatalog implements Serializable{
    public Integer id;
    public String name;
    public Integer pid;

    /**
     * Copies only name and id, so pid stays null; a null catalog leaves every field null.
     */
    public AssetCatalog(ServiceCatalogNode catalog) {
        if (null == catalog)return;
        name = catalog.name;
        id = catalog.id;
    }
}
