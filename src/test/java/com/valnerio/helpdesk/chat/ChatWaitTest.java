/*
 * Robolectric tests of the waiting-chat list and the prompts that reach it: new chats, transfers,
 * invites and long-wait warnings, arriving either with a list load or by the socket. A Colleague
 * drives the other side of each flow through the server. After each answer the store is read to
 * check who owns the chat and that no chat_notifications are left. Chat screens opened along the
 * way are closed with AppDriver.close before the main list is used again.
 */
package com.valnerio.helpdesk.chat;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatWaitTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** Waiting chats are listed (a new one comes by the socket), a transfer prompt is refused, an invite accepted and a chat accepted. */
    @Test
    public void waitingChatsAreAcceptedOrRefused() throws Exception {
        // This chat exists before login, so it arrives with the first load of the list; the second
        // chat, opened after, must arrive while the list is already shown.
        int printer = ChatRoutes.openChat(mServer, "李客户", "打印机坏了");
        MainActivity main = AppDriver.logIn(mServer);
        main.findViewById(R.id.rb_main_chat).performClick();
        assertTrue(ChatScreens.shows(main, "主题：打印机坏了"));
        ChatRoutes.openChat(mServer, "张客户", "无法登录");
        assertTrue(ChatScreens.shows(main, "主题：无法登录"));

        Colleague colleague = Colleague.add(mServer, "赵工程师", "zhao@helpdesk.example");
        int vpn = ChatRoutes.openChat(mServer, "钱客户", "VPN 连不上");
        // The colleague owns the chat first, since the transfer and the invite are sent as the
        // chat's engineer.
        colleague.call("GET", "/api/v1/chats/" + vpn + "/accept.json", null);
        // One body serves both the transfer and the later invite: its description appears in the
        // row as "赵工程师: 请帮忙", and user 1 is the logged-in engineer.
        String to = "{\"description\":\"请帮忙\",\"users\":[{\"userId\":1,\"userName\":\"王工程师\"}]}";
        colleague.call("PUT", "/api/v1/chats/" + vpn + "/transfer.json", to);
        assertTrue(ChatScreens.shows(main, "赵工程师: 请帮忙"));
        ChatScreens.row(main.getWindow().getDecorView(), "赵工程师: 请帮忙").findViewById(R.id.btn_ca_reject).performClick();
        AppDriver.settle(1000);
        // Refusing deletes the transfer's notification and leaves the chat with the colleague, so
        // ownership did not move.
        assertTrue(mServer.store.all("chat_notifications").isEmpty());
        assertEquals(colleague.userId, mServer.store.get("chats", vpn).get("engineerUserId").getAsInt());

        // The invite row shows the same text the transfer row did, so the same lookup finds it.
        colleague.call("PUT", "/api/v1/chats/" + vpn + "/invite.json", to);
        assertTrue(ChatScreens.shows(main, "赵工程师: 请帮忙"));
        ChatScreens.row(main.getWindow().getDecorView(), "赵工程师: 请帮忙").findViewById(R.id.btn_ca_agree).performClick();
        Activity chat = AppDriver.next(5000);
        assertEquals(ChatActivity.class, chat.getClass());
        assertTrue(ChatScreens.shows(chat, "VPN 连不上"));
        // Closing the chat screen returns to the main activity, whose list is searched next.
        AppDriver.close(chat);

        View row = ChatScreens.row(main.getWindow().getDecorView(), "主题：打印机坏了");
        row.findViewById(R.id.btn_ca_agree).performClick();
        chat = AppDriver.next(5000);
        assertTrue(ChatScreens.shows(chat, "打印机坏了"));
        // Accepting from the waiting row sets the chat open and assigns it to engineer 1.
        JsonObject accepted = mServer.store.get("chats", printer);
        assertEquals("open", accepted.get("status").getAsString());
        assertEquals(1, accepted.get("engineerUserId").getAsInt());
    }

    /**
     * A chat that waits past the limit gets a warning row by the socket; accepting the warning takes the chat, and the
     * desk's other warnings of it go. The warning of a chat that a colleague took meanwhile is refused and leaves the list.
     */
    @Test
    public void aChatWaitingTooLongIsWarned() throws Exception {
        // The property sets the warning time to 2, which is why the expected text says 超过2秒; the
        // finally block clears it so it does not leak into other tests in the same JVM.
        System.setProperty("helpdesk.chat.warning", "2");
        try {
            MainActivity main = AppDriver.logIn(mServer);
            Colleague colleague = Colleague.add(mServer, "赵工程师", "zhao@helpdesk.example");
            // The tab is open before the chat is created, so both the chat row and its warning row
            // must come in while the list is shown.
            main.findViewById(R.id.rb_main_chat).performClick();
            int printer = ChatRoutes.openChat(mServer, "李客户", "打印机坏了");
            assertTrue(ChatScreens.shows(main, "主题：打印机坏了"));
            String warning = "会话#" + printer + "异常告警，客户排队已超过2秒";
            assertTrue(ChatScreens.shows(main, warning));
            // The tap is on the warning's own row, not on the chat's row.
            ChatScreens.row(main.getWindow().getDecorView(), warning).findViewById(R.id.btn_ca_agree).performClick();
            Activity chat = AppDriver.next(5000);
            assertEquals(ChatActivity.class, chat.getClass());
            assertEquals(1, mServer.store.get("chats", printer).get("engineerUserId").getAsInt());
            assertTrue(mServer.store.all("chat_notifications").isEmpty());
            AppDriver.close(chat);

            // A second chat waits long enough for its warning, then the colleague takes it before
            // the engineer taps.
            int vpn = ChatRoutes.openChat(mServer, "钱客户", "VPN 连不上");
            final String late = "会话#" + vpn + "异常告警，客户排队已超过2秒";
            assertTrue(ChatScreens.shows(main, late));
            colleague.call("GET", "/api/v1/chats/" + vpn + "/accept.json", null);
            ChatScreens.row(main.getWindow().getDecorView(), late).findViewById(R.id.btn_ca_agree).performClick();
            final MainActivity m = main;
            // The outcome is a row disappearing, so the wait polls until no row shows the warning
            // text.
            assertTrue(AppDriver.waitFor(5000, new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ChatScreens.row(m.getWindow().getDecorView(), late) == null;
                }
            }));
            // No chat screen opens, and the chat stays with the colleague.
            assertEquals(null, AppDriver.nextIntent());
            assertEquals(colleague.userId, mServer.store.get("chats", vpn).get("engineerUserId").getAsInt());
        } finally {
            System.clearProperty("helpdesk.chat.warning");
        }
    }

    /** On a screen other than the chat ones, an invite from the socket pops up over it; accepting opens the chat. */
    @Test
    public void inviteElsewherePopsUp() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        Colleague colleague = Colleague.add(mServer, "赵工程师", "zhao@helpdesk.example");
        int vpn = ChatRoutes.openChat(mServer, "钱客户", "VPN 连不上");
        // The colleague owns the chat so they can invite to it.
        colleague.call("GET", "/api/v1/chats/" + vpn + "/accept.json", null);
        // Global search moves the app off the chat screens, which makes the invite appear as a
        // dialog instead of a list row.
        main.findViewById(R.id.mian_title_global_search).performClick();
        assertEquals("com.valnerio.helpdesk.globalnotify.GlobalSearchActivity", AppDriver.next(5000).getClass().getName());

        colleague.call("PUT", "/api/v1/chats/" + vpn + "/invite.json",
                "{\"description\":\"请帮忙\",\"users\":[{\"userId\":1,\"userName\":\"王工程师\"}]}");
        // The dialog is shown from the socket handler, so the latest Robolectric dialog is polled
        // until it is showing with the invite text.
        assertTrue(AppDriver.waitFor(5000, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains("赵工程师: 请帮忙");
            }
        }));
        android.app.Dialog invite = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(invite.getWindow().getDecorView()).contains("会话邀请"));
        invite.findViewById(R.id.tv_chat_dialog_agree).performClick();
        Activity chat = AppDriver.next(5000);
        assertEquals(ChatActivity.class, chat.getClass());
        assertTrue(ChatScreens.shows(chat, "VPN 连不上"));
        // Accepting from the dialog removes the invite's notification, as accepting from the list
        // does.
        assertTrue(mServer.store.all("chat_notifications").isEmpty());
    }
}
