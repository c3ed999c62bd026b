/*
 * Shows a list of concurrent chat session limits and saves the engineer's choice. onCreate builds
 * the list, then marks the row given by the caller's intent. A tap marks that row and sends the
 * row's number to ChatService as the new limit. On success the screen returns the same value to its
 * caller under the same extra key and closes. On failure it shows a message and stays open.
 */
package com.valnerio.helpdesk.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.chat.adapter.ChatConcurrentAdapter;
import com.valnerio.helpdesk.entity.ChatConcurrent;
import com.valnerio.helpdesk.service.ChatService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名:ConcurrentActivity
 * 功能:聊天界面中的设置并发会话数目界面
 */
@SuppressWarnings("all")
@NBSInstrumented
public class ConcurrentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public NBSTraceUnit _nbs_trace;

    private ListView lvConcurrent;
    private ChatConcurrentAdapter chatConAdapter;


    /**
     * initView has to run first because it creates chatConAdapter, which the next call uses. If
     * the caller gives no "chat_info_concurrent" extra, the default 0 marks "示忙" if it is listed.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_concurrent);
        initView();

        Intent intent = getIntent();
        int position = intent.getIntExtra("chat_info_concurrent", 0);

        // the rows start at 1 unless "示忙" (0) is listed, as getCheckPosition reads them back
        chatConAdapter.setCheckPosition(EweiPermission.isHasPermission("chat_shows_busy") ? position : position - 1);
        NBSTraceEngine.exitMethod();
    }

    private void initView() {
        initTitle("并发会话上限设置");

        lvConcurrent = (ListView) findViewById(R.id.lv_chat_concurrent_list);

        chatConAdapter = new ChatConcurrentAdapter(this);
        lvConcurrent.setAdapter(chatConAdapter);
        lvConcurrent.setOnItemClickListener(this);

        // The row index is what gets saved, so the list order matters. With the busy row shown,
        // index 0 is busy and "3" sits at index 3, which saves 3. Without that permission, "3"
        // sits at index 2 and getCheckPosition adds one, so 3 is saved.
        List<String> nums = new ArrayList<>();

        if (EweiPermission.isHasPermission("chat_shows_busy")) {
            nums.add("示忙");
        }

        nums.add("1");
        nums.add("2");
        nums.add("3");
        nums.add("4");
        nums.add("5");
        nums.add("6");
        nums.add("7");
        nums.add("8");
        nums.add("9");
        nums.add("10");

        chatConAdapter.addList(nums);

    }

    /**
     * Sends the number of the adapter's checked row as the limit for the current engineer and shows
     * a loading dialog until the callback arrives. The callback hides the dialog in both outcomes.
     */
    private void setConcurrent() {
        ChatConcurrent concurrent = new ChatConcurrent();
        concurrent.number = chatConAdapter.getCheckPosition();

        showLoadingDialog(null);

        // The callback needs a final local to return the value. It is copied before the request
        // goes out.
        final int tempInfoNum = concurrent.number;

        ChatService.getInstance().setConcurrent(EweiDeskInfo.getEngineerID(), concurrent, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(@Nullable Object data, boolean success, boolean is_first_cache) {
                hideLoadingDialog();
                if (success) {
                    showToast("更新会话并发上限成功");

                    // The result is written into the intent that started this screen, and that
                    // intent is handed back. The caller reads the new value from the same key it
                    // sent.
                    getIntent().putExtra("chat_info_concurrent", tempInfoNum);
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    showToast("更新会话并发上限失败");
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        chatConAdapter.setCheckPosition(position);
        setConcurrent();
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Each lifecycle override reports its event to the tracing hooks and then calls super, so the
     * usual behaviour is unchanged.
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
