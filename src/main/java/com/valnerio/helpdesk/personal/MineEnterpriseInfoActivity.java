/*
 * Edits the enterprise's name and phone and its contact's name and phone. The screen fills four
 * fields from the ProviderInfo passed as the "ProviderInfo" extra, or from an empty one if the
 * extra is absent. The title's finish action builds a new ProviderInfo from the field texts and
 * sends it through ProviderService. On success it returns RESULT_OK and closes. On failure it only
 * hides the loading dialog and leaves the screen open with no message.
 */
package com.valnerio.helpdesk.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.ProviderInfo;
import com.valnerio.helpdesk.service.ProviderService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MineEnterpriseInfoActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    private EditText mEtEnterpriseName;
    private EditText mEtEnterprisePhone;
    private EditText mEtContactName;
    private EditText mEtContactPhone;
    /**
     * Holds the incoming object until submit, when updateEnterpriseInfo replaces it with a fresh
     * object.
     */
    private ProviderInfo mProInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_enterprise_info);
        mProInfo = (ProviderInfo) getIntent().getSerializableExtra("ProviderInfo");
        // A blank object keeps initControl from dereferencing null. Its unset fields are passed to
        // setText, which shows null as empty text.
        if (mProInfo == null)
            mProInfo = new ProviderInfo();
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl()
    {
        initTitle("企业信息", "finish");
        // The title's finish action submits the form instead of just closing the screen.
        setFinishClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                updateEnterpriseInfo();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        mEtEnterpriseName = (EditText) findViewById(R.id.et_mine_ep_info);
        mEtEnterprisePhone = (EditText) findViewById(R.id.et_mine_ep_phone);
        mEtContactName = (EditText) findViewById(R.id.et_mine_ep_contact_name);
        mEtContactPhone = (EditText) findViewById(R.id.et_mine_ep_contact_phone);

        mEtEnterpriseName.setText(mProInfo.name);
        mEtEnterprisePhone.setText(mProInfo.phone);
        mEtContactName.setText(mProInfo.contactName);
        mEtContactPhone.setText(mProInfo.contactPhone);
    }

    private void updateEnterpriseInfo()
    {
        // A new instance is built, so it carries only the four edited values and copies nothing
        // else from the incoming object.
        mProInfo = new ProviderInfo();
        mProInfo.name = mEtEnterpriseName.getText().toString();
        mProInfo.phone = mEtEnterprisePhone.getText().toString();
        mProInfo.contactName = mEtContactName.getText().toString();
        mProInfo.contactPhone = mEtContactPhone.getText().toString();

        showLoadingDialog(null);
        ProviderService.getInstance().updateEnterpriseInfo(mProInfo, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object obj, boolean True, boolean isCache) {
                hideLoadingDialog();
                // True is the success flag; when it is false the user keeps the edited fields and
                // can submit again.
                if (True)
                {
                    showToast("修改企业信息成功");
                    hideSoftKeyboard();
                    // 拿回去
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        });
    }

    /**
     * These lifecycle overrides only report to the tracing library around the super calls.
     */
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
