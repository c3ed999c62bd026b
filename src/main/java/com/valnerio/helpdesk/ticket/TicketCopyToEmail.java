/*
 * Manages external email recipients for a ticket copy: it lists the emails already chosen, lets
 * the user add a typed address, and returns the final list. Emails from the incoming
 * "ticket_copyto" extra fill the adapter. The add button checks the format, rejects local
 * duplicates, then asks ClientService for users matching the address and appends it only when none
 * is found. checkAdapter toggles the empty-state view after each change, and finish wraps every
 * adapter email in a CopyTo returned as the activity result.
 */
package com.valnerio.helpdesk.ticket;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CopyTo;
import com.valnerio.helpdesk.entity.UserSimpleResult;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.adapter.CopyEmailAdapter;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ClearEditText;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TicketCopyToEmail extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public NBSTraceUnit _nbs_trace;
    private ClearEditText multiselectSearch;
    private TextView mTvBtn;
    private NetWorkList netWorkList;
    private CopyEmailAdapter copyEmailAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_copyto_email);
        initView();
        NBSTraceEngine.exitMethod();
    }

    private void initView() {
        initTitle("抄送:外援", "finish");
        setFinishClick(this);
        multiselectSearch = (ClearEditText) findViewById(R.id.multiselect_global_search);
        mTvBtn = (TextView) findViewById(R.id.tv_activity_copy_btn);
        mTvBtn.setOnClickListener(this);
        netWorkList = (NetWorkList) findViewById(R.id.nt_activity_copy_list);
        copyEmailAdapter = new CopyEmailAdapter(this);
        // The list is purely local, so paging and pull-to-refresh are switched off.
        netWorkList.setAnimation(false);
        netWorkList.setPullLoadEnable(false);
        netWorkList.setPullRefreshEnable(false);
        netWorkList.setAdapter(copyEmailAdapter);
        netWorkList.setOnItemClickListener(this);

        // Only entries with a non-empty email are kept; user, group and service-desk entries in
        // the same extra are left out, so this screen returns emails alone.
        List<CopyTo> copyToList = (List<CopyTo>) getIntent().getSerializableExtra("ticket_copyto");
        List<String> emailList = new ArrayList<>();
        if (copyToList != null && copyToList.size() > 0) {
            for (CopyTo copyTo : copyToList) {
                if (!TextUtils.isEmpty(copyTo.email)) {
                    emailList.add(copyTo.email);
                }
            }
        }
        copyEmailAdapter.addList(emailList);
        checkAdapter();
    }

    private void checkAdapter() {
        // Shows the no-data view with the message when the adapter list is null or empty;
        // otherwise hides that status view.
        if (copyEmailAdapter.getList() == null || copyEmailAdapter.getList().size() == 0) {
            netWorkList.showNoData(3, "当前没有外援");
        } else {
            netWorkList.hideNetWork();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_activity_copy_btn:
                String input = multiselectSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(input)) {
                    if (Utils.isEmail(input)) {
                        checkAndAddEmail(input);
                    } else {
                        showToast("请输入正确的邮箱地址");
                    }
                }

                break;
            case R.id.tv_common_finish:
                setFinishBack();

                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * 判断email是否重复，以及是否已是系统中的用户
     */
    private void checkAndAddEmail(final String theEmail) {

        // Duplicates are found with List.contains, an exact string match, so addresses that differ
        // only in letter case both get in.
        if (copyEmailAdapter.getList().contains(theEmail)) {
            showToast("已抄送该Email");
        } else {
            showLoadingDialog("加载中...");
            // A loading dialog covers the request; the address is looked up among existing users
            // before it may be added.
            ClientService.getInstance().getUserSimpleList(Integer.MAX_VALUE, 1, theEmail, new EweiCallBack.RequestListener<UserSimpleResult>() {
                @Override
                public void requestInfo(UserSimpleResult result, boolean success, boolean cancel) {
                    // The dialog is dismissed first, whatever the outcome.
                    hideLoadingDialog();
                    if (!success) {
                        showToast("请求失败");
                    } else {
                        // A null result is refused just like a result with matching users; only a
                        // non-null result with no users, null or empty, lets the email through.
                        if (result == null || (result.users != null && result.users.size() > 0)) {
                            showToast("客服/客户邮箱，请到相应列表进行抄送");
                        } else {
                            // After appending, the input is cleared and the empty-state view
                            // refreshed.
                            copyEmailAdapter.appendData(theEmail);
                            multiselectSearch.setText("");
                            checkAdapter();
                        }
                    }
                }
            });
        }
    }


    /**
     * 点击完成按钮，返回数据给上一个页面
     */
    private void setFinishBack() {
        // Every email held by the adapter becomes a CopyTo carrying only its email; an empty
        // adapter still returns RESULT_OK with an empty list.
        List<String> emailList = copyEmailAdapter.getmDatas();
        List<CopyTo> copyTos = new ArrayList<>();
        if (emailList != null && emailList.size() > 0) {
            for (String temp : emailList) {
                CopyTo copyTo = new CopyTo();
                copyTo.email = temp;
                copyTos.add(copyTo);
            }
        }
        getIntent().putExtra("ticket_copyto", (Serializable) copyTos);
        setResult(Activity.RESULT_OK, getIntent());
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // A tap only toggles that row's check state inside the adapter.
        copyEmailAdapter.setCheck(position);
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        // Each lifecycle override below reports the event to the tracing monitor before super;
        // onRestart wraps super with begin and end calls.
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
