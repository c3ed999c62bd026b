/*
 * Tests the scan entry of the add menu, the quick-reply and article pickers of a ticket, the
 * community shortcut, and sending a map location as a ticket reply. The static helper scan renders
 * text as a QR code PNG with ZXing and stores the file's path in the system property
 * CaptureActivity.FRAME_PROPERTY before opening the scan screen. The location test sets two more
 * properties for the position and the place list. System properties last for the whole JVM, so
 * tearDown clears all three after every test. Results from child screens are handed back to their
 * parent with AppDriver.deliverResult, and the server side is checked by polling mServer.store
 * inside AppDriver.waitFor.
 */
package com.valnerio.helpdesk.otherui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiAssetInfo;
import com.valnerio.helpdesk.asset.AssetManageActivity;
import com.valnerio.helpdesk.entity.Shortcut;
import com.valnerio.helpdesk.scan.CaptureActivity;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.valnerio.helpdesk.ticket.TicketData;
import com.valnerio.helpdesk.widget.NetWorkList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    /**
     * A new rule instance per test, so the store starts over for each test.
     */
    @Rule
    public final StandInServer mServer = new StandInServer();

    /**
     * JUnit runs this after failed tests too, so a frame path or place list set by one test never
     * reaches the next.
     */
    @After
    public void tearDown() throws Exception {
        System.clearProperty(CaptureActivity.FRAME_PROPERTY);
        System.clearProperty("helpdesk.location");
        System.clearProperty("helpdesk.places");
    }

    /** Job 1: "+" → scan opens a web address in the browser, this helpdesk's asset code on the asset screen, and shows plain text. */
    @Test
    public void scanFromTheAddMenu() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        // A web address must not be handled inside the app; it goes out as an ACTION_VIEW intent
        // with the same data string.
        scan(main, "https://www.example.com/help?q=1");
        Intent browser = AppDriver.nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/help?q=1", browser.getDataString());

        // as once the licence gate and the asset log-in have let the user through
        EweiAssetInfo.setIsHasPermissionsForProvider(true);
        EweiAssetInfo.setIsHasPermissionsForUser(true);
        // The asset link carries providerId=1 and a uuid, and only the uuid "a1b2c3" is checked on
        // the AssetManageActivity intent.
        scan(main, "http://ve.example.com/#/outside_access/asset?providerId=1&uuid=a1b2c3");
        Intent asset = AppDriver.nextIntent();
        assertEquals(AssetManageActivity.class.getName(), asset.getComponent().getClassName());
        assertEquals("a1b2c3", asset.getStringExtra("intent_asset_uuid"));

        // Text that is neither a web address nor an asset link is shown in a dialog, read through
        // the latest dialog's decor view.
        scan(main, "工位 A-12");
        AppDriver.settle(300);
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("工位 A-12"));
    }

    /** The scan screen says so when the frame holds no code, and stays open. */
    @Test
    public void scanWithoutACode() throws Exception {
        AppDriver.freshProcess();
        File frame = File.createTempFile("blank", ".png");
        // A new TYPE_INT_RGB image has all pixels 0, so this 200x200 frame is plain black and
        // holds no code to decode.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", frame);
        System.setProperty(CaptureActivity.FRAME_PROPERTY, frame.getPath());
        Activity capture = AppDriver.launch(CaptureActivity.class, new Intent());
        assertTrue(AppDriver.texts(capture).contains("未识别到二维码"));
        // The screen stays open after the failed decode, so the user can try again.
        assertFalse(capture.isFinishing());
    }

    /** Job 2: a quick reply (searched by its title) and a help article, each picked into the ticket's reply box. */
    @Test
    public void quickReplyAndArticleIntoTheReplyBox() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        TicketActivity ticket = openNewTicket(main, "打印机无法打印");

        ticket.findViewById(R.id.tv_fast_reply).performClick();
        Activity quick = AppDriver.next(5000);
        EditText key = quick.findViewById(R.id.cet_quick_reply_key);
        // A key with no match must yield the empty message, which quotes the key.
        key.setText("退款");
        waitForText(quick, "未找到\"退款\"相关快捷回复");
        // "结束" must match exactly one quick reply; the wait polls until the adapter holds that
        // single row.
        key.setText("结束");
        final ListView replies = ((NetWorkList) quick.findViewById(R.id.ptr_quick_reply)).getListView();
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return replies.getAdapter() != null && replies.getAdapter().getCount() == 1;
            }
        }));
        // Position 0 with id 0 and no view is enough to pick the only row.
        replies.performItemClick(null, 0, 0);
        // The picked reply fills the ticket's reply box only once the picker's result is delivered
        // to the ticket.
        AppDriver.deliverResult(quick, ticket);
        assertEquals("问题已解决，感谢您的耐心。", ((EditText) ticket.findViewById(R.id.eet_chat_reply)).getText().toString());

        ticket.findViewById(R.id.tv_help_doc).performClick();
        Activity articles = AppDriver.next(5000);
        waitForText(articles, "如何重置密码");
        assertTrue(AppDriver.clickItem(articles.getWindow().getDecorView(), "如何重置密码", false));
        // Picking an article asks for confirmation; clickInDialog must find the send button for
        // the test to go on.
        assertTrue(AppDriver.clickInDialog("发送"));
        AppDriver.deliverResult(articles, ticket);
        // articleId gives -1 when no article has this title, and then no comment can match and the
        // wait below fails.
        final int article = articleId("如何重置密码");
        // The article counts as sent when any ticket comment carries its id in questionId.
        assertTrue(AppDriver.waitFor(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonObject c : mServer.store.all("ticket_comments")) {
                    if (c.has("questionId") && c.get("questionId").getAsInt() == article) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    /** Job 3: the community shortcut of the home tab opens the user's dynamics: none yet, also after a refresh. */
    @Test
    public void communityDynamics() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        final GridView grid = main.findViewById(R.id.gv_homepage_view);
        // The shortcut grid fills asynchronously, so its adapter is polled until it has at least
        // one item.
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        }));
        // Every item named "社区动态" is clicked, each with a view freshly built by getView because no
        // convertView is passed.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("社区动态".equals(((Shortcut) grid.getAdapter().getItem(i)).name)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        Activity dynamics = AppDriver.next(5000);
        assertEquals(CommunityDynamicActivity.class, dynamics.getClass());
        waitForText(dynamics, "没有社区动态");
        assertTrue(AppDriver.texts(dynamics).contains("社区动态"));
        // After the drag and a settle, the empty-state text must still be there.
        AppDriver.drag(dynamics.findViewById(R.id.xlv_community_dynamic_list), 50, 800);
        AppDriver.settle(1000);
        assertTrue(AppDriver.texts(dynamics).contains("没有社区动态"));
    }

    /** Job 4: a place searched and picked on the map goes into the ticket as a location reply, which shows the place on the map. */
    @Test
    public void pickAndShowALocation() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        TicketActivity ticket = openNewTicket(main, "门禁故障");

        // Both values are system properties read during the test; each place entry holds a name,
        // two coordinates and an address, with entries split by ';' and fields by ','.
        System.setProperty("helpdesk.location", "31.230416,121.473701");
        System.setProperty("helpdesk.places", "人民广场,31.232300,121.475800,人民大道200号;外滩,31.240000,121.490000,中山东一路");
        ticket.findViewById(R.id.tv_location).performClick();
        Activity picker = AppDriver.next(5000);
        assertEquals(LocationActivity.class, picker.getClass());
        // The picker first shows the two numbers of the set position, separated by a space.
        waitForText(picker, "31.230416 121.473701");
        picker.findViewById(R.id.iv_cmn_bss_search).performClick();
        Activity search = AppDriver.next(5000);
        ((EditText) search.findViewById(R.id.cet_search_key)).setText("人民");
        search.findViewById(R.id.tv_search_btn).performClick();
        waitForText(search, "人民大道200号");
        // The key "人民" matches only the first place, so the second place's address must not be
        // listed.
        assertFalse(AppDriver.texts(search).contains("中山东一路"));
        assertTrue(AppDriver.clickItem(search.getWindow().getDecorView(), "人民广场", false));
        AppDriver.deliverResult(search, picker);
        // The picked place reaches the picker only after the search screen's result is delivered
        // to it.
        waitForText(picker, "人民大道200号");

        picker.findViewById(R.id.tv_cmn_bss_send).performClick();
        // Sending finishes the picker, and only then is its result handed to the ticket.
        assertTrue(AppDriver.waitFor(5000, finishing(picker)));
        AppDriver.deliverResult(picker, ticket);
        // Only the first comment with this exact content is judged, and it must carry exactly one
        // attachment; the content joins both coordinates and the address with commas.
        assertTrue(AppDriver.waitFor(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonObject c : mServer.store.all("ticket_comments")) {
                    if ("31.232300,121.475800,人民大道200号".equals(c.get("content").getAsString())) {
                        return c.getAsJsonArray("attachments").size() == 1;
                    }
                }
                return false;
            }
        }));

        waitForText(ticket, "人民大道200号");
        // The location reply is opened through the first visible reply picture in the ticket's
        // view tree.
        assertTrue(clickFirst(ticket.getWindow().getDecorView(), R.id.riv_ticket_reply_pic));
        Activity shown = AppDriver.next(5000);
        assertEquals(LocationShowActivity.class, shown.getClass());
        assertTrue(AppDriver.texts(shown).contains("人民大道200号"));
    }

    /**
     * Wraps isFinishing as a condition for AppDriver.waitFor.
     */
    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /**
     * Depth-first, parent before children: the first visible view with the id is clicked and its
     * performClick result is returned. If that click returns false, the search goes on among later
     * siblings. Visibility is checked only on the view itself, so the children of an invisible
     * view are still searched.
     */
    private static boolean clickFirst(View root, int id) {
        if (root.getId() == id && root.getVisibility() == View.VISIBLE) {
            return root.performClick();
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (clickFirst(((android.view.ViewGroup) root).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the id of the first stored article whose title is equal, or -1 when none matches.
     */
    private int articleId(String title) {
        for (JsonObject a : mServer.store.all("articles")) {
            if (title.equals(a.get("title").getAsString())) {
                return a.get("id").getAsInt();
            }
        }
        return -1;
    }

    /** Makes a customer and a ticket through the app's services and opens it from the tickets tab. */
    private TicketActivity openNewTicket(MainActivity main, String subject) throws Exception {
        return TicketData.open(main, 1, TicketData.ticket(subject, TicketData.customer("王五", "wangwu@example.com")));
    }

    /**
     * The failure message is built before polling starts, so it shows the screen text from when
     * the wait began.
     */
    private static void waitForText(final Activity activity, final String text) throws Exception {
        assertTrue(text + " in " + AppDriver.texts(activity), AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.texts(activity).contains(text);
            }
        }));
    }

    /** Points the camera at a QR code of the text and scans it from the main screen's add menu; returns the scan screen. */
    public static Activity scan(MainActivity main, String text) throws Exception {
        // The UTF-8 hint lets Chinese text such as "工位 A-12" be encoded; the 300x300 size matches
        // the image filled below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Each set module becomes a black pixel (0) and every other pixel white
                // (0xFFFFFF).
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File frame = File.createTempFile("code", ".png");
        ImageIO.write(image, "png", frame);
        // The path is set before the scan item is clicked, so it is in place when the scan screen
        // opens.
        System.setProperty(CaptureActivity.FRAME_PROPERTY, frame.getPath());
        main.findViewById(R.id.mian_title_add).performClick();
        // The scan item lives in the add popup's content view, not in the activity's own views.
        main.getmAddPop().getContentView().findViewById(R.id.main_pop_add_scan).performClick();
        Activity capture = AppDriver.next(5000);
        assertEquals(CaptureActivity.class, capture.getClass());
        // The main screen acts on the decoded text only after the scan screen's result is
        // delivered to it; the scan screen itself is returned.
        AppDriver.deliverResult(capture, main);
        return capture;
    }
}
