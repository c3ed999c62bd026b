/*
 * Edits a ticket subject, opened with the current text in "topic" and an optional "ticketId". On
 * save the trimmed text is compared with the original: if unchanged the screen just closes with no
 * result set. A changed text is returned at once in the "topic" extra when there is no ticket id.
 * With an id it is first sent through updateSubject and returned only after a network reply
 * reports success, not a permission refusal.
 */
package com.valnerio.helpdesk.ticket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 描述：TicketTopicActivity
 */
@NBSInstrumented
public class TicketTopicActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    private EditText mEtTopic;

    /**
     * Original subject from the caller, compared against on save; null when the extra is missing.
     */
    private String mTopic;
    /**
     * Empty or missing means no server call is made and the text is simply handed back.
     */
    private String mTicketId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_topic);

        mTopic = getIntent().getStringExtra("topic");
        mTicketId = getIntent().getStringExtra("ticketId");

        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("主题", "finish");
        setFinishClick("保存", this);

        mEtTopic = (EditText) findViewById(R.id.et_ticket_topic);
        mEtTopic.setText(mTopic);
    }

    @Override
    public void onClick(View vClick) {
        NBSActionInstrumentation.onClickEventEnter(vClick, this);
        switch (vClick.getId()) {
            case R.id.tv_common_finish: {
                hideSoftKeyboard(mEtTopic);
                final String topic = mEtTopic.getText().toString().trim();

                // The trimmed input is compared with the untrimmed original, so an original of
                // "abc " and unchanged input counts as a change ("abc" differs). Closing here
                // without setResult gives the caller the default canceled result.
                if (Utils.equals(topic, mTopic)) {
                    finish();
                } else {
                    if (TextUtils.isEmpty(mTicketId)) {
                        setResult(RESULT_OK, getIntent().putExtra("topic", topic));
                        finish();
                    } else {
                        upDateTopic(topic);
                    }
                }
            }
            break;
            default:

                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void upDateTopic(final String topic) {
        // Success requires isRequestSuccess and isNetworkRequest; EweiCallBack leaves the latter
        // false for a permission refusal. On failure a toast is shown and the screen stays open
        // with the edited text, so saving can be repeated. No loading dialog is shown while waiting.
        TicketService.getInstance().updateSubject(mTicketId, topic, new EweiCallBack.RequestListener() {

            @Override
            public void requestInfo(Object response, boolean isRequestSuccess, boolean isNetworkRequest) {
                if (isRequestSuccess && isNetworkRequest) {
                    showToast("更改工单主题成功");
                    setResult(RESULT_OK, getIntent().putExtra("topic", topic));
                    finish();
                } else {
                    showToast("更改工单主题失败");
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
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
