/*
 * Tests the forgotten-password flow on both login routes: the admin host route through
 * LoginTest.adminHostLogin, and the typed address route through
 * LoginTest.typedAddressAccountScreen. Each test clicks through the reset screens and takes the
 * issued code from the server with passCaptcha. It then checks toasts, user 1's password in the
 * store and the screens that follow.
 */
package com.valnerio.helpdesk.login;

import android.app.Activity;
import android.widget.TextView;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PersonalRoutes;
import standin.StandInServer;
import standin.Store;

import static com.valnerio.helpdesk.personal.PersonalScreens.*;
import static org.junit.Assert.assertEquals;

/** The forgotten password: a code by e-mail or SMS, a new password, then the login with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    /**
     * Each test gets its own server and store.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    /** Where the admin host answers, "忘记密码" finds the account's helpdesk; the e-mailed code resets the password and the app logs in with it. */
    @Test
    public void resetByEmailThenLogIn() throws Exception {
        Activity login = LoginTest.adminHostLogin();
        type(login, R.id.et_login_username, Store.ENGINEER_EMAIL);
        login.findViewById(R.id.tv_login_forget_pwd).performClick();
        Activity forget = AppDriver.next(5000);
        assertEquals(LoginForgetPwdActivity.class, forget.getClass());
        forget.findViewById(R.id.btn_reset_newpwd).performClick();
        Activity reset = AppDriver.next(8000);
        assertEquals(LoginResetPwdActivity.class, reset.getClass());
        // The reset screen is prefilled with the account typed on the login screen.
        assertEquals(Store.ENGINEER_EMAIL, ((TextView) reset.findViewById(R.id.et_reset_username)).getText().toString());

        reset.findViewById(R.id.tv_reset_code).performClick();
        // passCaptcha returns the code the server issued for this account.
        String code = passCaptcha(server, Store.ENGINEER_EMAIL);
        expectToast("验证码发送成功");
        type(reset, R.id.et_reset_code, code);
        type(reset, R.id.et_reset_pwd, "brandnew1");
        // The repeat differs from the new password, so the app must refuse the reset with a toast.
        type(reset, R.id.et_reset_pwd_again, "brandnew2");
        reset.findViewById(R.id.btn_reset_begin).performClick();
        expectToast("两次输入密码不一致！");
        type(reset, R.id.et_reset_pwd_again, "brandnew1");
        reset.findViewById(R.id.btn_reset_begin).performClick();
        expectToast("重置密码成功，正在重新登录！");
        // The store now holds the new password for user 1.
        assertEquals("brandnew1", server.store.passwords.get(1));

        // After the reset the app returns to login and then reaches the main screen with the new
        // password.
        assertEquals(LoginActivity.class, AppDriver.next(5000).getClass());
        assertEquals(MainActivity.class, AppDriver.next(15000).getClass());
    }

    /** From the typed address's login screen, a phone account's reset: the SMS allowance pays for the code; a wrong code is refused. */
    @Test
    public void resetByPhoneFromTypedAddress() throws Exception {
        Activity account = LoginTest.typedAddressAccountScreen();
        type(account, R.id.et_login_username, "13800000001");
        account.findViewById(R.id.tv_login_forget_pwd).performClick();
        Activity reset = AppDriver.next(5000);
        assertEquals(LoginResetPwdForEweiActivity.class, reset.getClass());
        AppDriver.settle(500);
        assertEquals("手机号 / 邮箱", ((TextView) reset.findViewById(R.id.et_reset_username)).getHint().toString());

        reset.findViewById(R.id.tv_reset_code).performClick();
        String code = passCaptcha(server, "13800000001");
        // Sending by SMS draws on the provider's allowance, which must read 99 afterwards.
        assertEquals(99, server.store.provider().get("availableSmsCount").getAsInt());
        // Types a code certain to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(reset, R.id.et_reset_code, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.et_reset_pwd, "brandnew1");
        type(reset, R.id.et_reset_pwd_again, "brandnew1");
        reset.findViewById(R.id.btn_reset_begin).performClick();
        expectToast("验证码错误");
        // A refused code leaves the stored password unchanged.
        assertEquals(Store.ENGINEER_PASSWORD, server.store.passwords.get(1));
        type(reset, R.id.et_reset_code, code);
        reset.findViewById(R.id.btn_reset_begin).performClick();
        expectToast("重置密码成功，正在重新登录！");

        Activity again = AppDriver.next(5000);
        assertEquals(LoginForEweiActivity.class, again.getClass());
        AppDriver.bindable(com.valnerio.helpdesk.service.WebSocketService.class);
        type(again, R.id.et_login_pwd, "brandnew1");
        again.findViewById(R.id.btn_login_next).performClick();
        assertEquals(MainActivity.class, AppDriver.next(15000).getClass());
    }
}
