/*
 * Drives three Robolectric scenarios, each against its own StandInServer rule: a company registers
 * and then changes its sub-domain, a logged-in user completes the company details, and the terms
 * page loads. Each test types into screens with PersonalScreens.type and presses views with
 * performClick. It checks the outcome twice: on screen through toasts, dialogs and text, and in
 * server.store, the records the server keeps. Verification codes come from passCaptcha, which only
 * works after a click on the code button has opened the captcha dialog. Screens are taken in the
 * order they start through AppDriver.next, so each click that opens a screen must come before the
 * call that reads it.
 */
package com.valnerio.helpdesk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.otherui.UpdateDomainActivity;
import com.valnerio.helpdesk.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static com.valnerio.helpdesk.personal.PersonalScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A company registered on the admin host, its info completed, its sub-domain changed; the terms page. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets a fresh server and
     * store and no records carry over from another test.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    /** The registration (opened directly: its link is hidden) takes an SMS code; the new account logs in and changes its sub-domain from the first-login dialog. */
    @Test
    public void registerCompanyThenChangeSubDomain() throws Exception {
        AppDriver.freshProcess();
        AppDriver.allowPermissions();
        // The registration screen is launched with an empty Intent and nobody logged in, unlike
        // the tests that begin with AppDriver.logIn.
        Activity register = AppDriver.launch(RegisterProviderActivity.class, new Intent());
        type(register, R.id.et_reg_provider_name, "星河科技");
        type(register, R.id.et_reg_provider_realname, "李经理");
        type(register, R.id.et_reg_username, "13900000002");
        // The code button must be pressed before passCaptcha, which reads the captcha from the
        // dialog this click opens and returns the SMS code the store recorded for the phone
        // number.
        register.findViewById(R.id.tv_reg_code).performClick();
        String code = passCaptcha(server, "13900000002");
        type(register, R.id.et_reg_pwd, "open1234");
        // The confirmation differs from the password by one trailing character, so the first
        // submit must be refused with the mismatch toast before the matching value is typed.
        type(register, R.id.et_reg_pwd_again, "open12345");
        type(register, R.id.et_reg_code, code);
        register.findViewById(R.id.btn_reg_next).performClick();
        expectToast("两次输入的密码不一致！");
        type(register, R.id.et_reg_pwd_again, "open1234");
        register.findViewById(R.id.btn_reg_next).performClick();
        // The success screen has to be the first activity started after the accepted submit; any
        // other screen fails the class check below.
        Activity success = AppDriver.next(8000);
        assertEquals(RegisterSuccessActivity.class, success.getClass());
        String texts = AppDriver.texts(success);
        // The whole screen text is the failure message, so a miss shows what was actually
        // displayed; company name, phone and server.address() must all appear.
        assertTrue(texts, texts.contains("星河科技") && texts.contains("13900000002") && texts.contains(server.address()));
        java.util.List<JsonObject> users = server.store.all("users");
        // The newest user is taken as the last entry of all("users"), so an empty list throws here
        // instead of failing an assertion.
        JsonObject user = users.get(users.size() - 1);
        assertEquals("13900000002", user.get("mobilePhone").getAsString());
        // Stored passwords are keyed by user id, which is why the id is read from the user record
        // first.
        assertEquals("open1234", server.store.passwords.get(user.get("id").getAsInt()));
        // Provider id 2 is read rather than store.provider(), so the registration is expected to
        // add a second provider next to the store's own.
        assertEquals("星河科技", server.store.get("providers", 2).get("name").getAsString());

        // The service is declared bindable before the begin click, because that click leads to the
        // login and into MainActivity.
        AppDriver.bindable(com.valnerio.helpdesk.service.WebSocketService.class);
        success.findViewById(R.id.btn_reg_begin).performClick();
        Activity next;
        // Screens between the success page and MainActivity are skipped; a null from next ends the
        // loop, and the assertion below reports it as a failed login.
        do {
            next = AppDriver.next(15000);
        } while (next != null && !(next instanceof MainActivity));
        assertNotNull("the new account logged in", next);
        AppDriver.settle(500);
        // The first-login dialog is found among all shown dialogs by its change link, not as the
        // latest dialog, and a dialog that is no longer showing is not clicked.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.tv_us_change) != null) {
                shown.findViewById(R.id.tv_us_change).performClick();
            }
        }
        Activity domain = AppDriver.next(5000);
        assertEquals(UpdateDomainActivity.class, domain.getClass());
        // "abc" has 3 characters, below the 4-to-32 range in the expected toast, so this attempt
        // must be refused.
        type(domain, R.id.et_ud_subdomain, "abc");
        domain.findViewById(R.id.tv_common_finish).performClick();
        // Finish opens a confirmation dialog, and the length toast appears only after that confirm
        // click.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_usc_confirm).performClick();
        expectToast("域名长度为4到32位");
        type(domain, R.id.et_ud_subdomain, "xinghe");
        domain.findViewById(R.id.tv_common_finish).performClick();
        // "xinghe" has 6 characters and so passes; the dialog must show it joined to the app's
        // configured suffix.
        String host = "xinghe." + EweiSettingConfig.getSuffix();
        assertEquals(host, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_usc_domain)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_usc_confirm).performClick();
        expectToast("域名修改成功");
        assertEquals("xinghe", server.store.get("providers", 2).get("subDomain").getAsString());
        // Only the new provider's sub-domain changes; the store's own provider keeps "helpdesk".
        assertEquals("helpdesk", server.store.provider().get("subDomain").getAsString());
        assertEquals("https://" + host, EweiDeskInfo.getmSharedPrefs().getParam("provider_domain", ""));
        // After a successful change the app moves on to LoginActivity.
        assertEquals(LoginActivity.class, AppDriver.next(5000).getClass());
    }

    /** The company info is completed with an e-mailed code, a scenario and a size; an empty code is refused first. */
    @Test
    public void completeCompanyInfo() throws Exception {
        MainActivity main = AppDriver.logIn(server);
        // Starting the screen for a result (request code 91) lets the end of the test read the
        // result intent the screen sets.
        main.startActivityForResult(new Intent(main, RegisterActivationActivity.class), 91);
        Activity complete = AppDriver.next(5000);
        AppDriver.settle(500);
        // The name field comes prefilled from the logged-in account before anything is typed.
        assertEquals("王工程师", ((EditText) complete.findViewById(R.id.et_reg_create_name)).getText().toString());
        type(complete, R.id.et_reg_create_email, "it@xinghe.example");
        complete.findViewById(R.id.tv_reg_get_code).performClick();
        // The code is sent to the typed e-mail address, so passCaptcha looks it up under that
        // address.
        String code = passCaptcha(server, "it@xinghe.example");
        expectToast("验证码已发送");

        complete.findViewById(R.id.ll_reg_scenario).performClick();
        Activity scenario = AppDriver.next(5000);
        assertTrue(AppDriver.clickItem(scenario.getWindow().getDecorView(), "在线客服", false));
        scenario.findViewById(R.id.tv_common_finish).performClick();
        // The scenario picked on the child screen reaches the info screen only once its result is
        // handed back here.
        AppDriver.deliverResult(scenario, complete);
        complete.findViewById(R.id.ll_reg_company_person).performClick();
        AppDriver.clickInDialog("50-150人");
        // The e-mail code field is still empty at this point, so this submit must be refused with
        // the missing-code toast.
        complete.findViewById(R.id.btn_reg_begin).performClick();
        expectToast("请填写邮箱验证码");
        type(complete, R.id.et_reg_email_code, code);
        complete.findViewById(R.id.btn_reg_begin).performClick();
        // Polls until the provider record gains completedInfo; the result is not asserted, so if
        // the wait runs out, the getAsJsonObject read below fails.
        AppDriver.waitFor(5000, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store.provider().has("completedInfo");
            }
        });
        JsonObject info = server.store.provider().getAsJsonObject("completedInfo");
        assertEquals("it@xinghe.example", info.get("email").getAsString());
        assertEquals("在线客服", info.get("scene").getAsString());
        assertEquals("50-150人", info.get("employees").getAsString());
        AppDriver.settle(300);
        assertTrue(complete.isFinishing());
        // The extra defaults to false, so a result intent without is_provider_complete fails the
        // assertion.
        assertTrue(shadowOf(complete).getResultIntent().getBooleanExtra("is_provider_complete", false));
    }

    /** The terms page (its link is hidden in this flavour) loads the agreement. */
    @Test
    public void readTerms() throws Exception {
        Activity terms = AppDriver.launch(TermsOfServiceActivity.class, new Intent());
        WebView web = terms.findViewById(R.id.web_browser);
        // The WebView's shadow records the last URL the screen loaded, which must be the agreement
        // page.
        assertEquals("http://terms.example/service_agreement.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(AppDriver.texts(terms).contains("服务条款和隐私条款"));
    }
}
