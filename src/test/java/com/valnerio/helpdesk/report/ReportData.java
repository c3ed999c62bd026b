/*
 * Builds test input by calling the app's own service singletons and blocking until each
 * asynchronous callback answers, and reads back what report charts display. Each service call gets
 * a listener that writes its reply into a slot of a small Object array, and waitFor polls that
 * slot through AppDriver.waitFor, failing the test if nothing arrives in time. The chart helpers
 * walk the activity's view tree to find MPAndroidChart charts and render one data set's y values
 * as a comma-separated string. waitForValues compares that string with an expected one, which may
 * come from hours counting the store's rows.
 */
package com.valnerio.helpdesk.report;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.valnerio.helpdesk.entity.ChatLog;
import com.valnerio.helpdesk.entity.CreateTicketResult;
import com.valnerio.helpdesk.entity.Evaluate;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketComment;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.entity.UserGroup;
import com.valnerio.helpdesk.service.ChatService;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.start.AppDriver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** A test's input, made through the app's own services after login; and the charts a screen shows. */
public class ReportData {

    /**
     * Returns the User object the callback delivered; if the reply carries no object the slot
     * holds a Boolean instead, and the cast throws ClassCastException.
     */
    static User customer(String name, String email) throws Exception {
        User user = new User();
        user.name = name;
        user.email = email;
        final Object[] made = new Object[1];
        ClientService.getInstance().newClientProperty(user, listener(made));
        waitFor(made);
        return (User) made[0];
    }

    static void clientGroup(String name) throws Exception {
        UserGroup group = new UserGroup();
        group.name = name;
        final Object[] made = new Object[1];
        ClientService.getInstance().newClientGroupProperty(group, listener(made));
        waitFor(made);
    }

    /** A new service desk, made as the new engineer group screen makes it; returns its id. */
    static int desk(String name) throws Exception {
        ServiceDesk desk = new ServiceDesk();
        desk.name = name;
        desk.jointServiceDesks = new ArrayList<>();
        final Object[] made = new Object[1];
        EngineerService.getInstance().createServiceDesk(desk, listener(made));
        waitFor(made);
        // The id is read from the ServiceDesk the callback returned, so the reply must carry that
        // object for the cast to succeed.
        return ((ServiceDesk) made[0]).id;
    }

    static int ticket(String subject, User requester, String priority) throws Exception {
        // Files the ticket under desk id 1.
        return ticket(subject, requester, priority, 1);
    }

    /** A new ticket of the desk (with the priority, when given); returns its id. */
    static int ticket(String subject, User requester, String priority, int deskId) throws Exception {
        Ticket ticket = new Ticket();
        ticket.subject = subject;
        ticket.status = "new";
        ticket.priority = priority;
        // The requester goes out as a fresh User holding only its id, as a string, and its name,
        // so the caller's User must already carry a server-assigned id, like the one customer
        // returns.
        ticket.requester = new User(String.valueOf(requester.id), requester.name);
        ticket.serviceDesk = new ServiceDesk();
        ticket.serviceDesk.id = deskId;
        ticket.ticketComment = new TicketComment();
        ticket.ticketComment.content = subject;
        final Object[] made = new Object[1];
        TicketService.getInstance().createTicket(ticket, listener(made));
        waitFor(made);
        // The reply is a CreateTicketResult rather than a Ticket, and only its ticketId is kept.
        return ((CreateTicketResult) made[0]).ticketId;
    }

    /** The engineer acts on the ticket as the ticket screen's actions do ("grab", "grab_to_pending", "solved"...). */
    public static void act(int ticketId, String action) throws Exception {
        TicketComment comment = new TicketComment();
        // The action name doubles as the reply's content, and only the id is set on the attached
        // Ticket.
        comment.content = action;
        comment.ticket = new Ticket();
        comment.ticket.id = ticketId;
        final Object[] done = new Object[1];
        // The same action string selects what sendTicketReply does, so callers must keep a
        // workable order, for example grab before solved.
        TicketService.getInstance().sendTicketReply(action, comment, listener(done));
        waitFor(done);
    }

    static void delete(int ticketId) throws Exception {
        final Object[] done = new Object[1];
        TicketService.getInstance().deleteTicket(String.valueOf(ticketId), listener(done));
        waitFor(done);
    }

    static void evaluate(int ticketId, String score) throws Exception {
        Evaluate evaluate = new Evaluate();
        evaluate.score = score;
        // Every evaluation marks the ticket solved and carries the same fixed suggestion, and the
        // third argument to sentEvaluate is null.
        evaluate.solved = true;
        evaluate.suggestion = "很好";
        final Object[] done = new Object[1];
        TicketService.getInstance().sentEvaluate(ticketId, evaluate, null, listener(done));
        waitFor(done);
    }

