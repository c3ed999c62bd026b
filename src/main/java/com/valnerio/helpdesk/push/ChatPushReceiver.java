/*
 * Handles a broadcast carrying a chat push. It first drops the stored notification id for the
 * pushed target. Then it either brings this app's task to the front, restarts the app through the
 * splash screen, or launches a hard-coded package, depending on whether that package is reported
 * alive and whether the desk application is in the foreground. When a task of this app is found,
 * an EventBus notice is posted before the task moves to front; its type depends on whether the
 * push is a chat request.
 */
package com.valnerio.helpdesk.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnerio.helpdesk.SplashActivity;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.MultiPush;
import com.valnerio.helpdesk.utility.Utils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 收到 chat 消息，消息通知是启动app
 */
public class ChatPushReceiver extends BroadcastReceiver {
    private static final String TAG = ChatPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        MultiPush multiPush = (MultiPush) intent.getSerializableExtra("chat_info_notification");
        // Null when the intent lacks the extra. Then no id is removed and any notice below gets
        // the non-request type.
        if (multiPush != null) {
            NotificationUtils.removeNftId(multiPush.targetId);
        }
        //其他app 未被销毁
        if (Utils.isAppAlive(context, "com.best.android.gongdan") && !Utils.isForeground(EweiDeskInfo.getDeskApplication())) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans at most 100 running tasks. The first one whose top activity belongs to this
            // app's package wins and ends the method.
            List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(100);
            //其他app 浮在栈顶
            for (ActivityManager.RunningTaskInfo runningTaskInfo : list) {
                if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                    EventBusNotify eventBusNotify = new EventBusNotify();
                    if (multiPush != null && Utils.equals(multiPush.type, "request_chat")) {
                        eventBusNotify.type = 3009;
                    } else {
                        eventBusNotify.type = 30010;
                    }
                    EventBus.getDefault().post(eventBusNotify);
                    manager.moveTaskToFront(runningTaskInfo.id, 0);
                    return;
                }
            }

            //另一种情况:其他app 还没启动，重新启动app
            Intent i = new Intent(context, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
        } else if (!Utils.isAppAlive(context, "com.best.android.gongdan")) {
            Intent intent1 = context.getPackageManager()
                    .getLaunchIntentForPackage("com.best.android.gongdan");
            intent1.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
    }
}
