/*
 * Shows the helpdesk's customer groups as a multi-select list, preselected from the "relatedGroup"
 * extra. In edit mode the user can search by keyword and toggle items, and the title button
 * returns the adapter's selection under "related_group" with RESULT_OK. In view-only mode the
 * search bar is hidden, clicks are ignored and the screen closes with no result. All loading goes
 * through getClientGroupList, which the isGetData flag keeps to one request at a time. The fetch
 * runs at start-up, on every edit of the search text, and on pull-refresh.
 */
package com.valnerio.helpdesk.client;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.adapter.BaseListSelectAdapter;
import com.valnerio.helpdesk.client.adapter.ClientGroupListAdapter;
import com.valnerio.helpdesk.entity.UserGroup;
import com.valnerio.helpdesk.entity.UserGroupResult;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.widget.ClearEditText;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.util.List;

/**
 * 编辑客户的客户组页面
 */
@NBSInstrumented
public class RrelatedGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher {

    public NBSTraceUnit _nbs_trace;
    /**
     * Groups already chosen by the caller, handed to the adapter as the initial selection.
     */
    private List<UserGroup> theCheckUg;
    // 是否编辑
    private boolean isEdit;
    // 是否在获取数据
    private boolean isGetData = false;
    // 控件
    private LinearLayout mLLSearch;
    /**
     * Search box; its text changes trigger a new fetch only when a text listener is attached in
     * edit mode.
     */
    private ClearEditText mClearEdit;
    private NetWorkList mRgNetWorkList;
    // 适配器
    private ClientGroupListAdapter clientGroupListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_relatedgroup_list);
        //接收是否可编辑及已经选择的客户组列表
        isEdit = getIntent().getBooleanExtra("isEdit", true);
        theCheckUg = (List<UserGroup>) getIntent().getSerializableExtra("relatedGroup");
        // initControl must run before the first fetch, because getClientGroupList uses the list
        // view and adapter it creates. isEdit defaults to true when the caller passes no flag.
        initControl();
        //获取客户组
        getClientGroupList("");
        NBSTraceEngine.exitMethod();
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        initTitle("关联客户组", "finish");
        setFinishClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                //返回已经选择的客户组列表
                if (isEdit) {
                    // The incoming intent is reused as the result, with the adapter's current
                    // selection added to it.
                    getIntent().putExtra("related_group", (Serializable) clientGroupListAdapter.getSelectList());
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    // View-only mode closes without setResult, so the caller gets the default
                    // result and no list.
                    finish();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        mLLSearch = (LinearLayout) findViewById(R.id.ll_clientgroup_search);
        mClearEdit = (ClearEditText) findViewById(R.id.cet_clientgroup_key);
        // The text listener is attached only in edit mode, so keyword searches can happen only
        // there.
        if (!isEdit) {
            mLLSearch.setVisibility(View.GONE);
        } else {
            mClearEdit.addTextChangedListener(this);
        }
        mRgNetWorkList = (NetWorkList) findViewById(R.id.nw_client_relatedgroup_list);
        clientGroupListAdapter = new ClientGroupListAdapter(this);
        mRgNetWorkList.setAdapter(clientGroupListAdapter);
        // Multiple selection is set before the preselected groups are handed over.
        clientGroupListAdapter.setmType(BaseListSelectAdapter.SelectType.Multiple);
        clientGroupListAdapter.setSelectDatas(theCheckUg);
        // Paging is off because the fetch asks for page 1 with Integer.MAX_VALUE as the page size,
        // so one request returns every group.
        mRgNetWorkList.setPullLoadEnable(false);
        mRgNetWorkList.setAnimation(false);
        mRgNetWorkList.setOnItemClickListener(this);
        // Pull-refresh always reloads with an empty keyword, whatever the search box holds.
        mRgNetWorkList.setOnLoadListener(new NetWorkList.OnLoadListener() {
            @Override
            public void onRefresh() {
                //获取客户组
                getClientGroupList("");
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    /**
     * 获取客户组
     */
    private void getClientGroupList(String key) {
        // While a request is in flight, further calls only show a toast and are dropped. A
        // keystroke arriving then is not searched later, e.g. typing "ab" quickly may search only
        // "a".
        if (isGetData) {
            showToast("正在获取数据，请稍等！");
            return;
        } else {
            isGetData = true;
        }
        //显示加载
        mRgNetWorkList.showLoadingDialog();
        //获取客户组列表
        ClientService.getInstance().searchClientGroupList(key, EweiDeskInfo.getEngineerID()
                , 1, Integer.MAX_VALUE, "id,name,createdAt,countUser", new EweiCallBack.RequestListener<UserGroupResult>() {
                    @Override
                    public void requestInfo(UserGroupResult userGroupResult, boolean success, boolean isCache) {
                        mRgNetWorkList.stopLoad();
                        // Cleared before the result is checked, so a failed or empty response
                        // doesn't block later fetches.
                        isGetData = false;
                        if (success && userGroupResult != null) {
                            // Either a zero total or an empty list counts as no data.
                            if (userGroupResult._total == 0 || userGroupResult.userGroups.size() == 0) {
                                mRgNetWorkList.showNoData(2, "您还没有客户组");
                            } else {
                                mRgNetWorkList.hideNetWork();
                                clientGroupListAdapter.addList(userGroupResult.userGroups);
                                // After the first successful load, pull-refresh is turned off, so
                                // onRefresh can only fire before that.
                                mRgNetWorkList.setPullRefreshEnable(false);
                            }
                        } else {
                            // Any failure or null result shows the no-network state, with no
                            // distinction between the two.
                            mRgNetWorkList.showNoNetWork();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // In view-only mode a click does nothing, leaving the preselection unchanged.
        if (isEdit) {
            clientGroupListAdapter.changeSelect(position);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //获取客户组
        getClientGroupList(mClearEdit.getText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * These overrides report lifecycle events to the instrumentation before calling super.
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
