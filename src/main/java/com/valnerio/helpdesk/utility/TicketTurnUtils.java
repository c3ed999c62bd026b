/*
 * Builds a TicketUpdate that records a ticket being handed over, with "from" describing who holds
 * the ticket now and "to" describing the new target. Every overload copies the ticket id into both
 * id and ticketId and builds "from" the same way. They differ only in which target ids and which
 * "to" text they set: a workflow template, a service desk, an engineer in a given desk, an
 * engineer in their default desk, or no target at all. Service desk names always pass through
 * Utils.chgServiceDeskName before formatting.
 */
package com.valnerio.helpdesk.utility;

import android.text.TextUtils;

import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketUpdate;
import com.valnerio.helpdesk.entity.WorkflowTemplate;

public class TicketTurnUtils {
    private static final String TAG = "TicketTurnUtils";

    public static TicketUpdate setData(Ticket ticket, WorkflowTemplate workflowTemplate) {
        TicketUpdate ticketUpdate = new TicketUpdate();
        ticketUpdate.id = ticket.id;
        ticketUpdate.ticketId = ticket.id;

        String strServiceDeskName = "";
        // Missing desk or engineer data leaves the name empty rather than failing.
        if (ticket.serviceDesk != null) {
            strServiceDeskName = Utils.chgServiceDeskName(ticket.serviceDesk.name);
        }
        String strEngineerName = "";
        if (ticket.engineer != null && ticket.engineer.user != null) {
            strEngineerName = ticket.engineer.user.name;
        }

        // When the current engineer has a name, "from" uses the 客服 form "desk/engineer", for
        // example desk "A" and engineer "B" give "客服：A/B". Without a name it falls back to the 客服组
        // form with the desk name alone, giving "客服组：A".
        if (!TextUtils.isEmpty(strEngineerName)) {
            ticketUpdate.from = String.format("客服：%1$s/%2$s", strServiceDeskName, strEngineerName);
        } else {
            ticketUpdate.from = String.format("客服组：%1$s", strServiceDeskName);
        }
        // workflowTemplate must be non-null because its id and name are read without a check.
        ticketUpdate.activitiWorkflowTemplateId = workflowTemplate.id;
        ticketUpdate.to = String.format("工作流：%1$s", workflowTemplate.name);
        return ticketUpdate;
    }

    public static TicketUpdate setData(Ticket ticket, ServiceDesk serviceDesk) {
        TicketUpdate ticketUpdate = new TicketUpdate();
        ticketUpdate.id = ticket.id;
        ticketUpdate.ticketId = ticket.id;

        String strServiceDeskName = "";
        if (ticket.serviceDesk != null) {
            strServiceDeskName = Utils.chgServiceDeskName(ticket.serviceDesk.name);
        }
        String strEngineerName = "";
        if (ticket.engineer != null && ticket.engineer.user != null) {
            strEngineerName = ticket.engineer.user.name;
        }

        if (!TextUtils.isEmpty(strEngineerName)) {
            ticketUpdate.from = String.format("客服：%1$s/%2$s", strServiceDeskName, strEngineerName);
        } else {
            ticketUpdate.from = String.format("客服组：%1$s", strServiceDeskName);
        }

        // Only serviceDeskId is set as the target here, so engineerId is left at whatever default
        // TicketUpdate gives it.
        ticketUpdate.serviceDeskId = serviceDesk.id;
        ticketUpdate.to = String.format("客服组：%1$s", Utils.chgServiceDeskName(serviceDesk.name));
        return ticketUpdate;
    }

    public static TicketUpdate setData(Ticket ticket,
                                       Engineer engineer, ServiceDesk serviceDesk) {
        TicketUpdate ticketUpdate = new TicketUpdate();
        ticketUpdate.id = ticket.id;
        ticketUpdate.ticketId = ticket.id;

        String strServiceDeskName = "";
        if (ticket.serviceDesk != null) {
            strServiceDeskName = Utils.chgServiceDeskName(ticket.serviceDesk.name);
        }
        String strEngineerName = "";
        if (ticket.engineer != null && ticket.engineer.user != null) {
            strEngineerName = ticket.engineer.user.name;
        }

        if (!TextUtils.isEmpty(strEngineerName)) {
            ticketUpdate.from = String.format("客服：%1$s/%2$s", strServiceDeskName, strEngineerName);
        } else {
            ticketUpdate.from = String.format("客服组：%1$s", strServiceDeskName);
        }

        ticketUpdate.engineerId = engineer.id;
        ticketUpdate.serviceDeskId = serviceDesk.id;
        // engineer.user must be non-null here, because its name is read without the check used for
        // ticket.engineer above.
        ticketUpdate.to = String.format("客服：%1$s/%2$s", Utils.chgServiceDeskName(serviceDesk.name), engineer.user.name);
        return ticketUpdate;
    }

    public static TicketUpdate setData(Ticket ticket, Engineer engineer){
        TicketUpdate ticketUpdate = new TicketUpdate();
        // This overload maps a null ticket id to 0 for the id field, while ticketId still receives
        // the raw value.
        ticketUpdate.id = ticket.id == null ? 0 : ticket.id;
        ticketUpdate.ticketId = ticket.id;

        String strServiceDeskName = "";
        if (ticket.serviceDesk != null) {
            strServiceDeskName = Utils.chgServiceDeskName(ticket.serviceDesk.name);
        }
        String strEngineerName = "";
        if (ticket.engineer != null && ticket.engineer.user != null) {
            strEngineerName = ticket.engineer.user.name;
        }

        if (!TextUtils.isEmpty(strEngineerName)) {
            ticketUpdate.from = String.format("客服：%1$s/%2$s", strServiceDeskName, strEngineerName);
        } else {
            ticketUpdate.from = String.format("客服组：%1$s", strServiceDeskName);
        }

        ticketUpdate.engineerId = engineer.id;
        // The target desk comes from engineer.defaultServiceDesk, which must be non-null because
        // both its id and name are read.
        ticketUpdate.serviceDeskId = engineer.defaultServiceDesk.id;
        ticketUpdate.to = String.format("客服：%1$s/%2$s",
                Utils.chgServiceDeskName(engineer.defaultServiceDesk.name), engineer.user.name);
        return ticketUpdate;
    }

    /**
     * Fills in only the ids and the "from" text. No target fields or "to" text are set, so the
     * caller supplies them.
     */
    public static TicketUpdate setData(Ticket ticket) {
        TicketUpdate ticketUpdate = new TicketUpdate();
        ticketUpdate.id = ticket.id == null ? 0 : ticket.id;
        ticketUpdate.ticketId = ticket.id;

        String strServiceDeskName = "";
        if (ticket.serviceDesk != null) {
            strServiceDeskName = Utils.chgServiceDeskName(ticket.serviceDesk.name);
        }
        String strEngineerName = "";
        if (ticket.engineer != null && ticket.engineer.user != null) {
            strEngineerName = ticket.engineer.user.name;
        }

        if (!TextUtils.isEmpty(strEngineerName)) {
            ticketUpdate.from = String.format("客服：%1$s/%2$s", strServiceDeskName, strEngineerName);
        } else {
            ticketUpdate.from = String.format("客服组：%1$s", strServiceDeskName);
        }

        return ticketUpdate;
    }
}
