/*
 * Shows one customer passed in through the intent: a header of contact details and two paged tabs
 * listing that customer's tickets and chat sessions. A menu offers actions on the customer. The
 * User from the intent fills the header at once. requestClientDetail then fetches the full record,
 * replaces mUser and redraws the header through refreshControl. Menu actions either open other
 * screens, whose results come back through onActivityResult, or call ClientService directly to
 * blacklist or delete the customer. Merging and deleting both close this screen with RESULT_OK and
 * the customer id under userId in the returned intent.
 */
package com.valnerio.helpdesk.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.valnerio.helpdesk.client.fragment.ClientChatListFragment;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.entity.UserGroup;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.NewTicketActivity;
import com.valnerio.helpdesk.ticket.fragment.TicketListFragment;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.NavigationTabStrip;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 客户详情
 */
@NBSInstrumented
public class ClientDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ClientDetailActivity";
    public NBSTraceUnit _nbs_trace;
    private ScrollableLayout mScrollLayout;
    //客户信息
    private LinearLayout mLLDetailInfo;
    private RoundedImageView mRivHead;
    private TextView mTvName;
    private TextView mTvEmail;
    private ImageView mIvCall;
    private TextView mTvGroup;

    //工单
    private TicketListFragment mTicketListFragment;
    //会话
    private ClientChatListFragment mChatListFragment;
    private List<BaseFragment> mFragments;
    private NavigationTabStrip mNtsTabStrip;
    private ViewPager mPager;

    /**
     * The current customer. It starts as the copy from the intent and is replaced by each non-null
     * detail response, so later actions use the most recently fetched data.
     */
    private User mUser;//客户

    /**
     * The group most recently fetched by requestClientGroupDetail before opening the group screen.
     */
    private UserGroup mUserGroup;

    /**
     * Whether the customer is on the blacklist. It is read from the blacklist extra and flipped
     * locally after each successful join or removal. It decides both the menu label and the
     * direction of the request.
     */
    private boolean mBlackList;

    /**
     * Built the first time a delete prompt is needed and reused for later prompts.
     */
    private ComAlertDialog comAlertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_detail);

        mBlackList = getIntent().getBooleanExtra("blacklist", false);
        mUser = (User) getIntent().getSerializableExtra("userInfo");
        // Every request and both fragments need the user's id. Without a user the screen closes
        // before any view is set up.
        if (mUser == null) {
            finish();
            NBSTraceEngine.exitMethod();
            return;
        }
        // initControl installs a scroll delegate that reads mPager and mFragments, and those are
        // only assigned in initViewPager. Both calls must therefore finish before the layout asks
        // the delegate anything.
        initControl();
        initViewPager();
        requestClientDetail();
        NBSTraceEngine.exitMethod();
    }

    /**
     * 初始化相关控件
     */
    private void initControl() {
        mScrollLayout = (ScrollableLayout) findViewById(R.id.sl_client_detail);
        mScrollLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                // Lets the outer layout ask the visible tab whether it can scroll further. Every
                // entry in mFragments must be a BaseScrollFragment, or this cast throws.
                int position = mPager.getCurrentItem();
                return ((BaseScrollFragment) mFragments.get(position)).canScrollVertically(direction);
            }
        });

        initTitle("客户管理", "more");
        //更多监听
        setMoreClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showActionList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        mRivHead = (RoundedImageView) findViewById(R.id.riv_client_detail_head);
        mLLDetailInfo = (LinearLayout) findViewById(R.id.ll_client_detail_info);
        mRivHead.setOnClickListener(this);
        //客户姓名
        mTvName = (TextView) findViewById(R.id.tv_client_detail_name);
        mTvName.setOnClickListener(this);
        //邮箱
        mTvEmail = (TextView) findViewById(R.id.tv_client_detail_email);
        //呼叫
        mIvCall = (ImageView) findViewById(R.id.iv_client_detail_call);
        mIvCall.setOnClickListener(this);
        //客户组
        mTvGroup = (TextView) findViewById(R.id.tv_client_detail_group);
        mTvGroup.setOnClickListener(this);

        // Shows the name from the intent right away. The rest of the header waits for the detail
        // response.
        if (!TextUtils.isEmpty(mUser.name)) {
            mTvName.setText(mUser.name);
        }
        PicUtil.loadHeadPhoto(mRivHead, (mUser == null ? "" : mUser.getPhotoUrl()));
    }

    private void requestClientGroupDetail(Integer groupId) {
        // A null id returns at once, without showing a loading dialog.
        if (groupId == null) {
            return;
        }
        showLoadingDialog("");
        ClientService.getInstance().requestClientGroupDetail(groupId, new EweiCallBack.RequestListener<UserGroup>() {

            @Override
            public void requestInfo(UserGroup result, boolean resultOK, boolean isLicenseValid) {
                hideLoadingDialog();
                // The license check comes before the result is looked at, so no group screen opens
                // when it fails, even if data came back.
                if (!isLicenseValid) {
                    ToastUtils.showToast("无权限查看该客户组");
                    return;
                }
                if (result != null) {
                    mUserGroup = result;

                    Intent intent = new Intent(ClientDetailActivity.this, ClientGroupPropertiesActivity.class);
                    intent.putExtra("userGroup", mUserGroup);
                    // Request code 4100 has no case in onActivityResult, so returning from the
                    // group screen triggers no reload.
                    startActivityForResult(intent, 4100);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        switch (id) {
            // The head image and the name fall through to the same handler. It opens the
            // properties editor under request 3101, and an OK result from that editor reloads the
            // details.
            case R.id.riv_client_detail_head://头像
            case R.id.tv_client_detail_name: {//名称
                if (mUser != null) {
                    Intent intent = new Intent(ClientDetailActivity.this, ClientPropertiesActivity.class);
                    intent.putExtra("user", mUser);
                    startActivityForResult(intent, 3101);
                }
            }
            break;
            case R.id.iv_client_detail_call: {//呼叫
                if (mUser == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // Numbers are tried in the order mobilePhone, contactMobilePhone, phone. If all
                // three are empty no dialog opens. refreshControl hides this button under the same
                // condition.
                String phone = mUser.mobilePhone;
                if (TextUtils.isEmpty(phone)) {
                    phone = mUser.contactMobilePhone;
                }
                if (TextUtils.isEmpty(phone)) {
                    phone = mUser.phone;
                }
                if (!TextUtils.isEmpty(phone)) {
                    new CallDialog(ClientDetailActivity.this).setPhone(phone).show();
                }
            }
            break;
            case R.id.tv_client_detail_group: {//客户组
                // The group screen is only requested when the customer has a group with an id.
                if (mUser.userGroup != null && mUser.userGroup.id != null) {
                    requestClientGroupDetail(mUser.userGroup.id);
                }
            }
            break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 显示更多菜单
     */
    private void showActionList() {
        // The sheet is rebuilt on every tap, so the permission checks and the blacklist label
        // reflect the state at that moment.
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder()
                .setCanceledOnTouchOutside(true).setCancelable(true);
        dialog.addSheetItem("查看客户信息", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        Intent intent = new Intent(ClientDetailActivity.this, ClientPropertiesActivity.class);
                        intent.putExtra("user", mUser);
                        startActivityForResult(intent, 3101);
                    }
                });
        if (EweiPermission.isHasPermission("ticket_create")) {          //新建工单权限
            if (!EweiProviderLicenseCheck.isLicenceRight()) {
                dialog.addSheetItem("新建工单", ActionSheetDialog.SheetItemColor.Gray,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (mUser != null) {
                                    Intent intent = new Intent(ClientDetailActivity.this, NewTicketActivity.class);
                                    // The new-ticket screen gets a new User built only from the
                                    // id, as a string, and the name, not the full record.
                                    intent.putExtra("user", new User(String.valueOf(mUser.id), mUser.name));
                                    startActivity(intent);
                                }
                            }
                        });
            }
        }
        dialog.addSheetItem("重置密码", ActionSheetDialog.SheetItemColor.Gray,
                new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        //重置客户密码
                        Intent intent = new Intent(ClientDetailActivity.this, ClientResetPasswordActivity.class);
                        intent.putExtra("userInfo", mUser);
                        startActivity(intent);
                    }
                });
        if (EweiPermission.isHasPermission("customer_blacklist_manage")) {
            // The label is fixed when the sheet is built, while the click handler reads mBlackList
            // again. The two agree because a new sheet is built for each menu tap.
            dialog.addSheetItem(mBlackList ? "移除黑名单" : "加入黑名单", ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnSheetItemClickListener() {

                        @Override
                        public void onClick(int which) {
                            //加入或移除黑名单
                            joinOrRevokeBlackList(mBlackList);
                        }
                    });
        }
        if (EweiPermission.isHasPermission("customer_merge")) {
            dialog.addSheetItem("合并到另一个客户", ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnSheetItemClickListener() {

                        @Override
                        public void onClick(int which) {
                            //将当前客户合并到另一个客户
                            Intent intent = new Intent(ClientDetailActivity.this, ClientMergeActivity.class);
                            // The current customer's id is sent as value_hide_client. A RESULT_OK
                            // return under 3104 closes this screen.
                            intent.putExtra("value_hide_client", mUser.id);
                            startActivityForResult(intent, 3104);
                        }
                    });
        }
        if (EweiPermission.isHasPermission("customer_delete")) {
            dialog.addSheetItem("删除客户", ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnSheetItemClickListener() {

                        @Override
                        public void onClick(int which) {
                            showDeleteClientDialog();
                        }
                    });
        }
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on; cancelled or failed child screens are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3101: {//编辑客户信息
                    requestClientDetail();
                }
                break;

                case 3104: {//客户合并
                    //设置删除客户id
                    setResult(RESULT_OK, getIntent().putExtra("userId", mUser.getIdString()));
                    finish();
                }
                break;

                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加入或移除黑名单
     *
     * @param revoke 当前是否在黑名单中 true 移除 false 加入
     */
    private void joinOrRevokeBlackList(final boolean revoke) {
        showLoadingDialog(null);
        ClientService.getInstance().joinOrRevokeBlackList(String.valueOf(mUser.id), revoke,
                new EweiCallBack.RequestListener() {

                    @Override
                    public void requestInfo(Object Object, boolean resultOK, boolean isLicenseValid) {
                        hideLoadingDialog();
                        if (resultOK) {
                            // On success the flag is toggled locally, so the next menu offers the
                            // opposite action. The toast follows the requested direction, where
                            // revoke true means removal.
                            mBlackList = !mBlackList;
                            if (revoke) {
                                showToast("已退出黑名单");
                            } else {
                                showToast("已加入黑名单");
                            }
                        } else {
                            showToast("操作失败，请稍后再试！");
                        }
                    }
                });
    }

    /**
     * 弹出确认删除客户Dialog
     */
    private void showDeleteClientDialog() {
        if (comAlertDialog == null) {
            comAlertDialog = new ComAlertDialog(ClientDetailActivity.this);
            comAlertDialog.setTitleName("删除客户").setConfirmText("删除").setCancelText("取消");
            comAlertDialog.setConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The dialog is dismissed as soon as the delete request is sent, not when it
                    // completes. The loading dialog covers the wait.
                    deleteClient();
                    comAlertDialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        comAlertDialog.show();
    }

    /**
     * 删除客户
     */
    private void deleteClient() {
        showLoadingDialog(null);
        ClientService.getInstance().deleteClient(mUser.getIdString(),
                new EweiCallBack.RequestListener() {
                    @Override
                    public void requestInfo(Object Object, boolean resultOK, boolean isLicenseValid) {
                        hideLoadingDialog();
                        // On failure the screen stays open and only a toast is shown.
                        if (resultOK) {
                            //设置删除客户id
                            Intent intent = getIntent().putExtra("userId", mUser.getIdString());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            showToast("操作失败，请稍后再试！");
                        }
                    }
                });
    }

    /**
     * 刷新UI
     */
    private void refreshControl(User user) {
        //头像
        PicUtil.loadHeadPhoto(mRivHead, (mUser == null ? "" : mUser.getPhotoUrl()));
        //名称
        mTvName.setText(user.name);
        //邮箱
        if (TextUtils.isEmpty(user.email)) {
            // An empty email is shown as a dash, so the field is never blank.
            mTvEmail.setText("-");
        } else {
            mTvEmail.setText(user.email);
        }

        //联系电话均为空——不显示呼叫按钮
        if (TextUtils.isEmpty(user.mobilePhone) && TextUtils.isEmpty(user.phone)
                && TextUtils.isEmpty(user.contactMobilePhone)) {
            // INVISIBLE, unlike GONE, keeps the button's space in the layout, so the header does
            // not shift when numbers appear or disappear.
            mIvCall.setVisibility(View.INVISIBLE);
        } else {
            mIvCall.setVisibility(View.VISIBLE);
        }
        if (user.userGroup != null) {
            // A customer without a group shows a dash after the label, so the row always keeps its
            // prefix.
            mTvGroup.setText("客户组：" + user.userGroup.name);
        } else {
            mTvGroup.setText("客户组：-");
        }
    }

    /**
     * 请求客户信息
     */
    private void requestClientDetail() {
        showLoadingDialog(null);
        ClientService.getInstance().requestClientDetail(String.valueOf(mUser.id),
                new EweiCallBack.RequestListener<User>() {
                    @Override
                    public void requestInfo(User User, boolean resultOK, boolean isLicenseValid) {
                        hideLoadingDialog();
                        // resultOK is not checked. Any non-null User replaces mUser and redraws
                        // the header; a null response leaves the header as it was.
                        if (User != null) {
                            mUser = User;
                            refreshControl(mUser);
                        }
                    }
                });
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        mNtsTabStrip = (NavigationTabStrip) findViewById(R.id.nts_client_detail);
        mNtsTabStrip.setTabIndex(0, true);
        mNtsTabStrip.setTitles(new String[]{"工单", "会话"});
        //工单
        mTicketListFragment = TicketListFragment.newInstance("", "", String.valueOf(mUser.id), "");
        //会话
        mChatListFragment = ClientChatListFragment.newInstance(String.valueOf(mUser.id));

        // Tab 0 is tickets and tab 1 is sessions. The order of mFragments must match the titles
        // set above and the pager positions the scroll delegate indexes.
        mFragments = new ArrayList<>();
        mFragments.add(mTicketListFragment);
        mFragments.add(mChatListFragment);

        mPager = (ViewPager) findViewById(R.id.vp_client_detail);
        mPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(), mFragments));
        mNtsTabStrip.setViewPager(mPager);
        // The pager opens on the tickets tab, matching the index given to the tab strip.
        mPager.setCurrentItem(0);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        // The lifecycle overrides below only report each event to the NBS monitoring agent around
        // the call to the superclass.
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
