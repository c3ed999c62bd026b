/*
 * Page of asset log entries with a record count and an empty flag.
 */
package com.valnerio.helpdesk.entity.asset;

import java.io.Serializable;
import java.util.List;

public class AssetLogListResult implements Serializable{
    public boolean empty;
    public int recordCount;
    public List<AssetLog> list;
}
