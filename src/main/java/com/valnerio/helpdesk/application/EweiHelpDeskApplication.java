/*
 * Tracks the app's live screens in a static insertion-ordered map keyed by a generated uid, counts
 * started activities through lifecycle callbacks, and reports the app moving to the foreground or
 * background through AccountService. Those reports are sent only while a live MainActivity is
 * registered. Callers register a BaseActivity with addActivity, keep the returned uid and pass it
 * back to removeActivity; finishActivity and finishAllToLoginActivity empty the map. onCreate sets
 * up crash handling, the Baidu map SDK and leak detection before the callbacks are registered, and
 * attachBaseContext installs MultiDex first.
 */
package com.valnerio.helpdesk.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.baidu.mapapi.SDKInitializer;
import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.login.LoginActivity;
import com.valnerio.helpdesk.service.AccountService;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.squareup.leakcanary.LeakCanary;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@NBSInstrumented
public class EweiHelpDeskApplication extends Application {

    // LinkedHashMap 有序 HashMap 迭代输出顺序可预测 继承自HashMap
    private static LinkedHashMap<String, BaseActivity> activities = new LinkedHashMap<>();
    /**
     * Number of activities started and not yet stopped; only its 0→1 and 1→0 transitions trigger
     * sendAppActive.
     */
    private static int mCount;
    @Override
    public void onCreate() {
        NBSAppInstrumentation.applicationCreateBeginIns();
        super.onCreate();
        CrashHandler crashHandler=CrashHandler.getInstance();
        crashHandler.init(this);
        SDKInitializer.initialize(getApplicationContext());
        EweiDeskInfo.setDeskApplication(EweiHelpDeskApplication.this);
        // In the LeakCanary analysis process setup stops here, so the lifecycle callback is never
        // registered in that process; the instrumentation end marker is still sent on both exit
        // paths.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            NBSAppInstrumentation.applicationCreateEndIns();
            return;
        }
        LeakCanary.install(this);
        EweiSettingConfig.isDebug();
        //注册监听每个activity的生命周期
        registerActivityLifecycleCallbacks(callback);
        NBSAppInstrumentation.applicationCreateEndIns();
    }
    /**
     * Skipped when no unfinished MainActivity is in the map, so foreground and background reports
     * start only once the main screen exists.
     */
    private void sendAppActive(boolean active) {
        if (!isActivityMainExist()) {
            return;
        }
        //appactive接口
        AccountService.getInstance().sendAppActive(active, null);
    }
    private final ActivityLifecycleCallbacks callback = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LogUtils.i("onActivityCreated", "onActivityCreated: " + mCount);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtils.i("onActivity", "onActivityStarted: " + mCount);
            // Example: returning from the background takes mCount from 0 to 1 and sends
            // active=true. When moving between two screens the new one starts before the old one
            // stops, so the count goes 1→2→1 and nothing is sent.
            if (mCount == 0) {
                sendAppActive(true);
            }
            mCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtils.i("onActivity", "onActivityResumed: " + mCount);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtils.i("onActivity", "onActivityPaused: " + mCount);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Decremented before the check so that when the last visible activity stops the count
            // reads 0 and inactive is reported.
            mCount--;
            LogUtils.i("onActivity", "onActivityStopped: " + mCount);
            if (mCount == 0) {
                sendAppActive(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LogUtils.i("onActivity", "onActivitySaveInstanceState: " + mCount);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtils.i("onActivity", "onActivityDestroyed: " + mCount);
        }
    };


    @Override
    protected void attachBaseContext(Context base) {
        NBSAppInstrumentation.attachBaseContextBeginIns(base);
        super.attachBaseContext(base);
        // MultiDex must be installed here, after the base context is attached and before any class
        // from a secondary dex file is loaded.
        MultiDex.install(this);
        NBSAppInstrumentation.attachBaseContextEndIns();
    }


    /**
     * add Activity
     */
    public static String addActivity(BaseActivity activity) {
        //移除多余的ticket界面
        if (!activities.isEmpty()) {
            // Keeps the first TicketActivity in insertion order and finishes and unregisters every
            // later one. Example: Main, TicketA, TicketB → TicketB is finished and removed. The
            // new activity is added after this pass, so adding a TicketActivity can leave two
            // until the next call.
            int count = 0;
            Iterator<Map.Entry<String, BaseActivity>> iterator = activities.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, BaseActivity> entry = iterator.next();
                if (entry.getValue() instanceof TicketActivity) {
                    count ++;
                    if(count >= 2){
                        entry.getValue().finish();
                        // Removal goes through the iterator because removing from the map directly
                        // inside this loop would throw ConcurrentModificationException.
                        iterator.remove();
                    }
                }
            }
        }

        String uid = Utils.getUid();
        // If the uid is already a key, put replaces its value but keeps the entry's original
        // position in iteration order.
        activities.put(uid, activity);
        return uid;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static <T extends Activity> boolean isActivityMainExist() {
        if (!activities.isEmpty()) {
            for (Map.Entry<String, BaseActivity> entry : activities.entrySet()) {
                // Entries that are already finishing or destroyed are ignored; isDestroyed needs
                // API 17, which the TargetApi annotation declares.
                if (entry.getValue() instanceof MainActivity
                        && !entry.getValue().isFinishing() && !entry.getValue().isDestroyed()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * remove Activity
     */
    public static void removeActivity(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (activities.containsKey(uid)) {
            activities.remove(uid);
        }
    }

    public static void finishActivity() {
        if(activities != null && activities.size() > 0){
            // finish() only requests teardown; the map is cleared right after, so later
            // removeActivity calls for these uids find nothing.
            for(Map.Entry<String, BaseActivity> entity : activities.entrySet()){
                if(!entity.getValue().isFinishing()){
                    entity.getValue().finish();
                }
            }
        }
        if(activities != null){
            activities.clear();
        }
    }

    public static BaseActivity getLastActivity() {
        Map.Entry<String, BaseActivity> lastEntry = null;
        // LinkedHashMap iterates in insertion order, so the final entry is the most recently added
        // activity; an empty map yields null.
        Iterator<Map.Entry<String, BaseActivity>> iterator = activities.entrySet().iterator();
        while (iterator.hasNext()) {
            lastEntry = iterator.next();
        }

        return lastEntry != null ? lastEntry.getValue() : null;
    }

    /**
     * 清除所有堆栈返回登录页面
     */
    public void finishAllToLoginActivity(){
        // The location client is stopped before the screens are finished. NEW_TASK is required
        // because the Application is not an Activity context.
        BaseActivity.stopLocClient();
        finishActivity();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
