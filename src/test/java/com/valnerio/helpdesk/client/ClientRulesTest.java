/*
 * Robolectric tests of the client screens, run against a StandInServer rule. Each test logs in
 * through AppDriver, then either seeds data through the app's own services or drives the screens
 * through the ClientScreens helpers. Seeding calls report through callbacks that fill small
 * arrays, and the tests poll those arrays or the view tree until the expected state shows. One
 * test adds a server route that answers a create with a 307 redirect. Another test reads the
 * server's store directly to prove that a refused create stored nothing.
 */
package com.valnerio.helpdesk.client;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.widget.NetWorkList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import standin.Req;
import standin.StandInServer;
import standin.Store;

import static com.valnerio.helpdesk.client.ClientScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the client jobs rest on: what each list holds, and what a refusal of the server shows. */
@RunWith(RobolectricTestRunner.class)
public class ClientRulesTest {
    @Rule
    public final StandInServer server = new StandInServer();

    /** With no clients each tab says so; a blacklisted client shows only on the blacklist tab. */
    @Test
    public void emptyListsAndTheBlacklist() throws Exception {
        MainActivity main = AppDriver.logIn(server);
        // Opened before any client exists, so both the first tab and the blacklist tab must show
        // their empty-state texts.
        Activity manage = openClientManage(main);
        ViewPager pager = manage.findViewById(R.id.vp_cm_detail);
        waitForText(manage, "您还没有客户");
        // Page 2 is the blacklist tab, as its empty text shows; the same index is used again once
        // clients exist.
        pager.setCurrentItem(2);
        waitForText(manage, "您还没有将任何客户拉入黑名单");
        // Finished so that a new manage screen is opened after the clients below are made.
        manage.finish();

        // Two clients are made and only 李四 is blacklisted, so the first tab should list 张三 alone
        // and the blacklist tab 李四 alone.
        newClient("张三", "zhang@example.com", null);
        final User li = newClient("李四", "li@example.com", null);
        final boolean[] done = new boolean[1];
        // With false this call puts the client on the blacklist, as the later removal from that
        // same client's detail screen confirms.
        ClientService.getInstance().joinOrRevokeBlackList(li.getIdString(), false, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object o, boolean success, boolean network) {
                done[0] = success;
            }
        });
        // Polls until the callback reports success; a failed request leaves done[0] false, and the
        // wait asserts once its limit runs out.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        manage = openClientManage(main);
        pager = manage.findViewById(R.id.vp_cm_detail);
        // Names are gathered from every list under the decor view, so the expected string has to
        // match all lists attached at that moment, not only the visible page.
        View root = manage.getWindow().getDecorView();
        waitForNames(root, "张三");
        pager.setCurrentItem(2);
        // Lets the page change settle before the lists are read again.
        AppDriver.settle(500);
        waitForNames(root, "李四");
        // Tapping the blacklisted row opens its detail screen; that screen's more sheet offers
        // removal from the blacklist, and the toast confirms the server accepted it.
        clickItem(root, "李四");
        Activity detail = AppDriver.next(5000);
        detail.findViewById(R.id.ll_common_more).performClick();
        assertTrue(AppDriver.clickInDialog("移除黑名单"));
        waitForToast("已退出黑名单");
    }

    /** A new client that the helpdesk answers with a 307 to another address: it is made there, and its answer comes on the main thread. */
    @Test
    public void redirectedAnswerComesOnTheMainThread() throws Exception {
        AppDriver.logIn(server);
        // The first client POST gets a 307 to the same path plus hop=2. The retried request
        // carries hop, so this route returns null for it and leaves that request to be answered
        // otherwise.
        server.addRoutes(new StandInServer.Routes() {
            @Override
            public Object handle(Req r, StandInServer s) {
                return r.is("POST", "/api/v1/customers.json") && r.url.queryParameter("hop") == null
                        ? new MockResponse().setResponseCode(307).setHeader("Location", "http://" + s.address() + r.path + "?hop=2") : null;
            }
        });
        User user = new User();
        user.name = "王五";
        user.email = "wang@example.com";
        // Null until the callback runs; answered is given this array to wait on.
        final Boolean[] onMain = new Boolean[1];
        ClientService.getInstance().newClientProperty(user, new EweiCallBack.RequestListener<User>() {
            @Override
            public void requestInfo(User u, boolean success, boolean network) {
                // True only when the request succeeded and the callback runs on the main looper;
                // an answer delivered on any other thread records false.
                onMain[0] = success && Looper.myLooper() == Looper.getMainLooper();
            }
        });
        assertTrue(AppDriver.answered(10000, onMain));
        // answered only shows that a value arrived, so this checks that the value is true.
        assertTrue(onMain[0]);
    }

    /** A search typed in the group pick while its second page loads is dropped, and that page still joins the first. */
    @Test
    public void searchDuringALoadMoreKeepsTheFirstPage() throws Exception {
        MainActivity main = AppDriver.logIn(server);
        // Eleven groups, where the first page expected below holds ten (组1 to 组10), so 组11 can
        // only appear through the load-more.
        for (int i = 1; i <= 11; i++) {
            newGroup("组" + i);
        }
        // Goes through the add popup's client entry to the new-client form, whose group line opens
        // the group pick.
        main.findViewById(R.id.mian_title_add).performClick();
        main.getmAddPop().getContentView().findViewById(R.id.main_pop_add_client).performClick();
        clickLine(AppDriver.next(5000), "所属客户组");
        Activity groups = AppDriver.next(5000);
        final ListView rows = ((NetWorkList) groups.findViewById(R.id.xlv_xlistview_list)).getListView();
        waitForNames(groups.getWindow().getDecorView(), "组1,组2,组3,组4,组5,组6,组7,组8,组9,组10");
        // Selects the last row of the first page, so the drag below acts at the list's end and
        // starts loading the second page.
        rows.setSelection(9);
        AppDriver.settle(300);
        AppDriver.drag(groups.findViewById(R.id.xlv_xlistview_list), 600, 100);
        ((EditText) groups.findViewById(R.id.cet_clientgroup_key)).setText("组1");
        // All eleven in order: the search typed during the load did not replace the list, and the
        // second page was appended to the first.
        waitForNames(groups.getWindow().getDecorView(), "组1,组2,组3,组4,组5,组6,组7,组8,组9,组10,组11");
    }

    /** A new client whose e-mail another user holds: the server's refusal is shown and nothing is stored. */
    @Test
    public void refusedClientIsShown() throws Exception {
        MainActivity main = AppDriver.logIn(server);
        main.findViewById(R.id.mian_title_add).performClick();
        main.getmAddPop().getContentView().findViewById(R.id.main_pop_add_client).performClick();
        Activity form = AppDriver.next(5000);
        // type matches titles by prefix, so a line titled with extra text after 账号Email is still
        // found.
        type(form, "姓名", "冒名者");
        // This e-mail already belongs to a stored user, so the server refuses the create, and the
        // toast quotes the address.
        type(form, "账号Email", Store.ENGINEER_EMAIL);
        finishButton(form);
        waitForToast(Store.ENGINEER_EMAIL + " 已被其他用户使用");
        // The form stays open and the users collection keeps its single entry, so the refusal
        // stored nothing.
        assertFalse(form.isFinishing());
        assertEquals(1, server.store.all("users").size());
    }

    /**
     * Polls the activity's texts for a substring; on a timeout the failure message lists what was
     * shown.
     */
    private static void waitForText(final Activity activity, final String text) throws Exception {
        boolean ok = AppDriver.waitFor(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.texts(activity).contains(text);
            }
        });
        assertTrue(text + " not in " + AppDriver.texts(activity), ok);
    }
}
