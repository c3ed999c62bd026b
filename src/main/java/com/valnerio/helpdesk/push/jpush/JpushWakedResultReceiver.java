/*
 * Logs each wake event the push SDK reports, with its numeric wake type, after the superclass has
 * handled it; both onWake overloads do the same, one without and one with a Context.
 */
package com.valnerio.helpdesk.push.jpush;

import android.content.Context;

import cn.jpush.android.service.WakedResultReceiver;

import com.valnerio.helpdesk.utility.LogUtils;

public class JpushWakedResultReceiver extends WakedResultReceiver {
    private static final String TAG = JpushWakedResultReceiver.class
            .getSimpleName();

    @Override
    public void onWake(int wakeType) {
        super.onWake(wakeType);
        LogUtils.i(TAG, "onWakeL" + wakeType);
    }

    @Override
    public void onWake(Context context, int wakeType) {
        super.onWake(context, wakeType);
        LogUtils.i(TAG, "onWakeL" + wakeType);
    }
}
