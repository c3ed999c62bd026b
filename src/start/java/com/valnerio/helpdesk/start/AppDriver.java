package com.valnerio.helpdesk.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.SplashActivity;
import com.valnerio.helpdesk.login.LoginForEweiActivity;
import com.valnerio.helpdesk.login.LoginSelectEweiActivity;
import com.valnerio.helpdesk.service.WebSocketService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.StandInServer;
import standin.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric as the system would: it follows each activity the app starts, runs the
 * main looper while the app's calls to the server come back, and shows a screen as texts and as a PNG.
 */
public class AppDriver {

    /** Told of each screen the app shows on its way. */
    public interface OnScreen {
        void shown(Activity activity) throws Exception;
    }

    /**
     * Starts the app from its launcher and logs in as a user would: the helpdesk address typed on the address
     * screen (over plain http), then the account and password; returns the main screen, or null if it never opens.
     */
    public static Activity logIn(StandInServer server, String account, String password, OnScreen onScreen) throws Exception {
        allowPermissions();
        bindable(WebSocketService.class);
        Activity activity = launch(SplashActivity.class, new Intent());
        onScreen.shown(activity);
        while ((activity = next(15000)) != null) {
            onScreen.shown(activity);
            if (activity instanceof LoginSelectEweiActivity) {
                TextView scheme = activity.findViewById(R.id.tv_login_ewei_http);
                if (!scheme.getText().toString().startsWith("http://")) {
                    scheme.performClick();
                    clickInDialog("http (不安全)");
                }
                ((EditText) activity.findViewById(R.id.et_login_ewei_host)).setText(server.address());
                activity.findViewById(R.id.btn_login_ewei_next).performClick();
            } else if (activity instanceof LoginForEweiActivity) {
                ((EditText) activity.findViewById(R.id.et_login_username)).setText(account);
                ((EditText) activity.findViewById(R.id.et_login_pwd)).setText(password);
                activity.findViewById(R.id.btn_login_next).performClick();
            } else if (activity instanceof MainActivity) {
                settle(1000);
                return activity;
            }
        }
        return null;
    }

    /** Logs the seed engineer in from the launcher; returns the main screen. */
    public static MainActivity logIn(StandInServer server) throws Exception {
        return (MainActivity) logIn(server, Store.ENGINEER_EMAIL, Store.ENGINEER_PASSWORD, new OnScreen() {
            @Override
            public void shown(Activity activity) {
            }
        });
    }

    /** Grants every permission the manifest asks for, as a user who allows them all. */
    public static void allowPermissions() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
    }

    /**
     * Lets the app bind the service as the system would: Robolectric hands bound services' connections no
     * binder of their own, so the service is created here and its binder registered for its component.
     */
    public static <T extends android.app.Service> T bindable(Class<T> type) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        T service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** Creates, starts and resumes the activity for the intent. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the app starts another activity, and launches that one; null after the timeout. */
    public static Activity next(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Intent intent = nextIntent();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("(the app asks the system for " + intent + ")");
            } else if (intent != null) {
                try {
                    Activity activity = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                    settle(300);
                    return activity;
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the main looper until the app starts an activity, and returns its intent without launching it. */
    public static Intent nextIntent() {
        step();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static long sLastStep;

    /** Runs the main looper's due work and moves its clock on by the real time since the last step. */
    private static void step() {
        long now = System.currentTimeMillis();
        long elapsed = sLastStep == 0 ? 0 : Math.min(now - sLastStep, 1000);
        sLastStep = now;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(elapsed));
    }

    /** Runs the main looper for a while, so that answers from the server and delayed work arrive. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(long timeoutMs, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Clicks the first visible view under the root whose text is the given one; false if there is none. */
    public static boolean clickText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the text in the dialog shown last. */
    public static boolean clickInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && clickText(dialog.getWindow().getDecorView(), text);
    }

    /** The texts (or, where empty, the hints in brackets) of the visible text views, one a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append('[').append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Lays the activity's window out at 720x1280 and writes it as a PNG (needs the native graphics mode). */
    public static void png(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
