/*
 * Page of asset attachments: the attachment list plus the record count and an empty flag reported
 * with it.
 */
package com.valnerio.helpdesk.entity.asset;

import com.valnerio.helpdesk.entity.Attachment;

import java.io.Serializable;
import java.util.List;

public class AssetAttachmentList implements Serializable{
    public boolean empty;
    public int recordCount;
    public List<Attachment> list;
}
