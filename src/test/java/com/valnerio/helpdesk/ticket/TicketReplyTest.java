/*
 * Drives a logged-in ticket screen under Robolectric against the StandInServer rule. Each test
 * makes a customer and a ticket, opens it, and waits for its description before replying. The
 * tests then check both sides: the UI (toasts, the reply box, list rows, the activities that
 * start) and what the server's store holds. waitForComments polls the store's ticket_comments
 * table for an exact size. The counts start at 2 because the store already holds one comment when
 * the first reply lands.
 */
package com.valnerio.helpdesk.ticket;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.widget.NetWorkList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TicketReplyTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server. Its
     * store is what the assertions read back.
     */
    @Rule
    public final StandInServer mServer = new StandInServer();

    /**
     * The reply bar refuses an empty reply, then sends text, a quick reply and a picture (uploaded, then saved as
     * an attachment); the picture then previews from the server and is deleted.
     */
    @Test
    public void replyWithTextQuickReplyAndPicture() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        User customer = TicketData.customer("王五", "wangwu@example.com");
        int id = TicketData.ticket("无法上网", customer);
        TicketActivity ticket = TicketData.open(main, 1, id);
        // Waiting for the description text means the ticket's data has arrived before the reply
        // bar is used.
        NewTicketTest.waitForText(ticket, "无法上网的描述");
        EditText reply = ticket.findViewById(R.id.eet_chat_reply);

        // A reply of only spaces is refused with a toast and nothing is stored. The next wait
        // expects 2 comments, not 3, which proves it.
        reply.setText("   ");
        ticket.findViewById(R.id.btn_chat_send).performClick();
        // The toast is read only after the driver has settled for 100 ms.
        AppDriver.settle(100);
        assertEquals("回复消息不能为空", ShadowToast.getTextOfLatestToast());

        reply.setText("请重启路由器试试");
        ticket.findViewById(R.id.btn_chat_send).performClick();
        // 2 is the comment present at opening plus this text reply.
        waitForComments(2);

        ticket.findViewById(R.id.tv_fast_reply).performClick();
        Activity quick = AppDriver.next(5000);
        NewTicketTest.waitForText(quick, "问候");
        ((NetWorkList) quick.findViewById(R.id.ptr_quick_reply)).getListView().performItemClick(null, 0, 0);
        // Handing the quick-reply screen's result to the ticket only fills the reply box. That is
        // why send is clicked again after the text is checked.
        AppDriver.deliverResult(quick, ticket);
        assertEquals("您好，我们已收到您的问题。", reply.getText().toString());
        ticket.findViewById(R.id.btn_chat_send).performClick();
        waitForComments(3);

        // The picture goes into the public Pictures folder. The picker must then list exactly this
        // one file, and its visible texts are the failure message.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(pictures, "router.png"));
        // An 8 by 8 ARGB bitmap compressed to PNG gives a real image file rather than arbitrary
        // bytes.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ticket.findViewById(R.id.tv_picture).performClick();
        Activity picker = AppDriver.next(5000);
        ListView files = picker.findViewById(R.id.lv_picker_files);
        assertEquals(AppDriver.texts(picker), 1, files.getCount());
        files.performItemClick(null, 0, 0);
        picker.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.deliverResult(picker, ticket);
        waitForComments(4);
        // Comment 4 is the picture reply: the opening comment, the text, the quick reply, then
        // this one.
        JsonObject picture = mServer.store.get("ticket_comments", 4);
        JsonObject attachment = picture.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("router.png", attachment.get("fileName").getAsString());
        // The attachment's contentUrl must be a key in the store's files, so the upload reached
        // the server along with the comment.
        assertTrue(mServer.store.files.containsKey(attachment.get("contentUrl").getAsString()));

        // the picture, opened again from the server, previews and is deleted
        ticket.finish();
        ticket = TicketData.open(main, 1, id);
        final ListView replies = ((NetWorkList) ticket.findViewById(R.id.xlv_ticket_reply)).getListView();
        android.view.View row = pictureRow(replies);
        // The row's pb_ticket_sendmsg view must not be visible for a comment loaded back from the
        // server.
        assertTrue(row.findViewById(R.id.pb_ticket_sendmsg).getVisibility() != android.view.View.VISIBLE);
        row.findViewById(R.id.riv_ticket_reply_pic).performClick();
        final Activity preview = AppDriver.next(5000);
        assertEquals(com.valnerio.helpdesk.otherui.SinglePreviewActivity.class, preview.getClass());
        preview.findViewById(R.id.ll_common_more).performClick();
        AppDriver.settle(200);
        // Two dialog clicks: first the delete-picture option in the more menu, then the confirming
        // button.
        assertTrue(AppDriver.clickInDialog("删除图片"));
        AppDriver.settle(200);
        assertTrue(AppDriver.clickInDialog("删除"));
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preview.isFinishing();
            }
        }));
        // Deleting empties the comment's attachments array; the comment itself is still in the
        // store.
        assertEquals(0, mServer.store.get("ticket_comments", 4).getAsJsonArray("attachments").size());
        // the open ticket drops the deleted picture
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pictureRow(replies) == null;
            }
        }));
    }

    /** The first reply row that shows a picture, or null. */
    private static android.view.View pictureRow(ListView replies) {
        // Each row is built fresh through the adapter with a null convertView, so off-screen rows
        // are searched too. The first row containing riv_ticket_reply_pic is returned, whatever
        // its visibility.
        for (int i = 0; i < replies.getAdapter().getCount(); i++) {
            android.view.View row = replies.getAdapter().getView(i, null, replies);
            if (row.findViewById(R.id.riv_ticket_reply_pic) != null) {
                return row;
            }
        }
        return null;
    }

    /**
     * A video picked from the device goes up as an attachment reply; opened again from the server, it is downloaded
     * into the video folder and played from there.
     */
    @Test
    public void replyWithAVideoThatPlays() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        int id = TicketData.ticket("屏幕闪烁", TicketData.customer("赵六", "zhaoliu@example.com"));
        TicketActivity ticket = TicketData.open(main, 1, id);
        NewTicketTest.waitForText(ticket, "屏幕闪烁的描述");

        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(movies, "flicker.mp4"));
        // The clip is plain text bytes; the test only needs them to come back unchanged, not to
        // decode as video.
        out.write("a short clip".getBytes("UTF-8"));
        out.close();
        ticket.findViewById(R.id.tv_video).performClick();
        AppDriver.settle(200);
        // tv_video opens a dialog first; choosing the pick-video option is what starts the file
        // picker.
        assertTrue(AppDriver.clickInDialog("选择视频"));
        Activity picker = AppDriver.next(5000);
        ((ListView) picker.findViewById(R.id.lv_picker_files)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.deliverResult(picker, ticket);
        // 2 is the opening comment plus the video reply.
        waitForComments(2);
        JsonObject attachment = mServer.store.get("ticket_comments", 2).getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("flicker.mp4", attachment.get("fileName").getAsString());

        ticket.finish();
        ticket = TicketData.open(main, 1, id);
        ListView replies = ((NetWorkList) ticket.findViewById(R.id.xlv_ticket_reply)).getListView();
        android.view.View video = null;
        // The loop stops at the first row that has riv_ticket_reply_pic, the view video rows share
        // with pictures. If no row has one, the click on the next line throws and the test fails.
        for (int i = 0; i < replies.getAdapter().getCount() && video == null; i++) {
            video = replies.getAdapter().getView(i, null, replies).findViewById(R.id.riv_ticket_reply_pic);
        }
        video.performClick();
        final Activity player = AppDriver.next(5000);
        assertEquals(com.valnerio.helpdesk.otherui.PlayVideoActivity.class, player.getClass());
        final android.widget.VideoView view = player.findViewById(R.id.vv_play_video);
        // Polls Robolectric's VideoView shadow for up to 5 s until a URI has been set.
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.robolectric.Shadows.shadowOf(view).getVideoURIString() != null;
            }
        }));
        File played = new File(android.net.Uri.parse(org.robolectric.Shadows.shadowOf(view).getVideoURIString()).getPath());
        // The played file must sit directly in the app's video folder and hold the written bytes.
        // This shows the player used the downloaded copy.
        assertEquals(com.valnerio.helpdesk.utility.EweiFilePathUtils.getVideoPath(), played.getParent());
        assertEquals("a short clip", new String(java.nio.file.Files.readAllBytes(played.toPath()), "UTF-8"));
    }

    /** Holding the speak button records a voice reply; one held for under two seconds is refused as too short. */
    @Test
    public void replyWithVoice() throws Exception {
        // Robolectric's external storage is reported as mounted before the app starts, for the
        // voice recording.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = AppDriver.logIn(mServer);
        int id = TicketData.ticket("电话无声", TicketData.customer("孙七", "sunqi@example.com"));
        TicketActivity ticket = TicketData.open(main, 1, id);
        NewTicketTest.waitForText(ticket, "电话无声的描述");
        // iv_chat_icon_1 must switch the bar to the speak button, which is then asserted visible.
        ticket.findViewById(R.id.iv_chat_icon_1).performClick();
        android.view.View speak = ticket.findViewById(R.id.btn_chat_speak);
        assertEquals(android.view.View.VISIBLE, speak.getVisibility());

        // 1500 ms is under the two-second limit, so only the too-short toast appears. The 3500 ms
        // hold is stored with audioTime of at least 2.
        hold(speak, 1500);
        assertEquals("录音时间太短！", ShadowToast.getTextOfLatestToast());
        hold(speak, 3500);
        waitForComments(2);
        JsonObject voice = mServer.store.get("ticket_comments", 2).getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertTrue(voice.get("audioTime").getAsInt() >= 2);
        assertTrue(voice.get("fileName").getAsString().endsWith(".mp3"));
    }

    /**
     * Sends a down event, lets ms milliseconds pass, then sends an up event whose event time is
     * down + ms. Both events share one down time so they form one gesture.
     */
    private static void hold(android.view.View button, long ms) throws Exception {
        long down = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppDriver.settle(ms);
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + ms, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        AppDriver.settle(100);
    }

    /**
     * Polls the store for up to 8 s. The count must match exactly, so an extra stored comment
     * fails as well as a missing one.
     */
    private void waitForComments(final int count) throws Exception {
        assertTrue(AppDriver.waitFor(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mServer.store.all("ticket_comments").size() == count;
            }
        }));
        assertEquals(count, mServer.store.all("ticket_comments").size());
    }
}
