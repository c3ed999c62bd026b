/*
 * Shows one client group passed in the launching intent under the key "userGroup": a header with
 * its name, ticket-sharing label, creation time and notes, above a two-tab pager of the group's
 * clients and tickets. onCreate builds the header and pager from the intent copy, then requests
 * fresh details from ClientService and redraws the header when they arrive. The overflow menu
 * lists only the actions the user's permissions allow. Most of them launch a child screen for a
 * result, and onActivityResult uses the request code to reload the header, refresh the client list
 * or confirm adding a picked client. One ComAlertDialog instance is shared by the delete and add
 * confirmations, and a successful delete returns the group id to the caller before closing.
 */
package com.valnerio.helpdesk.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiProviderLicenseCheck;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.BaseScrollFragment;
import com.valnerio.helpdesk.base.adapter.MyFragmentPageAdapter;
import com.valnerio.helpdesk.client.fragment.ClientListFragment;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.entity.UserGroup;
import com.valnerio.helpdesk.interfaces.IReturnNumber;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.fragment.TicketListFragment;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.NavigationTabStrip;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.scrollable.CanScrollVerticallyDelegate;
import com.valnerio.helpdesk.widget.scrollable.ScrollableLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ClientGroupDetailActivity extends BaseActivity
{
    public NBSTraceUnit _nbs_trace;

    /**
     * Group being shown. It starts as the intent copy and is replaced by the server copy when
     * requestClientGroupDetail succeeds, so later menu actions and requests use the newest data.
     */
    private UserGroup mUserGroup;

    private ScrollableLayout mScrollLayout;
    private TextView mTvName, mTvShare, mTvCreateTime, mTvNote;
    private LinearLayout mLLHeadContent;
    private NavigationTabStrip mNtsTabStrip;
    private ViewPager mPager;
    /**
     * Pages in tab order: index 0 is the client list and index 1 the ticket list. The scroll
     * delegate indexes this list by the pager's current item.
     */
    private List<BaseFragment> mFragments;

    /**
     * Created lazily and reused by both confirmations. Each show resets the title, buttons and
     * confirm handler, so the settings of the last caller apply.
     */
    private ComAlertDialog comAlertDialog;

    private ClientListFragment mClientListFragment;
    private TicketListFragment mTicketListFragment;

    /**
     * Latest totals reported by the two list fragments, used to build the tab titles. Both stay 0
     * until a fragment reports.
     */
    private int ticketNumber,clientNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientgroup_detail);

        mUserGroup = (UserGroup) getIntent().getSerializableExtra("userGroup");
        // Without a group there is nothing to show, so the screen closes at once and skips the
        // setup below, which reads mUserGroup.
        if (mUserGroup == null) {
            finish();
            NBSTraceEngine.exitMethod();
            return;
        }

        initControl();
        initViewPager();
        requestClientGroupDetail();
        NBSTraceEngine.exitMethod();
    }

    private void initControl(){
        mScrollLayout = (ScrollableLayout) findViewById(R.id.sl_cgd);
        // The outer scroll layout asks the page in the current tab whether its content can still
        // scroll in the given direction. Every page must be a BaseScrollFragment or the cast
        // throws. mPager and mFragments are set later by initViewPager, which is safe because this
        // callback runs only when scrolling is queried.
        mScrollLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {

                int position = mPager.getCurrentItem();
                return ((BaseScrollFragment)mFragments.get(position)).canScrollVertically(direction);
            }
        });

        initTitle("客户组", "more");
        setMoreClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                showActionList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        mTvName = (TextView) findViewById(R.id.tv_cgd_name);
        mTvShare = (TextView) findViewById(R.id.tv_cgd_share);
        mTvCreateTime = (TextView) findViewById(R.id.tv_cgd_createtime);
        mTvNote = (TextView) findViewById(R.id.tv_cgd_note);

        mLLHeadContent = (LinearLayout) findViewById(R.id.ll_cgd_head);
        // Tapping the header opens the same properties screen with the same request code 3105 as
        // the menu's settings item, so a save refreshes the header the same way.
        mLLHeadContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent newIntent = new Intent(ClientGroupDetailActivity.this,ClientGroupPropertiesActivity.class);
                newIntent.putExtra("userGroup",mUserGroup);
                startActivityForResult(newIntent,3105);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Name, creation time and notes are set only when present, leaving the layout's text in
        // place for empty values. The share label is always set to one of two fixed texts.
        if (!TextUtils.isEmpty(mUserGroup.name)) {
            mTvName.setText(mUserGroup.name);
        }

        if (!TextUtils.isEmpty(mUserGroup.createdAt)) {
            mTvCreateTime.setText(String.format("创建时间: %1$s", mUserGroup.createdAt));
        }

        if(mUserGroup.shared){
            mTvShare.setText("[共享工单]");
        }else{
            mTvShare.setText("[不共享工单]");
        }

        if (!TextUtils.isEmpty(mUserGroup.notes)) {
            mTvNote.setText(mUserGroup.notes);
        }
    }

    /**
     * Builds the menu from permission checks. Settings needs customer_group_update, new client
     * needs customer_create and a false isLicenceRight result, and delete needs
     * customer_group_delete. Adding an existing client is listed without a check.
     */
    private void showActionList()
    {
        ActionSheetDialog dialog = new ActionSheetDialog(ClientGroupDetailActivity.this).builder().setCanceledOnTouchOutside(true);

        if (EweiPermission.isHasPermission("customer_group_update")) {
            dialog.addSheetItem("客户组设置", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    Intent newIntent = new Intent(ClientGroupDetailActivity.this,ClientGroupPropertiesActivity.class);
                    newIntent.putExtra("userGroup",mUserGroup);
                    startActivityForResult(newIntent,3105);
                }
            });
        }

        if (EweiPermission.isHasPermission("customer_create") && !EweiProviderLicenseCheck.isLicenceRight()) {
            dialog.addSheetItem("新建客户", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    // The new client screen is given this group, and a successful save comes back
                    // under 3107 to refresh the client list.
                    Intent newIntent = new Intent(ClientGroupDetailActivity.this,ClientPropertiesActivity.class);
                    newIntent.putExtra("userGroup",mUserGroup);
                    startActivityForResult(newIntent,3107);
                }
            });
        }

        dialog.addSheetItem("添加已有客户", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener()
        {
            @Override
            public void onClick(int which)
            {
                // The picker is given no group. The chosen client comes back in onActivityResult
                // under request code 3109.
                Intent postBackIntent = new Intent(ClientGroupDetailActivity.this,AddClientToGroupActivity.class);
                startActivityForResult(postBackIntent,3109);
            }
        });

        if (EweiPermission.isHasPermission("customer_group_delete")) {
            dialog.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener()
            {
                @Override
                public void onClick(int which)
                {
                    showDeleteClientGroupDialog();
                }
            });
        }

        if (dialog.getSheetItems() > 0) {
            dialog.show();
        }
    }

    /**
     * Confirming starts the delete and dismisses the dialog at once, before the server answers.
     */
    private void showDeleteClientGroupDialog() {
        if (comAlertDialog == null) {
            comAlertDialog = new ComAlertDialog(ClientGroupDetailActivity.this);
        }

        comAlertDialog.setTitleName("删除客户组");
        comAlertDialog.setConfirmText("删除");
        comAlertDialog.setCancelText("取消");

        comAlertDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                deleteClientGroup();
                comAlertDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        comAlertDialog.show();
    }

    /**
     * Shows a loading dialog until the server answers. On success it puts the group id, as a
     * string, under "ugId" in the launching intent, returns it with RESULT_OK and closes. On
     * failure it stays open and shows a toast.
     */
    private void deleteClientGroup(){
        showLoadingDialog(null);
        ClientService.getInstance().deleteClientGroup(mUserGroup.getIdString(), new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object info, boolean isSuccess, boolean isHasPermission) {
                hideLoadingDialog();
                if (isSuccess) {
                    showToast("删除成功！");
                    Intent i = getIntent().putExtra("ugId", String.valueOf(mUserGroup.id));
                    setResult(RESULT_OK, i);
                    finish();
                }else{
                    showToast("删除失败！");
                }
            }
        });
    }

    // 3105: group edited, 3107: client created, 3109: existing client picked
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Cancelled child screens change nothing, and the
        // call still reaches super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3105:
                    requestClientGroupDetail();
                    break;
                case 3107: {
                    if (mClientListFragment != null) {
                        mClientListFragment.onRefresh();
                    }
                }
                    break;
                case 3109:
                    // The picker returns the chosen User under "value_client_detail". A null value
                    // is ignored by showAddClientToGroup.
                    showAddClientToGroup((User) data.getSerializableExtra("value_client_detail"));
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks before moving a client into this group. A client whose group id already equals this
     * group's id gets a toast and no dialog. If the client's current group has a name, the
     * question names both the old and the new group; otherwise it names only the target.
     */
    private void showAddClientToGroup(User oldUser){
        if(oldUser==null)
            return;

        if (oldUser.userGroup!=null && Utils.equals(mUserGroup.id,oldUser.userGroup.id)) {
            ToastUtils.showToast(oldUser.name+"已属于该客户组");
            return;
        }

        if (comAlertDialog == null) {
            comAlertDialog = new ComAlertDialog(ClientGroupDetailActivity.this);
        }

        comAlertDialog.setConfirmText("确定");
        comAlertDialog.setCancelText("取消");

        String title = "是否将"+oldUser.name+"添加到"+mUserGroup.name;
        if(oldUser.userGroup!=null && !TextUtils.isEmpty(oldUser.userGroup.name)){
            title = "是否将"+oldUser.name+"从"+oldUser.userGroup.name+"添加到"+mUserGroup.name;
        }
        comAlertDialog.setTitleName(title);

        comAlertDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // oldUser is captured by the handler, so the client named in the question is the
                // one sent.
                addToClientGroup(oldUser);
                comAlertDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        comAlertDialog.show();
    }

    private void addToClientGroup(User newUser){
        // Reassigns the single client, by id, to this group. Both lists are refreshed whatever the
        // outcome. The success toast needs isSuccess together with a non-null true result.
        ClientService.getInstance().batchUpdateUserGroup(newUser.id, mUserGroup.id, new EweiCallBack.RequestListener<Boolean>()
        {
            @Override
            public void requestInfo(Boolean info, boolean isSuccess, boolean isHasPermission)
            {
                if(mClientListFragment!=null){
                    mClientListFragment.onRefresh();
                }

                if(mTicketListFragment!=null){
                    mTicketListFragment.onRefresh();
                }

                if (isSuccess && info!=null && info == true) {
                    showToast("添加成功");
                } else {
                    showToast("添加失败");
                }
            }
        });
    }


    /**
     * Redraws the header from server data. It sets the name, share label and creation time without
     * checking them, while the notes keep their old text when the new value is empty.
     */
    private void refreshControl(UserGroup userGroup){
        mTvName.setText(userGroup.name);
        if(userGroup.shared){
            mTvShare.setText("[共享工单]");
        }else{
            mTvShare.setText("[不共享工单]");
        }
        mTvCreateTime.setText(String.format("创建时间: %1$s", userGroup.createdAt));
        if (!TextUtils.isEmpty(userGroup.notes)) {
            mTvNote.setText(userGroup.notes);
        }
    }

    /**
     * Fetches the current group by id. Without permission it shows a toast and closes the screen.
     * A null group returned with permission leaves the header unchanged.
     */
    private void requestClientGroupDetail(){
        if(mUserGroup==null)
            return;

        ClientService.getInstance().requestClientGroupDetail(mUserGroup.id, new EweiCallBack.RequestListener<UserGroup>()
        {
            @Override
            public void requestInfo(UserGroup UserGroup, boolean isSuccess, boolean isHasPermission)
            {
                if (!isHasPermission) {
                    ToastUtils.showToast("无权限查看该客户组");
                    finish();
                } else if (UserGroup != null) {
                    mUserGroup = UserGroup;
                    refreshControl(mUserGroup);
                }
            }
        });
    }

    private void initViewPager(){
        mNtsTabStrip = (NavigationTabStrip) findViewById(R.id.nts_cgd_client);
        // Tabs start with plain titles, and updataTabTitles adds the counts once each fragment
        // reports.
        mNtsTabStrip.setTabIndex(0, true);
        mNtsTabStrip.setTitles(new String[]{"客户","工单"});

        // Both lists are filtered by the group id passed as a string. Each one reports its total
        // through IReturnNumber, which stores the count and rebuilds both tab titles.
        mClientListFragment = ClientListFragment.newInstance("",String.valueOf(mUserGroup.id),false);
        mClientListFragment.setListener(new IReturnNumber() {
            @Override
            public void OnGetNumber(int number) {
                clientNumber = number;
                updataTabTitles();
            }
        });

        mTicketListFragment = TicketListFragment.newInstance("","","",String.valueOf(mUserGroup.id));
        mTicketListFragment.setListener(new IReturnNumber() {
            @Override
            public void OnGetNumber(int number) {
                ticketNumber = number;
                updataTabTitles();
            }
        });

        // The order of adds sets the tab order and must match the titles set above.
        mFragments = new ArrayList<>();
        mFragments.add(mClientListFragment);
        mFragments.add(mTicketListFragment);
        mPager = (ViewPager) findViewById(R.id.vp_cgd);
        mPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(), mFragments));
        mNtsTabStrip.setViewPager(mPager);

        mPager.setCurrentItem(0);
    }

    private void updataTabTitles(){
        if(mNtsTabStrip != null){
            // Both titles are rebuilt from the stored counts. For example, 12 clients and 3
            // tickets give the client label followed by 12 and the ticket label followed by 3. A
            // count not yet reported shows as 0.
            mNtsTabStrip.setTitles(new String[]{String.format("客户 %1$d", clientNumber),String.format("工单 %1$d", ticketNumber)});
            mNtsTabStrip.invalidate();
        }
    }

    /**
     * The lifecycle overrides below only report events to the tracing library around the normal
     * super calls.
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
