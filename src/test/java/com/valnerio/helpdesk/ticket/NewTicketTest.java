/*
 * Exercises the new-ticket form screen by screen: each field row opens its own picker activity,
 * whose result is delivered back to the form before the next row is opened. The tests cover a full
 * create-and-clone flow, a clone keeping an overdue plan time as displayed, a desk chosen after an
 * engineer, and a template's deletetag operation. Two attachment-screen cases are driven through
 * activity results delivered by hand. Shared helpers open the form, click a field row by index,
 * pick a list row by its text and wait for text to appear; BatchTicketTest reuses open, pickRow
 * and waitForText. Results are checked both on screen and in mServer's store.
 */
package com.valnerio.helpdesk.ticket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.entity.UploadAttachment;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.valnerio.helpdesk.widget.media.entity.Media;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewTicketTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** "+" opens the form; an empty subject is refused; a template, description, requester, desk and type make the ticket, which is then cloned. */
    @Test
    public void createFromTheFormWithATemplate() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        TicketData.customer("赵六", "zhaoliu@example.com");
        TicketData.customer("李雷", "lilei@example.com");
        main.findViewById(R.id.mian_title_add).performClick();
        main.getmAddPop().getContentView().findViewById(R.id.main_pop_add_ticket).performClick();
        Activity form = AppDriver.next(5000);
        assertEquals(NewTicketActivity.class, form.getClass());

        // Finishing with an empty form opens a dialog naming the subject field instead of sending;
        // it is dismissed so later clicks reach the form.
        form.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.settle(200);
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("主题"));
        ShadowDialog.getLatestDialog().dismiss();

        // Field rows used below: 0 template, 2 description, 4 requester, 5 handler and 7 type.
        Activity templates = open(form, 0);
        // No subject is typed, so the subject and high priority checked in the store come from
        // this template.
        pickRow(templates, R.id.xlv_tt_list, "网络故障", form);
        Activity description = open(form, 2);
        ((EditText) description.findViewById(R.id.et_ticket_descript)).setText("三楼无线网络时断时续");
        description.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.deliverResult(description, form);
        Activity requester = open(form, 4);
        pickRow(requester, R.id.xlv_ticket_req_list, "李雷", form);
        Activity handler = open(form, 5);
        final ListView handlers = handler.findViewById(R.id.lv_ticket_handler_list);
        waitForText(handler, "一线支持");
        // Position 0 is the desk row whose name is checked in the store below.
        handlers.performItemClick(null, 0, 0);
        AppDriver.deliverResult(handler, form);
        Activity type = open(form, 7);
        NetWorkList types = type.findViewById(R.id.lv_ticket_type_list);
        waitForText(type, "咨询");
        // Position 2 of the type list is the type whose name is checked below.
        types.getListView().performItemClick(null, 2, 0);
        type.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.deliverResult(type, form);

        form.findViewById(R.id.tv_common_finish).performClick();
        Activity ticket = AppDriver.next(8000);
        assertEquals("新工单已创建成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(TicketActivity.class, ticket.getClass());
        // The store is read directly: the first ticket and the first comment both have id 1, and
        // the description is saved as that comment.
        JsonObject made = mServer.store.get("tickets", 1);
        assertEquals("网络无法连接", made.get("subject").getAsString());
        assertEquals("high", made.get("priority").getAsString());
        assertEquals("李雷", made.getAsJsonObject("requester").get("name").getAsString());
        assertEquals("咨询", made.getAsJsonObject("ticketType").get("name").getAsString());
        assertEquals("一线支持", made.getAsJsonObject("serviceDesk").get("name").getAsString());
        assertEquals("三楼无线网络时断时续", mServer.store.get("ticket_comments", 1).get("content").getAsString());

        // clone it from its "more" sheet
        AppDriver.settle(500);
        // Cloning opens a prefilled new-ticket form; once its dialog is confirmed, sending it
        // unchanged makes ticket 2 with the same subject and requester.
        TicketData.action(ticket, "克隆工单");
        Activity clone = AppDriver.next(5000);
        assertEquals(NewTicketActivity.class, clone.getClass());
        AppDriver.settle(800);
        assertTrue(AppDriver.clickInDialog("确定"));
        clone.findViewById(R.id.tv_common_finish).performClick();
        assertEquals(TicketActivity.class, AppDriver.next(8000).getClass());
        JsonObject cloned = mServer.store.get("tickets", 2);
        assertEquals("网络无法连接", cloned.get("subject").getAsString());
        assertEquals("李雷", cloned.getAsJsonObject("requester").get("name").getAsString());
    }

    /** A clone of a ticket whose completion time has passed is made with the time its form shows. */
    @Test
    public void cloneOfAnOverdueTicketKeepsTheShownPlanTime() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        int id = TicketData.ticket("打印机卡纸", TicketData.customer("李雷", "lilei@example.com"));
        // The plan time is moved into the past in the store before the ticket screen opens, so the
        // clone's form starts from an overdue plan.
        mServer.store.get("tickets", id).getAsJsonObject("ticketMetric").addProperty("planSolvedAt", "2020-01-02 03:04:05");
        Activity ticket = TicketData.open(main, 1, id);
        TicketData.action(ticket, "克隆工单");
        Activity clone = AppDriver.next(5000);
        AppDriver.settle(800);
        assertTrue(AppDriver.clickInDialog("确定"));
        ListView fields = clone.findViewById(R.id.lv_tp_fields);
        String shown = "";
        // Renders each field row and keeps the last one whose text starts with the completion-time
        // label; shown stays empty if none does, and the final assertion then fails.
        for (int i = 0; i < fields.getAdapter().getCount(); i++) {
            String row = AppDriver.texts(fields.getAdapter().getView(i, null, fields));
            shown = row.startsWith("完成时间") ? row : shown;
        }
        clone.findViewById(R.id.tv_common_finish).performClick();
        assertEquals(TicketActivity.class, AppDriver.next(8000).getClass());
        // The clone takes the next ticket id, and its stored plan time must appear in the row the
        // form showed.
        String planned = mServer.store.get("tickets", id + 1).getAsJsonObject("ticketMetric").get("planSolvedAt").getAsString();
        assertTrue(planned + " not in:\n" + shown, shown.contains(planned));
    }

    /** A desk picked as handler after an engineer makes the ticket the desk's alone. */
    @Test
    public void deskPickedAfterAnEngineer() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        TicketData.customer("李雷", "lilei@example.com");
        Activity form = newTicket(main);
        pickRow(open(form, 0), R.id.xlv_tt_list, "网络故障", form);
        pickRow(open(form, 4), R.id.xlv_ticket_req_list, "李雷", form);
        Activity handler = open(form, 5);
        waitForText(handler, "王工程师");
        // An engineer is picked first, then the handler screen is opened again to pick the desk
        // instead.
        assertTrue(AppDriver.clickItem(handler.getWindow().getDecorView(), "王工程师", false));
        AppDriver.deliverResult(handler, form);
        handler = open(form, 5);
        waitForText(handler, "一线支持");
        ((ListView) handler.findViewById(R.id.lv_ticket_handler_list)).performItemClick(null, 0, 0);
        AppDriver.deliverResult(handler, form);

        form.findViewById(R.id.tv_common_finish).performClick();
        assertEquals(TicketActivity.class, AppDriver.next(8000).getClass());
        JsonObject made = mServer.store.get("tickets", 1);
        assertEquals("一线支持", made.getAsJsonObject("serviceDesk").get("name").getAsString());
        // The engineer field must be JSON null, showing that the earlier engineer pick was
        // dropped.
        assertTrue("the ticket went to an engineer", made.get("engineer").isJsonNull());
    }

    /** A template's "deletetag" takes the tag off the new ticket only: the helpdesk keeps the tag. */
    @Test
    public void templateDeletingATagKeepsItOnTheServer() throws Exception {
        JsonObject tag = new JsonObject();
        tag.addProperty("name", "加急");
        // The tag and a template whose only operation deletes it are inserted before login, so
        // they are already in the store when the app reads them.
        int tagId = mServer.store.insert("tags", tag).get("id").getAsInt();
        mServer.store.insert("ticket_templates", JsonParser.parseString(
                "{\"name\":\"打印机报修\",\"operations\":[{\"type\":\"deletetag\",\"value\":\"加急\"}]}").getAsJsonObject());
        MainActivity main = AppDriver.logIn(mServer);
        Activity form = newTicket(main);
        pickRow(open(form, 0), R.id.xlv_tt_list, "打印机报修", form);
        // Gives any request the template triggers time to reach mServer before checking that the
        // tag row still exists.
        AppDriver.settle(1500);
        assertNotNull(mServer.store.get("tags", tagId));
    }

    /** A photo's answer that reaches the attachment screen made again while the camera was open adds nothing. */
    @Test
    public void cameraAnswerAfterTheAttachmentScreenWasMadeAgain() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        Activity attachments = open(newTicket(main), 3);
        assertEquals(TicketAttachmentActivity.class, attachments.getClass());
        // Delivers an OK result with an empty Intent under request code 410 to the newly opened
        // screen; the attachment list must stay GONE, so nothing was added.
        shadowOf(attachments).callOnActivityResult(410, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, attachments.findViewById(R.id.lv_ta_list).getVisibility());
    }

    /** A file added after "wait" on an unfinished upload: "continue" hands back the upload that finished meanwhile. */
    @Test
    public void attachmentsContinuedAfterWaiting() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        final Activity attachments = open(newTicket(main), 3);
        // The first finish finds a.txt still uploading, and the wait choice keeps the screen open.
        pick(attachments, "a.txt");
        attachments.findViewById(R.id.tv_common_finish).performClick();
        assertTrue(AppDriver.clickInDialog("等待传完"));
        // Polls until the first list item's attachment has a contentUrl, meaning its upload
        // finished.
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = attachments.findViewById(R.id.lv_ta_list);
                return ((UploadAttachment) list.getAdapter().getItem(0)).attachment.contentUrl != null;
            }
        }));
        pick(attachments, "b.txt");
        attachments.findViewById(R.id.tv_common_finish).performClick();
        // b.txt is still unfinished, so continuing returns only what has uploaded: one attachment,
        // a.txt.
        assertTrue(AppDriver.clickInDialog("仍继续"));
        List<Attachment> back = (List<Attachment>) shadowOf(attachments).getResultIntent().getSerializableExtra("attachments");
        assertEquals(1, back.size());
        assertEquals("a.txt", back.get(0).fileName);
    }

    /** Picks a new file on the attachment screen, as the picker hands it back. */
    private static void pick(Activity attachments, String name) throws Exception {
        File file = new File(attachments.getCacheDir(), name);
        // The file's content is its own name in UTF-8, written under the screen's cache directory
        // so the path exists when the screen reads it.
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(new Media(file.getPath()));
        // Delivered as the result for request code 431, with the files under the select_result
        // extra as a list of Media.
        shadowOf(attachments).callOnActivityResult(431, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", picked));
    }

    /** Opens the new-ticket form from the main screen's "+". */
    static Activity newTicket(MainActivity main) throws Exception {
        main.findViewById(R.id.mian_title_add).performClick();
        main.getmAddPop().getContentView().findViewById(R.id.main_pop_add_ticket).performClick();
        return AppDriver.next(5000);
    }

    /** Clicks row i of the form's field list and returns the screen it opens. */
    static Activity open(Activity form, int i) throws Exception {
        ListView fields = form.findViewById(R.id.lv_tp_fields);
        // The row view is built by getView with no recycled view and clicked directly, so the
        // row's own click listener opens the screen, not the ListView's item-click path.
        fields.getAdapter().getView(i, null, fields).performClick();
        return AppDriver.next(5000);
    }

    /** Waits for the text on the list screen, clicks the row that shows it and hands the choice back. */
    static void pickRow(Activity screen, int listId, String text, Activity caller) throws Exception {
        waitForText(screen, text);
        ListView list = ((NetWorkList) screen.findViewById(listId)).getListView();
        // Only rows currently laid out are searched; the adapter position is the child index plus
        // the first visible position. If no row matches, nothing is clicked, but the result is
        // still delivered.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i + list.getFirstVisiblePosition(), 0);
                break;
            }
        }
        AppDriver.deliverResult(screen, caller);
    }

    static void waitForText(final Activity screen, final String text) throws Exception {
        // Polls the whole screen's text until it contains text, and fails the test if that does
        // not happen within the limit.
        assertTrue(text + " not in:\n" + AppDriver.texts(screen), AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.texts(screen).contains(text);
            }
        }));
    }
}
