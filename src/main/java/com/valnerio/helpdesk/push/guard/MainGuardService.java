package com.valnerio.helpdesk.push.guard;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * One of the keep-alive pair: while push is on, it starts FirstGuardService when that is not running, and when
 * destroyed it starts FirstGuardService again, whose start then brings this one back; so each restarts the other.
 */
public class MainGuardService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (GuardUtils.isOpenPush(this) && !GuardUtils.isServiceAlive(this, FirstGuardService.class.getSimpleName())) {
            startService(new Intent(this, FirstGuardService.class));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (GuardUtils.isOpenPush(this)) {
            startService(new Intent(this, FirstGuardService.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
