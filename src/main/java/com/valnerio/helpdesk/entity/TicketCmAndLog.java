/*
 * Timeline entry built on BaseEntity that can carry a chat, a ticket comment and a list of
 * operations, plus its user and time.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.base.entity.BaseEntity;

import java.util.List;

public class TicketCmAndLog extends BaseEntity{

    public Chat chat;

    public List<TicketOperation> operations;   //工单日志

    public TicketComment ticketComment;    //备注

    public String createdAt;

    public boolean haveTerminalEquipment;

    public User user;

}
