/*
 * Starts the app from the splash screen in a fresh process and follows it to the helpdesk address
 * screen. Along the way it checks that the platform name shows on the splash screen and that each
 * following activity has the expected class, in order.
 */
package com.valnerio.helpdesk.login;

import android.app.Activity;
import android.content.Intent;

import com.valnerio.helpdesk.SplashActivity;
import com.valnerio.helpdesk.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The launcher shows the platform's name and goes on to login, which asks for the helpdesk address. */
    @Test
    public void launcherReachesTheAddressScreen() throws Exception {
        AppDriver.freshProcess();
        Activity splash = AppDriver.launch(SplashActivity.class, new Intent());
        assertTrue(AppDriver.texts(splash).contains("示例服务平台"));
        Activity login = AppDriver.next(5000);
        assertEquals(LoginActivity.class, login.getClass());
        // The address screen comes second, after login, and gets up to 10000 ms.
        Activity select = AppDriver.next(10000);
        assertEquals(LoginSelectEweiActivity.class, select.getClass());
    }
}
