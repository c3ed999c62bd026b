/*
 * Lets the user edit a ticket's description. The current text arrives in the "ticket_description"
 * extra and is shown in an editable field. When the save button is pressed, the edited text is
 * compared with the original. Only a changed value is returned, as RESULT_OK under the same extra
 * key; an unchanged value just closes the screen without setting a result.
 */
package com.valnerio.helpdesk.ticket;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 编辑工单描述
 */


@NBSInstrumented
public class TicketDescriptionActivity extends BaseActivity implements View.OnClickListener{

    public NBSTraceUnit _nbs_trace;
    private EditText mEtDescript;
    /**
     * Original description as received, kept so onClick can tell whether anything changed; null
     * when the extra is absent.
     */
    private String mText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // startTracing and exitMethod bracket the whole onCreate body, so new setup code belongs
        // between them.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_descript);

        // Must be read before initControl, which prefills the field from it.
        mText = getIntent().getStringExtra("ticket_description");

        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl(){
        initTitle("描述", "finish");
        // Registers this activity as the save button's listener, so the click arrives in onClick
        // below.
        setFinishClick("保存",this);
        mEtDescript = findViewById(R.id.et_ticket_descript);
        mEtDescript.setText(mText);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.tv_common_finish:
                hideSoftKeyboard(mEtDescript);
                String description = mEtDescript.getText().toString();
                // The result reuses getIntent(), so any other extras the caller sent come back
                // alongside the new description.
                if(!Utils.equals(description, mText)){
                    setResult(RESULT_OK, getIntent().putExtra("ticket_description", description));
                    finish();
                }else {
                    finish();
                }

                break;


        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The lifecycle overrides below only add NBS calls around the inherited behaviour, and each
     * one still calls super.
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
