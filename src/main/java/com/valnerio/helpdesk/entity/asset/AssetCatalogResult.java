/*
 * List of asset catalogs returned with an empty flag and a nullable record count.
 */
package com.valnerio.helpdesk.entity.asset;

import java.io.Serializable;
import java.util.List;

public class AssetCatalogResult implements Serializable {

    private static final long serialVersionUID = -12493289327413686L;

    public List<AssetCatalog> list;
    public boolean empty;
    public Integer recordCount;
}
