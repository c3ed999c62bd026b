/*
 * Completes the profile of a newly registered provider and submits it through ProviderService. The
 * name is prefilled from the current engineer's info. The email needs a verification code. The
 * scenario comes back from RegisterScenarioAcivity, the company size is picked from an action
 * sheet, and a launch date is optional. Codes are requested through VerificationCodeDialog; its
 * requestInfo(boolean) callback starts the shared 60-second TimeCount, which keeps the get-code
 * button disabled. The activity reports RESULT_OK from creation on, and a successful submission
 * adds an is_provider_complete flag and finishes.
 */
package com.valnerio.helpdesk.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.ProviderComplete;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.ProviderService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.VerificationCodeDialog;
import com.valnerio.helpdesk.widget.customfielddialog.AbstractCustomFieldDialog;
import com.valnerio.helpdesk.widget.customfielddialog.DateDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Date;

@NBSInstrumented
public class RegisterActivationActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ActionSheetDialog.OnSheetItemClickListener, VerificationCodeDialog.RequestListener {
    /**
     * Labels for the company-size sheet; the chosen label text itself, not its index, is later
     * sent as employees.
     */
    private static final String[] PERSON_NUM_INFO = {"50人以下", "50-150人", "150-300人", "300-500人", "500-1000人", "1000人以上"};

    public NBSTraceUnit _nbs_trace;

    private LinearLayout mLLScenario;
    private TextView mTvScenario;
    private LinearLayout mLLCompanyPerson;
    private TextView mTvCompanyPerson;

    private RadioGroup mRgOnlinePlan;
    private LinearLayout mLLOnlineContent;
    private LinearLayout mLLOnlineTime;
    private TextView mTvOnlineTime;

    private EditText mEtCreateName;
    private EditText mEtCreateEmail;
    private EditText mEtEmailCode;
    private Button mTvGetCode;
    private Button mBtnConfirm;

    private ActionSheetDialog personSheetDialog;
    private DateDialog dateDialog;
    private VerificationCodeDialog verificationCodeDialog;
    /**
     * A 60,000 ms countdown that ticks every 1,000 ms; requestInfo starts it, onFinish re-enables
     * the button, and onDestroy cancels and clears it.
     */
    private TimeCount mTimeCount = new TimeCount(60000, 1000);

