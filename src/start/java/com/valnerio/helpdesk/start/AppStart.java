package com.valnerio.helpdesk.start;

import android.app.Activity;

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
 * on the login screens it types the helpdesk address and the seed engineer's account, as a user would, and it
 * stops on the main screen.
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
            Activity main = AppDriver.logIn(server, Store.ENGINEER_EMAIL, Store.ENGINEER_PASSWORD, new AppDriver.OnScreen() {
                @Override
                public void shown(Activity activity) throws Exception {
                    show(activity);
                }
            });
            if (main != null) {
                AppDriver.settle(2000);
                show(main);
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
