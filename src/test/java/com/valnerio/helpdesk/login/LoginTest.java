package com.valnerio.helpdesk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.SplashActivity;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final StandInServer mServer = new StandInServer();

    /** Job 1: the typed address, then the account: the main screen opens on its four tabs with the engineer's name. */
    @Test
    public void typedAddressLogsIn() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        assertNotNull(main);
        String texts = AppDriver.texts(main);
        for (String tab : new String[]{"首页", "聊天", "工单", "管理"}) {
            assertTrue(tab, texts.contains(tab));
        }
        assertEquals("王工程师", ((TextView) main.findViewById(R.id.tv_mine_name)).getText().toString());
    }

    /** The account screen refuses an empty password itself, and shows the server's error for a wrong one. */
    @Test
    public void emptyOrWrongPasswordStays() throws Exception {
        Activity account = typedAddressAccountScreen();
        assertEquals(LoginForEweiActivity.class, account.getClass());

        ((EditText) account.findViewById(R.id.et_login_username)).setText(Store.ENGINEER_EMAIL);
        account.findViewById(R.id.btn_login_next).performClick();
        AppDriver.settle(100);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        AppDriver.settle(2000); // the app shows one toast in two seconds at most

        ((EditText) account.findViewById(R.id.et_login_pwd)).setText("wrong-password");
        account.findViewById(R.id.btn_login_next).performClick();
        assertTrue(AppDriver.waitFor(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertNull(AppDriver.nextIntent());
        assertTrue(mServer.store.tokens.isEmpty());
    }

    /**
     * Job 2: where the admin host answers the ping (the test environment's suffix), the account's e-mail finds its
     * provider there and logs in at once; the next start logs in by itself with the saved credentials.
     */
    @Test
    public void adminHostFindsTheProvider() throws Exception {
        Activity login = adminHostLogin();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(Store.ENGINEER_EMAIL);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(Store.ENGINEER_PASSWORD);
        login.findViewById(R.id.btn_login_next).performClick();
        assertEquals(MainActivity.class, AppDriver.next(15000).getClass());
        assertEquals("http://" + mServer.address(), EweiDeskInfo.getmHost());

        AppDriver.freshProcess();
        AppDriver.bindable(com.valnerio.helpdesk.service.WebSocketService.class);
        AppDriver.launch(SplashActivity.class, new Intent());
        assertEquals(LoginActivity.class, AppDriver.next(5000).getClass());
        assertEquals(MainActivity.class, AppDriver.next(15000).getClass());
    }

    /** Job 2 with an account in two helpdesks: the account screen lists both addresses, and the one picked logs in. */
    @Test
    public void severalProvidersOpenThePick() throws Exception {
        Activity pick = pickScreen();
        assertEquals(mServer.address(), ((EditText) pick.findViewById(R.id.et_provider_domain)).getText().toString());
        pick.findViewById(R.id.btn_login_confirm).performClick();
        AppDriver.settle(100);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        pick.findViewById(R.id.iv_provider_domain_dropdown).performClick();
        android.widget.PopupWindow domains = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = domains.getContentView().findViewById(R.id.lv_history_list);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("localhost", ((EditText) pick.findViewById(R.id.et_provider_domain)).getText().toString());
        ((EditText) pick.findViewById(R.id.et_login_pwd)).setText(Store.ENGINEER_PASSWORD);
        pick.findViewById(R.id.btn_login_confirm).performClick();
        mainScreen();
        assertTrue(EweiDeskInfo.getmHost(), EweiDeskInfo.getmHost().endsWith("//localhost"));
    }

    /** On the pick screen the user types another account of the same helpdesk: that account logs in. */
    @Test
    public void pickLogsInTheTypedAccount() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("name", "赵工程师");
        user.addProperty("email", "zhao@helpdesk.example");
        mServer.store.insert("users", user);
        mServer.store.passwords.put(user.get("id").getAsInt(), Store.ENGINEER_PASSWORD);
        JsonObject engineer = mServer.store.get("engineers", 1).deepCopy();
        engineer.add("user", user);
        mServer.store.insert("engineers", engineer);
        Activity pick = pickScreen();
        ((EditText) pick.findViewById(R.id.et_login_username)).setText("zhao@helpdesk.example");
        ((EditText) pick.findViewById(R.id.et_login_pwd)).setText(Store.ENGINEER_PASSWORD);
        pick.findViewById(R.id.btn_login_confirm).performClick();
        Activity next = mainScreen();
        AppDriver.settle(1000);
        assertEquals("赵工程师", ((TextView) next.findViewById(R.id.tv_mine_name)).getText().toString());
    }

    /**
     * Job 3: the main screen's start-up calls reach the server (location, push id, app-active, upload token) and
     * the socket shakes hands and subscribes to the provider's and the engineer's service desks' channels.
     */
    @Test
    public void mainScreenStartsUp() throws Exception {
        System.setProperty("helpdesk.location", "31.23,121.47");
        try {
            AppDriver.logIn(mServer);
            assertTrue(AppDriver.waitFor(10000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mServer.cometd.subscriptions().contains("/provider/1")
                            && mServer.cometd.subscriptions().contains("/provider/1/serviceDesk/1");
                }
            }));
            JsonObject engineer = mServer.store.get("engineers", 1);
            assertEquals(121.47, engineer.get("axisX").getAsDouble(), 0.001);
            assertEquals(31.23, engineer.get("axisY").getAsDouble(), 0.001);
            JsonObject online = mServer.store.all("user_online").get(0);
            assertTrue(online.get("appActive").getAsBoolean());
            assertTrue(online.get("pushId").getAsString().length() > 0);
            assertEquals(mServer.store.uploadToken, EweiDeskInfo.getQiniuToken());
        } finally {
            System.clearProperty("helpdesk.location");
        }
    }

    /** Job 4: logging out from the drawer ends the session on the server and in the app, and login shows. */
    @Test
    public void logOutFromTheDrawer() throws Exception {
        MainActivity main = AppDriver.logIn(mServer);
        main.findViewById(R.id.minefragment_out).performClick();
        assertTrue(AppDriver.clickInDialog("退出登录"));
        assertEquals(LoginActivity.class, AppDriver.next(10000).getClass());
        assertTrue(mServer.store.tokens.isEmpty());
        assertTrue(TextUtils.isEmpty(EweiDeskInfo.getmToken()));
    }

    /** Waits past the screens that a login passes through; returns the main screen. */
    private static Activity mainScreen() throws Exception {
        Activity next;
        do {
            next = AppDriver.next(15000);
        } while (next != null && !(next instanceof MainActivity));
        assertNotNull(next);
        return next;
    }

    /** With the engineer's account in a second helpdesk too, logs in from the admin host; returns the pick screen. */
    private Activity pickScreen() throws Exception {
        JsonObject second = new JsonObject();
        second.addProperty("name", "第二服务平台");
        second.addProperty("domain", "localhost");
        com.google.gson.JsonArray accounts = new com.google.gson.JsonArray();
        accounts.add(1);
        second.add("accounts", accounts);
        mServer.store.insert("providers", second);
        Activity login = adminHostLogin();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(Store.ENGINEER_EMAIL);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(Store.ENGINEER_PASSWORD);
        login.findViewById(R.id.btn_login_next).performClick();
        Activity pick = AppDriver.next(15000);
        assertEquals(LoginStartActivity.class, pick.getClass());
        return pick;
    }

    /** Starts the app where the admin host answers the ping (the test environment's suffix); returns the account screen. */
    static Activity adminHostLogin() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("EHD_SPU", Context.MODE_PRIVATE).edit()
                .putInt("now_default_setting_type", 1).commit();
        AppDriver.freshProcess();
        AppDriver.allowPermissions();
        AppDriver.bindable(com.valnerio.helpdesk.service.WebSocketService.class);
        AppDriver.launch(SplashActivity.class, new Intent());
        Activity login = AppDriver.next(5000);
        AppDriver.settle(2500);
        assertNull("the admin host answered the ping", AppDriver.nextIntent());
        return login;
    }

    /** Starts the app afresh and goes on from the address screen over plain http; returns the account screen. */
    static Activity typedAddressAccountScreen() throws Exception {
        AppDriver.freshProcess();
        AppDriver.allowPermissions();
        AppDriver.launch(SplashActivity.class, new Intent());
        AppDriver.next(5000);
        Activity select = AppDriver.next(10000);
        ((TextView) select.findViewById(R.id.tv_login_ewei_http)).setText("http://");
        select.findViewById(R.id.btn_login_ewei_next).performClick();
        Activity account = AppDriver.next(10000);
        return account;
    }
}