    /**
     * Follows the online-plan radio group; it starts true, so until onCheckedChanged fires a
     * submission reports a planned launch and includes any picked date.
     */
    private boolean isHasOnlinePlan = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_activation);
        // The activity is its own listener, so the dialog's send outcome arrives in
        // requestInfo(boolean) below.
        verificationCodeDialog = new VerificationCodeDialog(this, 2, this);
        // The result is set to OK before anything happens, so the caller gets RESULT_OK even when
        // the user just backs out; only a successful submission adds the is_provider_complete
        // extra.
        setResult(RESULT_OK);
        initControl();
        // Runs after initControl because its callback writes into mEtCreateName.
        getUserInfo();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("完善资料");
        mBtnConfirm = findViewById(R.id.btn_reg_begin);
        mBtnConfirm.setOnClickListener(this);

        mEtCreateName = findViewById(R.id.et_reg_create_name);
        mEtCreateEmail = findViewById(R.id.et_reg_create_email);
        mEtEmailCode = findViewById(R.id.et_reg_email_code);
        mTvGetCode = findViewById(R.id.tv_reg_get_code);
        mTvGetCode.setOnClickListener(this);

        mLLScenario = findViewById(R.id.ll_reg_scenario);
        mTvScenario = findViewById(R.id.tv_reg_scenario);
        mLLScenario.setOnClickListener(this);

        mLLCompanyPerson = findViewById(R.id.ll_reg_company_person);
        mTvCompanyPerson = findViewById(R.id.tv_reg_company_person);
        mLLCompanyPerson.setOnClickListener(this);

        mRgOnlinePlan = findViewById(R.id.rg_reg_online_plan);
        mRgOnlinePlan.setOnCheckedChangeListener(this);
        mLLOnlineTime = findViewById(R.id.ll_reg_online_time);
        mLLOnlineContent = findViewById(R.id.ll_reg_online_content);
        mTvOnlineTime = findViewById(R.id.tv_reg_online_time);
        mLLOnlineTime.setOnClickListener(this);
    }

    private void getUserInfo() {
        // The loading dialog is hidden whatever the response; the name field stays as it was when
        // engineer or engineer.user is null.
        showLoadingDialog("");
        EngineerService.getInstance().getEngineerInfo(false, EweiDeskInfo.getEngineerID(), "", new EweiCallBack.RequestListener<Engineer>() {
            @Override
            public void requestInfo(Engineer engineer, boolean b, boolean b1) {
                hideLoadingDialog();
                if (engineer != null && engineer.user != null) {
                    mEtCreateName.setText(engineer.user.name);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ll_reg_scenario:
                Intent intent = new Intent(this, RegisterScenarioAcivity.class);
                // Request code 90 is matched in onActivityResult to read the chosen scenario back.
                startActivityForResult(intent, 90);
                break;
            case R.id.tv_reg_get_code:
                getVerifyCode();
                break;
            case R.id.ll_reg_company_person:
                showPersonList();
                break;
            case R.id.ll_reg_online_time:
                showOnlineTime();
                break;
            case R.id.btn_reg_begin:
                completedProviderInfo();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void requestInfo(boolean success) {
        hideLoadingDialog();
        if (success) {
            showToast("验证码已发送");
            mTimeCount.start();
            mTvGetCode.setEnabled(false);
        } else {
            mTvGetCode.setEnabled(true);
            mTvGetCode.setText("重新获取");
        }
    }

    /**
     * Checks name, then that the email is present, then its format, then the code; the first
     * failure shows a toast and sends nothing. Scenario and company size are not checked, so their
     * empty text is sent if the user never chose one.
     */
    private void completedProviderInfo() {
        String providerName = mEtCreateName.getText().toString();
        if (TextUtils.isEmpty(providerName)) {
            showToast("请填写姓名");
            return;
        }

        String email = mEtCreateEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            showToast("请填写邮箱地址");
            return;
        }

        if (!Utils.isEmail(email)) {
            showToast("请填写正确的邮箱");
            return;
        }

        String verifyCode = mEtEmailCode.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("请填写邮箱验证码");
            return;
        }

        String scenario = mTvScenario.getText().toString();

        ProviderComplete providerComplete = new ProviderComplete();
        providerComplete.name = providerName;
        providerComplete.email = email;
        providerComplete.verifyCode = verifyCode;
        providerComplete.scene = scenario;
        providerComplete.launchPlanned = isHasOnlinePlan;
        String onlineTime = mTvOnlineTime.getText().toString();
        // launchTime is filled only when a plan is on and a date was picked; otherwise it stays
        // unset while launchPlanned still reflects the radio choice.
        if (isHasOnlinePlan && !TextUtils.isEmpty(onlineTime)) {
            // The date shown as yyyy/MM/dd is parsed and re-emitted in the yyyy-MM-dd HH:mm:ss
            // form the request carries.
            Date date = DateUtils.stringtoDate(onlineTime, "yyyy/MM/dd");
            providerComplete.launchTime = DateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss");
        }
        providerComplete.employees = mTvCompanyPerson.getText().toString();

        ProviderService.getInstance().completedProvider(providerComplete, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object o, boolean isSuccess, boolean isCache) {
                // A failed submission does nothing here, so the user stays on the form.
                if (isSuccess) {
                    // The launching intent is reused as result data, so the caller reads
                    // is_provider_complete=true from it.
                    Intent intent = getIntent();
                    intent.putExtra("is_provider_complete", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }


    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mTvGetCode.setEnabled(true);
            mTvGetCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division drops the remainder: 59,999 ms and 59,000 ms left both show "59s".
            mTvGetCode.setText(String.format("%1$ds", (millisUntilFinished / 1000)));
        }
    }

    private void showPersonList() {
        // The sheet is built once and reused; every item reports back to this activity's
        // onClick(int).
        if (personSheetDialog == null) {
            personSheetDialog = new ActionSheetDialog(this).builder().setCanceledOnTouchOutside(true).setCancelable(true);

            for (String personNum : PERSON_NUM_INFO) {
                personSheetDialog.addSheetItem(new ActionSheetDialog.SheetItem(personNum, ActionSheetDialog.SheetItemColor.Black, this));
            }
        }
        personSheetDialog.show();

    }

    private void showOnlineTime() {
        if (dateDialog == null) {
            // Created lazily with an empty CustomField so no value is preset; the returned text
            // goes straight into mTvOnlineTime, which completedProviderInfo parses as yyyy/MM/dd.
            dateDialog = new DateDialog(this);
            CustomField field = new CustomField();
            field.title = "";
            field.value = "";
            dateDialog.updateData(field);
            dateDialog.setOnlyShow(false);
            dateDialog.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                @Override
                public void returnResult(String value) {
                    mTvOnlineTime.setText(value);
                }
            });
        }
        dateDialog.showDialog();
    }

    /**
     * Validates the email before opening the dialog; the countdown does not start here, only in
     * requestInfo after the dialog reports success.
     */
    private void getVerifyCode() {
        String email = mEtCreateEmail.getText().toString();

        if (TextUtils.isEmpty(email)) {
            showToast("邮箱不能为空！");
            return;
        }

        if (!Utils.isEmail(email)) {
            showToast("请输入正确的邮箱！");
            return;
        }

        // true is passed here with an email target; the phone registration screen passes false.
        verificationCodeDialog.setCodeMsgType(true);
        verificationCodeDialog.show(email);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Any checked id other than the have-plan button counts as no plan.
        isHasOnlinePlan = i == R.id.rg_reg_online_have_plan;
        // INVISIBLE hides the date row but keeps its space in the layout.
        mLLOnlineContent.setVisibility(isHasOnlinePlan ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(int i) {
        // Sheet positions are treated as one-based: item 1 selects PERSON_NUM_INFO[0] and item 6
        // the last label, and positions above 6 are ignored.
        if (i <= PERSON_NUM_INFO.length) {
            mTvCompanyPerson.setText(PERSON_NUM_INFO[i - 1]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scenario text changes only when the picker returns RESULT_OK for request 90, taken
        // from its industry_result extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == 90) {
                String industryResult = data.getStringExtra("industry_result");
                mTvScenario.setText(industryResult);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check is needed because the field is cleared right after cancel; cancelling
        // stops later ticks from touching views of a destroyed activity.
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
        }
    }

    /**
     * This and the other lifecycle overrides below only report the event to the tracing
     * instrumentation and then delegate to super.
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
