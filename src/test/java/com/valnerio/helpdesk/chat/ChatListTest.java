/*
 * Checks the chat tab's lists against the server rule: the waiting list with its assign flow, and
 * the own and monitoring lists with their unread counts. Chats are seeded through ChatRoutes after
 * login and appear once the tab is opened. A colleague added through Colleague takes one chat
 * through the API so that it shows under monitoring. tip reads a row's unread badge.
 */
package com.valnerio.helpdesk.chat;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.widget.NavigationTabStrip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** "分派" lists the online engineers; the one chosen gets the chat and it leaves the waiting list. */
    @Test
    public void waitingChatIsAssignedToAnOnlineEngineer() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        Colleague colleague = Colleague.add(mServer, "赵工程师", "zhao@helpdesk.example");
        int chat = ChatRoutes.openChat(mServer, "李客户", "打印机坏了");
        // A second waiting chat is seeded, so the test can show that only the assigned one leaves
        // the list.
        ChatRoutes.openChat(mServer, "张客户", "无法登录");
        main.findViewById(R.id.rb_main_chat).performClick();
        assertTrue(ChatScreens.shows(main, "主题：无法登录"));

        // The reject button on a waiting row opens the assign list.
        ChatScreens.row(main.getWindow().getDecorView(), "主题：打印机坏了").findViewById(R.id.btn_ca_reject).performClick();
        Activity assign = AppDriver.next(5000);
        assertEquals(ChatAssignListActivity.class, assign.getClass());
        assertTrue(ChatScreens.shows(assign, "赵工程师"));
        // Unlike the invite list, the assign list includes the logged-in engineer.
        assertTrue(ChatScreens.has(assign.getWindow().getDecorView(), "王工程师"));
        assertTrue(ChatScreens.clickRow(assign.getWindow().getDecorView(), "赵工程师"));
        // The choice takes effect only after the confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_confirm).performClick();
        AppDriver.settle(1500);
        assertTrue(assign.isFinishing());
        assertEquals(colleague.userId, mServer.store.get("chats", chat).get("engineerUserId").getAsInt());
        // Assigning keeps the chat open; only its engineer changes.
        assertEquals("open", mServer.store.get("chats", chat).get("status").getAsString());
        assertFalse(AppDriver.texts(main).contains("主题：打印机坏了"));
        assertTrue(AppDriver.texts(main).contains("主题：无法登录"));
    }

    /** My chats show each chat with its unread count, which a new message by the socket raises; others' chats are under monitoring. */
    @Test
    public void myChatsShowUnreadCountsAndOthersAreMonitored() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        Colleague colleague = Colleague.add(mServer, "赵工程师", "zhao@helpdesk.example");
        int printer = ChatRoutes.openChat(mServer, "李客户", "打印机坏了");
        int login = ChatRoutes.openChat(mServer, "张客户", "无法登录");
        int vpn = ChatRoutes.openChat(mServer, "钱客户", "VPN 连不上");
        // The colleague takes the third chat, which is the one monitoring should show.
        colleague.call("GET", "/api/v1/chats/" + vpn + "/accept.json", null);
        // Both chats are accepted and their screens closed at once, so the later customer lines
        // count as unread.
        AppDriver.close(ChatEndTest.accept(main, "打印机坏了"));
        AppDriver.close(ChatEndTest.accept(main, "无法登录"));
        ChatRoutes.customerSays(mServer, printer, "型号是 LJ-1020");
        ChatRoutes.customerSays(mServer, printer, "还在吗？");
        // Waiting for the last line to show ensures both pushes have reached the list.
        assertTrue(ChatScreens.shows(main, "还在吗？"));

        View root = main.getWindow().getDecorView();
        // the messages since the engineer left each chat
        assertEquals("2", tip(root, "客户: 李客户"));
        assertTrue(ChatScreens.has(root, "客户: 张客户"));
        // Once both waiting chats are accepted, the waiting list shows its empty text.
        assertTrue(ChatScreens.has(root, "没有待接通的会话"));
        // the monitoring tab (a tap on its title): the colleague's chat
        ((NavigationTabStrip) main.findViewById(R.id.nts_chat_online)).setTabIndex(2, true);
        assertTrue(ChatScreens.shows(main, "客服: 赵工程师"));
        View monitored = ChatScreens.row(root, "客服: 赵工程师");
        // The monitored row shows both the chat topic and its customer.
        assertTrue(ChatScreens.has(monitored, "VPN 连不上"));
        assertTrue(ChatScreens.has(monitored, "客户: 钱客户"));
    }

    /**
     * Finds the badge in the row that holds rowText; a hidden badge gives an empty string, so a
     * hidden badge and an empty one read the same.
     */
    private static String tip(View root, String rowText) {
        TextView tip = ChatScreens.row(root, rowText).findViewById(R.id.tv_mc_tip_num);
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
    }
}
