/*
 * Drives the asset screens end to end under Robolectric: setUp logs the seed engineer in through
 * AppDriver, so each test starts on the main screen in a freshly reset process, and passGate then
 * makes the asset calls that the main screen makes once its licence check passes. Each test opens
 * an asset's card by scanning its code link and clicks through the screens the app opens;
 * finishedTo hands each finished screen's result back to the screen that opened it. Checks read
 * both the shown texts and the rows in mServer.store. passGate must run before openByScan: without
 * it the scan ends in a toast and no card opens.
 */
package com.valnerio.helpdesk.asset;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiAssetInfo;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.asset.AssetTokenResult;
import com.valnerio.helpdesk.otherui.AttachmentActivity;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.ConfigService;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.otherui.OtherScreensTest;
import com.valnerio.helpdesk.start.AppDriver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The asset jobs, tried behind the licence gate (the stand-in's licence check always refuses): each test logs in
 * from the launcher, then makes the calls that MainActivity.checkAssetPermissions makes once the gate lets it
 * through, and scans an asset's code from the main screen's scan entry.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetJobsTest {
    /**
     * JUnit applies this rule around each test method; the tests read mServer.store directly to
     * see which rows the app's calls left on the server.
     */
    @Rule
    public final StandInServer mServer = new StandInServer();
    /**
     * passGate stores the asset token with this screen as its context, and scan starts the scan
     * screen from it.
     */
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // logIn returns null if login never reaches the main screen, and then every test that uses
        // mMain fails.
        mMain = AppDriver.logIn(mServer);
    }

    /** Job 1: the scanned code opens the asset's card with its fixed fields and its type's custom fields. */
    @Test
    public void scanOpensTheAssetCard() throws Exception {
        passGate();
        final Activity card = openByScan(asset(1));
        // Waits for a custom field's value to appear anywhere on the card before it reads the
        // single fields below.
        assertTrue(AppDriver.waitFor(5000, shows(card, "Linux")));
        assertEquals("ThinkPad X1", text(card, R.id.tv_asset_title_name));
        assertEquals("入库", text(card, R.id.tv_asset_title_status));
        assertEquals("总部仓库", text(card, R.id.tv_asset_title_location));
        assertEquals("IT设备/笔记本电脑", text(card, R.id.tv_asset_field_assetcatalog));
        assertEquals("电脑/笔记本", text(card, R.id.tv_asset_field_type));
        assertEquals("采购", text(card, R.id.tv_asset_field_source));
        assertEquals("8999.5", text(card, R.id.tv_asset_field_amount));
        // the custom form's fields in their form order, with the asset's values shown by name
        assertEquals("内存*\n16GB\n操作系统\nLinux\n", AppDriver.texts(card.findViewById(R.id.lv_asset_field_list)));
    }

    /** Job 2: edit the asset (one wrong amount first), stock it out, repair it, scrap it (no reason first). */
    @Test
    public void editStockOutRepairAndScrap() throws Exception {
        passGate();
        final Activity card = openByScan(asset(1));
        card.findViewById(R.id.tv_asset_detail_edit).performClick();
        // next steps the main looper until the app starts the edit screen, then launches that
        // screen.
        final Activity edit = AppDriver.next(5000);
        // The form is only complete once its custom values have loaded, so the finish click below
        // sends them back with the rest of the form.
        assertTrue(AppDriver.waitFor(5000, shows(edit, "16GB")));
        ((EditText) edit.findViewById(R.id.et_asset_field_name)).setText("ThinkPad X1 Gen9");
        ((EditText) edit.findViewById(R.id.et_asset_field_brand)).setText("联想");
        ((EditText) edit.findViewById(R.id.et_asset_field_amount)).setText("12.345");
        // 12.345 is the wrong amount: the save is refused with a toast and the screen stays open,
        // so the same edit screen is filled again.
        edit.findViewById(R.id.tv_common_finish).performClick();
        assertEquals("资产金额格式不正确", toast());
        ((EditText) edit.findViewById(R.id.et_asset_field_amount)).setText("7999");
        edit.findViewById(R.id.tv_common_finish).performClick();
        // The card reloads only after it receives the edit screen's result, which finishedTo
        // delivers by hand.
        finishedTo(edit, card);
        assertTrue(AppDriver.waitFor(5000, shows(card, "ThinkPad X1 Gen9")));
        assertEquals("7999", text(card, R.id.tv_asset_field_amount));
        // This is the server's stored row, so it shows what the app actually sent; keeping both
        // custom fields means the edit sent the whole form.
        JsonObject stored = mServer.store.get("assets", 1);
        assertEquals("联想", stored.get("brand").getAsString());
        assertEquals(2, stored.getAsJsonArray("assetCustomFields").size());

        // stock out: an asset in stock goes out by default, the way out picked from its field's options
        more(card, "出 / 入库登记");
        Activity operate = AppDriver.next(5000);
        // The operate type is preset from the asset's current status (in stock), so no type is
        // picked here.
        assertEquals("出库", text(operate, R.id.tv_asset_field_operate_type));
        operate.findViewById(R.id.tv_asset_field_description).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // Gives the options dialog time to fill its list; clickItem only finds rows that already
        // exist as children of the list.
        AppDriver.settle(300);
        assertTrue(AppDriver.clickItem(options.getWindow().getDecorView(), "借用", false));
        options.findViewById(R.id.tv_cf_confirm).performClick();
        ((EditText) operate.findViewById(R.id.et_asset_field_address)).setText("3楼研发部");
        operate.findViewById(R.id.tv_common_finish).performClick();
        finishedTo(operate, card);
        // Waits on the status view alone, so the same text elsewhere on the card cannot satisfy
        // the wait.
        assertTrue(AppDriver.waitFor(5000, shows(card.findViewById(R.id.tv_asset_title_status), "出库")));
        // After stock-out, the location row shows the option picked for the way out.
        assertEquals("借用", text(card, R.id.tv_asset_title_location));

        more(card, "维修登记");
        Activity repair = AppDriver.next(5000);
        ((EditText) repair.findViewById(R.id.et_asset_field_repair_name)).setText("李四");
        ((EditText) repair.findViewById(R.id.et_asset_field_repair_info)).setText("更换键盘");
        ((EditText) repair.findViewById(R.id.et_asset_field_repair_reason)).setText("按键失灵");
        ((EditText) repair.findViewById(R.id.et_asset_field_repair_amount)).setText("300");
        repair.findViewById(R.id.tv_common_finish).performClick();
        finishedTo(repair, card);

        more(card, "报废清理");
        Activity scrap = AppDriver.next(5000);
        scrap.findViewById(R.id.tv_common_finish).performClick();
        // Finishing with an empty reason is refused with a toast and the scrap screen stays open.
        assertEquals("请输入清理原因", toast());
        ((EditText) scrap.findViewById(R.id.et_asset_field_scrapped_reason)).setText("主板损坏");
        scrap.findViewById(R.id.tv_common_finish).performClick();
        // A second finish asks for confirmation in a dialog, and the scrap only goes through once
        // that button is clicked.
        assertTrue(AppDriver.clickInDialog("报废"));
        finishedTo(scrap, card);
        assertTrue(AppDriver.waitFor(5000, shows(card.findViewById(R.id.tv_asset_title_status), "报废")));
        // A scrapped asset's card hides both its edit and its more entries.
        assertEquals(View.GONE, card.findViewById(R.id.tv_asset_detail_edit).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.tv_asset_detail_more).getVisibility());

        stored = mServer.store.get("assets", 1);
        assertEquals("scrapped", stored.get("status").getAsString());
        assertEquals("借用", stored.get("deliverType").getAsString());
        // The last three log rows are this test's stock-out, repair and scrap, in that order; with
        // N rows they sit at N-3, N-2 and N-1.
        List<JsonObject> logs = mServer.store.all("asset_logs");
        // The stock-out is stored with operate type "inuse", not with the shown label.
        assertEquals("inuse", logs.get(logs.size() - 3).get("operateType").getAsString());
        assertEquals("3楼研发部", logs.get(logs.size() - 3).get("address").getAsString());
        assertEquals(300.0, logs.get(logs.size() - 2).get("expense").getAsDouble(), 0);
        assertEquals("主板损坏", logs.get(logs.size() - 1).get("reason").getAsString());
    }

    /** Job 2 under a device locale with a comma decimal separator: the asset saved unchanged keeps its amount. */
    @Test
    public void unchangedAssetSavesUnderCommaDecimalLocale() throws Exception {
        passGate();
        final Activity card = openByScan(asset(1));
        Locale before = Locale.getDefault();
        // The default locale is JVM-wide, so it is switched only around the edit and restored in
        // finally, even when an assertion fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            card.findViewById(R.id.tv_asset_detail_edit).performClick();
            final Activity edit = AppDriver.next(5000);
            assertTrue(AppDriver.waitFor(5000, shows(edit, "16GB")));
            // The form is sent unchanged while the default locale uses a comma as its decimal
            // separator.
            edit.findViewById(R.id.tv_common_finish).performClick();
            finishedTo(edit, card);
        } finally {
            Locale.setDefault(before);
        }
        // Read back from the server's row, the amount must still be 8999.5, the value the card
        // showed before the edit.
        assertEquals(8999.5, asset(1).get("amount").getAsDouble(), 0);
    }

    /** Job 3: relate a ticket found by its subject, create one for the asset (no subject first), remove a relation. */
    @Test
    public void relateCreateAndRemoveTickets() throws Exception {
        passGate();
        final Ticket old = new Ticket();
        old.subject = "打印机卡纸";
        old.user = EweiDeskInfo.getUserInfo().user;
        final Integer[] oldId = new Integer[1];
        // The ticket is created through the service directly, so the search below has something to
        // find; its callback runs during a later main-looper step.
        AssetService.getInstance().createTicket(old, new EweiCallBack.RequestListener<Integer>() {
            @Override
            public void requestInfo(Integer id, boolean isSuccess, boolean isNetwork) {
                oldId[0] = id;
            }
        });
        final Activity card = openByScan(asset(1));
        card.findViewById(R.id.tv_asset_detail_ticket).performClick();
        final Activity list = AppDriver.next(5000);
        // A new asset starts with no related tickets, so the list shows its empty text.
        assertTrue(AppDriver.waitFor(5000, shows(list, "没有关联工单")));

        list.findViewById(R.id.tv_common_finish).performClick();
        assertTrue(AppDriver.clickInDialog("关联历史工单"));
        final Activity search = AppDriver.next(5000);
        ((EditText) search.findViewById(R.id.cet_ticket_list_key)).setText("投影仪");
        // A key that matches no subject shows the empty-search text first.
        search.findViewById(R.id.tv_ticket_search).performClick();
        assertTrue(AppDriver.waitFor(5000, shows(search, "未找到相应工单")));
        ((EditText) search.findViewById(R.id.cet_ticket_list_key)).setText("卡纸");
        search.findViewById(R.id.tv_ticket_search).performClick();
        assertTrue(AppDriver.waitFor(5000, shows(search, "打印机卡纸")));
        assertTrue(AppDriver.clickItem(search.getWindow().getDecorView(), "打印机卡纸", false));
        assertTrue(AppDriver.clickInDialog("确定"));
        // The search screen finishes with RESULT_OK, and the list reloads with the related ticket.
        finishedTo(search, list);
        assertTrue(AppDriver.waitFor(5000, shows(list, "打印机卡纸")));

        list.findViewById(R.id.tv_common_finish).performClick();
        assertTrue(AppDriver.clickInDialog("新建工单"));
        final Activity create = AppDriver.next(5000);
        create.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.settle(300);
        // An empty subject is refused in a dialog, which is dismissed so the later steps see only
        // the screen.
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请填写\"主题\""));
        ShadowDialog.getLatestDialog().dismiss();
        // the form's rows: subject, description, and the switch that sends the asset's link to the ticket
        List<View> rows = shown(create.findViewById(R.id.lv_asset_ticket_list), new ArrayList<View>());
        ((EditText) rows.get(0)).setText("笔记本无法开机");
        ((EditText) rows.get(1)).setText("按电源键无反应");
        // Clicking the switch sets it to send the asset's link to the new ticket.
        rows.get(2).performClick();
        create.findViewById(R.id.tv_common_finish).performClick();
        finishedTo(create, list);
        assertTrue(AppDriver.waitFor(5000, shows(list, "笔记本无法开机")));
        // One relation from the search and one from the new ticket.
        assertEquals(2, mServer.store.all("asset_tickets").size());
        // The link arrives as a comment posted after the ticket is created, so the test waits for
        // it; its extra field is a JSON string whose url must end with this asset's uuid.
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonObject link = last(mServer.store.all("ticket_comments"));
                return link.has("extra") && JsonParser.parseString(link.get("extra").getAsString()).getAsJsonObject()
                        .get("url").getAsString().endsWith("uuid=" + asset(1).get("uuid").getAsString());
            }
        }));

        // true makes this a long press, which asks to remove the relation.
        assertTrue(AppDriver.clickItem(list.getWindow().getDecorView(), "打印机卡纸", true));
        assertTrue(AppDriver.clickInDialog("确定"));
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppDriver.texts(list).contains("打印机卡纸");
            }
        }));
        assertEquals("取消关联成功！", toast());
        List<JsonObject> related = mServer.store.all("asset_tickets");
        assertEquals(1, related.size());
        // The relation that remains is the new ticket's, so the old ticket's relation is the one
        // removed.
        assertFalse(oldId[0] == related.get(0).get("ticketId").getAsInt());
    }

    /** Job 4: add a note (an empty one first), open a document and download it, read the life-cycle log. */
    @Test
    public void notesDocumentsAndLifeCycle() throws Exception {
        passGate();
        final Activity card = openByScan(asset(1));
        card.findViewById(R.id.tv_asset_detail_notes).performClick();
        Activity notes = AppDriver.next(5000);
        // The asset starts with no notes, so the list shows its empty text.
        assertTrue(AppDriver.waitFor(5000, shows(notes, "没有维护记录")));
        notes.findViewById(R.id.tv_common_finish).performClick();
        Activity note = AppDriver.next(5000);
        note.findViewById(R.id.tv_common_finish).performClick();
        // An empty note is refused with a toast and the note screen stays open.
        assertEquals("维护记录不能为空！", toast());
        ((EditText) note.findViewById(R.id.et_asset_maintenance)).setText("更换电池");
        note.findViewById(R.id.tv_common_finish).performClick();
        finishedTo(note, notes);
        assertTrue(AppDriver.waitFor(5000, shows(notes, "更换电池")));
        // The note is listed under the logged-in engineer's name.
        assertTrue(AppDriver.texts(notes).contains("王工程师"));

        card.findViewById(R.id.tv_asset_detail_article).performClick();
        Activity files = AppDriver.next(5000);
        assertTrue(AppDriver.waitFor(5000, shows(files, "保修卡.txt")));
        assertTrue(AppDriver.clickItem(files.getWindow().getDecorView(), "保修卡.txt", false));
        final Activity file = AppDriver.next(5000);
        assertEquals(AttachmentActivity.class, file.getClass());
        assertEquals("保修卡.txt", text(file, R.id.tv_attachment_name));
        file.findViewById(R.id.btn_attachment_download).performClick();
        // The download finishes while the main looper is stepped by waitFor.
        assertTrue(AppDriver.waitFor(5000, shows(file, "下载完成")));

        // ll_common_set on the card opens the life-cycle log.
        card.findViewById(R.id.ll_common_set).performClick();
        Activity log = AppDriver.next(5000);
        assertTrue(AppDriver.waitFor(5000, shows(log, "(王工程师)新增资产并入库")));
    }

    /** What a scanned code leads to: nothing before the asset log-in, the browser for another company's asset, an unknown asset's error. */
    @Test
    public void scannedCodesOutsideTheJob() throws Exception {
        // Before passGate the app holds no asset permissions, so the scan ends in the
        // authorisation toast.
        scan(assetUrl("1", asset(1).get("uuid").getAsString()));
        assertEquals("授权失败", toast());
        // No screen is started within a second.
        assertNull(AppDriver.next(1000));

        passGate();
        // A providerId other than 1 is not this company's asset, so the app starts a plain VIEW
        // intent; nextIntent reads it without launching anything.
        scan(assetUrl("99", asset(1).get("uuid").getAsString()));
        Intent browser = AppDriver.nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // An unknown uuid still opens the card, but its detail request fails and the title stays
        // empty.
        Activity card = openByScan(assetUrl("1", "no-such-asset"));
        AppDriver.settle(1000);
        assertEquals("资产详情获取失败", toast());
        assertEquals("", text(card, R.id.tv_asset_title_name));
    }

    /**
     * Where the app stands once the licence gate has let it through: the calls of MainActivity.checkAssetPermissions
     * and loginForAppAsset, in their order (asset host, then the asset log-in that stores the asset token).
     */
    private void passGate() throws Exception {
        // The provider flag is set directly, as if the licence check had passed.
        EweiAssetInfo.setIsHasPermissionsForProvider(true);
        // The asset log-in is made inside the host callback, so it runs only after any new asset
        // host has been set and the asset Retrofit reset.
        ConfigService.getInstance().getAssetDomain(new EweiCallBack.RequestListener<String>() {
            @Override
            public void requestInfo(String s, boolean isSuccess, boolean isCache) {
                // The host is replaced only on success with a non-empty value; either way the
                // log-in below is still made.
                if (isSuccess && !TextUtils.isEmpty(s)) {
                    EweiSettingConfig.setmAssetUrl(s);
                    BaseService.resetAssetRetrofit();
                }
                AssetService.getInstance().loginForApp(StandInServer.DOMAIN, new EweiCallBack.RequestListener<AssetTokenResult>() {
                    @Override
                    public void requestInfo(AssetTokenResult result, boolean isSuccess, boolean isCache) {
                        // The token and user flag are stored only if the user's functional list
                        // contains asset_management.
                        if (result != null && result.user != null && !TextUtils.isEmpty(result.user.functional)
                                && result.user.functional.contains("asset_management")) {
                            EweiAssetInfo.setAssetToken(mMain, result._token);
                            EweiAssetInfo.setIsHasPermissionsForUser(true);
                        }
                    }
                });
            }
        });
        // Steps the main looper until both nested answers have come in and EweiAssetInfo reports
        // asset permissions.
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EweiAssetInfo.isHasAssetPermissions();
            }
        }));
    }

    /**
     * Reads the current server row on each call, so it reflects any edits a test has made.
     */
    private JsonObject asset(int id) {
        return mServer.store.get("assets", id);
    }

    /** The link an asset's printed code holds. */
    private static String assetUrl(String providerId, String uuid) {
        // openByScan always uses providerId 1; scannedCodesOutsideTheJob passes 99 to get the
        // browser case.
        return "http://ve.valnerio.com/#/outside_access/asset?providerId=" + providerId + "&uuid=" + uuid;
    }

    private Activity openByScan(JsonObject asset) throws Exception {
        return openByScan(assetUrl("1", asset.get("uuid").getAsString()));
    }

    /** Scans the link and returns the asset screen it opens, once its first answer is shown. */
    private Activity openByScan(String url) throws Exception {
        scan(url);
        final Activity card = AppDriver.next(5000);
        // A scanned asset link must open AssetManageActivity directly.
        assertEquals(AssetManageActivity.class, card.getClass());
        // Lets the card's first answer arrive and be shown.
        AppDriver.settle(1500);
        return card;
    }

    /** Scans a QR code of the text from the main screen's add menu; the scan screen closes with it. */
    private void scan(String text) throws Exception {
        // OtherScreensTest.scan returns the scan screen; the assertion checks that it finished
        // after handling the code.
        assertTrue(OtherScreensTest.scan(mMain, text).isFinishing());
    }

    private static void more(Activity card, String item) {
        card.findViewById(R.id.tv_asset_detail_more).performClick();
        // The more entry opens a dialog menu, and the item is clicked by its text.
        assertTrue(AppDriver.clickInDialog(item));
    }

    /** Waits until the screen closes with RESULT_OK and hands that to the screen that opened it. */
    private static void finishedTo(final Activity done, Activity caller) throws Exception {
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.isFinishing();
            }
        }));
        // Checks that the screen finished with RESULT_OK, not just that it closed.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(done).getResultCode());
        // The result must be delivered by hand because the test launched both screens itself.
        AppDriver.deliverResult(done, caller);
    }

    private static Callable<Boolean> shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * The callable reads the texts again on each call, so waitFor sees the screen as it updates;
     * it matches a substring, not a whole line.
     */
    private static Callable<Boolean> shows(final View view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.texts(view).contains(text);
            }
        };
    }

    /** The toast shown last, once the main looper has shown it. */
    private static String toast() throws InterruptedException {
        // Toasts are shown through the main looper, so it is stepped first.
        AppDriver.settle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity activity, int id) {
        // Assumes the view with that id is a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown edit fields and switches under the view, in order. */
    private static List<View> shown(View view, List<View> out) {
        // An invisible view's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Fields and switches are collected without looking inside them; the new-ticket form gives
        // subject, description and the switch as items 0, 1 and 2.
        if (view instanceof EditText || view instanceof android.widget.ToggleButton) {
            out.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                shown(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static JsonObject last(List<JsonObject> rows) {
        // Assumes the list is not empty; an empty list throws.
        return rows.get(rows.size() - 1);
    }
}
