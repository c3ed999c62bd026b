/*
 * Comment record on a ticket, built on BaseEntity, with a chat link, attachments, an article
 * reference by question id, and a map location.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.base.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class TicketComment extends BaseEntity {

    private static final long serialVersionUID = 8405926773739709844L;

    public Chat chat;

    public Integer chatId;

    public Boolean copyToMe;

    public String createdAt;

    public String updatedAt;

    public String content;

    public User user;

    public List<Attachment> attachments;

    public int sendmsg;

    public Ticket ticket;

    public Integer type;

    public String status;

    public String extra;

    public Integer questionId;

    public String articleTitle;

    public String articleSummary;

    public boolean open;

    public String address; //地图部分

    public Double axisX;// 经度

    public Double axisY;// 纬度

    public String equipment;

    public String uId;

    /**
     * New comments start with an empty, mutable attachment list, type 1 and open true, so callers
     * can add attachments without a null check.
     */
    public TicketComment() {
        attachments = new ArrayList<>();
        sendmsg = 0;
        type = 1;
        open = true;
    }
}
