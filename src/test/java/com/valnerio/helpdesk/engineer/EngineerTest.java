package com.valnerio.helpdesk.engineer;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.CreateTicketResult;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.Role;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.AccountService;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.start.AppDriver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineerTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /**
     * Runs after every test, even those that never set the property, so no later test inherits the
     * location set in browseListsAndMap.
     */
    @After
    public void tearDown() throws Exception {
        System.clearProperty("helpdesk.location");
    }

    /**
     * Browse: the manage tab lists the active engineers, the service desks and the accounts waiting (with their tickets'
     * count); the map lists those near.
     */
    @Test
    public void browseListsAndMap() throws Exception {
        // Set before login and cleared in tearDown; it lies next to the location sent below.
        System.setProperty("helpdesk.location", "31.2304,121.4737");
        MainActivity main = AppDriver.logIn(mServer);
        // 李四 (id 2) is made active and 赵六 (id 3) is left waiting, so only 李四 joins the engineer
        // list while 赵六 shows on the waiting tab.
        invite("李四", "lisi@helpdesk.example", true);
        invite("赵六", "zhaoliu@helpdesk.example", false);
        // Assigned to engineer id 3, 赵六, which gives his waiting row the ticket count of 1 checked
        // below.
        ticket("显示器闪烁", 3);
        // Only this location is sent, and the map is later expected to list 王工程师 alone; 李四 is
        // active but has sent none, so he must not show.
        AccountService.getInstance().sendLocation(new LatLng(31.2310, 121.4740), null);

        final GridView home = main.findViewById(R.id.gv_homepage_view);
        // The home grid fills after login, so it is polled until it has a child before open looks
        // for its entries.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getChildCount() > 0;
            }
        });
        // Two rows are expected: the logged-in 王工程师 and the active 李四, while the waiting 赵六 is
        // absent.
        Activity list = open(home, "客服");
        assertEquals(EngineerListActivity.class, list.getClass());
        String shown = texts(rows(list, 2));
        assertTrue(shown, shown.contains("王工程师") && shown.contains("李四") && !shown.contains("赵六"));
        // The one seeded desk shows 3人, a count that includes the waiting 赵六, since invite put all
        // three engineers in desk 1.
        list = open(home, "客服组");
        assertEquals(ServiceDeskListActivity.class, list.getClass());
        shown = texts(rows(list, 1));
        assertTrue(shown, shown.contains("一线支持") && shown.contains("3人"));

        Activity manage = openManage(main);
        assertTrue(texts(rows(manage, 2)).contains("李四"));
        // Tab 2 is the third tab, the waiting and disabled accounts. 赵六's row there shows 待激活,
        // with his ticket count 1 on a line of its own.
        tab(manage, 2);
        shown = texts(rows(manage, 1));
        assertTrue(shown, shown.contains("赵六") && shown.contains("待激活") && shown.contains("\n1\n"));
        // Tab 1 lists the service desks.
        tab(manage, 1);
        assertTrue(texts(rows(manage, 1)).contains("一线支持"));

        // The position icon opens the map screen, whose near list is polled until it holds exactly
        // one row.
        manage.findViewById(R.id.iv_cmn_blp_pos).performClick();
        final Activity map = AppDriver.next(5000);
        assertEquals(LocationActivity.class, map.getClass());
        final ListView near = map.findViewById(R.id.lv_thl_engr);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return near.getChildCount() == 1;
            }
        });
        shown = texts(near);
        assertTrue(shown, shown.contains("王工程师") && !shown.contains("李四"));
    }

    /** View: an engineer of the list opens with the profile and only the tickets assigned to them. */
    @Test
    public void viewAnEngineer() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        invite("李四", "lisi@helpdesk.example", true);
        // The first ticket goes to 李四 (id 2) and the second to the logged-in engineer (id 1), so
        // the detail screen must list only the first.
        ticket("打印机无法连接", 2);
        ticket("邮箱收不到邮件", 1);
        Activity manage = openManage(main);
        // Row 1 is 李四, after the logged-in engineer at row 0. His row's texts start with the name
        // and hold the count 1 directly above the 工单 label.
        String row = texts(rows(manage, 2).getChildAt(1));
        assertTrue(row, row.startsWith("李四\n") && row.contains("\n1\n工单\n"));
        Activity detail = open(rows(manage, 2), "李四");
        assertEquals(EngineerDetailActivity.class, detail.getClass());
        // Waited for because the detail fills after it opens; the desk line shows the default desk
        // that invite gave him.
        waitForText(detail, "客服组：一线支持");
        String shown = AppDriver.texts(detail);
        assertTrue(shown, shown.contains("lisi@helpdesk.example") && shown.contains("打印机无法连接") && !shown.contains("邮箱收不到邮件"));
    }

    /** Invite: the form refuses a bad e-mail, then invites with a role and desks; the profile is then edited. */
    @Test
    public void inviteAndEdit() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        main.findViewById(R.id.mian_title_add).performClick();
        main.getmAddPop().getContentView().findViewById(R.id.main_pop_add_engineer).performClick();
        Activity form = AppDriver.next(5000);
        assertEquals(EngineerPropertiesActivity.class, form.getClass());
        ListView lines = form.findViewById(R.id.lv_ep_list);
        type(lines, 0, "张三");
        type(lines, 1, "小张");
        // The e-mail line gets a value without a domain, so the first submit must be refused.
        type(lines, 2, "zhangsan@");

        // Row 3 opens the role pick, where choosing 管理员 finishes it; back then hands that result
        // to the form.
        lines.getChildAt(3).performClick();
        Activity roles = AppDriver.next(5000);
        assertEquals(RoleActivity.class, roles.getClass());
        open(rows(roles, 1), "管理员");
        back(roles, form);
        // Row 4 opens a desk pick, where the first desk is checked and the finish button confirms.
        // Row 5 opens a second pick, which a single tap finishes.
        lines.getChildAt(4).performClick();
        Activity desks = AppDriver.next(5000);
        rows(desks, 1).performItemClick(rows(desks, 1).getChildAt(0), 0, 0);
        desks.findViewById(R.id.tv_common_finish).performClick();
        back(desks, form);
        lines.getChildAt(5).performClick();
        desks = AppDriver.next(5000);
        rows(desks, 1).performItemClick(rows(desks, 1).getChildAt(0), 0, 0);
        back(desks, form);

        form.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.settle(200);
        // The refusal comes as a dialog rather than a toast; its 确定 is tapped before the e-mail is
        // corrected and the form is sent again.
        assertTrue(dialogTexts(), dialogTexts().contains("请填写有效的\"客服账号\""));
        AppDriver.clickInDialog("确定");
        type(lines, 2, "zhangsan@helpdesk.example");
        form.findViewById(R.id.tv_common_finish).performClick();
        // On success the form opens the new engineer's detail screen.
        Activity detail = AppDriver.next(5000);
        assertEquals("添加客服成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(EngineerDetailActivity.class, detail.getClass());
        JsonObject stored = mServer.store.get("engineers", 2);
        assertEquals("zhangsan@helpdesk.example", stored.getAsJsonObject("user").get("email").getAsString());
        // Status 2 is the value invite also sets before activation; the invite leaves the account
        // in that state.
        assertEquals(2, stored.getAsJsonObject("user").get("status").getAsInt());
        assertEquals("管理员", stored.getAsJsonObject("role").get("name").getAsString());
        assertEquals("一线支持", stored.getAsJsonObject("defaultServiceDesk").get("name").getAsString());
        // The user stored inside the engineer must equal users/2, so the invite stored a single
        // user record.
        assertEquals(stored.get("user"), mServer.store.get("users", 2));

        detail.findViewById(R.id.ll_engineer_detail_info).performClick();
        form = AppDriver.next(5000);
        // The first tap on the title button, before any typing, readies the form; the second tap
        // below saves the new name.
        form.findViewById(R.id.tv_common_finish).performClick();
        // lines is read again because this is a new form screen, and settle lets its rows lay out
        // before typing.
        lines = form.findViewById(R.id.lv_ep_list);
        AppDriver.settle(300);
        type(lines, 0, "张三丰");
        form.findViewById(R.id.tv_common_finish).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "更新客服信息成功！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("张三丰", mServer.store.get("users", 2).get("name").getAsString());
    }

    /** Disable, enable again and delete an active engineer; resend the invitation of one waiting. */
    @Test
    public void enableDeleteAndResend() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        invite("李四", "lisi@helpdesk.example", true);
        invite("赵六", "zhaoliu@helpdesk.example", false);
        Activity manage = openManage(main);
        Activity detail = open(rows(manage, 2), "李四");
        waitForText(detail, "lisi@helpdesk.example");
        // Each sheet action is confirmed in a dialog. 李四's status in users/2 then goes from 1 to
        // 0, then back to 1.
        sheet(detail, "停用客服账号");
        AppDriver.clickInDialog("确定");
        waitForToast("停用该账号成功");
        assertEquals(0, mServer.store.get("users", 2).get("status").getAsInt());
        // Pause between actions, so the detail screen has settled before its sheet is opened
        // again.
        AppDriver.settle(500);
        sheet(detail, "重新启用该客服");
        AppDriver.clickInDialog("确定");
        waitForToast("启动该账号成功");
        assertEquals(1, mServer.store.get("users", 2).get("status").getAsInt());
        AppDriver.settle(500);
        sheet(detail, "删除该客服");
        AppDriver.clickInDialog("确定");
        // Deleting finishes the detail screen and removes engineers/2 from the store.
        final Activity deleted = detail;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return deleted.isFinishing();
            }
        });
        assertNull(mServer.store.get("engineers", 2));

        // The manage screen is still open underneath. Its tab 2 lists the waiting 赵六, whose detail
        // offers a resend of the registration mail, which the store records as sent_emails/1.
        tab(manage, 2);
        detail = open(rows(manage, 1), "赵六");
        waitForText(detail, "zhaoliu@helpdesk.example");
        sheet(detail, "重新发送注册邮件");
        waitForToast("发送成功");
        assertEquals("zhaoliu@helpdesk.example", mServer.store.get("sent_emails", 1).get("to").getAsString());
    }

    /** Service desks: create one with an engineer, view it, rename it and delete it. */
    @Test
    public void serviceDeskCreateEditDelete() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        invite("李四", "lisi@helpdesk.example", true);
        main.findViewById(R.id.mian_title_add).performClick();
        main.getmAddPop().getContentView().findViewById(R.id.main_pop_add_engineergroup).performClick();
        Activity form = AppDriver.next(5000);
        assertEquals(ServiceDeskPropertiesActivity.class, form.getClass());
        ListView lines = form.findViewById(R.id.lv_sd_list);
        type(lines, 0, "二线支持");
        // Row 1 opens the engineer multi-pick. Its two rows are the logged-in engineer and 李四, and
        // the row showing 李四 is tapped at its child index.
        lines.getChildAt(1).performClick();
        Activity pick = AppDriver.next(5000);
        assertEquals(EngineerListMultiselectActivity.class, pick.getClass());
        ListView engineers = rows(pick, 2);
        engineers.performItemClick(row(engineers, "李四"), engineers.indexOfChild(row(engineers, "李四")), 0);
        pick.findViewById(R.id.tv_common_finish).performClick();
        back(pick, form);
        form.findViewById(R.id.tv_common_finish).performClick();
        Activity detail = AppDriver.next(5000);
        assertEquals(ServiceDeskDetailActivity.class, detail.getClass());
        assertTrue(texts(rows(detail, 1)).contains("李四"));
        // The new desk comes second in 李四's serviceDesks, after desk 1 from invite.
        assertEquals("二线支持", mServer.store.get("engineers", 2).getAsJsonArray("serviceDesks").get(1)
                .getAsJsonObject().get("name").getAsString());

        // The sheet's view item reopens the desk form; as with the engineer form, one finish tap
        // comes before any editing.
        sheet(detail, "查看客服组详情");
        form = AppDriver.next(5000);
        form.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.settle(300);
        type((ListView) form.findViewById(R.id.lv_sd_list), 0, "二线技术支持");
        form.findViewById(R.id.tv_common_finish).performClick();
        waitForToast("修改客服组成功");
        // service_desks/2 is the desk created in this test.
        assertEquals("二线技术支持", mServer.store.get("service_desks", 2).get("name").getAsString());

        sheet(detail, "删除当前客服组");
        AppDriver.clickInDialog("确定");
        final Activity gone = detail;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gone.isFinishing();
            }
        });
        assertNull(mServer.store.get("service_desks", 2));
        // Deleting the desk also removes it from 李四, who is left with one desk.
        assertEquals(1, mServer.store.get("engineers", 2).getAsJsonArray("serviceDesks").size());
    }

    /**
     * With no account waiting the tab says so; a desk that is someone's first choice is not deleted; a desk name
     * already taken shows the server's error and the form stays.
     */
    @Test
    public void emptyListGuardAndServerError() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        Activity manage = openManage(main);
        tab(manage, 2);
        waitForText(manage, "当前没有未激活账号/已停用账号");
        tab(manage, 1);
        // No engineer is invited in this test, yet the seeded desk is still someone's first
        // choice, so its deletion is refused with a toast and the desk stays.
        Activity detail = open(rows(manage, 1), "一线支持");
        sheet(detail, "删除当前客服组");
        AppDriver.settle(300);
        assertEquals("有客服选择该组为首选客服组，请先移除!", ShadowToast.getTextOfLatestToast());
        assertTrue(mServer.store.get("service_desks", 1) != null);

        main.findViewById(R.id.mian_title_add).performClick();
        main.getmAddPop().getContentView().findViewById(R.id.main_pop_add_engineergroup).performClick();
        Activity form = AppDriver.next(5000);
        // The name equals the seeded desk's name, so the server refuses it; the form stays open
        // and the store keeps one desk.
        type((ListView) form.findViewById(R.id.lv_sd_list), 0, "一线支持");
        form.findViewById(R.id.tv_common_finish).performClick();
        waitForToast("客服组名称已存在");
        assertTrue(!form.isFinishing());
        assertEquals(1, mServer.store.all("service_desks").size());
    }

    /** Invites an engineer through the app's service, into the first desk with the first role; optionally active. */
    private void invite(String name, String email, boolean active) throws Exception {
        final int before = mServer.store.all("engineers").size();
        Engineer e = new Engineer();
        e.user = new User();
        e.user.name = name;
        e.user.email = email;
        // Status 2 is the waiting state shown as 待激活; when active is asked, batchEnableEngineer
        // then moves the account to 1.
        e.user.status = 2;
        e.nickname = name;
        e.role = new Role();
        e.role.id = 1;
        ServiceDesk desk = new ServiceDesk();
        desk.id = 1;
        e.serviceDesks = new ArrayList<>();
        e.serviceDesks.add(desk);
        e.defaultServiceDesk = desk;
        final Engineer[] saved = new Engineer[1];
        EngineerService.getInstance().saveEngineer(e, new EweiCallBack.RequestListener<Engineer>() {
            @Override
            public void requestInfo(Engineer engineer, boolean ok, boolean network) {
                saved[0] = engineer;
            }
        });
        assertTrue("timed out", AppDriver.answered(5000, saved));
        if (active) {
            // Enabling is sent without a listener, so the store is polled until this engineer's
            // user has status 1.
            EngineerService.getInstance().batchEnableEngineer(true, saved[0].getIdString(), null);
            final int id = saved[0].id;
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    JsonObject u = mServer.store.get("engineers", id).getAsJsonObject("user");
                    return u.get("status").getAsInt() == 1;
                }
            });
        }
    }

    /** Opens a ticket for a new customer through the app's service, assigned to the engineer. */
    private void ticket(String subject, int engineerId) throws Exception {
        User customer = new User();
        customer.name = "客户" + subject;
        // Each subject gets its own customer address through its hashCode; a negative hash only
        // adds a minus sign to the local part.
        customer.email = subject.hashCode() + "@customer.example";
        final Object[] made = new Object[1];
        ClientService.getInstance().newClientProperty(customer, new EweiCallBack.RequestListener<User>() {
            @Override
            public void requestInfo(User u, boolean ok, boolean network) {
                made[0] = u;
            }
        });
        assertTrue("timed out", AppDriver.answered(5000, made));
        Ticket t = new Ticket();
        t.subject = subject;
        t.status = "open";
        // The requester is the User returned when the customer was created, taken from the shared
        // array.
        t.requester = (User) made[0];
        t.serviceDesk = new ServiceDesk();
        t.serviceDesk.id = 1;
        t.engineer = new Engineer();
        t.engineer.id = engineerId;
        // Cleared so that the second wait cannot be satisfied by the customer still held in the
        // array.
        made[0] = null;
        TicketService.getInstance().createTicket(t, new EweiCallBack.RequestListener<CreateTicketResult>() {
            @Override
            public void requestInfo(CreateTicketResult r, boolean ok, boolean network) {
                made[0] = r;
            }
        });
        assertTrue("timed out", AppDriver.answered(5000, made));
    }

    private static Activity openManage(MainActivity main) throws Exception {
        main.findViewById(R.id.rb_main_manage).performClick();
        AppDriver.settle(300);
        main.findViewById(R.id.rl_manage_engineer).performClick();
        Activity manage = AppDriver.next(5000);
        // Fails at once if the tap opened some other screen, rather than later on a missing view.
        assertEquals(EngineerManageActivity.class, manage.getClass());
        return manage;
    }

    /** Taps the tab of the strip. */
    private static void tab(Activity manage, int i) throws Exception {
        View strip = manage.findViewById(R.id.nts_manage_engineer);
        // A single ACTION_UP at the horizontal centre of tab i, with the strip taken as three
        // equal parts: x = width × (2i+1) / 6. For example, i = 2 on a strip 720 wide gives 600.
        strip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, strip.getWidth() * (i * 2 + 1) / 6f, 1, 0));
        AppDriver.settle(300);
    }

    /** The visible list of the screen, once it shows n rows. */
    private static ListView rows(Activity activity, final int n) throws Exception {
        // Polls until the visible list has exactly n items and n child views, so a list still
        // loading or only partly laid out keeps the wait going. Returns the list found on the last
        // poll.
        final Activity a = activity;
        final ListView[] found = new ListView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = shownList(a.getWindow().getDecorView());
                return found[0] != null && found[0].getCount() == n && found[0].getChildCount() == n;
            }
        });
        return found[0];
    }

    /**
     * A view that is not visible or has zero width is skipped together with its children. A
     * network list counts only if its left edge lies inside the window, so a list on a page moved
     * off to either side is passed over.
     */
    private static ListView shownList(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0) {
            return null;
        }
        if (v.getId() == R.id.list_widget_networklsit) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            return at[0] >= 0 && at[0] < v.getRootView().getWidth() ? (ListView) v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = shownList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static View row(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Wrapping the text in newlines makes it match one whole line of the row, so 李四 does
            // not match a line reading 李四四.
            if (("\n" + texts(list.getChildAt(i))).contains("\n" + text + "\n")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** Taps the item that shows the text (scrolled to, where the list is longer than the screen) and follows to the screen it opens. */
    private static Activity open(AbsListView list, String text) throws Exception {
        // Each item's view is built with getView instead of using the attached children, so items
        // beyond the screen are checked too. The tap passes that built view together with the
        // adapter's id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (("\n" + texts(item)).contains("\n" + text + "\n")) {
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                return AppDriver.next(3000);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** Types into the edit field of the form's row. */
    private static void type(ListView lines, int i, String text) {
        ((EditText) lines.getChildAt(i).findViewById(R.id.et_field_content)).setText(text);
    }

    /** Hands the result of the finished screen back to the one that started it. */
    private static void back(Activity child, Activity parent) throws Exception {
        // receiveResult delivers the finished child's result code and intent to the parent,
        // matched through the child's starting intent, as if the child had returned.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppDriver.settle(300);
    }

    /** Opens the screen's "more" sheet and taps the item. */
    private static void sheet(Activity activity, String item) throws Exception {
        activity.findViewById(R.id.ll_common_more).performClick();
        // Fails with the item's text when the sheet has no such entry.
        assertTrue(item, AppDriver.clickInDialog(item));
        AppDriver.settle(200);
    }

    private static String dialogTexts() {
        // Reads the latest dialog whether or not it is still showing.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Collects visible TextViews only, each followed by a newline, in tree order; a hidden
     * ViewGroup hides its whole subtree. For example, a row showing 李四, 1 and 工单 gives
     * "李四\n1\n工单\n".
     */
    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Reads the activity through AppDriver.texts rather than the local texts helper.
     */
    private static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.texts(activity).contains(text);
            }
        });
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The limit here is 5000, half the 10000 used by the client helpers.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", AppDriver.waitFor(5000, condition));
    }
}
