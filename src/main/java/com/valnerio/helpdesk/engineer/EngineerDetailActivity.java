/*
 * Shows one engineer's profile, the tickets linked to them, and admin actions on their account.
 * onCreate reads the Engineer passed in the intent, fills the header from it and embeds a ticket
 * list for that id, then requestEngineer fetches fresh data, and refreshControl redraws the header
 * whenever it arrives. The "more" button builds an action sheet whose items depend on the account
 * status, the viewer's permissions and whether the role is the creator. Confirmed actions call
 * EngineerService or AccountService, and a success sets RESULT_OK so the calling screen can
 * reload.
 */
package com.valnerio.helpdesk.engineer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.service.AccountService;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.fragment.TicketListFragment;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.dialog.CallDialog;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.scrollable.CanScrollVerticallyDelegate;
import com.valnerio.helpdesk.widget.scrollable.ScrollableLayout;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class EngineerDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Trace handle used by the tracing agent calls in the lifecycle methods.
     */
    public NBSTraceUnit _nbs_trace;

    private RoundedImageView mRivHead;
    private ImageView mIvCall;
    private LinearLayout mLLDetailInfo;
    private TextView mTvName;
    private TextView mTvEmail;
    private TextView mTvGroup;

    /**
     * Starts as the object passed in the intent and is replaced by each successful fetch, so the
     * action sheet and the header always read the latest copy.
     */
    private Engineer mEngineer;
    /**
     * Kept as a field because the scroll delegate asks it whether the list can still scroll.
     */
    private TicketListFragment ticketListFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engineer_detail);

        // The intent must carry the engineer under "engineer_info"; without it the screen closes
        // at once, so every later method can dereference mEngineer.
        mEngineer = (Engineer) getIntent().getSerializableExtra("engineer_info");
        if (mEngineer == null) {
            finish();
            // The trace is ended before the early return so that every started trace is closed.
            NBSTraceEngine.exitMethod();
            return;
        }

        // The views are filled from the intent data first, and the network refresh then overwrites
        // them when it answers.
        initControl();

        requestEngineer();
        NBSTraceEngine.exitMethod();
    }

    /**
     * Wires the title bar, click targets and embedded ticket list, and shows only the name and
     * photo that the intent object already has; email, phone and group wait for refreshControl.
     */
    private void initControl() {
        initTitle("客服管理","more");
        setMoreClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showActionList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        mRivHead = findViewById(R.id.riv_engineer_detail_head);
        mLLDetailInfo = findViewById(R.id.ll_engineer_detail_info);
        mRivHead.setOnClickListener(this);
        mLLDetailInfo.setOnClickListener(this);

        mTvName = findViewById(R.id.tv_engineer_detail_name);
        mTvEmail = findViewById(R.id.tv_engineer_detail_email);
        mIvCall = findViewById(R.id.iv_engineer_detail_call);
        mIvCall.setOnClickListener(this);
        mTvGroup = findViewById(R.id.tv_engineer_detail_group);

        // An empty name keeps whatever text the layout already holds.
        if (!TextUtils.isEmpty(mEngineer.getUserName())) {
            mTvName.setText(mEngineer.getUserName());
        }
        PicUtil.loadHeadPhoto(mRivHead, mEngineer==null?"":mEngineer.getPhotoUrl());

        // The fragment is keyed by the engineer id, so it lists only this engineer's tickets.
        ticketListFragment = TicketListFragment.newInstanceFromEng(mEngineer.getIdString());
        getSupportFragmentManager().beginTransaction().replace(R.id.xlv_engineer_frame,ticketListFragment).commit();

        ((ScrollableLayout) findViewById(R.id.sl_engineer_detail)).setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            // The scroll container lets its header collapse only while the ticket list cannot
            // scroll further in that direction; a missing fragment counts as not scrollable.
            @Override
            public boolean canScrollVertically(int direction) {
                return ticketListFragment != null && ticketListFragment.canScrollVertically(direction);
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.riv_engineer_detail_head:
            // The photo and the info block both open the properties screen; request code 60 is not
            // checked, and any RESULT_OK reply triggers a reload in onActivityResult.
            case R.id.ll_engineer_detail_info: {
                Intent intent = new Intent(this, EngineerPropertiesActivity.class);
                intent.putExtra("engineer_info", mEngineer);
                startActivityForResult(intent, 60);
            }
            break;

            case R.id.iv_engineer_detail_call:
                if (mEngineer == null || mEngineer.user == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The mobile number is preferred and the landline is the fallback; if both are
                // empty nothing happens, and refreshControl also hides the icon in that case.
                String phone = mEngineer.user.mobilePhone;
                if (TextUtils.isEmpty(phone)) {
                    phone = mEngineer.user.phone;
                }
                if (!TextUtils.isEmpty(phone)) {
                    new CallDialog(this)
                            .setPhone(phone).show();
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Each action-sheet item is a field built once with the activity and reused every time the
     * sheet is shown.
     */
    private ActionSheetDialog.SheetItem checkPropertie = new ActionSheetDialog.SheetItem("查看客服资料"
            , ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            Intent intent = new Intent(EngineerDetailActivity.this, EngineerPropertiesActivity.class);
            intent.putExtra("engineer_info", mEngineer);
            startActivityForResult(intent, 60);
        }
    });

    private ComAlertDialog deleteDialog;
    /**
     * The confirmation dialog is created on first use and reused; confirming starts the delete
     * request and then dismisses the dialog.
     */
    private ActionSheetDialog.SheetItem deleteEngineerItem = new ActionSheetDialog.SheetItem("删除该客服"
            , ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            if (deleteDialog == null) {
                deleteDialog = new ComAlertDialog(EngineerDetailActivity.this)
                        .setTitleName("确定要删除此客服账号？")
                        .setCancelText("取消")
                        .setConfirmText("确定");
                deleteDialog.setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        deleteEngineer();
                        deleteDialog.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            deleteDialog.show();
        }
    });

    private ComAlertDialog stopDialog;
    /**
     * Confirming calls enableEngineer(false); the item is offered only while the status is 1.
     */
    private ActionSheetDialog.SheetItem stopEngineerItem = new ActionSheetDialog.SheetItem("停用客服账号"
            , ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            if (stopDialog == null) {
                stopDialog = new ComAlertDialog(EngineerDetailActivity.this)
                        .setTitleName("您确定要停用此客服账号吗?")
                        .setCancelText("取消")
                        .setConfirmText("确定");
                stopDialog.setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        enableEngineer(false);
                        stopDialog.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            stopDialog.show();
        }
    });

    private ComAlertDialog enableDialog;
    /**
     * Confirming calls enableEngineer(true); the item is offered only while the status is 0.
     */
    private ActionSheetDialog.SheetItem enableEngineerItem = new ActionSheetDialog.SheetItem("重新启用该客服"
            , ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            if (enableDialog == null) {
                enableDialog = new ComAlertDialog(EngineerDetailActivity.this)
                        .setTitleName("确定要重新启用此客服账号吗?")
                        .setCancelText("取消")
                        .setConfirmText("确定");
                enableDialog.setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        enableEngineer(true);
                        enableDialog.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            enableDialog.show();
        }
    });

    private ActionSheetDialog.SheetItem sentEmailItem = new ActionSheetDialog.SheetItem("重新发送注册邮件"
            , ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            sentEmail();
        }
    });

    /**
     * Builds a new sheet on every tap, so it always reflects the current mEngineer.
     */
    private void showActionList() {
        ActionSheetDialog builder = new ActionSheetDialog(this)
                .builder()
                .setCanceledOnTouchOutside(true)
                .setCancelable(true);

        // Viewing the properties is always offered, whatever the status or permissions.
        builder.addSheetItem(checkPropertie);

        // Status 1 offers stopping the account, 0 offers enabling it again, 2 offers resending the
        // registration email, and any other value adds nothing here.
        if (mEngineer.user != null && mEngineer.user.status != null) {
            switch (mEngineer.user.status) {
                case 1:
                    if (EweiPermission.isHasPermission("engieer_update")) {
                        // Breaking out of the switch when there is no role means the stop or
                        // enable item is left out.
                        if (mEngineer == null || mEngineer.role == null) break;
                        // The creator role never gets the stop, enable or delete items.
                        if (!"ROLE_NAME_CREATOR".equals(mEngineer.role.nameKey))
                            builder.addSheetItem(stopEngineerItem);
                    }
                    break;

                case 0:
                    if (EweiPermission.isHasPermission("engieer_update")) {
                        if (mEngineer == null || mEngineer.role == null) break;
                        if (!"ROLE_NAME_CREATOR".equals(mEngineer.role.nameKey))
                            builder.addSheetItem(enableEngineerItem);
                    }
                    break;

                case 2:
                    builder.addSheetItem(sentEmailItem);
                    break;
            }
        }

        // Delete needs its own permission and a known, non-creator role; for example, a viewer
        // with update rights but without delete rights sees view plus stop or enable only.
        if (EweiPermission.isHasPermission("engieer_delete")) {
            if (mEngineer != null && mEngineer.role != null
                    && !"ROLE_NAME_CREATOR".equals(mEngineer.role.nameKey))
                builder.addSheetItem(deleteEngineerItem);
        }

        builder.show();
    }

    /**
     * Sends to the engineer's current email through the AccountService call; the loading dialog
     * covers the request and a toast reports the result.
     */
    private void sentEmail() {
        showLoadingDialog(null);
        AccountService.getInstance().requestPwdVerfCodeEmail(mEngineer.user.email, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object info, boolean isSuc, boolean isCacheData) {
                hideLoadingDialog();
                if (isSuc) {
                    showToast("发送成功");
                } else {
                    showToast("发送失败");
                }
            }
        });
    }

    /**
     * Sends one id to the batch call; on success it sets RESULT_OK and refetches, so the status
     * and the sheet items switch, for example from stop to enable.
     */
    private void enableEngineer(final boolean isEnable) {
        showLoadingDialog(null);
        EngineerService.getInstance().batchEnableEngineer(
                isEnable, mEngineer.getIdString(), new EweiCallBack.RequestListener() {
                    @Override
                    public void requestInfo(Object info, boolean isSuc, boolean isCacheData) {
                        hideLoadingDialog();
                        if (isSuc) {
                            if (isEnable) {
                                showToast("启动该账号成功");
                            } else{
                                showToast("停用该账号成功");
                            }
                            setResult(RESULT_OK);
                            requestEngineer();
                        } else {
                            if (isEnable) {
                                showToast("启动该账号失败");
                            } else{
                                showToast("停用该账号失败");
                            }
                        }
                    }
                });
    }

    /**
     * On success the screen closes with RESULT_OK because the engineer no longer exists; on
     * failure it stays open and shows a toast.
     */
    private void deleteEngineer() {
        showLoadingDialog(null);
        EngineerService.getInstance().deleteEngineer(mEngineer.getIdString(),
                new EweiCallBack.RequestListener() {
                    @Override
                    public void requestInfo(Object info, boolean isSuc, boolean isCacheData) {
                        hideLoadingDialog();
                        if (isSuc) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast("删除该客服失败");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with RESULT_OK reloads the engineer, since the properties screen may
        // have changed it.
        if (resultCode == RESULT_OK) {
            requestEngineer();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Redraws the header from the fetched object, which is expected to carry user, email, phone
     * and group data; without a user it returns and leaves the views as they were.
     */
    private void refreshControl() {
        if (mEngineer == null || mEngineer.user == null) return;

        PicUtil.loadHeadPhoto(mRivHead, mEngineer.getPhotoUrl());
        mTvName.setText(mEngineer.getUserName());

        // An empty email is shown as "-" rather than left blank.
        if (TextUtils.isEmpty(mEngineer.getUserEmail())){
            mTvEmail.setText("-");
        } else {
            mTvEmail.setText(mEngineer.getUserEmail());
        }

        if (TextUtils.isEmpty(mEngineer.user.mobilePhone) && TextUtils.isEmpty(mEngineer.user.phone)) {
            // INVISIBLE rather than GONE keeps the icon's space, so the rest of the layout does
            // not move.
            mIvCall.setVisibility(View.INVISIBLE);
        } else {
            mIvCall.setVisibility(View.VISIBLE);
        }

        if (mEngineer.defaultServiceDesk != null) {
            // The group name passes through Utils.chgServiceDeskName before display; with no
            // default desk a "-" is shown.
            mTvGroup.setText("客服组：" + Utils.chgServiceDeskName(mEngineer.defaultServiceDesk.name));
        } else {
            mTvGroup.setText("客服组：-");
        }
    }

    @SuppressWarnings("all")
    private void requestEngineer() {
        // Only a non-null reply replaces mEngineer, so a failed request leaves the last known data
        // on screen; isSuc is not checked.
        EngineerService.getInstance().getEngineerInfo(mEngineer.getIdString(),
                new EweiCallBack.RequestListener<Engineer>() {
                    @Override
                    public void requestInfo(Engineer info, boolean isSuc, boolean isCacheData) {
                        if (info != null) {
                            mEngineer = info;
                            refreshControl();
                        }
                    }
                });
    }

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
