/*
 * Robolectric test of the seat indicator on the chat tab. The indicator opens ChatSeatSetActivity,
 * whose rows change the engineer's online state and whose finish button leads on to
 * ConcurrentActivity for the concurrent chat limit. Each screen's result reaches its caller only
 * after AppDriver.deliverResult, and the store is read to check what was saved.
 */
package com.valnerio.helpdesk.chat;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatSeatTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** The seat goes offline from the seat indicator, and the concurrent chat limit is set from there. */
    @Test
    public void seatGoesOfflineAndTheLimitIsSet() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        main.findViewById(R.id.rb_main_chat).performClick();
        assertTrue(ChatScreens.shows(main, "坐席在线"));
        main.findViewById(R.id.ll_chat_seats).performClick();
        Activity seat = AppDriver.next(5000);
        assertEquals(ChatSeatSetActivity.class, seat.getClass());
        // Picking the offline row saves and finishes the screen without a confirm step; the settle
        // lets the request reach the server before the store is read.
        assertTrue(ChatScreens.clickRow(seat.getWindow().getDecorView(), "坐席离线"));
        AppDriver.settle(1500);
        // Going offline clears both the app flag and the chat flag of the online record.
        JsonObject online = mServer.store.all("user_online").get(0);
        assertFalse(online.get("appOnline").getAsBoolean());
        assertFalse(online.get("chatOnline").getAsBoolean());
        assertTrue(seat.isFinishing());
        // The indicator text changes only once the finished screen's result is handed back to the
        // main activity.
        AppDriver.deliverResult(seat, main);
        assertTrue(ChatScreens.shows(main, "坐席离线"));

        main.findViewById(R.id.ll_chat_seats).performClick();
        seat = AppDriver.next(5000);
        // On the seat screen the finish button opens the limit screen instead of only closing.
        seat.findViewById(R.id.tv_common_finish).performClick();
        Activity limit = AppDriver.next(5000);
        assertEquals(ConcurrentActivity.class, limit.getClass());
        assertTrue(ChatScreens.clickRow(limit.getWindow().getDecorView(), "3"));
        AppDriver.settle(1500);
        assertEquals("更新会话并发上限成功", ShadowToast.getTextOfLatestToast());
        // The tapped row "3" is saved as engineer 1's concurrentChatNumber; engineer 1 is the
        // logged-in engineer.
        assertEquals(3, mServer.store.get("engineers", 1).get("concurrentChatNumber").getAsInt());
    }
}
