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
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiHelpDeskApplication;
import com.valnerio.helpdesk.login.LoginActivity;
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
     * Gives the app a fresh process, as a new start of the app on a device would: Robolectric runs every test in
     * the same JVM, so the application object that this test's process has is handed to the app's static state, as
     * its onCreate does, and the rest of the static state of the app's classes (and of the stand-ins beside it) is
     * set back to a new process's (fields cleared, collections emptied); what the app saved on disk stays.
     */
    public static void freshProcess() throws Exception {
        ClassLoader loader = AppDriver.class.getClassLoader();
        java.lang.reflect.Method findLoaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
        findLoaded.setAccessible(true);
        File root = new File("target/classes");
        java.util.List<String> names = classNames(root, root, new java.util.ArrayList<String>());
        // the served libraries' process-wide singletons: the event bus (with its subscribers) and the image loader
        names.add("org.greenrobot.eventbus.EventBus");
        names.add("com.bumptech.glide.Glide");
        // the application is handed over first and kept: a thread of the last test may still read it meanwhile
        EweiHelpDeskApplication app = (EweiHelpDeskApplication) RuntimeEnvironment.getApplication();
        EweiDeskInfo.setDeskApplication(app);
        for (String name : names) {
            Class<?> type = (Class<?>) findLoaded.invoke(loader, name);
            for (java.lang.reflect.Field field : type == null ? new java.lang.reflect.Field[0] : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!java.lang.reflect.Modifier.isStatic(modifiers) || field.isSynthetic() || field.isEnumConstant()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (value == app) {
                    continue;
                } else if (value instanceof java.util.Collection) {
                    ((java.util.Collection<?>) value).clear();
                } else if (value instanceof java.util.Map) {
                    ((java.util.Map<?, ?>) value).clear();
                } else if (!java.lang.reflect.Modifier.isFinal(modifiers)) {
                    Class<?> t = field.getType();
                    field.set(null, !t.isPrimitive() ? null : t == boolean.class ? (Object) false
                            : t == char.class ? (Object) (char) 0 : t == long.class ? (Object) 0L
                            : t == float.class ? (Object) 0f : t == double.class ? (Object) 0d
                            : t == byte.class ? (Object) (byte) 0 : t == short.class ? (Object) (short) 0 : (Object) 0);
                }
            }
        }
    }

    private static java.util.List<String> classNames(File root, File dir, java.util.List<String> out) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                classNames(root, f, out);
            } else if (f.getName().endsWith(".class")) {
                String path = root.toURI().relativize(f.toURI()).getPath();
                out.add(path.substring(0, path.length() - 6).replace('/', '.'));
            }
        }
        return out;
    }

    /**
     * Starts the app from its launcher and logs in as a user would: the helpdesk address typed on the address
     * screen (over plain http), then the account and password; returns the main screen, or null if it never opens.
     */
    public static Activity logIn(StandInServer server, String account, String password, OnScreen onScreen) throws Exception {
        freshProcess();
        allowPermissions();
        Activity activity = launch(SplashActivity.class, new Intent());
        onScreen.shown(activity);
        while ((activity = next(15000)) != null) {
            onScreen.shown(activity);
            if (activity instanceof LoginActivity || activity instanceof LoginForEweiActivity) {
                // bound once the address may be known (typed, or saved for a log-in by itself): the service
                // reads the socket's address when it is created (anew, as MainActivity has it read before it binds)
                com.valnerio.helpdesk.application.EweiSettingConfig.reSetEweiPushUrl();
                bindable(WebSocketService.class);
            }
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

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> sControllers =
            new java.util.WeakHashMap<>();

    /** Creates, starts and resumes the activity for the intent. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        sControllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Leaves the activity as a user pressing back does: it finishes and is paused, stopped and destroyed. */
    public static void close(Activity activity) {
        activity.finish();
        sControllers.remove(activity).pause().stop().destroy();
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

    /** Runs the main looper until a service's callback has put its answer in the first slot; false after the timeout. */
    public static boolean answered(long timeoutMs, final Object[] answer) throws Exception {
        return waitFor(timeoutMs, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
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

    /** Drags a finger on the view from one height to another, as a user swipes. */
    public static void drag(View view, float fromY, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** Clicks the text in the dialog shown last. */
    public static boolean clickInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && clickText(dialog.getWindow().getDecorView(), text);
    }

    /** Hands the finished activity's result back to the activity that started it, as the system would. */
    public static void deliverResult(Activity finished, Activity caller) {
        org.robolectric.shadows.ShadowActivity done = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
    }

    /** Taps (or presses long) the shown row whose texts hold the text, in the first list under the view that has one. */
    public static boolean clickItem(View root, String text, boolean longPress) {
        if (root instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row.getVisibility() == View.VISIBLE && texts(row).contains(text)) {
                    int position = list.getFirstVisiblePosition() + i;
                    long id = list.getItemIdAtPosition(position);
                    return longPress ? list.getOnItemLongClickListener().onItemLongClick(list, row, position, id)
                            : list.performItemClick(row, position, id);
                }
            }
        } else if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickItem(((ViewGroup) root).getChildAt(i), text, longPress)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the visible text views under the view, as texts(activity) gives them. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        texts(root, out);
        return out.toString();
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
