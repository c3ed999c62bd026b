/*
 * Drives one full conversation between the logged-in engineer and a customer through the app under
 * Robolectric, against the server rule mServer, whose store the test reads directly. ChatRoutes
 * seeds the chat and customer messages. The app logs in and accepts the chat through its UI, sends
 * replies and a picture to the server, and must show customer lines pushed later. The private
 * helpers turn store rows or adapter items into plain lists, so a whole conversation can be
 * compared as one string.
 */
package com.valnerio.helpdesk.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.ChatLog;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.valnerio.helpdesk.widget.media.entity.Media;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ChatRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatConverseTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own server; every ChatRoutes
     * and AppDriver call here is given it.
     */
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** Accepting a chat opens its log; an empty message can't be sent, texts reach the server and the customer's answer arrives by the socket. */
    @Test
    public void engineerAndCustomerTalk() throws Exception {
        // The chat and its first customer line are seeded before login, so they are already
        // waiting when the chat tab is opened.
        int chat = ChatRoutes.openChat(mServer, "李客户", "打印机坏了");
        ChatRoutes.customerSays(mServer, chat, "型号是 LJ-1020");
        MainActivity main = AppDriver.logIn(mServer);
        main.findViewById(R.id.rb_main_chat).performClick();
        assertTrue(ChatScreens.shows(main, "主题：打印机坏了"));
        // The accept button is taken from the waiting row that holds the matching topic line,
        // searched across the whole window.
        ChatScreens.row(main.getWindow().getDecorView(), "主题：打印机坏了").findViewById(R.id.btn_ca_agree).performClick();
        Activity screen = AppDriver.next(5000);
        assertTrue(ChatScreens.shows(screen, "型号是 LJ-1020"));
        assertTrue(AppDriver.texts(screen).contains("王工程师 接受了会话请求"));

        EditText reply = screen.findViewById(R.id.eet_chat_reply);
        View send = screen.findViewById(R.id.btn_chat_send);
        // Input made only of spaces counts as empty: the send button stays hidden until real text
        // is typed.
        reply.setText("   ");
        assertEquals(View.GONE, send.getVisibility());
        reply.setText("请重启一下打印机");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        reply.setText("然后再打印一次");
        send.performClick();
        // The store is read only after the app has had time to post both replies.
        AppDriver.settle(1500);
        // With no user filter, every text log of the chat is listed, seeded customer lines
        // included, and the two replies are expected last.
        assertEquals("[打印机坏了, 型号是 LJ-1020, 请重启一下打印机, 然后再打印一次]", texts(chat, null).toString());
        // Filtering on user 1 keeps just the two replies, so the test expects the logged-in
        // engineer to be user 1.
        assertEquals("[请重启一下打印机, 然后再打印一次]", texts(chat, 1).toString());

        ChatRoutes.customerSays(mServer, chat, "好了，谢谢");
        // NetWorkList wraps the ListView whose adapter holds the ChatLog items on screen.
        final ListView list = ((NetWorkList) screen.findViewById(R.id.xlv_chatlog_reply)).getListView();
        // The answer is pushed to the app rather than fetched by the test, so the list is polled
        // for up to 8000 ms until it ends with it.
        assertTrue(AppDriver.waitFor(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(list).endsWith("请重启一下打印机, 然后再打印一次, 好了，谢谢]");
            }
        }));
        // The list holds one item more than the text logs: a third entry whose content is null.
        assertEquals("[打印机坏了, 型号是 LJ-1020, null, 请重启一下打印机, 然后再打印一次, 好了，谢谢]", shown(list));

        // a picture from the gallery picker: uploaded, saved as an attachment and sent
        screen.findViewById(R.id.tv_picture).performClick();
        Intent picker = AppDriver.nextIntent();
        File photo = File.createTempFile("photo", ".jpg");
        // A real 40×30 JPEG is written, so the picked file is a decodable image and not an empty
        // file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(new Media(photo.getPath()));
        // The picker's result is handed back as if the gallery had returned one Media in the
        // select_result extra.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", picked));
        assertTrue(AppDriver.waitFor(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image(chat) != null;
            }
        }));
        // The image log names its attachment by id, and the stored file name must match the temp
        // file.
        JsonObject attachment = mServer.store.get("attachments", image(chat).getAsJsonObject("attachment").get("id").getAsInt());
        assertEquals(photo.getName(), attachment.get("fileName").getAsString());
        // The greedy pattern drops everything up to the last slash, e.g. "a/b/c.jpg" becomes
        // "c.jpg", and that key must be among the uploaded files.
        assertTrue(mServer.store.files.containsKey(attachment.get("contentUrl").getAsString().replaceAll(".*/", "")));
    }

    /** The chat's picture message, or null. */
    private JsonObject image(int chat) {
        // Returns the first image log of this chat in store order and skips other chats and types;
        // null means none yet, which the poll above relies on.
        for (JsonObject log : mServer.store.all("chat_logs")) {
            if (log.get("chatId").getAsInt() == chat && "image".equals(log.get("type").getAsString())) {
                return log;
            }
        }
        return null;
    }

    /** The contents of the messages the list shows. */
    private static String shown(ListView list) {
        // Reads the adapter instead of the views, so every item counts, even ones not laid out; a
        // null content prints as "null".
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((ChatLog) list.getAdapter().getItem(i)).content);
        }
        return out.toString();
    }

    /** The texts the chat's log holds, of one user or of all. */
    private List<String> texts(int chat, Integer userId) {
        // A null userId short-circuits before the comparison, so it means all users; otherwise the
        // Integer is unboxed and compared with the int.
        List<String> out = new ArrayList<>();
        for (JsonObject log : mServer.store.all("chat_logs")) {
            if (log.get("chatId").getAsInt() == chat && "text".equals(log.get("type").getAsString())
                    && (userId == null || userId == log.get("userId").getAsInt())) {
                out.add(log.get("content").getAsString());
            }
        }
        return out;
    }
}
