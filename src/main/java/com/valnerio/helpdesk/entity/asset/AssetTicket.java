/*
 * Summary of a ticket tied to an asset: number, subject, status and creation time, plus the ids
 * and names of the engineer, service desk and requester.
 */
package com.valnerio.helpdesk.entity.asset;

import com.valnerio.helpdesk.base.entity.BaseEntity;

public class AssetTicket extends BaseEntity {
    public String createdAt;
    public String status;
    public int engineerId;
    public String engineerUserName;
    public int serviceDeskId;
    public String serviceDeskName;
    public int requesterId;
    public String requesterName;
    public String subject;
    public int no;
}
