package com.valnerio.helpdesk.start;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.SplashActivity;
import com.valnerio.helpdesk.service.WebSocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandInServer;
import standin.Store;

/**
 * The start: runs the app under Robolectric against the stand-in server on loopback. It launches the launcher
 * activity, follows each screen the app opens, prints the texts it shows and writes a PNG of it to target/start;
 * on the login screens it types the helpdesk address and the seed engineer's account, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final File mOut = new File("target/start");
    private int mScreens;

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            mOut.mkdirs();
            AppDriver.allowPermissions();
            AppDriver.bindable(WebSocketService.class);
            Activity activity = AppDriver.launch(SplashActivity.class, new Intent());
            show(activity);
            while ((activity = AppDriver.next(15000)) != null) {
                show(activity);
                String name = activity.getClass().getSimpleName();
                if (name.equals("LoginSelectEweiActivity")) {
                    TextView scheme = activity.findViewById(R.id.tv_login_ewei_http);
                    if (!scheme.getText().toString().startsWith("http://")) {
                        scheme.performClick();
                        AppDriver.clickInDialog("http (不安全)");
                    }
                    ((EditText) activity.findViewById(R.id.et_login_ewei_host)).setText(server.address());
                    activity.findViewById(R.id.btn_login_ewei_next).performClick();
                } else if (name.equals("LoginForEweiActivity")) {
                    ((EditText) activity.findViewById(R.id.et_login_username)).setText(Store.ENGINEER_EMAIL);
                    ((EditText) activity.findViewById(R.id.et_login_pwd)).setText(Store.ENGINEER_PASSWORD);
                    activity.findViewById(R.id.btn_login_next).performClick();
                } else if (name.equals("MainActivity")) {
                    AppDriver.settle(3000);
                    show(activity);
                    break;
                }
            }
        } finally {
            server.shutdown();
        }
    }

    private void show(Activity activity) throws Exception {
        File png = new File(mOut, String.format("%02d-%s.png", ++mScreens, activity.getClass().getSimpleName()));
        AppDriver.png(activity, png);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png.getPath() + ")");
        System.out.print(AppDriver.texts(activity));
    }
}
