/*
 * Robolectric tests of two chat rules, each driving the logged-in app's chat tab while a Colleague
 * acts on the same server through its own HTTP client. Colleague.add is always called after
 * AppDriver.logIn, and every screen check goes through ChatScreens.shows. The app learns of the
 * colleague's changes only from a reload or the socket, and shows waits for the text to appear.
 */
package com.valnerio.helpdesk.chat;

import android.app.Activity;
import android.view.View;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
    /**
     * As a JUnit rule on an instance field, a new server wraps each test method, so chats and
     * users never carry over between tests.
     */
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** A chat a colleague took meanwhile can't be accepted: no chat opens and the list drops it, leaving it empty. */
    @Test
    public void chatTakenMeanwhileIsNotOpened() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        Colleague colleague = Colleague.add(mServer, "赵工程师", "zhao@helpdesk.example");
        // openChat returns the new chat's id, which builds the colleague's request paths below.
        int chat = ChatRoutes.openChat(mServer, "李客户", "打印机坏了");
        main.findViewById(R.id.rb_main_chat).performClick();
        assertTrue(ChatScreens.shows(main, "主题：打印机坏了"));
        // The colleague takes the chat while the engineer's list still shows it as waiting, so the
        // tap below acts on a stale row.
        colleague.call("GET", "/api/v1/chats/" + chat + "/accept.json", null);
        ChatScreens.row(main.getWindow().getDecorView(), "主题：打印机坏了").findViewById(R.id.btn_ca_agree).performClick();
        // The empty-list text proves the list reloaded after the refused accept, and a null next
        // intent proves no chat screen was started.
        assertTrue(ChatScreens.shows(main, "没有待接通的会话"));
        assertFalse(AppDriver.texts(main).contains("主题：打印机坏了"));
        assertNull(AppDriver.nextIntent());
    }

    /** When a colleague ends a chat the engineer takes part in, the socket tells the open chat, which shows it ended and hides the reply box. */
    @Test
    public void chatEndedElsewhereShowsEnded() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        Colleague colleague = Colleague.add(mServer, "赵工程师", "zhao@helpdesk.example");
        int chat = ChatRoutes.openChat(mServer, "李客户", "打印机坏了");
        // The colleague must own the chat before inviting; user 1 in the invite body is the
        // logged-in engineer.
        colleague.call("GET", "/api/v1/chats/" + chat + "/accept.json", null);
        colleague.call("PUT", "/api/v1/chats/" + chat + "/invite.json", "{\"users\":[{\"userId\":1,\"userName\":\"王工程师\"}]}");
        main.findViewById(R.id.rb_main_chat).performClick();
        assertTrue(ChatScreens.shows(main, "邀请您加入会话" + chat));
        ChatScreens.row(main.getWindow().getDecorView(), "邀请您加入会话").findViewById(R.id.btn_ca_agree).performClick();
        // Accepting the invite starts the chat screen, which the test then watches for the socket
        // event.
        Activity screen = AppDriver.next(5000);
        assertTrue(ChatScreens.shows(screen, "王工程师 加入了会话"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_chat_reply_bottom).getVisibility());

        // The close is sent as the colleague, with the colleague as quitUserId, so the engineer's
        // screen changes only through the socket push.
        colleague.call("POST", "/api2/OpenWebChatApi.closeChat",
                "{\"quitUserId\":" + colleague.userId + ",\"chatId\":" + chat + ",\"closeAction\":\"close_chat\"}");
        assertTrue(ChatScreens.shows(screen, "会话已结束"));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_chat_reply_bottom).getVisibility());
    }
}
