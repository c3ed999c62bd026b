package com.valnerio.helpdesk.push.guard;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * One of the keep-alive pair: while push is on, it starts MainGuardService when that is not running, and when
 * destroyed it starts MainGuardService again, whose start then brings this one back; so each restarts the other.
 */
public class FirstGuardService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (GuardUtils.isOpenPush(this) && !GuardUtils.isServiceAlive(this, MainGuardService.class.getSimpleName())) {
            startService(new Intent(this, MainGuardService.class));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (GuardUtils.isOpenPush(this)) {
            startService(new Intent(this, MainGuardService.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
