/*
 * Lets the user choose which ticket events produce app notifications, holding the choices in a
 * UserNoticeConfig shared by every method here. onCreate binds the eight toggles, then fetches the
 * config from ConfigService. The fetch callback stores the result, and updateControl copies each
 * flag onto its toggle before attaching the change listener. onCheckedChanged writes each flip
 * back into the matching field, and onDestroy uploads the whole config once. Nothing is uploaded
 * if the fetch never delivered a config.
 */
package com.valnerio.helpdesk.personal;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.UserNoticeConfig;
import com.valnerio.helpdesk.service.ConfigService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * Function:  个人通知项设置界面
 */
@NBSInstrumented
public class MineTicketInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    public NBSTraceUnit _nbs_trace;

    private ToggleButton mTbTicketToMe;
    private ToggleButton mTbFirstServiceDesk;
    private ToggleButton mTbMyServiceDesk;
    private ToggleButton mTbTicketCreate;
    private ToggleButton mTbTicketDeal;
    private ToggleButton mTbTicketCopy;
    private ToggleButton mTbTicketStar;
    private ToggleButton mTbTicketServiceDeskNoAssign;

    /**
     * Null until the fetch callback runs; every toggle listener and the upload in setNoticeConfig
     * rely on it having been set by then.
     */
    private UserNoticeConfig userNoticeConfig;

    /** True once the fetch has delivered a real config, or the user has changed a toggle. */
    private boolean noticeConfigLoaded;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_ticket);
        initControl();
        // The fetch runs after initControl because its callback writes straight into the toggle
        // fields that initControl looks up.
        getTicketMsgSet();
        NBSTraceEngine.exitMethod();
    }

    private void getTicketMsgSet(){
        showLoadingDialog(null);
        ConfigService.getInstance().getNoticeConfig(new EweiCallBack.RequestListener<UserNoticeConfig>() {
            @Override
            public void requestInfo(UserNoticeConfig noticeConfig, boolean isOk, boolean fromCachedData) {
                // Only a null config is treated specially; isOk and fromCachedData are not
                // checked, so any non-null result is taken as the current settings.
                hideLoadingDialog();
                if (noticeConfig != null) {
                    userNoticeConfig = noticeConfig;
                    noticeConfigLoaded = true;
                    updateControl();
                }else {
                    // A missing config is replaced by one built with UserNoticeConfig(true); it is
                    // uploaded when the screen closes only if the user changes a toggle.
                    userNoticeConfig = new UserNoticeConfig(true);
                    updateControl();
                }
            }
        });
    }

    /**
     * Values are set before the listeners are attached, so loading the screen does not fire
     * onCheckedChanged. The listeners also exist only once userNoticeConfig is non-null.
     */
    private void updateControl() {
        mTbTicketToMe.setChecked(userNoticeConfig.ticketAssignAPPByMe);
        mTbFirstServiceDesk.setChecked(userNoticeConfig.ticketAssignAPPByDefaultServiceDesk);
        mTbMyServiceDesk.setChecked(userNoticeConfig.ticketAssignAPPByAnyServiceDesk);
        mTbTicketCreate.setChecked(userNoticeConfig.ticketReplyAPPByCreator);
        mTbTicketDeal.setChecked(userNoticeConfig.ticketReplyAPPByHandler);
        mTbTicketCopy.setChecked(userNoticeConfig.ticketReplyAPPByCc);
        mTbTicketStar.setChecked(userNoticeConfig.ticketReplyAPPBySubscriber);
        mTbTicketServiceDeskNoAssign.setChecked(userNoticeConfig.ticketReplyAppByServicedeskNoassign);

        mTbTicketToMe.setOnCheckedChangeListener(this);
        mTbFirstServiceDesk.setOnCheckedChangeListener(this);
        mTbMyServiceDesk.setOnCheckedChangeListener(this);
        mTbTicketCreate.setOnCheckedChangeListener(this);
        mTbTicketDeal.setOnCheckedChangeListener(this);
        mTbTicketCopy.setOnCheckedChangeListener(this);
        mTbTicketStar.setOnCheckedChangeListener(this);
        mTbTicketServiceDeskNoAssign.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Changes are sent in a single request as the screen closes rather than one request per
        // toggle.
        super.onDestroy();
        setNoticeConfig();
    }

    private void setNoticeConfig(){
        // Returning here means a screen closed before the fetch completed sends nothing at all.
        if (userNoticeConfig == null || !noticeConfigLoaded){
            return;
        }
        ConfigService.getInstance().setNoticeConfig(userNoticeConfig, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object result, boolean isOk, boolean fromCachedData) {
                // Only failures are reported; a successful save shows nothing.
                if (!isOk){
                    showToast("工单通知项设置失败");
                }
            }
        });
    }


    /**
     * Only looks up the toggles; their states and listeners are set later in updateControl, after
     * the config arrives.
     */
    private void initControl() {
        initTitle("通知项设置");
        mTbTicketToMe = (ToggleButton) findViewById(R.id.mine_ticket_to_me);
        mTbFirstServiceDesk = (ToggleButton) findViewById(R.id.mine_ticket_first_service_desk);
        mTbMyServiceDesk = (ToggleButton) findViewById(R.id.mine_ticket_my_service_desk);
        mTbTicketCreate = (ToggleButton) findViewById(R.id.mine_ticket_my_create);
        mTbTicketDeal = (ToggleButton) findViewById(R.id.mine_ticket_my_deal);
        mTbTicketCopy = (ToggleButton) findViewById(R.id.mine_ticket_copy_to_me);
        mTbTicketStar = (ToggleButton) findViewById(R.id.mine_ticket_star);
        mTbTicketServiceDeskNoAssign = (ToggleButton) findViewById(R.id.mine_ticket_servicedesk_noassign);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        noticeConfigLoaded = true;
        // Each toggle id maps to exactly one config field; for example, turning off
        // mine_ticket_copy_to_me sets ticketReplyAPPByCc to false, and an unknown id changes
        // nothing.
        switch (buttonView.getId()){
            case R.id.mine_ticket_to_me:
                userNoticeConfig.ticketAssignAPPByMe = isChecked;
                break;
            case R.id.mine_ticket_first_service_desk:
                userNoticeConfig.ticketAssignAPPByDefaultServiceDesk = isChecked;
                break;
            case R.id.mine_ticket_my_service_desk:
                userNoticeConfig.ticketAssignAPPByAnyServiceDesk = isChecked;
                break;
            case R.id.mine_ticket_my_create:
                userNoticeConfig.ticketReplyAPPByCreator = isChecked;
                break;
            case R.id.mine_ticket_my_deal:
                userNoticeConfig.ticketReplyAPPByHandler = isChecked;
                break;
            case R.id.mine_ticket_copy_to_me:
                userNoticeConfig.ticketReplyAPPByCc = isChecked;
                break;
            case R.id.mine_ticket_star:
                userNoticeConfig.ticketReplyAPPBySubscriber = isChecked;
                break;
            case R.id.mine_ticket_servicedesk_noassign:
                userNoticeConfig.ticketReplyAppByServicedeskNoassign = isChecked;
                break;
            default:
                break;
        }

    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        // As in the other screens, these overrides report each lifecycle event to the NBS agent by
        // class name around the superclass call. The tracing in onCreate covers both initControl
        // and the start of the config fetch.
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
