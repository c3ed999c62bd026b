/*
 * Receives a push tap, routes it by the "indexKey" extra, and always finishes. For a ticket push
 * that carries a "ticketId" it opens TicketActivity when the main activity is running; otherwise
 * it stores the id and a push flag in EweiDeskInfo and relaunches the app through SplashActivity.
 * A notify push opens GlobalNotifyActivity only if the main activity is running, and a chat push
 * posts an EventBus event after the relaunch check; any other key only triggers the relaunch when
 * the main activity is gone.
 */
package com.valnerio.helpdesk.otherui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valnerio.helpdesk.SplashActivity;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.globalnotify.GlobalNotifyActivity;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：推送过来的 指向 界面
 */

@NBSInstrumented
public class PushIndexActivity extends Activity {
    public NBSTraceUnit _nbs_trace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra("indexKey");
        String mTicketId = getIntent().getStringExtra("ticketId");
        Intent intent = new Intent();
        LogUtils.i("PushIndex", "PushIndex: " + key + ",mTicketId:" + mTicketId);
        // A ticket key without a ticket id is handled like an unknown key and falls through to the
        // relaunch check.
        if (Utils.equals(key, "type_ticket") && !TextUtils.isEmpty(mTicketId)) {
            if (Utils.isHasMainActivity(this)) {
                intent.putExtra("ticketId", mTicketId);
                intent.putExtra("ticket_frompush", true);
                intent.setClass(this, TicketActivity.class);
                startActivity(intent);
                finish();
                // Each early return closes the trace first, because the exitMethod call at the end
                // of onCreate is skipped.
                NBSTraceEngine.exitMethod();
                return;
            }
            //保存任务id和推送标记,但不跳转到详情页面
            EweiDeskInfo.setTicketPushFlag(this.getApplicationContext(), 2);
            EweiDeskInfo.setTicketId(getApplicationContext(), Integer.valueOf(mTicketId));
        } else if (Utils.equals(key, "type_notify")) {
            if (Utils.isHasMainActivity(this)) {
                intent.setClass(this, GlobalNotifyActivity.class);
                startActivity(intent);
                finish();
                NBSTraceEngine.exitMethod();
                return;
            }
        }
        //重启app
        if (!Utils.isHasMainActivity(this))
            onLaunchApp();
        // Posted whether or not the app was relaunched; receivers tell this event apart by the
        // type value 30021.
        if (Utils.equals(key, "type_chat")) {
            EventBusNotify eventBusNotify = new EventBusNotify();
            eventBusNotify.type = 30021;
            EventBus.getDefault().post(eventBusNotify);
        }
        finish();
        NBSTraceEngine.exitMethod();
    }

    /**
     * 打开App的启动页
     */
    private void onLaunchApp() {
        // Starts the splash screen as a fresh app launch and finishes this activity, so it does
        // not stay on the back stack.
        startActivity(new Intent(this, SplashActivity.class));
        this.finish();
    }

    /**
     * This and the lifecycle overrides after it only report to the tracing agent around the
     * superclass call.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        NBSAppInstrumentation.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
