/*
 * Serializable ticket record with its requester, engineer, service desk, tags, custom fields,
 * metrics and upload list. getStatus overrides the stored status for deleted tickets, and
 * deepClone copies the whole object graph through Java serialization, so every reachable object
 * must be Serializable.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.utility.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class Ticket implements Serializable {


    private static final long serialVersionUID = -4649958527680092883L;
    public Integer activitiWorkflowTemplateId;
    public List<CopyTo> ccs;// 抄送给谁
    public String createdAt;
    public String deleteType;
    public Boolean deleted;
    public String description;
    public Engineer engineer;
    public String fromIp;
    public Integer id;
    /**
     * This is a primitive, so an unset ticket number reads 0.
     */
    public long no;
    public String priority;
    public String priorityname;
    public User requester;
    public ServiceCatalog serviceCatalog;
    public ServiceDesk serviceDesk;
    public String status;
    public String subject;
    public List<Tag> tags;
    public TicketComment ticketComment;
    public List<TicketCustomField> ticketCustomFields;
    public TicketMetric ticketMetric;
    public TicketType ticketType;
    public String uId;
    public String updatedAt;
    public User user;
    public Via via;
    /**
     * The entries' tvProgress field is transient, so a deep clone carries the attachments without
     * their views.
     */
    public List<UploadAttachment> mUaList;
    public WorkflowTemplate workflowTemplate;

    public String getStatus() {
        // A true deleted flag overwrites the status field itself with "deleted", so later direct
        // reads of status see it too; a null or false flag keeps the stored value.
        if (deleted != null && deleted)
            status = "deleted";
        return status;
    }

    public String getServiceDeskName() {
        // Gives an empty string when no service desk is attached and only then skips the Utils
        // call.
        return serviceDesk != null ? Utils.chgServiceDeskName(serviceDesk.name) : "";
    }

    // Copies the ticket through a serialization round trip.
    public Ticket deepClone() throws IOException,   ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        // Throws NotSerializableException if any object reachable from this ticket is not
        // Serializable.
        out.writeObject(this);

        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        // The copy shares no objects with the original, and transient fields come back as null.
        return (Ticket) in.readObject();
    }

}
