/*
 * Collects a requester, a set of handlers and one ticket template through three picker screens,
 * then creates one ticket per selected handler on a background TicketCreateThread. Each picker
 * replies through onActivityResult, which stores the choice in the public fields and refreshes the
 * labels and the planned count. Submitting checks all three choices, clones the template once per
 * handler and shows a progress dialog. Progress and the stop signal come back over EventBus as
 * types 2007 and 2008. If not every ticket was created, the full list and the success list go to
 * BatchTicketFailureActivity, and its result is passed on to this screen's caller.
 */
package com.valnerio.helpdesk.ticket.batch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.BatchPerson;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.ticket.TicketRequesterActivity;
import com.valnerio.helpdesk.utility.LogUtils;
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
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 现支持客户批量派单，单项派到 客服，工单量
 */
@NBSInstrumented
public class BatchTicketActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BatchTicketActivity.class.getSimpleName();

    public NBSTraceUnit _nbs_trace;

    /**
     * Set from the picker reply with request code 2. While it is null the planned count shows 0
     * and submitting is refused.
     */
    public User requester; //客户

    /**
     * Template from request code 113. buildThread clones it once per handler, so each ticket gets
     * its own requester, desk, engineer and status.
     */
    public Ticket mTicket; //多客服工单信息

    /**
     * Only the values are read, never the String keys. The whole map is replaced by the reply to
     * request code 13 and is handed back to that picker on the next visit. Its size is the number
     * of tickets to create.
     */
    public HashMap<String, BatchPerson> mBatchPerson = new HashMap<>(); //多客服批量处理人

    private TextView mTicketNum, mTvTicketClient, mTvTicketEngineer, mTvTicketContent; //工单数量、客户、处理人、工单内容

    /**
     * Rebuilt on each submission and handed to the failure screen, which compares it with the
     * success list.
     */
    private ArrayList<Ticket> batchTicketList; //批量派发的多客服list
    private BatchTicketDialog batchTicketDialog; //批量派发Dialog
    /**
     * Kept so the 2008 handler can pause it and read which tickets were created.
     */
    private TicketCreateThread createThread; //批量建单thread


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_batch);
        initControl();
        EventBus.getDefault().register(this); //获取批量添加结果
        NBSTraceEngine.exitMethod();
    }

    /**
     * Routes the title bar's back and finish buttons and the three content rows to onClick. The
     * finish button, labelled here, leads to checkBatchInfo.
     */
    private void initControl() {
        initTitle("多客服批量派单", "finish");
        setFinishClick("完成", this);
        mLLBack.setOnClickListener(this);
        mTicketNum = findViewById(R.id.tv_batch_ticket_num);
        mTvTicketClient = findViewById(R.id.tv_batch_ticket_content_client);
        mTvTicketEngineer = findViewById(R.id.tv_batch_ticket_content_engineer);
        mTvTicketContent = findViewById(R.id.tv_batch_ticket_content);

        mTvTicketClient.setOnClickListener(this);
        mTvTicketEngineer.setOnClickListener(this);
        mTvTicketContent.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed without returning data leaves every choice as it was, whatever the
        // result code.
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 13:
                    //多客服人员批量选择
                    mBatchPerson = (HashMap<String, BatchPerson>) data.getSerializableExtra("ticket_engineer");
                    // Only a non-null map refreshes the handler label and the planned count.
                    if (mBatchPerson != null) {
                        setHandlerInfo();
                    }
                    break;
                case 2:
                    //客户选择
                    requester = (User) data.getSerializableExtra("ticket_requester");
                    if (requester != null) {
                        mTvTicketClient.setText(requester.name);
                    }
                    // Runs even when no requester came back, in which case the count drops to 0.
                    updateBatchNum();
                    break;
                case 113:
                    //多客服工单数据录入
                    mTicket = (Ticket) data.getSerializableExtra("ticket_info");
                    if (mTicket != null) {
                        mTvTicketContent.setText(mTicket.subject);
                    }
                    break;
                // Request 114 is the failure screen. Its count of created tickets, 0 if absent, is
                // forwarded unchanged and this screen closes, so the caller gets one result for
                // the whole batch.
                case 114:
                    //失败列表后，重试成功了部分工单，做最终反馈
                    int batchTicketNum = data.getIntExtra("ticket_batch_num", 0);
                    Intent result = new Intent();
                    result.putExtra("ticket_batch_num", batchTicketNum);
                    setResult(RESULT_OK, result);
                    finish();
                    break;
            }
        }
    }

    /**
     * batch ticket
     *
     * @param event 批量建单进度或结束通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        ArrayList<Ticket> successList;
        // Runs on the main thread, so views and dialogs can be touched directly. Event types other
        // than 2007 and 2008 are ignored.
        switch (event.type) {
            case 2007:
                //批量提交的当前进度
                LogUtils.i(TAG, "onEvent: " + event.obj);
                if (batchTicketDialog != null && batchTicketDialog.isShow()) {
                    // event.obj is cast to Integer here. Once the dialog has closed, a late
                    // progress value is dropped.
                    batchTicketDialog.updataNowNum((Integer) event.obj);
                }
                break;
            case 2008:
                //取消创建工单
                LogUtils.i(TAG, "onEvent: 关闭工单创建");
                // 2008 is posted by the stop confirmation in buildThread and is also the code
                // given to TicketCreateThread there. In both cases the run is paused and judged by
                // its success list.
                if (createThread != null) {
                    createThread.pauseThread();
                }
                if (batchTicketDialog != null) {
                    batchTicketDialog.dismiss();
                }
                successList = createThread != null ? createThread.getSuccessList() : null;
                // Only an exact size match counts as full success. For example, 3 planned and 2
                // created, or no thread at all, sends both lists to the failure screen.
                if (successList == null || successList.isEmpty() || successList.size() != batchTicketList.size()) {
                    //返回失败列表
                    Intent intent = new Intent(this, BatchTicketFailureActivity.class);
                    intent.putExtra("ticket_batch_info", batchTicketList);
                    intent.putExtra("ticket_batch_success_info", successList);
                    // Returns without finishing, because this screen waits for result 114 before
                    // closing.
                    startActivityForResult(intent, 114);
                    return;
                } else {
                    //全部成功，关闭此activity
                    Intent intent = new Intent();
                    // The caller receives the number of tickets created, e.g. 3 for three
                    // handlers.
                    intent.putExtra("ticket_batch_num", successList.size());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate so that events no longer reach a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 多客服处理人选择后设置
     */
    private void setHandlerInfo() {
        // Builds a label such as A(Desk1)、B(Desk2) from each engineer's user name and desk name.
        // HashMap iteration decides the order, and each BatchPerson is read as having a non-null
        // engineer and serviceDesk.
        StringBuilder handler = new StringBuilder();
        for (String ue : mBatchPerson.keySet()) {
            BatchPerson batchPerson = mBatchPerson.get(ue);
            // An empty builder marks the first entry, which gets no leading separator.
            if (TextUtils.isEmpty(handler.toString())) {
                handler.append(batchPerson.engineer.getUserName()).append("(").append(batchPerson.serviceDesk.name).append(")");
            } else {
                handler.append("、")
                        .append(batchPerson.engineer.getUserName()).append("(").append(batchPerson.serviceDesk.name).append(")");
            }
        }
        mTvTicketEngineer.setText(handler.toString());
        // The count depends on the map size, so it is refreshed after every change of handlers.
        updateBatchNum();
    }

    /**
     * 更新批量建单 数量
     */
    private void updateBatchNum() {
        // Multiplying by 0 or 1 keeps the count at 0 until a requester is chosen. With a requester
        // and 3 handlers it reads 3.
        int num = (requester != null ? 1 : 0) * mBatchPerson.size();
        mTicketNum.setText("将创建 " + num + " 张工单");
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ll_common_back:
                checkBackInfo();
                break;
            case R.id.tv_common_finish:
                checkBatchInfo();
                break;
            case R.id.tv_batch_ticket_content_client:
                //客户选择
                Intent intent = new Intent(this, TicketRequesterActivity.class);
                intent.putExtra("isNewTicket", true);
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_batch_ticket_content_engineer:
                //客服选择
                intent = new Intent(this, TicketMoreHandlerActivity.class);
                // The current selection goes to the picker, and its reply arrives as request 13.
                intent.putExtra("ticket_engineer", mBatchPerson);
                startActivityForResult(intent, 13);
                break;
            case R.id.tv_batch_ticket_content:
                //工单内容录入
                intent = new Intent(this, NewMoreTicketActivity.class);
                // Passes the current template, null on first entry, and expects it back under
                // request 113.
                intent.putExtra("ticket_info", mTicket);
                startActivityForResult(intent, 113);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 返回检查
     */
    private void checkBackInfo() {
        // Any choice made so far triggers a confirmation before leaving. With nothing chosen, the
        // screen closes at once.
        if (requester != null || !mBatchPerson.isEmpty() || mTicket != null) {
            ComAlertDialog comAlertDialog = new ComAlertDialog(this);
            comAlertDialog.setConfirmText("关闭").setCancelText("取消")
                    .setTitleName("您的工单尚未派发，是否要关闭当前页面？")
                    .setConfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            finish();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    /**
     * 在提交后，检查选择内容
     */
    private void checkBatchInfo() {
        // Checks run in the order requester, handlers, content, and only the first missing item is
        // reported.
        if (requester == null) {
            showToast("请选择客户");
            return;
        }
        if (mBatchPerson == null || mBatchPerson.isEmpty()) {
            showToast("请选择处理人");
            return;
        }
        if (mTicket == null) {
            showToast("请填写工单内容");
            return;
        }
        // Each handler gets one ticket, so the confirmation quotes the map size.
        int batchNum = mBatchPerson.size();
        ComAlertDialog comAlertDialog = new ComAlertDialog(this);
        comAlertDialog.setConfirmText("立即创建").setCancelText("取消")
                .setTitleName("是否立即创建 " + batchNum + " 张工单分派给所选处理人？")
                .setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Tickets are built and the thread started only after this second
                        // confirmation.
                        buildThread();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                })
                .show();
    }

    /**
     * 构造工单 && 线程
     */
    private void buildThread() {
        //整理源数据
        if (batchTicketList == null) {
            batchTicketList = new ArrayList<>();
        } else {
            // Clearing stops a second submission from appending to the tickets of the first.
            batchTicketList.clear();
        }
        Ticket ticket = null;
        for (String ue : mBatchPerson.keySet()) {
            BatchPerson batchPerson = mBatchPerson.get(ue);
            // Each handler starts from its own mTicket.deepClone(). A failed clone is only logged.
            try {
                ticket = mTicket.deepClone();
            } catch (Exception e) {
                LogUtils.e(TAG, e.toString());
            }
            if (ticket != null) {
                ticket.requester = requester;
                ticket.serviceDesk = batchPerson.serviceDesk;
                ticket.engineer = batchPerson.engineer;
                // A ticket whose engineer id equals EweiDeskInfo.getEngineerID() starts as open.
                // Every other ticket starts as assigned.
                if (Utils.equals(batchPerson.engineer.id, EweiDeskInfo.getEngineerID())) {
                    ticket.status = "open";
                } else {
                    ticket.status = "assigned";
                }
                // A new uId per ticket is what the failure screen uses to match created tickets
                // against this list.
                ticket.uId = Utils.getUid();
            }
            batchTicketList.add(ticket);
        }
        LogUtils.i(TAG, "ticketList:" + batchTicketList.size());
        batchTicketDialog = new BatchTicketDialog(this);
        // The dialog's total is the ticket count, and 2007 events advance it.
        batchTicketDialog.show(batchTicketList.size());
        // Cancelling asks again. Only confirming posts 2008, which onEvent turns into pausing and
        // result handling.
        batchTicketDialog.setCancelOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                ComAlertDialog comAlertDialog = new ComAlertDialog(BatchTicketActivity.this);
                comAlertDialog.setConfirmText("停止派单").setCancelText("取消")
                        .setTitleName("派单尚未完成，是否停止当前派单？")
                        .setConfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                EventBusNotify submitEvent = new EventBusNotify();
                                submitEvent.type = 2008;
                                EventBus.getDefault().post(submitEvent);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        })
                        .show();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The thread gets this list and the event type 2008 that onEvent handles.
        createThread = new TicketCreateThread(batchTicketList, 2008);
        createThread.start();
        // Written once per submission, right after the thread starts.
        TicketService.getInstance().saveBatchOperationLog();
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
