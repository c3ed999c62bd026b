/*
 * Handles taps on ticket notifications posted by NotificationUtils.showNotification, reading the
 * MultiPush extra to pick a destination. ticket_comment pushes lead to GlobalNotifyActivity and
 * clear every tracked notification, while other types lead to TicketActivity for the push's
 * targetId. When the main activity exists, the screen starts directly. Otherwise the choice is
 * stored in EweiDeskInfo as flag 1 or 2 plus the ticket id, and the app is brought to the front or
 * launched for the main activity to act on.
 */
package com.valnerio.helpdesk.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.MultiPush;
import com.valnerio.helpdesk.globalnotify.GlobalNotifyActivity;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.Utils;

public class TicketPushReceiver extends BroadcastReceiver {
    private static final String TAG = "TicketPushReceiver";

    /**
     * 这个广播响应自己创建的notification点击跳转，用于消息中心内推送消息的处理
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The key matches the one showNotification writes, and getSerializableExtra returns the
        // MultiPush placed there.
        final MultiPush notificationInfo = (MultiPush) intent.getSerializableExtra("chat_info_notification");
        if (Utils.isAppAlive(context, "com.best.android.gongdan")) {//应用存活
            LogUtils.i(TAG,"onReceive:isAppAlive ");
            if (Utils.isHasMainActivity(context)) {//存在于mainactivity中
                LogUtils.i(TAG,"onReceive:isHasMainActivity ");
                if ("ticket_comment".equals(notificationInfo.type)) {
                    LogUtils.i(TAG,"onReceive:GlobalNotifyActivity ");
                    // The incoming broadcast intent is reused, so its MultiPush extra travels on
                    // to the started activity; FLAG_ACTIVITY_NEW_TASK is needed because a
                    // receiver's context is not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(context, GlobalNotifyActivity.class);
                    context.startActivity(intent);
                    //清空所有通知消息，处理过私信消息
                    NotificationUtils.clearNftIdList(context);
                } else {
                    LogUtils.i(TAG,"onReceive:TicketActivity ");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The ticket id is sent as a string, together with a flag marking the launch
                    // as coming from a push.
                    intent.putExtra("ticketId", String.valueOf(notificationInfo.targetId));//工单详情id
                    intent.putExtra("ticket_frompush", true);
                    intent.setClass(context, TicketActivity.class);
                    context.startActivity(intent);
                }
            } else {//没有在mainactivity中
                LogUtils.i(TAG,"onReceive:noMainActivity ");

                if ("ticket_comment".equals(notificationInfo.type)) {
                    EweiDeskInfo.setTicketPushFlag(context.getApplicationContext(), 1);//跳转至消息列表，行为
                    //清空所有通知消息，处理过私信消息
                    NotificationUtils.clearNftIdList(context);
                } else {
                    EweiDeskInfo.setTicketPushFlag(context.getApplicationContext(), 2);//跳转至工单详情，行为
                    EweiDeskInfo.setTicketId(context, notificationInfo.targetId);//标记要查询的ticket_id
                }

                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Scans at most 100 running tasks for one whose top activity belongs to this
                // package, moves the first match to the front and returns so no second launch
                // happens.
                for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(100)) {
                    //mainactivity没关闭，拉起到前台
                    if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                        manager.moveTaskToFront(task.id, 0);
                        return;
                    }
                }
                //没存在于所有运行的acivity包名相同集合中
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.best.android.gongdan");
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);

            }
        } else {//应用被杀，此时默认的intent， mainactivity接管了逻辑
            LogUtils.i(TAG,"onReceive:launchIntent ");
            // The app is not alive, so nothing is shown directly; the flags are written before the
            // launch intent starts the app.
            if ("ticket_comment".equals(notificationInfo.type)) {
                EweiDeskInfo.setTicketPushFlag(context.getApplicationContext(), 1);//跳转至消息列表，行为
                //清空所有通知消息，处理过私信消息
                NotificationUtils.clearNftIdList(context);
            } else {
                EweiDeskInfo.setTicketPushFlag(context.getApplicationContext(), 2);//跳转至工单详情，行为
                EweiDeskInfo.setTicketId(context, notificationInfo.targetId);//标记要查询的ticket_id
            }
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.best.android.gongdan");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }

    }


}
