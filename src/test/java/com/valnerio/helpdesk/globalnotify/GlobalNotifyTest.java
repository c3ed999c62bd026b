/*
 * Drives the notification and global search screens under Robolectric against the server held by
 * the mServer rule, and checks what the user sees, which screens open and what the server's store
 * holds afterwards. Data is seeded in two ways: through the app's own services (customer, group,
 * ticket), or written straight into the store (NoticeRoutes.notifyUser). Most helpers poll up to
 * 5000 ms through AppDriver.waitFor and turn a timeout into an assertion failure. A list is
 * returned only once both its adapter count and its laid-out child count equal the expected row
 * count, so getChildAt(i) finds a real row to click. opened and notOpened consume AppDriver's
 * queue of started intents, so a later look sees only activities started since the previous one.
 */
package com.valnerio.helpdesk.globalnotify;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.chat.Colleague;
import com.valnerio.helpdesk.client.ClientDetailActivity;
import com.valnerio.helpdesk.client.ClientGroupDetailActivity;
import com.valnerio.helpdesk.entity.CreateTicketResult;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketComment;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.entity.UserGroup;
import com.valnerio.helpdesk.otherui.ArticleDetailWebBrowserActivity;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.valnerio.helpdesk.widget.NetWorkList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.NoticeRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GlobalNotifyTest {
    /**
     * The rule's server answers the app's requests; tests read and change its store directly to
     * set up server-side state and to check it afterwards.
     */
    @Rule
    public final StandInServer mServer = new StandInServer();

    /**
     * Messages: the bell lists the engineer's notifications (a colleague's assignments) newest first; a ticket's
     * opens the ticket and is deleted on the server; the next visit keeps the ones held and adds only the newer ones.
     */
    @Test
    public void messagesListOpenAndDelete() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        User requester = customer("李明");
        Colleague manager = Colleague.add(mServer, "李经理", "li@helpdesk.example");
        // Both tickets belong to one requester and both are assigned by the manager, giving two
        // notifications; the second ticket gets the higher number (its row reads 2#), so its
        // notification is the newer one.
        assigned(manager, ticket("打印机无法连接", requester));
        int second = ticket("邮箱收不到邮件", requester);
        assigned(manager, second);

        Activity notify = openNotify(main);
        // Waiting for two laid-out rows, not just two fetched items, keeps the later getChildAt(0)
        // from returning null.
        ListView list = rows(notify, R.id.xlv_nm_list, 2);
        String shown = AppDriver.texts(notify);
        // Screen order is checked by text position: the newer ticket's row must come earlier in
        // the collected texts. The whole text is the failure message, so a mismatch prints the
        // screen.
        assertTrue(shown, shown.indexOf("工单2# 邮箱收不到邮件") < shown.indexOf("工单1# 打印机无法连接"));
        assertTrue(shown, shown.contains("李经理分派工单给你@一线支持"));

        // Row 0 is the newest notification, so the ticket opened must be the second one, passed as
        // a string extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(String.valueOf(second), opened(TicketActivity.class).getStringExtra("ticketId"));
        // The delete request runs after the tap, so the store is polled until notification log 2,
        // the second assignment's, is gone.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mServer.store.get("notify_logs", 2) == null;
            }
        });
        // One log is left, the first assignment's, so only the tapped message was deleted.
        assertEquals(1, mServer.store.all("notify_logs").size());
        // Finishing the screen makes the next openNotify start a new one that loads the list
        // again.
        notify.finish();

        JsonObject comment = new JsonObject();
        comment.addProperty("type", "comment_article");
        comment.addProperty("userName", "张三");
        comment.addProperty("title", "如何重置密码");
        comment.addProperty("content", "写得很清楚");
        // Written straight into the store for user 1, with type comment_article and article id 4;
        // the JSON payload supplies the commenter, title and content that the row shows.
        NoticeRoutes.notifyUser(mServer.store, 1, "comment_article", 4, comment);
        notify = openNotify(main);
        // Three rows although the server now holds two: the rows from the first visit stay,
        // including the one just deleted, and only the newer comment is added.
        list = rows(notify, R.id.xlv_nm_list, 3);
        shown = AppDriver.texts(notify);
        // The comment is the newest notification, so it sits above the remaining ticket rows.
        assertTrue(shown, shown.indexOf("张三评论: 写得很清楚") < shown.indexOf("工单2# 邮箱收不到邮件"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent article = opened(ArticleDetailWebBrowserActivity.class);
        assertEquals("如何重置密码", article.getStringExtra("title"));
        // An article notification opens the web browser screen with the article title and a path
        // built from article id 4.
        assertEquals("/new/#/article/detail/4", article.getStringExtra("url"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Opening an article notification deletes it on the server too, here log 3.
                return mServer.store.get("notify_logs", 3) == null;
            }
        });
    }

    /**
     * Search: an empty key is refused; a key finds its tickets, clients and client groups on three tabs, each
     * opening its detail; a key with no hits says so on each tab.
     */
    @Test
    public void searchFindsTicketsClientsAndGroups() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        User requester = customer("李明");
        customer("打印室小王");
        // Two of the three subjects contain the key, and so do one client's and one group's names.
        // The requester's name does not, so the client tab must show exactly one row.
        ticket("打印机无法连接", requester);
        ticket("邮箱收不到邮件", requester);
        ticket("打印机卡纸", requester);
        group("华东打印组");
        group("华南组");

        main.findViewById(R.id.mian_title_global_search).performClick();
        Activity search = AppDriver.next(5000);
        EditText key = search.findViewById(R.id.cet_global_search);
        // Pressing the keyboard's search action on an empty field must only toast; the result
        // screen must not open.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.settle(300);
        assertEquals("请输入查询关键字!", ShadowToast.getTextOfLatestToast());
        // notOpened also empties the intent queue, so later opened calls see only newer starts.
        notOpened(SearchCategoryActivity.class);

        Activity found = search(search, "打印");
        // Tab 0 holds tickets; only the two matching subjects may be listed, and the third ticket
        // must be absent.
        ListView tickets = shownRows(found, 0, 2);
        String shown = AppDriver.texts(found);
        assertTrue(shown, shown.contains("打印机卡纸") && shown.contains("打印机无法连接") && !shown.contains("邮箱收不到邮件"));
        // getItemAtPosition returns the adapter's Ticket, so its id can be compared with the
        // intent extra. Row order is not asserted, only that the subject matches.
        Ticket first = (Ticket) tickets.getItemAtPosition(0);
        assertTrue(first.subject.startsWith("打印机"));
        tickets.performItemClick(tickets.getChildAt(0), 0, 0);
        assertEquals(String.valueOf(first.id), opened(TicketActivity.class).getStringExtra("ticketId"));
        ListView clients = shownRows(found, 1, 1);
        clients.performItemClick(clients.getChildAt(0), 0, 0);
        // The client detail screen receives the whole User as a serializable extra, and its name
        // is checked.
        assertEquals("打印室小王", ((User) opened(ClientDetailActivity.class).getSerializableExtra("userInfo")).name);
        ListView groups = shownRows(found, 2, 1);
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        assertEquals("华东打印组", ((UserGroup) opened(ClientGroupDetailActivity.class).getSerializableExtra("userGroup")).name);
        // Finishing the results returns to the same search screen, which is reused for the next
        // key.
        found.finish();

        Activity none = search(search, "发票");
        says(none, 0, "没有找到“发票”相关的工单");
        // The expected text for the client tab keeps a trailing newline, unlike the other two
        // tabs.
        says(none, 1, "没有找到“发票”相关的客户\n");
        says(none, 2, "没有找到“发票”相关的客户组");
        // The search screen lists earlier keys with the latest first, each followed by a newline.
        assertTrue(AppDriver.texts(search).contains("发票\n打印\n"));
    }

    /** Announcements: the second tab lists the announcements newest first (no other articles); one opens in the web view. */
    @Test
    public void announcementsListAndOpen() throws Exception {
        Activity notify = openNotify(AppDriver.logIn(mServer));
        // Tab 1 of the strip's two tabs; tapTab touches the middle of that tab.
        tapTab(notify.findViewById(R.id.nts_manage_global_notify), 1, 2);
        assertEquals(1, ((ViewPager) notify.findViewById(R.id.vp_nc_detail)).getCurrentItem());
        // xlv_nn_list is the announcement list on the second page, with three announcements
        // expected.
        ListView list = rows(notify, R.id.xlv_nn_list, 3);
        String shown = AppDriver.texts(notify);
        assertTrue(shown, shown.indexOf("节假日服务安排") < shown.indexOf("新版移动端上线")
                && shown.indexOf("新版移动端上线") < shown.indexOf("系统维护通知"));
        // An article that is not an announcement must not appear in this list.
        assertFalse(shown, shown.contains("如何重置密码"));

        // The middle row is clicked, so the article opened must be the middle announcement.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity article = AppDriver.next(5000);
        assertEquals(ArticleDetailWebBrowserActivity.class, article.getClass());
        assertTrue(AppDriver.texts(article).contains("新版移动端上线"));
        // Robolectric's WebView shadow records the last URL loaded. It must be the server's host
        // with article 2's path and a _token query of word characters.
        String url = shadowOf((WebView) article.findViewById(R.id.web_browser)).getLastLoadedUrl();
        assertTrue(url, url.matches("http://helpdesk\\.example/new/#/article/detail/2\\?_token=\\w+"));
    }

    /**
     * With nothing to show both tabs say so, and a refresh shows what came since; a message whose article is
     * gone shows the server's error, opens nothing and stays on the server.
     */
    @Test
    public void emptyListsAndAGoneArticle() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        // Clearing the articles table leaves no announcements and makes any later article lookup
        // fail.
        mServer.store.table("articles").clear();
        final Activity notify = openNotify(main);
        // Both lists load asynchronously, so the test polls until both empty-state texts show;
        // notify is final so the anonymous class can read it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String texts = AppDriver.texts(notify);
                return texts.contains("没有通知信息！") && texts.contains("没有发布公告");
            }
        });

        JsonObject answer = new JsonObject();
        answer.addProperty("type", "answer_question");
        answer.addProperty("title", "工单如何转交");
        // Names article 5, which no longer exists after the table was cleared.
        NoticeRoutes.notifyUser(mServer.store, 1, "answer_question", 5, answer);
        // The empty list's refresh text is clicked; clickText returns false if no such text is
        // found inside the list view.
        assertTrue(AppDriver.clickText(notify.findViewById(R.id.xlv_nm_list), "点击刷新"));
        ListView list = rows(notify, R.id.xlv_nm_list, 1);
        assertFalse(AppDriver.texts(notify).contains("没有通知信息！"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Gives the failing article request time to answer and post its error toast.
        AppDriver.settle(1500);
        assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
        notOpened(ArticleDetailWebBrowserActivity.class);
        // The message whose article is gone is not deleted, so one log remains.
        assertEquals(1, mServer.store.all("notify_logs").size());
    }

    /** The manager assigns the ticket to the engineer from their own client. */
    private static void assigned(Colleague manager, int ticketId) throws Exception {
        // engineerId 1 and serviceDeskId 1 match the logged-in engineer and the desk every ticket
        // is created in. The call runs in the colleague's own session, so the resulting
        // notification comes from the manager.
        manager.call("POST", "/api/v1/ticket/" + ticketId + "/assign_to_engineer.json",
                "{\"engineerId\":1,\"serviceDeskId\":1,\"ticketComment\":{\"content\":\"\"}}");
    }

    /**
     * Creates the client through ClientService and returns the server's User; its id and name
     * become a ticket's requester.
     */
    private static User customer(String name) throws Exception {
        User user = new User();
        user.name = name;
        // The one-slot array lets the callback hand its object back to await, which polls the
        // slot.
        User[] made = new User[1];
        ClientService.getInstance().newClientProperty(user, into(made));
        return await(made);
    }

    private static void group(String name) throws Exception {
        UserGroup group = new UserGroup();
        group.name = name;
        UserGroup[] made = new UserGroup[1];
        ClientService.getInstance().newClientGroupProperty(group, into(made));
        await(made);
    }

    /**
     * Creates a new ticket on desk 1 with the subject doubling as the first comment, and returns
     * the ticket id from the server's result.
     */
    private static int ticket(String subject, User requester) throws Exception {
        Ticket ticket = new Ticket();
        ticket.subject = subject;
        ticket.status = "new";
        ticket.requester = new User(String.valueOf(requester.id), requester.name);
        ticket.serviceDesk = new ServiceDesk();
        ticket.serviceDesk.id = 1;
        ticket.ticketComment = new TicketComment();
        ticket.ticketComment.content = subject;
        CreateTicketResult[] made = new CreateTicketResult[1];
        TicketService.getInstance().createTicket(ticket, into(made));
        return await(made).ticketId;
    }

    private static <T> EweiCallBack.RequestListener<T> into(final T[] made) {
        return new EweiCallBack.RequestListener<T>() {
            @Override
            public void requestInfo(T t, boolean isSuccess, boolean isNetwork) {
                // Stores the callback's object whatever isSuccess and isNetwork say.
                made[0] = t;
            }
        };
    }

    private static <T> T await(final T[] made) throws Exception {
        // AppDriver.answered waits up to 5000 ms for the slot to be filled; the test fails
        // otherwise.
        assertTrue(AppDriver.answered(5000, made));
        return made[0];
    }

    /** Types the key on the search screen and searches, as the keyboard's search key does. */
    private static Activity search(Activity search, String key) throws Exception {
        EditText edit = search.findViewById(R.id.cet_global_search);
        edit.setText(key);
        // Sending the editor action takes the same path as the keyboard's search key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity found = AppDriver.next(5000);
        // Each search must open the category result screen.
        assertEquals(SearchCategoryActivity.class, found.getClass());
        assertTrue(AppDriver.texts(found).contains(key + "\n工单\n") || AppDriver.texts(found).contains(key));
        return found;
    }

    /** Taps the tab of the search results and returns its list once it shows n rows. */
    private static ListView shownRows(Activity found, int tab, final int n) throws Exception {
        // The result strip has three tabs: tickets, clients and client groups.
        tapTab(found.findViewById(R.id.nts_manage_sc), tab, 3);
        final ViewPager pager = found.findViewById(R.id.vp_sc_detail);
        assertEquals(tab, pager.getCurrentItem());
        final ListView[] list = new ListView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ViewPager keeps neighbouring pages as children too. The page whose left edge is
                // 0 and whose width is non-zero is the one on screen, and its list is the one
                // read.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    if (pager.getChildAt(i).getLeft() == 0 && pager.getChildAt(i).getWidth() > 0) {
                        list[0] = ((NetWorkList) pager.getChildAt(i).findViewById(R.id.xlv_xlistview_list)).getListView();
                    }
                }
                // The check needs n items in the adapter and n laid-out rows.
                return list[0] != null && list[0].getCount() == n && list[0].getChildCount() == n;
            }
        });
        return list[0];
    }

    /** Taps the tab of the search results and waits until the screen shows the text. */
    private static void says(final Activity found, int tab, final String text) throws Exception {
        tapTab(found.findViewById(R.id.nts_manage_sc), tab, 3);
        // The wait does not fail by itself, so the assertion that follows can print the screen's
        // texts.
        boolean shown = AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.texts(found).contains(text);
            }
        });
        assertTrue(AppDriver.texts(found), shown);
    }

    /** Taps the strip's tab (of count) as a finger does. */
    private static void tapTab(View strip, int tab, int count) throws Exception {
        // Only an ACTION_UP is sent. Its x is the tab's centre, width*(tab+0.5)/count; for
        // example, a 900-pixel strip with tab 1 of 3 gives 450, the middle tab. y is 1.
        strip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, strip.getWidth() * (tab + 0.5f) / count, 1, 0));
        // Gives the pager time to switch to the tapped page.
        AppDriver.settle(300);
    }

    private static Activity openNotify(MainActivity main) throws Exception {
        main.findViewById(R.id.mian_title_global_notify).performClick();
        Activity notify = AppDriver.next(5000);
        // The notification screen must be the activity opened.
        assertEquals(GlobalNotifyActivity.class, notify.getClass());
        return notify;
    }

    /** The list of the screen, once it shows n rows. */
    private static ListView rows(Activity activity, int id, final int n) throws Exception {
        // NetWorkList wraps the ListView whose rows are checked.
        final ListView list = ((NetWorkList) activity.findViewById(id)).getListView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == n && list.getChildCount() == n;
            }
        });
        return list;
    }

    /** The intent the app starts for the activity (others it starts meanwhile are passed over). */
    private static Intent opened(final Class<?> type) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes one started intent; intents for other activities are dropped, so
                // they are gone for later calls.
                next[0] = AppDriver.nextIntent();
                return next[0] != null && type.getName().equals(next[0].getComponent().getClassName());
            }
        });
        return next[0];
    }

    /** Fails if the app started the activity since the last look. */
    private static void notOpened(Class<?> type) {
        // Reads started intents until the queue is empty; none may be for the given activity.
        for (Intent started = AppDriver.nextIntent(); started != null; started = AppDriver.nextIntent()) {
            assertFalse(type.getName().equals(started.getComponent().getClassName()));
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 5000 ms is the limit for every wait these tests make through this helper.
        assertTrue(AppDriver.waitFor(5000, condition));
    }
}
