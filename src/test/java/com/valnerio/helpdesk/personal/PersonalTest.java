/*
 * Exercises the signed-in user's own screens: profile, account bindings, enterprise info,
 * feedback, notifications and the other settings. Each test first provokes a refusal with bad
 * input and checks its toast or dialog, then sends valid input and checks the change in
 * server.store. Results from child screens are passed back by hand with
 * shadowOf(...).receiveResult or AppDriver.deliverResult, and the checks that follow rely on that
 * handover. Native graphics mode is set for the class, so photo() can draw and compress a real
 * Bitmap.
 */
package com.valnerio.helpdesk.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.otherui.PickerActivity;
import com.valnerio.helpdesk.start.AppDriver;
import com.valnerio.helpdesk.widget.datetimeview.WheelView;
import com.valnerio.helpdesk.widget.media.entity.Media;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.PersonalRoutes;
import standin.StandInServer;
import standin.Store;

import static com.valnerio.helpdesk.personal.PersonalScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal jobs, each from the launcher through login and the drawer to the screens a user takes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalTest {
    /**
     * A fresh rule per test instance, so store contents such as attachments, passwords and configs
     * start over for each test.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    /** The profile takes a nickname (not a blank one), a signature and a head photo picked from the album. */
    @Test
    public void editProfileWithAvatar() throws Exception {
        final MainActivity main = AppDriver.logIn(server);
        main.findViewById(R.id.minefragment_minepersonaldata).performClick();
        Activity profile = AppDriver.next(5000);
        assertEquals(MinePersonalDataActivity.class, profile.getClass());
        // The field comes prefilled with the account's current nickname.
        assertEquals("王工", ((EditText) profile.findViewById(R.id.et_mine_nickname)).getText().toString());
        // Two spaces count as a blank nickname, so the save is refused with the empty-nickname
        // toast.
        type(profile, R.id.et_mine_nickname, "  ");
        profile.findViewById(R.id.tv_common_finish).performClick();
        expectToast("昵称不能为空");

        profile.findViewById(R.id.ll_mine_head_image).performClick();
        AppDriver.clickInDialog("选择相册");
        // The album choice only starts PickerActivity; the test takes that intent instead of
        // running the picker.
        Intent pick = AppDriver.nextIntent();
        assertEquals(PickerActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(new Media(photo().getPath()));
        // Answers the captured intent with RESULT_OK and a list holding one Media for the
        // generated JPEG, under the key "select_result".
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", picked));
        // The upload is done once the store holds exactly one attachment; a second upload would
        // also fail this condition.
        assertTrue("photo uploaded and saved", AppDriver.waitFor(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store.all("attachments").size() == 1;
            }
        }));
        AppDriver.settle(300);

        type(profile, R.id.et_mine_nickname, "大王");
        type(profile, R.id.et_mine_sign_info, "随时为您服务");
        profile.findViewById(R.id.tv_common_finish).performClick();
        expectToast("资料修改成功");
        // The nickname sits on the engineer record, while the signature and photo sit on its
        // nested user object.
        JsonObject engineer = server.store.get("engineers", 1);
        JsonObject attachment = server.store.all("attachments").get(0);
        assertEquals("大王", engineer.get("nickname").getAsString());
        assertEquals("随时为您服务", engineer.getAsJsonObject("user").get("signature").getAsString());
        JsonObject photo = engineer.getAsJsonObject("user").getAsJsonObject("photo");
        // The saved photo must be the uploaded attachment, and its contentUrl must name a file the
        // store actually holds.
        assertEquals(attachment.get("id").getAsInt(), photo.get("id").getAsInt());
        assertTrue(server.store.files.containsKey(photo.get("contentUrl").getAsString()));

        // The profile's own starting intent, result code and result intent are handed to main, as
        // if main had received the profile's result.
        shadowOf(main).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertTrue("the drawer's user is reloaded", AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EweiDeskInfo.getUserInfo().user.photo != null && "大王".equals(EweiDeskInfo.getUserInfo().nickname);
            }
        }));
    }

    /** The e-mail is bound with a code (a wrong code is refused), then the password is changed (mismatched confirmation refused). */
    @Test
    public void bindEmailAndChangePassword() throws Exception {
        MainActivity main = AppDriver.logIn(server);
        main.findViewById(R.id.minefragment_account).performClick();
        Activity account = AppDriver.next(5000);
        assertEquals(MineAccountActivity.class, account.getClass());
        // An account without an e-mail shows the unbound label on the account screen.
        assertTrue(AppDriver.texts(account), AppDriver.texts(account).contains("未绑定"));

        account.findViewById(R.id.ll_mine_bing_info_email).performClick();
        Activity bind = AppDriver.next(5000);
        assertTrue(AppDriver.texts(bind), AppDriver.texts(bind).contains("绑定邮箱"));
        type(bind, R.id.et_mine_bingding_account, "wang@support.example");
        bind.findViewById(R.id.btn_mine_bing_code).performClick();
        String code = passCaptcha(server, "wang@support.example");
        // The code button must be disabled right after a code is sent.
        assertTrue(!bind.findViewById(R.id.btn_mine_bing_code).isEnabled());
        // Picks whichever of "000000" and "111111" differs from the real code, so the first
        // attempt is surely wrong.
        type(bind, R.id.et_mine_bing_code, code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.btn_mine_bing).performClick();
        expectToast("验证失败！");
        type(bind, R.id.et_mine_bing_code, code);
        bind.findViewById(R.id.btn_mine_bing).performClick();
        expectToast("验证成功！");
        JsonObject user = server.store.get("users", 1);
        assertEquals("wang@support.example", user.get("email").getAsString());
        assertTrue(user.get("emailExamined").getAsBoolean());
        // Once the binding's result reaches the account screen, the address and the rebind label
        // must appear joined by a newline in the screen text.
        shadowOf(account).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertTrue(AppDriver.texts(account), AppDriver.texts(account).contains("wang@support.example\n更换绑定"));

        account.findViewById(R.id.mine_setup_change_pwd).performClick();
        Activity password = AppDriver.next(5000);
        // The current password is right; only the two new-password fields differ, so the refusal
        // comes from the mismatch.
        type(password, R.id.et_mine_curpwd, "secret123");
        type(password, R.id.et_mine_newpwd, "newpass1");
        type(password, R.id.et_mine_cfm_newpwd, "newpass2");
        password.findViewById(R.id.tv_mine_cfm_btn).performClick();
        // Every submit of a password change asks for confirmation before anything is sent.
        AppDriver.clickInDialog("确认修改");
        expectToast("两次输入的新密码不一致！");
        type(password, R.id.et_mine_cfm_newpwd, "newpass1");
        password.findViewById(R.id.tv_mine_cfm_btn).performClick();
        AppDriver.clickInDialog("确认修改");
        expectToast("修改密码成功");
        // Stored passwords are keyed by user id, and the logged-in user here is id 1.
        assertEquals("newpass1", server.store.passwords.get(1));
    }

    /** The phone binding: a malformed number is refused by the screen, a wrong captcha by the server (the dialog stays); the SMS code binds. */
    @Test
    public void bindPhoneRefusesBadNumberAndCaptcha() throws Exception {
        MainActivity main = AppDriver.logIn(server);
        main.findViewById(R.id.minefragment_account).performClick();
        Activity account = AppDriver.next(5000);
        account.findViewById(R.id.ll_mine_bing_info_phone).performClick();
        Activity bind = AppDriver.next(5000);
        // The phone field comes prefilled with the number already on the account.
        assertEquals("13800000001", ((EditText) bind.findViewById(R.id.et_mine_bingding_account)).getText().toString());
        // A 7-digit number is refused by the screen itself, before any captcha is requested.
        type(bind, R.id.et_mine_bingding_account, "1380000");
        bind.findViewById(R.id.btn_mine_bing_code).performClick();
        expectToast("请输入正确的账号！");

        type(bind, R.id.et_mine_bingding_account, "13900000009");
        bind.findViewById(R.id.btn_mine_bing_code).performClick();
        assertTrue(AppDriver.waitFor(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PersonalRoutes.lastCaptcha(server.store) != null;
            }
        }));
        Dialog captcha = ShadowDialog.getLatestDialog();
        // Picks whichever of "0000" and "1111" differs from the served captcha, so the server must
        // reject it.
        typeCaptcha(captcha, PersonalRoutes.lastCaptcha(server.store).equals("0000") ? "1111" : "0000");
        captcha.findViewById(R.id.tv_dialog_confirm).performClick();
        expectToast("图形验证码错误");
        // After the rejection the captcha dialog stays open, and passCaptcha then picks it up as
        // the latest dialog.
        assertTrue(captcha.isShowing());
        String code = passCaptcha(server, "13900000009");
        assertEquals(99, server.store.provider().get("availableSmsCount").getAsInt());
        type(bind, R.id.et_mine_bing_code, code);
        bind.findViewById(R.id.btn_mine_bing).performClick();
        expectToast("验证成功！");
        JsonObject user = server.store.get("users", 1);
        assertEquals("13900000009", user.get("mobilePhone").getAsString());
        assertTrue(user.get("mobilePhoneExamined").getAsBoolean());
    }

    /**
     * Fills the captcha field of the given dialog without confirming.
     */
    private static void typeCaptcha(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.et_code_info)).setText(text);
    }

    /** The enterprise info is edited and the main screen reloads it; feedback is refused empty, then sent. */
    @Test
    public void enterpriseInfoAndFeedback() throws Exception {
        MainActivity main = AppDriver.logIn(server);
        main.findViewById(R.id.minefragment_enterpriseinfo).performClick();
        Activity enterprise = AppDriver.next(5000);
        // The enterprise name field comes prefilled with the provider's current name.
        assertEquals("示例服务平台", ((EditText) enterprise.findViewById(R.id.et_mine_ep_info)).getText().toString());
        type(enterprise, R.id.et_mine_ep_info, "星河科技");
        type(enterprise, R.id.et_mine_ep_phone, "010-62345678");
        type(enterprise, R.id.et_mine_ep_contact_name, "李经理");
        type(enterprise, R.id.et_mine_ep_contact_phone, "13900000002");
        enterprise.findViewById(R.id.tv_common_finish).performClick();
        expectToast("修改企业信息成功");
        JsonObject provider = server.store.provider();
        assertEquals("星河科技", provider.get("name").getAsString());
        assertEquals("13900000002", provider.get("contactPhone").getAsString());
        // Editing the enterprise info leaves the sub-domain untouched.
        assertEquals("helpdesk", provider.get("subDomain").getAsString());
        // The main screen reloads the provider info only after the enterprise screen's result
        // reaches it; the wait polls for the new name.
        AppDriver.deliverResult(enterprise, main);
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "星河科技".equals(EweiDeskInfo.getProviderInfo().name);
            }
        }));

        main.findViewById(R.id.minefragment_minefeedback).performClick();
        Activity feedback = AppDriver.next(5000);
        // An empty feedback is refused before anything is stored.
        feedback.findViewById(R.id.tv_common_finish).performClick();
        expectToast("请输入反馈内容");
        type(feedback, R.id.et_feedback_content, "工单列表希望能按优先级排序");
        feedback.findViewById(R.id.tv_common_finish).performClick();
        expectToast("意见反馈成功！");
        JsonObject sent = server.store.all("feedbacks").get(0);
        // Only the start of the content is compared, so text added after the typed content does
        // not fail the check.
        assertTrue(sent.get("content").getAsString().startsWith("工单列表希望能按优先级排序"));
        // The feedback carries the logged-in engineer's e-mail without the user typing one.
        assertEquals(Store.ENGINEER_EMAIL, sent.get("email").getAsString());
    }

    /** Sound off and a do-not-disturb time of 22:00-08:00 are saved; a ticket notice switched off is saved as the screen closes. */
    @Test
    public void notificationSettings() throws Exception {
        MainActivity main = AppDriver.logIn(server);
        main.findViewById(R.id.minefragment_minesetup).performClick();
        Activity setup = AppDriver.next(5000);
        setup.findViewById(R.id.ll_mine_setup_msg).performClick();
        final Activity preference = AppDriver.next(5000);
        AppDriver.settle(500);
        ToggleButton sound = preference.findViewById(R.id.tb_mine_pref_soundOn);
        assertTrue(sound.isChecked());
        // The time row stays hidden until do-not-disturb is turned on.
        assertEquals(View.GONE, preference.findViewById(R.id.ll_mine_pref_extend).getVisibility());
        sound.performClick();
        preference.findViewById(R.id.tb_mine_pref_quiettime).performClick();
        preference.findViewById(R.id.ll_mine_pref_extend).performClick();
        Activity dnd = AppDriver.next(5000);
        // Row 0 sets the start hour and row 1 the end hour, each with minute 0, which gives the
        // "22:00~08:00" checked below.
        pickHour(dnd, 0, 22);
        pickHour(dnd, 1, 8);
        dnd.findViewById(R.id.tv_common_finish).performClick();
        AppDriver.deliverResult(dnd, preference);
        assertEquals("22:00~08:00", ((TextView) preference.findViewById(R.id.tv_mine_pref_content)).getText().toString());
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the time at the end of quietFrom is compared, so any date part before it is
                // ignored.
                return server.store.all("user_mobile_configs").get(0).get("quietFrom").getAsString().endsWith("22:00:00");
            }
        }));
        JsonObject config = server.store.all("user_mobile_configs").get(0);
        assertTrue(config.get("quietTo").getAsString().endsWith("08:00:00"));
        assertFalse(config.get("soundOn").getAsBoolean());
        // notifyOn was not touched and must stay on, while soundOn was switched off.
        assertTrue(config.get("notifyOn").getAsBoolean());

        preference.findViewById(R.id.ll_mine_pref_ticket).performClick();
        Activity notices = AppDriver.next(5000);
        AppDriver.settle(500);
        ToggleButton copy = notices.findViewById(R.id.mine_ticket_copy_to_me);
        assertTrue(copy.isChecked());
        copy.performClick();
        // Nothing is sent when the switch is flipped; the change is saved as the notice screen
        // closes, hence the wait after close.
        AppDriver.close(notices);
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.store.all("user_notice_configs").get(0).get("ticketReplyAPPByCc").getAsBoolean();
            }
        }));
        // A notice that was not touched keeps its true value.
        assertTrue(server.store.all("user_notice_configs").get(0).get("ticketAssignAPPByMe").getAsBoolean());
    }

    /** General and privacy settings, clearing the cache, the update check on the admin host, and switching company (password required). */
    @Test
    public void otherSettingsUpdateAndSwitchCompany() throws Exception {
        MainActivity main = AppDriver.logIn(server);
        main.findViewById(R.id.minefragment_minesetup).performClick();
        Activity setup = AppDriver.next(5000);
        setup.findViewById(R.id.ll_mine_setup_general).performClick();
        Activity general = AppDriver.next(5000);
        TextView image = general.findViewById(R.id.tv_mine_general_image);
        assertEquals("高清", image.getText().toString());
        general.findViewById(R.id.ll_mine_general_image).performClick();
        AppDriver.clickInDialog("超清");
        assertEquals("超清", image.getText().toString());
        // Relaunching the general screen must show "超清", so the choice is stored and not only
        // displayed.
        assertEquals("超清", ((TextView) AppDriver.launch(MineGeneralSetupActivity.class, new Intent())
                .findViewById(R.id.tv_mine_general_image)).getText().toString());

        setup.findViewById(R.id.ll_mine_setup_loction).performClick();
        Activity privacy = AppDriver.next(5000);
        ToggleButton location = privacy.findViewById(R.id.mine_setup_loction);
        // The toggle is only flipped, whatever its starting state, and the app setting must end up
        // as the opposite.
        boolean was = location.isChecked();
        location.performClick();
        assertEquals(!was, EweiDeskInfo.isOpenLoction());

        setup.findViewById(R.id.ll_mine_setup_clearcache).performClick();
        AppDriver.clickInDialog("清除缓存");
        expectToast("清除成功！");

        setup.findViewById(R.id.ll_mine_setup_update).performClick();
        final Activity update = AppDriver.next(5000);
        final Button button = update.findViewById(R.id.btn_mine_cu_update);
        // The update button is hidden until the update check returns, so its visibility is polled.
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals("立即更新", button.getText().toString());
        assertEquals("V2.6.6", ((TextView) update.findViewById(R.id.tv_mine_cu_curversion)).getText().toString());

        Activity change = AppDriver.launch(MineChangeProviderActivity.class, new Intent());
        // The switch screen comes prefilled with the current server address.
        assertEquals(server.address(), ((EditText) change.findViewById(R.id.et_mine_cp_domain)).getText().toString());
        change.findViewById(R.id.tv_mine_cp_submit).performClick();
        AppDriver.settle(300);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        // An empty password is refused with a dialog titled for the missing field, and no intent
        // may be started.
        assertEquals("请填写\"密码\"", ((TextView) refused.findViewById(R.id.tv_dlg_title)).getText().toString());
        refused.dismiss();
        assertNull(AppDriver.nextIntent());
        type(change, R.id.et_mine_cp_pwd, Store.ENGINEER_PASSWORD);
        change.findViewById(R.id.tv_mine_cp_submit).performClick();
        AppDriver.clickInDialog("切换企业");
        // Confirming the switch clears the saved token before the app logs in again.
        assertTrue(TextUtils.isEmpty(EweiDeskInfo.getmToken()));
        Activity next;
        // Any screens before MainActivity are skipped; a null from next ends the loop and fails
        // the assertion below.
        do {
            next = AppDriver.next(15000);
        } while (next != null && !(next instanceof MainActivity));
        assertNotNull("logged in again at the chosen helpdesk", next);
    }

    /** Turns the hour wheel of the row's time picker and confirms. */
    private static void pickHour(Activity dnd, int row, int hour) {
        ListView list = dnd.findViewById(R.id.lv_dnd_time_list);
        // Clicking the row opens the time dialog; the row's view is built with getView because
        // none is passed in.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) dialog.findViewById(R.id.min)).setCurrentItem(0);
        // The hour and minute wheels are set before confirming, and minute is always 0.
        dialog.findViewById(R.id.tv_cf_confirm).performClick();
    }

    /** A small JPEG as the album holds it. */
    private static File photo() throws Exception {
        // A 64x48 bitmap filled with one colour, written as JPEG at quality 90 into a temp file;
        // the upload test only needs a real image file.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 80, 140));
        File file = File.createTempFile("album", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
