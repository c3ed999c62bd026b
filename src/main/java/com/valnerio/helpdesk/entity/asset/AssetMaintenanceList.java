/*
 * Page of asset maintenance records, carrying the record count and an empty flag.
 */
package com.valnerio.helpdesk.entity.asset;

import java.io.Serializable;
import java.util.List;

public class AssetMaintenanceList implements Serializable{
    public boolean empty;
    public int recordCount;
    public List<AssetMaintenanceLog> list;
}
