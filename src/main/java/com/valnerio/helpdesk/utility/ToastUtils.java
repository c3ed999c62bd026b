/*
 * Shows short messages through one shared Toast, built lazily from the application context, and
 * only while the app is in the foreground. The showToast methods set the text on any thread and
 * then post a message to a Handler on the main looper. That Handler calls show() only if more than
 * two seconds have passed since the last time it did. Messages that are empty, or sent while the
 * app is in the background, are dropped.
 */
package com.valnerio.helpdesk.utility;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.valnerio.helpdesk.application.EweiDeskInfo;

public class ToastUtils {

    private static Toast toast;
    /**
     * The time of the last show() in epoch milliseconds. It starts at 0, so the first message is
     * always shown.
     */
    private static long lastTime;
    private final static int MAX_MESSAGE_TIME = 2 * 1000;

    public static void initToast() {
        // Stays null until the application object exists, so every show call retries creating it
        // first.
        if (toast == null
                && EweiDeskInfo.getDeskApplication() != null) {
            toast = Toast.makeText(EweiDeskInfo.getDeskApplication(), "", Toast.LENGTH_SHORT);
        }
    }

    public static void showToast(String strMessage) {
        initToast();
        if (toast != null && EweiDeskInfo.getDeskApplication() != null
                && Utils.isForeground(EweiDeskInfo.getDeskApplication())){
            if (!TextUtils.isEmpty(strMessage)) {
                // The text is replaced even when the handler later throttles the show. For
                // example, calls at 0 ms and at 1500 ms show only once, and a call at 2100 ms
                // shows again.
                toast.setText(strMessage);
                MSG_HANDLER.sendEmptyMessage(0);
            }
        } else {
            return;
        }
    }

    public static void showToast(int resId) {
        initToast();
        if (toast != null && EweiDeskInfo.getDeskApplication() != null
                && Utils.isForeground(EweiDeskInfo.getDeskApplication())) {
            String strMessage = EweiDeskInfo.getDeskApplication().getString(resId);
            if (!TextUtils.isEmpty(strMessage)) {
                toast.setText(strMessage);
                MSG_HANDLER.sendEmptyMessage(0);
            }
        } else {
            return;
        }
    }

    /**
     * Bound to the main looper so that show() always runs on the UI thread, even when showToast
     * was called from a background thread.
     */
    private static final Handler MSG_HANDLER = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    long currentTimeMillis = System.currentTimeMillis();
                    if ((currentTimeMillis - lastTime) > MAX_MESSAGE_TIME) {
                        lastTime = currentTimeMillis;
                        toast.show();
                    }
                    break;
            }
        }
    };
}
