/*
 * Test helpers shared by the client tests. They drive screens with performClick and seed data
 * through ClientService and TicketService, whose callbacks fill one-element arrays that
 * AppDriver.answered is given to wait on. List contents are read from adapter items, using a
 * public name field read by reflection. Form lines are found by their title TextView, after the
 * form's ListView is forced into a 720 by 8000 layout so that every line exists as a child. The
 * waiting helpers poll AppDriver.waitFor with a 10000 limit, then assert, reporting what was
 * actually shown.
 */
package com.valnerio.helpdesk.client;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.CreateTicketResult;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketComment;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.entity.UserGroup;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.start.AppDriver;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** What the client tests do on the screens: open them, read their lists and forms, and make input data. */
class ClientScreens {

    /** The manage tab's clients entry, as a user taps it on the main screen. */
    static Activity openClientManage(MainActivity main) throws Exception {
        // The manage tab has to be selected and given time to show before its client entry can be
        // found; AppDriver.next then returns the screen started by the tap.
        main.findViewById(R.id.rb_main_manage).performClick();
        AppDriver.settle(300);
        main.findViewById(R.id.rl_manage_client).performClick();
        return AppDriver.next(5000);
    }

    /** A client made through the app's own service, as the create screen sends it. */
    static User newClient(String name, String email, UserGroup group) throws Exception {
        // group may be null for a client without a group. The User returned is whatever the
        // callback received, and the blacklist test reads its id from it.
        User user = new User();
        user.name = name;
        user.email = email;
        user.userGroup = group;
        final User[] made = new User[1];
        ClientService.getInstance().newClientProperty(user, new EweiCallBack.RequestListener<User>() {
            @Override
            public void requestInfo(User u, boolean success, boolean network) {
                made[0] = u;
            }
        });
        assertTrue(AppDriver.answered(10000, made));
        return made[0];
    }

    /** A ticket of the client made through the app's own service, as the new ticket screen sends it. */
    static void newTicket(String subject, User requester) throws Exception {
        // The ticket is sent with status new, desk id 1 and a first comment that repeats the
        // subject. Only the requester's id and name are sent. The result is waited for but not
        // returned.
        Ticket ticket = new Ticket();
        ticket.subject = subject;
        ticket.status = "new";
        ticket.serviceDesk = new ServiceDesk();
        ticket.serviceDesk.id = 1;
        ticket.requester = new User(String.valueOf(requester.id), requester.name);
        ticket.ticketComment = new TicketComment();
        ticket.ticketComment.content = subject;
        final CreateTicketResult[] made = new CreateTicketResult[1];
        TicketService.getInstance().createTicket(ticket, new EweiCallBack.RequestListener<CreateTicketResult>() {
            @Override
            public void requestInfo(CreateTicketResult r, boolean success, boolean network) {
                made[0] = r;
            }
        });
        assertTrue(AppDriver.answered(10000, made));
    }

    /** A client group made through the app's own service. */
    static UserGroup newGroup(String name) throws Exception {
        // The group is returned as the callback received it.
        UserGroup group = new UserGroup();
        group.name = name;
        final UserGroup[] made = new UserGroup[1];
        ClientService.getInstance().newClientGroupProperty(group, new EweiCallBack.RequestListener<UserGroup>() {
            @Override
            public void requestInfo(UserGroup g, boolean success, boolean network) {
                made[0] = g;
            }
        });
        assertTrue(AppDriver.answered(10000, made));
        return made[0];
    }

