/*
 * Serializable list of quick replies; the empty flag is a separate field and is never derived from
 * the list.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class QuickReplyResult implements Serializable {

    private static final long serialVersionUID = -6049644400338026240L;
    public boolean empty;
    public List<QuickReply> list;
}
