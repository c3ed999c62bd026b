/*
 * Walks the chat detail screen against the server rule and checks each action in the server store,
 * not only on screen. Two chats of one customer are seeded. The first is accepted and used for
 * topping, the service catalogue, tags and creating a ticket. The second is accepted later and
 * linked to that ticket. The order matters: the link step needs the ticket the create step made,
 * and the detail helper must start from a chat screen opened by ChatEndTest.accept.
 */
package com.valnerio.helpdesk.chat;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.ticket.TicketData;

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
public class ChatDetailTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** The chat's details: its engineer, topping, its service catalog, a new tag, a new ticket made of the chat, and a later chat of the customer linked to that ticket. */
    @Test
    public void detailsTopAndLinkTickets() throws Exception {
        int first = ChatRoutes.openChat(mServer, "李客户", "打印机坏了");
        // The second chat is seeded now but accepted only after the ticket exists, for the linking
        // step.
        int second = ChatRoutes.openChat(mServer, "李客户", "打印机又卡纸了");
        MainActivity main = AppDriver.logIn(mServer);
        // accept is shared with ChatEndTest; detail then opens the info screen of that chat.
        Activity detail = detail(ChatEndTest.accept(main, "打印机坏了"));
        assertEquals("王工程师", ((TextView) detail.findViewById(R.id.tv_chat_engineer_name_1)).getText().toString());

        detail.findViewById(R.id.ll_chat_detail_top).performClick();
        AppDriver.settle(1000);
        // Topping is checked on the first chat's flag on the server.
        assertTrue(mServer.store.get("chats", first).get("isTopping").getAsBoolean());

        detail.findViewById(R.id.ll_chat_servicecatalog).performClick();
        AppDriver.settle(1000);
        // The catalogue picker is a dialog, and its decor view is searched for rows and buttons.
        View catalogs = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // the lone "请选择" title, tapped, lists the top level
        assertTrue(AppDriver.clickItem(catalogs.findViewById(R.id.hlv_servicecatalog_title), "请选择", false));
        AppDriver.settle(300);
        assertTrue(ChatScreens.row(catalogs, "网络") != null);
        // confirmed with none picked, the chat's catalogue is cleared
        catalogs.findViewById(R.id.tv_dlg_confirm).performClick();
        AppDriver.settle(1000);
        assertEquals("更新服务目录成功", ShadowToast.getTextOfLatestToast());
        // Clearing stores JSON null in the field; the field is not removed.
        assertTrue(mServer.store.get("chats", first).get("serviceCatalog").isJsonNull());
        detail.findViewById(R.id.ll_chat_servicecatalog).performClick();
        AppDriver.settle(1000);
        // The view taken from the first dialog is reused after the second tap; picking goes from
        // parent to child.
        assertTrue(ChatScreens.clickRow(catalogs, "网络"));
        AppDriver.settle(300);
        assertTrue(ChatScreens.clickRow(catalogs, "无线网络"));
        catalogs.findViewById(R.id.tv_dlg_confirm).performClick();
        AppDriver.settle(1000);
        assertEquals("更新服务目录成功", ShadowToast.getTextOfLatestToast());
        // Only the leaf that was picked is stored as the chat's catalogue.
        assertEquals("无线网络", mServer.store.get("chats", first).getAsJsonObject("serviceCatalog").get("name").getAsString());

        detail.findViewById(R.id.ll_chat_tags).performClick();
        Activity tags = AppDriver.next(5000);
        EditText tag = tags.findViewById(R.id.et_tag_add);
        tag.setText("硬件");
        // The tag is added by the keyboard's done action, not by a button, and saved when the tag
        // screen finishes.
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.settle(1000);
        tags.findViewById(R.id.tv_common_finish).performClick();
        // The tag screen's result is handed to the detail screen by hand, so that detail refreshes
        // its tag line.
        AppDriver.deliverResult(tags, detail);
        AppDriver.settle(1000);
        assertEquals("硬件", mServer.store.get("chats", first).getAsJsonArray("tags").get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_chat_tags_content)).getText().toString().contains("硬件"));

        detail.findViewById(R.id.tv_chat_detail_ticket).performClick();
        assertTrue(AppDriver.clickInDialog("创建新工单"));
        AppDriver.settle(1500);
        assertEquals("新建关联工单成功", ShadowToast.getTextOfLatestToast());
        // The new ticket is found through the link stored on the chat; its subject is taken from
        // the chat topic.
        JsonObject ticket = mServer.store.get("chats", first).getAsJsonObject("ticket");
        assertEquals("打印机坏了", mServer.store.get("tickets", ticket.get("id").getAsInt()).get("subject").getAsString());
        // the chat reloads with its ticket, and each property row still shows once
        assertTrue(ChatScreens.shows(detail, "#" + ticket.get("no").getAsLong()));
        String rows = AppDriver.texts(detail.findViewById(R.id.xlv_cp_list));
        // With limit -1, trailing empty parts are kept, so parts minus one counts occurrences: "a
        // IP: b IP:" gives 3 parts, so 2 rows. Exactly one is expected, and the row text serves as
        // the failure message.
        assertEquals(rows, 1, rows.split("IP:", -1).length - 1);
        AppDriver.close(detail);

        // A short settle lets the main screen come back before the next accept.
        AppDriver.settle(500);
        // A ticket of a different customer is created, to show that the related list filters by
        // requester.
        TicketData.ticket("网络断了", TicketData.customer("王五", "wangwu@example.com"));
        detail = detail(ChatEndTest.accept(main, "打印机又卡纸了"));
        detail.findViewById(R.id.tv_chat_detail_ticket).performClick();
        assertTrue(AppDriver.clickInDialog("关联历史工单"));
        Activity related = AppDriver.next(5000);
        assertEquals(RelatedTicketActivity.class, related.getClass());
        assertTrue(ChatScreens.shows(related, "打印机坏了"));
        // only the chat customer's unsolved tickets, not another customer's
        assertFalse(AppDriver.texts(related).contains("网络断了"));
        assertTrue(ChatScreens.clickRow(related.getWindow().getDecorView(), "打印机坏了"));
        assertTrue(AppDriver.clickInDialog("关联工单"));
        AppDriver.settle(1500);
        assertEquals("关联工单成功", ShadowToast.getTextOfLatestToast());
        // The second chat ends up linked to the same ticket number as the first.
        assertEquals(ticket.get("no").getAsLong(), mServer.store.get("chats", second).getAsJsonObject("ticket").get("no").getAsLong());
    }

    /**
     * Opens the info screen from a chat screen's bottom bar and waits until the engineer's name is
     * drawn, so callers can read fields at once.
     */
    private static Activity detail(Activity chat) throws Exception {
        chat.findViewById(R.id.ll_cmn_bm_info).performClick();
        Activity detail = AppDriver.next(5000);
        assertEquals(ChatDetailAcitivity.class, detail.getClass());
        assertTrue(ChatScreens.shows(detail, "王工程师"));
        return detail;
    }
}
