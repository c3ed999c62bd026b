/*
 * Shows the tickets of a batch that were not created and lets the user submit them again. The full
 * batch and the tickets already created arrive as intent extras, and checkFailure matches them by
 * uId to build the failure list shown in the ListView. A retry runs a TicketCreateThread on that
 * list, with progress arriving as EventBus type 2007 and the stop signal as 2009. The 2009 handler
 * either finishes with a total or merges the new successes and rebuilds the list. The retry and
 * back-confirmation exits return RESULT_OK with ticket_batch_num set to the number of tickets
 * created.
 */
package com.valnerio.helpdesk.ticket.batch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.ticket.adapter.TicketBatchListAdapter;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.BatchTicketDialog;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 多客服失败提交，reSubmit
 */
@NBSInstrumented
public class BatchTicketFailureActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BatchTicketFailureActivity";

    public NBSTraceUnit _nbs_trace;

    private TextView mTicketNum;
    private ListView mTvTicketList; //失败提交工单list

    /**
     * Its Ticket objects are the same ones placed in failureTicketList, so uIds rewritten there
     * also change here.
     */
    private ArrayList<Ticket> batchTicketList; //原本派发工单List
    /**
     * Starts as the extra from the previous screen, or empty if absent, and grows with each
     * partial retry. Its size is the count returned on back.
     */
    private ArrayList<Ticket> successTicketList; //提交成功 + 原本成功的 总数
    private ArrayList<Ticket> failureTicketList; //上一次失败的list
    /**
     * Seeded from the success count only while it is still null. After that, 2007 progress values
     * set it.
     */
    private Integer successNum; //派单成功数量

    private BatchTicketDialog batchTicketDialog; //重试，提交框
    /**
     * Kept so the 2009 handler can pause it and read its successes.
     */
    private TicketCreateThread createThread; //批量添加多客服失败thread
    private TicketBatchListAdapter batchListAdapter;  //多客服列表的显示adapter

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_batch_failure);
        initControl();
        EventBus.getDefault().register(this); //获取批量添加结果
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("多客服批量派单", "finish");
        setFinishClick("重试", this);
        mLLBack.setOnClickListener(this);
        mTicketNum = findViewById(R.id.tv_batch_ticket_num_info);
        mTvTicketList = findViewById(R.id.lv_batch_ticket_list);
        // Both lists come from the intent built by BatchTicketActivity's 2008 handler.
        batchTicketList = (ArrayList<Ticket>) getIntent().getSerializableExtra("ticket_batch_info");
        successTicketList = (ArrayList<Ticket>) getIntent().getSerializableExtra("ticket_batch_success_info");
        batchListAdapter = new TicketBatchListAdapter(this);
        mTvTicketList.setAdapter(batchListAdapter);
        // Without the full batch nothing can be compared, so the screen closes at once. The
        // adapter is already attached by this point.
        if (batchTicketList == null) {
            showToast("数据错误，请重试");
            finish();
            return;
        }
        // A null success list means nothing was created, so every ticket is treated as failed.
        if (successTicketList == null) {
            successTicketList = new ArrayList<>();
        }
        // Afterwards, the start intent is set as the default RESULT_OK. It carries no
        // ticket_batch_num, so the caller reads 0 unless a later exit replaces it.
        checkFailure();
        //默认向上级返回结果
        setResult(RESULT_OK, getIntent());
    }

    /**
     * 检查是否全部提交成功，如否，在list中显示失败内容
     */
    private void checkFailure() {
        // A fresh list on each pass. A ticket counts as failed when no success entry shares its
        // uId. For example, batch u1, u2, u3 with success u2 gives failures u1 and u3.
        failureTicketList = new ArrayList<>();
        Ticket ticket;
        for (int i = 0; i < batchTicketList.size(); i++) {
            boolean isFind = false;
            ticket = batchTicketList.get(i);
            for (Ticket tk : successTicketList) {
                if (Utils.equals(tk.uId, ticket.uId)) {
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                // Failed tickets get a new uId before any retry. Because they are the same objects
                // held in batchTicketList, later passes compare against the new value.
                ticket.uId = Utils.getUid();
                failureTicketList.add(ticket);
            }
        }
        batchListAdapter.addList(failureTicketList);
        batchListAdapter.notifyDataSetChanged();
        // Only the first pass seeds successNum. After that, 2007 events set it.
        if (successNum == null) {
            successNum = successTicketList.size();
        }
        int failureNum = failureTicketList.size();
        // Uses the running success total. For example, a batch of 5 with 2 created shows 2 created
        // and 3 failed.
        mTicketNum.setText("创建成功 " + successTicketList.size() + " 张，以下 " + failureNum + " 张工单创建失败");
    }

    /**
     * batch ticket
     *
     * @param event 批量重试进度或结束通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        ArrayList<Ticket> successList;
        // Handled on the main thread. 2009 is posted by the stop confirmation in buildThread and
        // is also the code given to the retry thread.
        switch (event.type) {
            case 2007:
                //批量提交的当前进度
                if (batchTicketDialog != null && batchTicketDialog.isShow()) {
                    // The last progress value is kept in successNum and shown in the dialog.
                    successNum = (Integer) event.obj;
                    batchTicketDialog.updataNowNum(successNum);
                }
                break;
            case 2009:
                //取消创建工单
                if (createThread != null) {
                    createThread.pauseThread();
                }
                if (batchTicketDialog != null) {
                    batchTicketDialog.dismiss();
                }
                successList = createThread != null ? createThread.getSuccessList() : null;
                // If this retry created nothing, the list is left as it was and only a message is
                // shown.
                if (successList == null || successList.isEmpty()) {
                    ComAlertDialog comAlertDialog = new ComAlertDialog(this);
                    comAlertDialog.onlyShowMessage("提交失败，请重试！");
                    return;
                }
                //全部重试成功
                if (successList.size() == failureTicketList.size()) {
                    Intent intent = new Intent();
                    intent.putExtra("ticket_batch_num", batchTicketList.size());
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                // On partial success, the new successes are merged first so the returned count and
                // the rebuilt list reflect them. For example, 2 of 5 earlier plus 1 of 3 now
                // returns 3.
                successTicketList.addAll(successList);
                //刷新失败列表
                Intent intent = new Intent();
                intent.putExtra("ticket_batch_num", successTicketList.size());
                setResult(RESULT_OK, intent);
                checkFailure();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ll_common_back:
                checkBackInfo();
                break;
            case R.id.tv_common_finish:
                buildThread();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 返回检查
     */
    private void checkBackInfo() {
        // Always asks before leaving. On confirm it returns the current success total as
        // ticket_batch_num.
        ComAlertDialog comAlertDialog = new ComAlertDialog(BatchTicketFailureActivity.this);
        comAlertDialog.setConfirmText("关闭").setCancelText("取消")
                .setTitleName("您的工单尚未派发，是否要关闭当前页面？")
                .setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        Intent intent = new Intent();
                        intent.putExtra("ticket_batch_num", successTicketList.size());
                        setResult(RESULT_OK, intent);
                        finish();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                })
                .show();
    }

    /**
     * 构造工单 && 线程
     */
    private void buildThread() {
        // Retries exactly the current failureTicketList, and the dialog's total is its size.
        batchTicketDialog = new BatchTicketDialog(this);
        batchTicketDialog.show(failureTicketList.size());
        batchTicketDialog.setCancelOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                ComAlertDialog comAlertDialog = new ComAlertDialog(BatchTicketFailureActivity.this);
                comAlertDialog.setConfirmText("停止派单").setCancelText("取消")
                        .setTitleName("派单尚未完成，是否停止当前派单？")
                        .setConfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                EventBusNotify submitEvent = new EventBusNotify();
                                submitEvent.type = 2009;
                                EventBus.getDefault().post(submitEvent);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        })
                        .show();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The thread reuses the failed tickets with the uIds that checkFailure gave them, and it
        // is given the code 2009.
        createThread = new TicketCreateThread(failureTicketList, 2009);
        createThread.start();
    }

    /**
     * This and the lifecycle overrides below report each event to the NBS monitoring agent around
     * the superclass call.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        NBSAppInstrumentation.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    /**
     * Reports the stop to the agent's application state monitor before delegating.
     */
    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
