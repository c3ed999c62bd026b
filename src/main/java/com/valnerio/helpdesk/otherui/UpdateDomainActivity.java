/*
 * Lets the user change the help desk's subdomain: the field is prefilled from the launching
 * intent's "subdomain" extra, and the fixed suffix from EweiSettingConfig is shown beside it. The
 * title bar's confirm button opens a dialog previewing the full host, and confirming it checks the
 * subdomain's format and length before sending it through ProviderService. On success the stored
 * host is replaced and every screen is closed back to login. The lifecycle overrides only report
 * events to the networkbench agent before or after delegating to the base class.
 */
package com.valnerio.helpdesk.otherui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.service.ProviderService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class UpdateDomainActivity extends BaseActivity {

    /**
     * Trace handle declared for the networkbench agent; nothing in this class reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;

    private EditText mEtSubdomain;

    private TextView mTvSubdomainEnd;

    /**
     * Subdomain passed in by the caller; it is null when the extra is absent, and the edit field
     * then shows as empty.
     */
    private String mSubDomain;

    /**
     * Inclusive bounds checked in updateProviderDomain: a 3-character subdomain is rejected, 4 and
     * 32 pass, and 33 is rejected.
     */
    private static final int DOMAIN_MIN_LENGTH = 4;

    private static final int DOMAIN_MAX_LENGTH = 32;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_domain);
        mSubDomain = getIntent().getStringExtra("subdomain");
        // Runs after setContentView so that findViewById can find the views, and after mSubDomain
        // is read so that the field gets prefilled.
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("更换域名", "finish");
        setFinishClick("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                String etSubdomain = mEtSubdomain.getText().toString();
                // Only emptiness is checked at this point; format and length are checked later,
                // after the user confirms in the dialog.
                if(TextUtils.isEmpty(etSubdomain)) {
                    showToast("请输入子域名！");
                } else {
                    showUpdateDomainConfirmDialog(etSubdomain);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        mTvSubdomainEnd = (TextView) findViewById(R.id.et_ud_subdomain_end);
        // The suffix is shown as fixed text, and only the part before it can be edited.
        mTvSubdomainEnd.setText(EweiSettingConfig.getSuffix());
        mEtSubdomain = (EditText) findViewById(R.id.et_ud_subdomain);
        mEtSubdomain.setText(mSubDomain);
    }

    private void showUpdateDomainConfirmDialog(final String domain) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_update_subdomain_confirm, null);
        dialog.setView(dialogView);
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_clearedittext_bk);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog width is the display width minus 160, in whatever units Utils.getDisplayWidth
        // returns; for a display 1080 wide it is 920.
        params.width = Utils.getDisplayWidth(this) - 160;
        dialog.getWindow().setAttributes(params);
        TextView tvDomain = (TextView) dialogView.findViewById(R.id.tv_usc_domain);
        // Previews the same host string that is stored on success, for example subdomain "acme"
        // followed by "." and the suffix.
        tvDomain.setText(domain + "." + EweiSettingConfig.getSuffix());
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_usc_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dialog.cancel();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tv_usc_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                updateProviderDomain(domain);
                // The dialog is dismissed even when updateProviderDomain rejects the input and
                // returns early, which leaves the user on the edit screen with the toast.
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void updateProviderDomain(final String domain) {
        // Invalid input stops here with a toast, and no request is sent and no loading dialog is
        // shown.
        if(!Utils.isURLDomain(domain)) {
            showToast("请输入正确的域名");
            return;
        }
        if(domain.length() < DOMAIN_MIN_LENGTH || domain.length() > DOMAIN_MAX_LENGTH) {
            showToast("域名长度为4到32位");
            return;
        }
        // The loading dialog appears only after both checks pass, and the callback hides it
        // whatever the outcome.
        showLoadingDialog(null);
        ProviderService.getInstance().updateProviderDomain(domain, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object result, boolean isSuccess, boolean isParseSuccess) {
                hideLoadingDialog();
                // On failure nothing happens beyond hiding the loading dialog, and this screen
                // stays open.
                if(isSuccess) {
                    // Stores the full host (subdomain, ".", suffix) before every screen is closed
                    // back to login.
                    EweiDeskInfo.setmHost(domain + "." + EweiSettingConfig.getSuffix());
                    showToast("域名修改成功");
                    EweiDeskInfo.getDeskApplication().finishAllToLoginActivity();
                }
            }
        });
    }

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

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
