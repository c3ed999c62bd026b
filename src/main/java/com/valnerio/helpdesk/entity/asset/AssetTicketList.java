/*
 * Page of asset-linked tickets with a record count and an empty flag.
 */
package com.valnerio.helpdesk.entity.asset;

import java.io.Serializable;
import java.util.List;

public class AssetTicketList implements Serializable{
    public boolean empty;
    public int recordCount;
    public List<AssetTicket> list;
}
