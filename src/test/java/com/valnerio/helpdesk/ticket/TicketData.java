/*
 * Builds a test's input through the app's own service singletons and walks the tickets tab to a
 * given ticket. customer and ticket each wait on a one-slot array that their callback fills, so
 * they block until the server answers or fail after 5000 ms; both need a logged-in app first. open
 * and action work on live screens. open goes from the tab to the view list, the ticket list and
 * then the ticket, and action retries the "more" sheet until the wanted entry appears.
 */
package com.valnerio.helpdesk.ticket;

import android.app.Activity;
import android.widget.ListView;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.CreateTicketResult;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketComment;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.widget.NetWorkList;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** A test's input, made through the app's own services after login: customers and new tickets of desk 1. */
public class TicketData {

    public static User customer(String name, String email) throws Exception {
        User user = new User();
        user.name = name;
        user.email = email;
        // The callback stores whatever user it is given, so the caller gets the server's copy with
        // its id, which ticket needs for the requester.
        final User[] made = new User[1];
        ClientService.getInstance().newClientProperty(user, new EweiCallBack.RequestListener<User>() {
            @Override
            public void requestInfo(User u, boolean isSuccess, boolean isNetwork) {
                made[0] = u;
            }
        });
        assertTrue(AppDriver.answered(5000, made));
        return made[0];
    }

    public static int ticket(String subject, User requester) throws Exception {
        Ticket ticket = new Ticket();
        ticket.subject = subject;
        ticket.status = "new";
        // Only the requester's id, as text, and the requester's name travel with the ticket.
        ticket.requester = new User(String.valueOf(requester.id), requester.name);
        ticket.serviceDesk = new ServiceDesk();
        ticket.serviceDesk.id = 1;
        ticket.ticketComment = new TicketComment();
        // Tests wait for this text, the subject plus a fixed suffix, to know that the ticket's
        // detail has loaded.
        ticket.ticketComment.content = subject + "的描述";
        final CreateTicketResult[] made = new CreateTicketResult[1];
        TicketService.getInstance().createTicket(ticket, new EweiCallBack.RequestListener<CreateTicketResult>() {
            @Override
            public void requestInfo(CreateTicketResult r, boolean isSuccess, boolean isNetwork) {
                made[0] = r;
            }
        });
        assertTrue(AppDriver.answered(5000, made));
        return made[0].ticketId;
    }

    /** Opens the ticket from the tickets tab: the view at the position, then the ticket's row. */
    public static TicketActivity open(MainActivity main, int view, int ticketId) throws Exception {
        main.findViewById(R.id.rb_main_workorder).performClick();
        final MainActivity m = main;
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                NetWorkList views = m.findViewById(R.id.xlv_ticket_view_list);
                // The list is looked up anew on each poll; the null check covers the tab not
                // having built it yet.
                return views != null && views.getListView().getAdapter().getCount() > 0;
            }
        }));
        NetWorkList views = main.findViewById(R.id.xlv_ticket_view_list);
        // The item click passes no view, only a position, so view counts from 0 in the order the
        // server lists the views.
        views.getListView().performItemClick(null, view, 0);
        Activity list = AppDriver.next(5000);
        final ListView rows = ((NetWorkList) list.findViewById(R.id.xlv_xlistview_list)).getListView();
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() > 0;
            }
        }));
        // Rows that aren't tickets are skipped, and the loop does not stop at the first match.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof Ticket && ((Ticket) row).id == ticketId) {
                rows.performItemClick(null, i, 0);
            }
        }
        TicketActivity ticket = (TicketActivity) AppDriver.next(5000);
        AppDriver.settle(500);
        return ticket;
    }

    /** Opens the "more" sheet of the ticket and picks the action, once the ticket's reload offers it. */
    static void action(final Activity ticket, final String name) throws Exception {
        // name doubles as the failure message when the entry never shows up.
        assertTrue(name, AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each attempt opens the sheet anew, so a ticket that is still reloading gets
                // another try until the 5000 ms run out.
                ticket.findViewById(R.id.ll_common_more).performClick();
                AppDriver.settle(100);
                if (AppDriver.clickInDialog(name)) {
                    return true;
                }
                // A sheet without the entry is dismissed so that the next attempt doesn't stack a
                // second sheet on top of it.
                android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                if (sheet != null) {
                    sheet.dismiss();
                }
                return false;
            }
        }));
    }
}
