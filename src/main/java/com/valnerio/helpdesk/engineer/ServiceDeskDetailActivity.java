/*
 * Detail screen for one service desk, with two pager tabs that list its engineers and its tickets.
 * onCreate requires a ServiceDesk in the intent, then builds the title bar and the pager. It also
 * fires a fetch that replaces serviceDeskInfo with fresh server data and retitles the screen. The
 * title's more button opens an action sheet: one item leads to the properties screen, whose OK
 * result refreshes everything here, and another, when allowed, leads to a guarded delete flow that
 * closes the screen on success. serviceDeskInfo is the shared state that all these paths read.
 */
package com.valnerio.helpdesk.engineer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.adapter.MyFragmentPageAdapter;
import com.valnerio.helpdesk.engineer.fragment.EngineerListFragment;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.fragment.TicketListFragment;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.NavigationTabStrip;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
@SuppressWarnings("ALL")
public class ServiceDeskDetailActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    private ViewPager mPager;
    private NavigationTabStrip mNtsTabStrip;
    private EngineerListFragment mEngListFragment;
    private TicketListFragment mTicketListFragment;
    /**
     * Starts as the copy from the intent and is replaced on each non-null fetch; the delete check,
     * the delete call and the properties screen all use whichever copy is current.
     */
    private ServiceDesk serviceDeskInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicedesk_detail);
        serviceDeskInfo = (ServiceDesk) getIntent().getSerializableExtra("servicedesk_info");
        // Without a desk there is no id for the title, the pager fragments or the fetch, so the
        // screen closes; exitMethod is called before returning so the trace stays balanced.
        if (serviceDeskInfo == null) {
            showToast("信息有误，请稍后再试");
            finish();
            NBSTraceEngine.exitMethod();
            return;
        }
        initControl();
        initViewPager();
        getServiceDesk();
        NBSTraceEngine.exitMethod();
    }

    private void getServiceDesk() {
        EngineerService.getInstance().getServiceDesk(String.valueOf(serviceDeskInfo.id), new EweiCallBack.RequestListener<ServiceDesk>() {
            @Override
            public void requestInfo(ServiceDesk s, boolean isOK, boolean onCache) {
                // A null response keeps the previous serviceDeskInfo and title; isOK is not
                // checked.
                if (s != null) {
                    serviceDeskInfo = s;
                    String name = "客服组管理";
                    // Follows the same rule as initControl: an empty name keeps the fixed fallback
                    // title, and otherwise the name goes through Utils.chgServiceDeskName.
                    if (!TextUtils.isEmpty(serviceDeskInfo.name)) {
                        name = Utils.chgServiceDeskName(serviceDeskInfo.name);
                    }
                    // Skips retitling when the base class has no title view.
                    if (mTvTitle != null) {
                        mTvTitle.setText(name);
                    }
                }
            }
        });
    }

    private void showActionList() {
        ActionSheetDialog actionSheet = new ActionSheetDialog(this).builder()
                .setCanceledOnTouchOutside(true).setCancelable(true);
        actionSheet.addSheetItem("查看客服组详情", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent mIntent = new Intent(ServiceDeskDetailActivity.this, ServiceDeskPropertiesActivity.class);
                        mIntent.putExtra("servicedesk_info", serviceDeskInfo);
                        // Request code 64 is matched in onActivityResult, which reloads the desk
                        // and both tabs when the properties screen returns OK.
                        startActivityForResult(mIntent, 64);
                    }
                });
        // Delete is offered only for a non-default desk and only when the user holds the
        // "service_desk_delete" permission; otherwise the sheet contains only the view item.
        if (serviceDeskInfo != null && !serviceDeskInfo.getDefault()) {
            if (EweiPermission.isHasPermission("service_desk_delete")) {
                actionSheet.addSheetItem("删除当前客服组", ActionSheetDialog.SheetItemColor.Red,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                deleteDialog();
                            }
                        });
            }
        }
        actionSheet.show();
    }

    private void deleteDialog() {
        // Set when any engineer of this desk has this desk as their default; the loop stops at the
        // first match.
        boolean isHasCheck = false;
        if (serviceDeskInfo != null) {
            if (serviceDeskInfo.engineers != null && serviceDeskInfo.engineers.size() > 0) {
                // A desk that is some engineer's default desk cannot be deleted
                for (Engineer e : serviceDeskInfo.engineers) {
                    // Engineers with no default desk, or a default desk without an id, are skipped
                    // rather than counted as matches.
                    if (e.defaultServiceDesk != null && e.defaultServiceDesk.id != null) {
                        if (Utils.equals(e.defaultServiceDesk.id, serviceDeskInfo.id)) {
                            isHasCheck = true;
                            break;
                        }
                    }
                }
            }
        }
        // A blocking engineer stops the flow with a toast; the confirmation dialog is shown only
        // when no such engineer is found.
        if (isHasCheck) {
            showToast("有客服选择该组为首选客服组，请先移除!");
        } else {
            final ComAlertDialog dialog = new ComAlertDialog(this);
            dialog.setTitleName("确定要删除此客服组？").setCancelText("取消").setConfirmText("确定");
            dialog.setConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The delete request starts before the dialog closes; its outcome is handled
                    // asynchronously in deleteServiceSesk.
                    deleteServiceSesk();
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            dialog.show();
        }
    }

    private void deleteServiceSesk() {
        showLoadingDialog(null);
        // The id comes from the current serviceDeskInfo, which may be the refreshed copy rather
        // than the one from the intent.
        EngineerService.getInstance().deleteServiceDesk(String.valueOf(serviceDeskInfo.id), new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object o, boolean isOK, boolean onCache) {
                hideLoadingDialog();
                if (isOK) {
                    // Success just closes the screen without calling setResult, so a caller
                    // waiting for a result gets the default canceled code.
                    finish();
                } else {
                    showToast("删除失败，请稍后再试！");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both conditions must hold; a canceled return or any other request code changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 64) {
            getServiceDesk();
            if (mEngListFragment != null) {
                mEngListFragment.onRefresh();
            }
            if (mTicketListFragment != null) {
                mTicketListFragment.onRefresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initControl() {
        // The "more" variant of the title bar supplies the button that is wired to showActionList
        // below.
        initTitle(!TextUtils.isEmpty(serviceDeskInfo.name) ? Utils.chgServiceDeskName(serviceDeskInfo.name) : "客服组管理", "more");
        setMoreClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showActionList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void initViewPager() {
        mNtsTabStrip = findViewById(R.id.nts_sd_tab);
        // Tab 0 is selected before the titles and the pager are attached, which matches
        // setCurrentItem(0) at the end.
        mNtsTabStrip.setTabIndex(0, true);
        mNtsTabStrip.setTitles(new String[]{"客服", "工单"});

        // Both fragments are keyed by the desk id as a string, the same form that the fetch and
        // delete calls use.
        mEngListFragment = EngineerListFragment.newInstance(String.valueOf(serviceDeskInfo.id));
        mTicketListFragment = TicketListFragment.newInstanceFromSd(String.valueOf(serviceDeskInfo.id));

        List<BaseFragment> mFragmentList = new ArrayList<>();
        // The order matters: list positions must match the order of the tab titles set above, with
        // engineers first and tickets second.
        mFragmentList.add(mEngListFragment);
        mFragmentList.add(mTicketListFragment);
        MyFragmentPageAdapter myFragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), mFragmentList);
        mPager = findViewById(R.id.vp_sd_detail);
        mPager.setAdapter(myFragmentPageAdapter);
        mNtsTabStrip.setViewPager(mPager);
        mPager.setCurrentItem(0);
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
