package com.valnerio.helpdesk.personal;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.start.AppDriver;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.PersonalRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the personal and account tests do on the screens: read toasts, type an image captcha, wait for a code. */
public class PersonalScreens {

    /** Waits until the app shows this toast. */
    public static void expectToast(final String text) throws Exception {
        AppDriver.waitFor(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Reads the captcha the shown dialog loaded, types it and confirms; returns the code then sent to the address. */
    public static String passCaptcha(final StandInServer server, final String address) throws Exception {
        assertTrue("captcha image loaded", AppDriver.waitFor(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PersonalRoutes.lastCaptcha(server.store) != null;
            }
        }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_code_info)).setText(PersonalRoutes.lastCaptcha(server.store));
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue("code sent", AppDriver.waitFor(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PersonalRoutes.lastCode(server.store, address) != null;
            }
        }));
        AppDriver.settle(300);
        return PersonalRoutes.lastCode(server.store, address);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
