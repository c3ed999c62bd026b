/*
 * Covers ways a chat leaves the logged-in engineer's hands: ending it into a ticket, a monitor
 * forcing into a colleague's chat and then leaving, and inviting or transferring from the detail
 * screen. A second engineer is added through Colleague and acts through direct API calls, while
 * the logged-in engineer acts through the UI. Outcomes are checked in the server store. accept is
 * reused by the other chat tests to take a waiting chat and land on its screen; participant finds
 * one user's membership row in a chat.
 */
package com.valnerio.helpdesk.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.valnerio.helpdesk.widget.NavigationTabStrip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatEndTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** The handler ends the chat with the ticket to follow: the chat closes and its new ticket opens. */
    @Test
    public void handlerEndsTheChatIntoATicket() throws Exception {
        int chat = ChatRoutes.openChat(mServer, "李客户", "打印机坏了");
        Activity screen = accept(AppDriver.logIn(mServer), "打印机坏了");
        // Ending the chat is offered in the more menu of the bottom bar.
        screen.findViewById(R.id.ll_cmn_bm_more).performClick();
        assertTrue(AppDriver.clickInDialog("结束会话，工单继续跟踪"));
        AppDriver.settle(1500);
        JsonObject closed = mServer.store.get("chats", chat);
        // The chat is closed and keeps a link to the ticket made from it.
        assertEquals("closed", closed.get("status").getAsString());
        JsonObject ticket = mServer.store.get("tickets", closed.getAsJsonObject("ticket").get("id").getAsInt());
        assertEquals("打印机坏了", ticket.get("subject").getAsString());
        // The ticket's requester is the chat's customer, and its subject is the chat topic.
        assertEquals("李客户", ticket.getAsJsonObject("requester").get("name").getAsString());
        // The app then starts the ticket screen with the ticket id as a string extra, and the chat
        // screen finishes.
        Intent next = AppDriver.nextIntent();
        assertEquals(TicketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ticket.get("id").getAsString(), next.getStringExtra("ticketId"));
        assertTrue(screen.isFinishing());
    }

    /** A monitor forces their way into a colleague's chat, then leaves it after confirming. */
    @Test
    public void monitorForcesJoinThenLeaves() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        Colleague colleague = Colleague.add(mServer, "赵工程师", "zhao@helpdesk.example");
        int chat = ChatRoutes.openChat(mServer, "钱客户", "VPN 连不上");
        // The colleague takes the chat through the API, so it shows under monitoring instead of in
        // the waiting list.
        colleague.call("GET", "/api/v1/chats/" + chat + "/accept.json", null);
        main.findViewById(R.id.rb_main_chat).performClick();
        ((NavigationTabStrip) main.findViewById(R.id.nts_chat_online)).setTabIndex(2, true);
        assertTrue(ChatScreens.shows(main, "客服: 赵工程师"));
        assertTrue(ChatScreens.clickRow(main.getWindow().getDecorView(), "客服: 赵工程师"));
        Activity screen = AppDriver.next(5000);
        assertTrue(ChatScreens.shows(screen, "强制加入"));
        // While the monitor only watches, the reply bar is hidden; forcing in shows it and makes
        // user 1 a partner.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_chat_reply_bottom).getVisibility());

        screen.findViewById(R.id.tv_chat_force_join).performClick();
        assertTrue(ChatScreens.shows(screen, "王工程师 加入了会话"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_chat_reply_bottom).getVisibility());
        assertEquals("partner", participant(chat, 1).get("type").getAsString());

        screen.findViewById(R.id.ll_cmn_bm_more).performClick();
        assertTrue(AppDriver.clickInDialog("退出会话"));
        // Leaving takes a second confirmation in a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_confirm).performClick();
        AppDriver.settle(1500);
        // Quitting stamps quitAt on the participant row, but the chat stays open for its handler.
        assertTrue(participant(chat, 1).has("quitAt"));
        assertEquals("open", mServer.store.get("chats", chat).get("status").getAsString());
        assertTrue(screen.isFinishing());
    }

    /** From the chat's details the handler invites a colleague and then transfers the chat; submitting no one sends nothing. */
    @Test
    public void handlerInvitesAndTransfers() throws Exception {
        int chat = ChatRoutes.openChat(mServer, "李客户", "打印机坏了");
        MainActivity main = AppDriver.logIn(mServer);
        Colleague colleague = Colleague.add(mServer, "赵工程师", "zhao@helpdesk.example");
        Activity screen = accept(main, "打印机坏了");
        screen.findViewById(R.id.ll_cmn_bm_info).performClick();
        Activity detail = AppDriver.next(5000);
        assertTrue(ChatScreens.shows(detail, "邀请"));

        detail.findViewById(R.id.tv_chat_join).performClick();
        Activity pick = AppDriver.next(5000);
        assertTrue(ChatScreens.shows(pick, "赵工程师"));
        pick.findViewById(R.id.tv_common_finish).performClick();
        // Finishing the picker with nobody selected closes it and creates no notification.
        assertTrue(pick.isFinishing());
        assertTrue(mServer.store.all("chat_notifications").isEmpty());

        detail.findViewById(R.id.tv_chat_join).performClick();
        pick = AppDriver.next(5000);
        assertTrue(ChatScreens.shows(pick, "赵工程师"));
        // The invite list leaves out the logged-in engineer, unlike the assign list in
        // ChatListTest.
        assertFalse(ChatScreens.has(pick.getWindow().getDecorView(), "王工程师"));
        assertTrue(ChatScreens.clickRow(pick.getWindow().getDecorView(), "赵工程师"));
        pick.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.settle(1500);
        assertEquals("邀请会话成功！", ShadowToast.getTextOfLatestToast());
        // The invite is notification 1 because the empty submit stored nothing.
        JsonObject invite = mServer.store.get("chat_notifications", 1);
        assertEquals("invite", invite.get("type").getAsString());
        assertEquals(colleague.userId, invite.get("userId").getAsInt());

        detail.findViewById(R.id.tv_chat_transfer).performClick();
        pick = AppDriver.next(5000);
        assertTrue(ChatScreens.shows(pick, "赵工程师"));
        assertTrue(ChatScreens.clickRow(pick.getWindow().getDecorView(), "赵工程师"));
        pick.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.settle(1500);
        assertEquals("请求转接会话成功！", ShadowToast.getTextOfLatestToast());
        // The transfer request is the second notification, which is why the colleague accepts id
        // 2.
        JsonObject transfer = mServer.store.get("chat_notifications", 2);
        assertEquals("transfer", transfer.get("type").getAsString());
        colleague.call("PUT", "/api/v1/chats/" + chat + "/accept_transfer.json", "{\"id\":2}");
        // Accepting the transfer makes the colleague the chat's engineer.
        assertEquals(colleague.userId, mServer.store.get("chats", chat).get("engineerUserId").getAsInt());
    }

    /** Accepts the waiting chat from the chat tab; returns the chat's screen. */
    static Activity accept(MainActivity main, String topic) throws Exception {
        main.findViewById(R.id.rb_main_chat).performClick();
        // The main screen's texts serve as the failure message, showing what the list held when
        // the topic is missing.
        assertTrue(AppDriver.texts(main), ChatScreens.shows(main, "主题：" + topic));
        // The accept button is taken from the row that holds the topic line.
        ChatScreens.row(main.getWindow().getDecorView(), "主题：" + topic).findViewById(R.id.btn_ca_agree).performClick();
        Activity screen = AppDriver.next(5000);
        // The screen counts as ready once the acceptance notice is shown.
        assertTrue(ChatScreens.shows(screen, "接受了会话请求"));
        return screen;
    }

    /**
     * Matches on the chat id and the nested user id, and returns null when that user has no row in
     * the chat.
     */
    private JsonObject participant(int chat, int userId) {
        for (JsonObject p : mServer.store.all("chat_participants")) {
            if (p.get("chatId").getAsInt() == chat && p.getAsJsonObject("user").get("id").getAsInt() == userId) {
                return p;
            }
        }
        return null;
    }
}
