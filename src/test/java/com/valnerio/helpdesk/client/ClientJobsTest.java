/*
 * Robolectric tests of the client and client-group screens. Each test logs in, seeds data through
 * the ClientScreens helpers or the app's services, taps through the screens, then checks both what
 * they show and what the server's store holds. Each started screen is picked up with
 * AppDriver.next, and its result is handed back with AppDriver.deliverResult before the caller is
 * checked. The waitFor and waitUntil helpers run the looper until the network answers. sheet opens
 * a title bar's "more" menu; customer finds a stored client by name.
 */
package com.valnerio.helpdesk.client;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.entity.UserGroup;
import com.valnerio.helpdesk.globalnotify.GlobalSearchActivity;
import com.valnerio.helpdesk.globalnotify.SearchCategoryActivity;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.ticket.TicketData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.valnerio.helpdesk.client.ClientScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The client jobs, each from the launcher through login to the screens a user takes. */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest {
    /**
     * A new server for each test method, so ids start over; clientGroups relies on its first group
     * being id 1.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    /** The manage tab lists the clients and the groups with their counts; the search finds one client; the
     *  home shortcuts list the new clients, newest first, and the groups. */
    @Test
    public void browseClientsAndGroupsAndSearch() throws Exception {
        MainActivity main = AppDriver.logIn(server);
        // newGroup returns the group so clients can be put in it; VIP客户 ends with two of the three
        // clients.
        UserGroup vip = newGroup("VIP客户");
        newGroup("普通客户");
        newClient("张三", "zhang@example.com", vip);
        newClient("李四", "li@example.com", null);
        newClient("王五", "wang@example.com", vip);

        // The home shortcut opens the list of new clients; created as 张三, 李四, 王五, they are
        // expected as 王五, 李四, 张三.
        clickItem(main.getWindow().getDecorView(), "新增客户");
        Activity fresh = AppDriver.next(5000);
        assertEquals(ClientListActivity.class, fresh.getClass());
        waitForNames(fresh.getWindow().getDecorView(), "王五,李四,张三");
        clickItem(main.getWindow().getDecorView(), "客户组");
        Activity groups = AppDriver.next(5000);
        assertEquals(ClientGroupListActivity.class, groups.getClass());
        waitForNames(groups.getWindow().getDecorView(), "VIP客户,普通客户");

        Activity manage = openClientManage(main);
        assertEquals(ClientManageActivity.class, manage.getClass());
        // The manage screen lists clients in creation order, then the groups.
        waitForNames(manage.getWindow().getDecorView(), "张三,李四,王五,VIP客户,普通客户");
        ((ViewPager) manage.findViewById(R.id.vp_cm_detail)).setCurrentItem(1);
        // After moving to the second page, VIP客户's count of two clients must show; the assertion
        // message is the whole screen text.
        AppDriver.settle(500);
        assertTrue(AppDriver.texts(manage), AppDriver.texts(manage).contains("客户 (2人)"));

        manage.findViewById(R.id.iv_cmn_bsn_search).performClick();
        GlobalSearchActivity search = (GlobalSearchActivity) AppDriver.next(5000);
        EditText key = search.findViewById(R.id.cet_global_search);
        // The search starts through onEditorAction with IME_ACTION_SEARCH, as the keyboard's
        // search key does; "li@" matches only 李四's e-mail.
        key.setText("li@");
        search.onEditorAction(key, EditorInfo.IME_ACTION_SEARCH, null);
        SearchCategoryActivity found = (SearchCategoryActivity) AppDriver.next(5000);
        waitForNames(found.getWindow().getDecorView(), "李四");
    }

    /** A client's detail shows the client, its group and the tabs of its tickets and chats. */
    @Test
    public void viewClient() throws Exception {
        MainActivity main = AppDriver.logIn(server);
        UserGroup vip = newGroup("VIP客户");
        User zhang = newClient("张三", "zhang@example.com", vip);
        User li = newClient("李四", "li@example.com", null);
        // One ticket each, so 张三's detail must show his and not 李四's.
        newTicket("打印机无法连接", zhang);
        newTicket("邮箱登录失败", li);

        Activity manage = openClientManage(main);
        waitForNames(manage.getWindow().getDecorView(), "张三,李四,VIP客户");
        clickItem(manage.getWindow().getDecorView(), "张三");
        final Activity detail = AppDriver.next(5000);
        assertEquals(ClientDetailActivity.class, detail.getClass());
        // The group, ticket and chat parts load apart, so the test waits until all three are
        // there; "没有会话记录" is the empty chat tab.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = AppDriver.texts(detail);
                return shown.contains("客户组：VIP客户") && shown.contains("打印机无法连接") && shown.contains("没有会话记录");
            }
        });
        String shown = AppDriver.texts(detail);
        assertTrue(shown, shown.contains("张三") && shown.contains("zhang@example.com") && !shown.contains("邮箱登录失败"));
    }

    /** A new client from the "+" menu: the form refuses an empty name and a bad e-mail, then stores the client
     *  with the group picked; the client's own screen then edits the nickname and the related groups. */
    @Test
    public void createAndEditClient() throws Exception {
        // A required text field of user scope makes the form ask for 工号 once name and e-mail pass;
        // it is stored before login.
        JsonObject staffNo = new JsonObject();
        staffNo.addProperty("title", "工号");
        staffNo.addProperty("type", "text");
        staffNo.addProperty("scope", "user");
        staffNo.addProperty("required", true);
        server.store.insert("custom_fields", staffNo);
        MainActivity main = AppDriver.logIn(server);
        UserGroup vip = newGroup("VIP客户");
        newGroup("华南客户");

        main.findViewById(R.id.mian_title_add).performClick();
        main.getmAddPop().getContentView().findViewById(R.id.main_pop_add_client).performClick();
        final Activity form = AppDriver.next(5000);
        assertEquals(ClientPropertiesActivity.class, form.getClass());
        // An empty submit shows the name dialog first; each dialog is closed with 确定 before the
        // next try.
        finishButton(form);
        waitForDialog("请填写\"姓名\"");
        AppDriver.clickInDialog("确定");
        type(form, "姓名", "赵六");
        type(form, "账号Email", "zhao-at-example");
        finishButton(form);
        waitForDialog("请填写有效的\"账号Email\"");
        AppDriver.clickInDialog("确定");
        type(form, "账号Email", "zhao@example.com");
        // The group line opens the group list; the pick shows on the form only after its result is
        // handed back.
        clickLine(form, "所属客户组");
        Activity groups = AppDriver.next(5000);
        assertEquals(ClientGroupListActivity.class, groups.getClass());
        waitForNames(groups.getWindow().getDecorView(), "VIP客户,华南客户");
        clickItem(groups.getWindow().getDecorView(), "VIP客户");
        AppDriver.deliverResult(groups, form);
        assertTrue(line(form, "所属客户组").contains("VIP客户"));
        finishButton(form);
        // The custom field is checked only after the built-in lines pass.
        waitForDialog("请填写\"工号\"");
        AppDriver.clickInDialog("确定");
        clickLine(form, "工号");
        // Tapping the field line opens a dialog, taken as the latest Robolectric dialog, whose
        // confirm writes the value into the form.
        android.app.Dialog field = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) field.findViewById(R.id.et_cf_content)).setText("A-100");
        field.findViewById(R.id.tv_cf_confirm).performClick();
        finishButton(form);
        waitForToast("新建客户成功");
        assertTrue(form.isFinishing());
        JsonObject made = customer("赵六");
        assertEquals("zhao@example.com", made.get("email").getAsString());
        assertEquals(vip.id.intValue(), made.getAsJsonObject("userGroup").get("id").getAsInt());
        // Index 0 is 工号, the only custom field stored.
        assertEquals("A-100", made.getAsJsonArray("customerCustomFields").get(0).getAsJsonObject().get("value").getAsString());

        Activity manage = openClientManage(main);
        waitForNames(manage.getWindow().getDecorView(), "赵六,VIP客户,华南客户");
        clickItem(manage.getWindow().getDecorView(), "赵六");
        Activity detail = AppDriver.next(5000);
        AppDriver.settle(500);
        // Tapping the name on the detail opens the edit screen for the same client.
        detail.findViewById(R.id.tv_client_detail_name).performClick();
        Activity edit = AppDriver.next(5000);
        AppDriver.settle(500);
        finishButton(edit);
        type(edit, "昵称", "小赵");
        clickLine(edit, "关联客户组");
        Activity related = AppDriver.next(5000);
        waitForNames(related.getWindow().getDecorView(), "VIP客户,华南客户");
        clickItem(related.getWindow().getDecorView(), "华南客户");
        // The related-group list needs its finish button to confirm the pick before its result
        // goes back.
        finishButton(related);
        AppDriver.deliverResult(related, edit);
        // The line shows a count of the picked groups, here one.
        assertTrue(line(edit, "关联客户组").contains("已选择 1个关联客户组"));
        finishButton(edit);
        waitForToast("更新客户信息成功！");
        made = customer("赵六");
        assertEquals("小赵", made.get("nickname").getAsString());
        // The related group is stored apart from userGroup, which stays VIP-free here.
        assertEquals("华南客户", made.getAsJsonArray("relatedUserGroups").get(0).getAsJsonObject().get("name").getAsString());
    }

    /** From a client's detail: reset the password (a short one refused), blacklist and restore, merge it into
     *  another client; then delete a third client. */
    @Test
    public void resetBlacklistMergeAndDeleteClients() throws Exception {
        MainActivity main = AppDriver.logIn(server);
        final User zhang = newClient("张三", "zhang@example.com", null);
        newClient("李四", "li@example.com", null);
        newClient("王五", "wang@example.com", null);
        Activity manage = openClientManage(main);
        // The manage screen's root view is kept, since it stays under the later screens and is
        // searched again after the merge and the delete.
        View list = manage.getWindow().getDecorView();
        waitForNames(list, "张三,李四,王五");
        clickItem(list, "张三");
        Activity detail = AppDriver.next(5000);

        sheet(detail, "重置密码");
        Activity reset = AppDriver.next(5000);
        EditText password = reset.findViewById(R.id.et_client_password_info);
        // Five characters fall short of the 6 to 16 range; "newpass123" has ten and passes.
        password.setText("12345");
        finishButton(reset);
        waitForToast("密码长度在6至16位之间!");
        password.setText("newpass123");
        finishButton(reset);
        waitForToast("重置密码成功!");
        // The store keeps passwords by user id.
        assertEquals("newpass123", server.store.passwords.get(zhang.id));

        sheet(detail, "加入黑名单");
        waitForToast("已加入黑名单");
        // Blacklisting stores the client with valid false, and removal sets it back to true.
        assertFalse(customer("张三").get("valid").getAsBoolean());
        sheet(detail, "移除黑名单");
        waitForToast("已退出黑名单");
        assertTrue(customer("张三").get("valid").getAsBoolean());

        sheet(detail, "合并到另一个客户");
        Activity merge = AppDriver.next(5000);
        // The merge list offers only the other clients, not 张三 himself.
        waitForNames(merge.getWindow().getDecorView(), "李四,王五");
        clickItem(merge.getWindow().getDecorView(), "李四");
        waitForDialog("当前客户所有工单、会话将被转移到 李四");
        AppDriver.clickInDialog("合并");
        waitForToast("合并客户成功");
        // The merge result finishes the detail, and the detail's result refreshes the manage list;
        // the merged client is gone from the store.
        AppDriver.deliverResult(merge, detail);
        assertTrue(detail.isFinishing());
        AppDriver.deliverResult(detail, manage);
        assertNull(customer("张三"));

        clickItem(list, "王五");
        final Activity other = AppDriver.next(5000);
        sheet(other, "删除客户");
        AppDriver.clickInDialog("删除");
        // Deleting finishes the detail screen once the server answers, so the test waits for that.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return other.isFinishing();
            }
        });
        assertNull(customer("王五"));
        AppDriver.deliverResult(other, manage);
        // After the delete result reaches it, the manage list holds only 李四.
        waitForNames(list, "李四");
    }

    /** A client opened from the home page's blacklist is taken off it from its detail. */
    @Test
    public void restoreClientFromTheBlacklist() throws Exception {
        MainActivity main = AppDriver.logIn(server);
        User zhang = newClient("张三", "zhang@example.com", null);
        final Object[] done = new Object[1];
        // With false, the service puts 张三 on the blacklist, as the blacklist screen below then
        // shows.
        ClientService.getInstance().joinOrRevokeBlackList(zhang.getIdString(), false, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object o, boolean success, boolean network) {
                done[0] = success;
            }
        });
        // The assertion fails if no answer comes in ten seconds or the answer is a failure.
        assertTrue(AppDriver.answered(10000, done));

        clickItem(main.getWindow().getDecorView(), "黑名单");
        Activity blacklist = AppDriver.next(5000);
        assertEquals(ClientListActivity.class, blacklist.getClass());
        waitForNames(blacklist.getWindow().getDecorView(), "张三");
        clickItem(blacklist.getWindow().getDecorView(), "张三");
        sheet(AppDriver.next(5000), "移除黑名单");
        waitForToast("已退出黑名单");
        assertTrue(customer("张三").get("valid").getAsBoolean());
    }

    /** A new client group (its name checked, a service desk bound), its detail, adding a client to it (once) and its tickets,
     *  its settings and its deletion. */
    @Test
    public void clientGroups() throws Exception {
        MainActivity main = AppDriver.logIn(server);
        newClient("张三", "zhang@example.com", null);
        newClient("李四", "li@example.com", null);
        // Tickets are bound to clients by their stored id, and the group's ticket tab shows only
        // those of its members.
        TicketData.ticket("张三的打印机", new User(customer("张三").get("id").getAsString(), "张三"));
        TicketData.ticket("李四的网络", new User(customer("李四").get("id").getAsString(), "李四"));

        main.findViewById(R.id.mian_title_add).performClick();
        main.getmAddPop().getContentView().findViewById(R.id.main_pop_add_clientgroup).performClick();
        Activity form = AppDriver.next(5000);
        assertEquals(ClientGroupPropertiesActivity.class, form.getClass());
        // The form is given time to build before the first submit, which must ask for the group
        // name.
        AppDriver.settle(300);
        finishButton(form);
        waitForDialog("请填写\"分组名称\"");
        AppDriver.clickInDialog("确定");
        type(form, "分组名称", "华东区客户");
        type(form, "备注", "重点客户");
        clickLine(form, "绑定客服组");
        Activity desks = AppDriver.next(5000);
        assertEquals(ClientGroupSvcDeskActivity.class, desks.getClass());
        waitForNames(desks.getWindow().getDecorView(), "一线支持");
        clickItem(desks.getWindow().getDecorView(), "一线支持");
        // The desk picked on its own screen reaches the form only through the handed-back result.
        AppDriver.deliverResult(desks, form);
        finishButton(form);
        waitForToast("新建客户组成功");
        // The first group created in this test is stored as id 1.
        JsonObject group = server.store.get("user_groups", 1);
        assertEquals("华东区客户", group.get("name").getAsString());
        assertEquals("一线支持", group.getAsJsonObject("serviceDesk").get("name").getAsString());

        Activity manage = openClientManage(main);
        ((ViewPager) manage.findViewById(R.id.vp_cm_detail)).setCurrentItem(1);
        waitForNames(manage.getWindow().getDecorView(), "张三,李四,华东区客户");
        clickItem(manage.getWindow().getDecorView(), "华东区客户");
        final Activity detail = AppDriver.next(5000);
        assertEquals(ClientGroupDetailActivity.class, detail.getClass());
        assertTrue(AppDriver.texts(detail).contains("重点客户"));

        // The same client is added twice: the first pick asks and adds, the second is refused
        // because 张三 is already in the group.
        for (int i = 0; i < 2; i++) {
            sheet(detail, "添加已有客户");
            Activity pick = AppDriver.next(5000);
            waitForNames(pick.getWindow().getDecorView(), "张三,李四");
            clickItem(pick.getWindow().getDecorView(), "张三");
            // Handing back the pick result is what brings up the confirm dialog or the refusal
            // toast.
            AppDriver.deliverResult(pick, detail);
            if (i == 0) {
                waitForDialog("是否将张三添加到华东区客户");
                AppDriver.clickInDialog("确定");
                waitForToast("添加成功");
                waitForNames(detail.getWindow().getDecorView(), "张三");
            } else {
                waitForToast("张三已属于该客户组");
            }
        }
        assertEquals(1, customer("张三").getAsJsonObject("userGroup").get("id").getAsInt());
        // the group's tickets are its clients' tickets
        ((ViewPager) detail.findViewById(R.id.vp_cgd)).setCurrentItem(1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.texts(detail).contains("张三的打印机");
            }
        });
        assertFalse(AppDriver.texts(detail).contains("李四的网络"));

        sheet(detail, "客户组设置");
        Activity settings = AppDriver.next(5000);
        AppDriver.settle(300);
        type(settings, "分组名称", "华东大区");
        finishButton(settings);
        waitForToast("更新客户组信息成功");
        // The renamed name shows on the detail only after the settings result is handed back.
        AppDriver.deliverResult(settings, detail);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.texts(detail).contains("华东大区");
            }
        });

        sheet(detail, "删除");
        AppDriver.clickInDialog("删除");
        waitForToast("删除成功！");
        // Deleting the group removes its record and takes userGroup off its client.
        assertNull(server.store.get("user_groups", 1));
        assertFalse(customer("张三").has("userGroup"));
    }

    /** Opens the title bar's "more" sheet and taps the item. */
    private static void sheet(Activity activity, String item) throws Exception {
        // The assertion names the item when it is not in the sheet; the settle lets the tap's
        // action start.
        activity.findViewById(R.id.ll_common_more).performClick();
        assertTrue(item, AppDriver.clickInDialog(item));
        AppDriver.settle(200);
    }

    /** The stored client of this name, or null. */
    private JsonObject customer(String name) {
        // A linear scan of every stored user returning the first with the name; every user record
        // must carry a name.
        for (JsonObject u : server.store.all("users")) {
            if (name.equals(u.get("name").getAsString())) {
                return u;
            }
        }
        return null;
    }
}