    /**
     * Uses the same 10000 limit as the other waits, but on failure gives no detail of what was
     * shown.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        assertTrue(AppDriver.waitFor(10000, condition));
    }

    /** Waits until the names of the list items under the root are these, in order (comma separated). */
    static void waitForNames(final View root, final String names) throws Exception {
        // The match is exact, so extra, missing or reordered items keep the wait going; for
        // example, a list showing "张三,李四" never satisfies "张三".
        boolean ok = AppDriver.waitFor(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names.equals(names(root));
            }
        });
        assertTrue("expected [" + names + "], shown [" + names(root) + "]", ok);
    }

    /** The names of the items of the lists under the root, comma separated. */
    static String names(View root) {
        // Items without a readable name field are skipped and add no comma: items named A, then
        // none, then B give "A,B".
        StringBuilder out = new StringBuilder();
        for (Object item : items(root)) {
            String name = nameOf(item);
            if (name != null) {
                out.append(out.length() == 0 ? "" : ",").append(name);
            }
        }
        return out.toString();
    }

    /** Taps the list item with this name. */
    static void clickItem(View root, String name) {
        // Searches the adapters rather than the visible children, so an item scrolled off screen
        // is still found; position i is passed as both the position and the id, with no view.
        for (AbsListView list : lists(root, new ArrayList<AbsListView>())) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(nameOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        // Reached only when no list under the root has an item with that name.
        throw new AssertionError("no item " + name + " in [" + names(root) + "]");
    }

    /**
     * A list with no adapter yet is skipped by the null check in the loop condition. Items come
     * list by list, in tree order.
     */
    static List<Object> items(View root) {
        List<Object> out = new ArrayList<>();
        for (AbsListView list : lists(root, new ArrayList<AbsListView>())) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                out.add(list.getAdapter().getItem(i));
            }
        }
        return out;
    }

    /**
     * Depth-first, parent before children. A list's own children are not searched, so any list
     * nested inside a list is not collected. The caller supplies the list to fill, and that same
     * list is returned.
     */
    private static List<AbsListView> lists(View view, List<AbsListView> out) {
        if (view instanceof AbsListView) {
            out.add((AbsListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * getField sees only public fields, so a missing or non-public field gives null instead of
     * failing; a value that is not a String would throw ClassCastException.
     */
    private static String nameOf(Object item) {
        try {
            return item == null ? null : (String) item.getClass().getField("name").get(item);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The form's list, laid out tall enough to hold every line. */
    private static ListView form(Activity activity) {
        // Takes the first AbsListView in tree order and casts it to ListView, so the form's list
        // has to come before any other list.
        ListView form = (ListView) lists(activity.getWindow().getDecorView(), new ArrayList<AbsListView>()).get(0);
        // The exact 720 by 8000 size makes the ListView create a child for every line, not only
        // those a phone screen would fit, so a search through getChildAt covers the whole form.
        form.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        form.layout(0, 0, 720, 8000);
        return form;
    }

    /** Types into the form line whose title starts with this one. */
    static void type(Activity activity, String title, String text) {
        // The layout is redone on each call; rows without a title view are skipped, and the first
        // title that matches the prefix wins.
        ListView form = form(activity);
        for (int i = 0; i < form.getChildCount(); i++) {
            View row = form.getChildAt(i);
            TextView t = row.findViewById(R.id.tv_item_field_title);
            if (t != null && t.getText().toString().startsWith(title)) {
                ((EditText) row.findViewById(R.id.et_field_content)).setText(text);
                return;
            }
        }
        throw new AssertionError("no line " + title + " in " + AppDriver.texts(activity));
    }

    /** The texts of the form line whose title starts with this one. */
    static String line(Activity activity, String title) {
        // Returns every text of the row as AppDriver.texts gives them, so callers check the result
        // with contains.
        ListView form = form(activity);
        for (int i = 0; i < form.getChildCount(); i++) {
            TextView t = form.getChildAt(i).findViewById(R.id.tv_item_field_title);
            if (t != null && t.getText().toString().startsWith(title)) {
                return AppDriver.texts(form.getChildAt(i));
            }
        }
        throw new AssertionError("no line " + title + " in " + AppDriver.texts(activity));
    }

    /** Taps the form line whose title starts with this one. */
    static void clickLine(Activity activity, String title) {
        ListView form = form(activity);
        for (int i = 0; i < form.getChildCount(); i++) {
            TextView t = form.getChildAt(i).findViewById(R.id.tv_item_field_title);
            if (t != null && t.getText().toString().startsWith(title)) {
                // performClick on the row runs the row view's own click listener, not the list's
                // item click.
                form.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no line " + title + " in " + AppDriver.texts(activity));
    }

    /** Waits until the dialog shown last holds the text. */
    static void waitForDialog(final String text) throws Exception {
        boolean ok = AppDriver.waitFor(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog().contains(text);
            }
        });
        assertTrue("dialog " + text + ", shown " + dialog(), ok);
    }

    /**
     * Empty when no dialog was shown or the latest one is no longer showing, so a closed dialog
     * matches no non-empty text.
     */
    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : AppDriver.texts(d.getWindow().getDecorView());
    }

    /**
     * Compares only the latest toast, and exactly; a toast shown later replaces the one being
     * waited for.
     */
    static void waitForToast(final String text) throws Exception {
        boolean ok = AppDriver.waitFor(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue("toast " + text + ", shown " + ShadowToast.getTextOfLatestToast(), ok);
    }

    /** Taps the title bar's finish button (确定, 编辑...). */
    static void finishButton(Activity activity) {
        // The same view serves as 确定 or 编辑 depending on the screen, so one tap helper covers both.
        activity.findViewById(R.id.tv_common_finish).performClick();
    }
}