    /** The engineer takes the waiting chat, answers it, files it under the service catalog and ends it, when asked. */
    static void chat(int chatId, String answer, Integer catalogId, boolean end) throws Exception {
        ChatService chats = ChatService.getInstance();
        // One slot per step, so a slot filled by an earlier reply cannot satisfy a later wait.
        // Each step waits before the next is sent, which keeps accept, reply, catalog and finish
        // in that order.
        final Object[] done = new Object[4];
        chats.acceptChat(String.valueOf(chatId), listener(done, 0));
        waitFor(done, 0);
        if (answer != null) {
            ChatLog log = new ChatLog();
            log.type = "text";
            log.content = answer;
            chats.sendChatReply(chatId, log, listener(done, 1));
            waitFor(done, 1);
        }
        if (catalogId != null) {
            chats.updateChatSvcCatalog(chatId, catalogId, listener(done, 2));
            waitFor(done, 2);
        }
        if (end) {
            chats.requestChatFinish(chatId, "close_chat", listener(done, 3));
            waitFor(done, 3);
        }
    }

    @SuppressWarnings("rawtypes")
    private static EweiCallBack.RequestListener listener(Object[] made) {
        return listener(made, 0);
    }

    @SuppressWarnings("rawtypes")
    private static EweiCallBack.RequestListener listener(final Object[] made, final int i) {
        return new EweiCallBack.RequestListener<Object>() {
            @Override
            public void requestInfo(Object o, boolean isSuccess, boolean isNetwork) {
                // A null reply is replaced by Boolean.valueOf(isSuccess), so the slot turns
                // non-null on failure as well as on success, and the waiting side never takes an
                // empty reply for no reply.
                made[i] = o == null ? Boolean.valueOf(isSuccess) : o;
            }
        };
    }

    private static void waitFor(Object[] made) throws Exception {
        waitFor(made, 0);
    }

    private static void waitFor(final Object[] made, final int i) throws Exception {
        // Fails the test through assertTrue when AppDriver.waitFor does not see slot i filled
        // within its 5000 limit.
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return made[i] != null;
            }
        }));
    }

    /** The charts under the view, in the order shown. */
    static List<Chart> charts(View view, List<Chart> out) {
        // Depth-first, a parent before its children and children in index order; a Chart's own
        // children are not searched. For a layout holding chart A and then a group with charts B
        // and C, out becomes A, B, C.
        if (view instanceof Chart) {
            out.add((Chart) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                charts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    static Chart chart(Activity activity, int index) {
        // Searches the whole window from the decor view, so index counts every chart on screen; an
        // index past the last chart throws IndexOutOfBoundsException.
        return charts(activity.getWindow().getDecorView(), new ArrayList<Chart>()).get(index);
    }

    /** The y values of a chart's data set, as "1,0,2.5" (an empty string for a chart without data). */
    static String values(Chart chart, int dataSet) {
        StringBuilder s = new StringBuilder();
        // Without chart data the result stays empty, which is how the tests check an empty chart.
        if (chart.getData() != null) {
            IDataSet set = chart.getData().getDataSetByIndex(dataSet);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                // Whole numbers print without decimals, so 2.0 gives 2. Others print with two
                // decimals under Locale.ROOT, always with a dot, and then one trailing zero is
                // cut: 2.5 gives 2.50 and then 2.5, while 2.25 stays 2.25.
                s.append(i == 0 ? "" : ",").append(e.getY() == (int) e.getY() ? String.valueOf((int) e.getY())
                        : String.format(java.util.Locale.ROOT, "%.2f", e.getY()).replaceAll("0$", ""));
            }
        }
        return s.toString();
    }

    /** The hour chart's values for the rows of the store's table (ticket or chat hours alike). */
    static String hours(standin.Store store, String table) {
        int[] counts = new int[24];
        for (com.google.gson.JsonObject o : store.all(table)) {
            // Characters 11 and 12 of createdAt are read as the hour and must parse to 0 through
            // 23; a row whose text holds 09 there adds one to counts[9].
            counts[Integer.parseInt(o.get("createdAt").getAsString().substring(11, 13))]++;
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            // The result always has 24 comma-separated counts, zeros included.
            s.append(i == 0 ? "" : ",").append(counts[i]);
        }
        return s.toString();
    }

    /** Waits until the chart's data set shows the values. */
    static void waitForValues(final Activity activity, final int chart, final int dataSet, final String values) throws Exception {
        AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The chart is found again on every poll, so a chart drawn after the wait starts
                // is still seen.
                return values.equals(values(chart(activity, chart), dataSet));
            }
        });
        // The poll's own outcome is ignored, and this assertEquals gives the failure with the
        // expected and shown values side by side.
        org.junit.Assert.assertEquals(values, values(chart(activity, chart), dataSet));
    }
}
