/*
 * Edits a ticket's cc list. The list arrives in the "ccs" extra and is shown as deletable tags.
 * The engineer, client and email rows each open a picker with the whole current list, and doCopyTo
 * merges a picker's answer by replacing the kind of entry that picker handles. On finish, the list
 * goes straight back to the caller when no ticketId was given. Otherwise upDataCcs sends it to
 * TicketService first and returns it only on success. mCyToData is the one list that the tags,
 * pickers and result all share.
 */
package com.valnerio.helpdesk.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CopyTo;
import com.valnerio.helpdesk.entity.Tag;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.tag.TagListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

@NBSInstrumented
public class TicketCopyToActivity extends BaseActivity implements View.OnClickListener, TagListView.OnTagCloseListener {
    public NBSTraceUnit _nbs_trace;
    private LinearLayout mLLToEngineer, mLLToClient, mLLToEmail;
    private List<CopyTo> mCyToData;
    private TagListView mTlvCopyList;
    //申请人
    private User requesterUser;
    /**
     * 若请求从工单里面点击而来，需要该参数
     */
    private String mTicketId;


    /**
     * A missing "ccs" extra becomes an empty list, so mCyToData is never null afterwards and
     * doCopyTo, onClick and onTagClickClose use it without checks.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_copyto);
        mCyToData = (List<CopyTo>) getIntent().getSerializableExtra("ccs");
        requesterUser = (User) getIntent().getSerializableExtra("ticket_requester");
        mTicketId = getIntent().getStringExtra("ticketId");
        if (mCyToData == null) {
            mCyToData = new ArrayList<>();
        }
        initView();
        NBSTraceEngine.exitMethod();
    }

    private void initView() {
        initTitle("抄送给", "finish");
        setFinishClick(this);
        mTlvCopyList = (TagListView) findViewById(R.id.tlv_et_ticket_list);
        mLLToEngineer = (LinearLayout) findViewById(R.id.ll_et_ticket_to_engineer);
        mLLToClient = (LinearLayout) findViewById(R.id.ll_et_ticket_to_client);
        mLLToEmail = (LinearLayout) findViewById(R.id.ll_et_ticket_to_email);

        mLLToEngineer.setOnClickListener(this);
        mLLToClient.setOnClickListener(this);
        mLLToEmail.setOnClickListener(this);

        mTlvCopyList.setDeleteMode(true);
        mTlvCopyList.setmOnTagCloseListener(this);

        // The client row is hidden when there is no requester or the requester has no userGroup;
        // only the client picker is sent the requester.
        if (requesterUser == null || requesterUser.userGroup == null) {
            mLLToClient.setVisibility(View.GONE);
        }

        setTagList();
    }


    /**
     * Rebuilds every tag from mCyToData. The label comes from the first field present, in this
     * order: user name, email, service desk name passed through Utils.chgServiceDeskName, then
     * user group name. An entry with none of these is added with its name left unset. Each tag
     * keeps its CopyTo so a close can remove the matching entry.
     */
    private void setTagList() {
        if (mCyToData != null) {
            mTlvCopyList.clearTag();
            for (CopyTo copyto : mCyToData) {
                Tag tag = new Tag();
                tag.copyTo = copyto;
                if (copyto.user != null) {
                    tag.name = copyto.user.name;
                } else if (!TextUtils.isEmpty(copyto.email)) {
                    tag.name = copyto.email;
                } else if (copyto.serviceDesk != null) {
                    tag.name = Utils.chgServiceDeskName(copyto.serviceDesk.name);
                } else if (copyto.userGroup != null) {
                    tag.name = copyto.userGroup.name;
                }
                mTlvCopyList.addTag(tag);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_common_finish:
                // An empty ticketId means the caller edits the list locally, so it is returned at
                // once. With a ticketId, the server must accept the change before the screen
                // closes.
                if (TextUtils.isEmpty(mTicketId)) {
                    intent = getIntent();
                    intent.putExtra("ccs", (Serializable) mCyToData);
                    this.setResult(RESULT_OK, intent);
                    this.finish();
                } else {
                    upDataCcs(mCyToData);
                }
                break;

            // Each picker gets the full current list under "ticket_copyto" and a distinct request
            // code (41, 43 or 42). doCopyTo later uses that code to decide which entries to
            // replace.
            case R.id.ll_et_ticket_to_engineer:
                intent = new Intent(this, TicketCopyToEngineer.class);
                intent.putExtra("ticket_copyto", (Serializable) mCyToData);
                startActivityForResult(intent, 41);
                break;
            case R.id.ll_et_ticket_to_client:
                intent = new Intent(this, TicketCopyToClient.class);

                intent.putExtra("ticket_copyto", (Serializable) mCyToData);
                intent.putExtra("ticket_requester", requesterUser);
                startActivityForResult(intent, 43);
                break;
            case R.id.ll_et_ticket_to_email:
                intent = new Intent(this, TicketCopyToEmail.class);

                intent.putExtra("ticket_copyto", (Serializable) mCyToData);

                startActivityForResult(intent, 42);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 41:
                case 42:
                case 43:
                    doCopyTo((List<CopyTo>) data.getSerializableExtra("ticket_copyto"), requestCode);
                    break;
            }
        }
    }


    /**
     * Replaces one category of entries with the picker's answer. Code 41 drops service desk and
     * user entries, 42 drops email entries, and 43 drops user and user group entries. Everything
     * else stays, and then the returned list is appended. For example, [user A, email x] plus a
     * code 42 answer of [email y] becomes [user A, email y]. Removing through the ListIterator
     * keeps the loop valid while deleting.
     */
    private void doCopyTo(List<CopyTo> arrayList, int requestCode) {
        // An empty list has nothing to replace, so the answer is copied in directly.
        if (mCyToData.size() == 0) {
            mCyToData.addAll(arrayList);
        } else {
            for (ListIterator<CopyTo> iterator = mCyToData.listIterator(); iterator.hasNext(); ) {
                CopyTo copyto = iterator.next();
                if (copyto.serviceDesk != null && requestCode == 41) {
                    iterator.remove();
                } else if (copyto.user != null && requestCode == 41) {
                    iterator.remove();
                } else if (requestCode == 42 && !TextUtils.isEmpty(copyto.email)) {
                    iterator.remove();
                } else if (copyto.user != null && requestCode == 43) {
                    iterator.remove();
                } else if (copyto.userGroup != null && requestCode == 43) {
                    iterator.remove();
                }
            }

            mCyToData.addAll(arrayList);
        }
        setTagList();
    }

    /**
     * 更新工单抄送人
     *
     * @param mCyToData 新的抄送列表
     */
    private void upDataCcs(final List<CopyTo> mCyToData) {
        // The parameter hides the field but is the same list passed from onClick. The loading
        // dialog is hidden on either outcome. Only success sets the result and closes, so after a
        // failure the user stays here with the edited list and can press finish again.
        showLoadingDialog(null);
        TicketService.getInstance().updateCopyTo(mTicketId, mCyToData, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object v, boolean result, boolean showMessage) {
                hideLoadingDialog();
                if (result) {
                    showToast("更新抄送成功");

                    Intent intent = getIntent();
                    intent.putExtra("ccs", (Serializable) mCyToData);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("更新抄送失败");
                }
            }
        });
    }

    /**
     * List.remove matches the entry through CopyTo's equals. The tag view is removed even when it
     * carried no CopyTo.
     */
    @Override
    public void onTagClickClose(View v, Tag tag) {
        if (tag != null && tag.copyTo != null) {
            mCyToData.remove(tag.copyTo);
        }
        mTlvCopyList.removeTag(tag);
    }

    /**
     * These lifecycle overrides only forward events to the tracing instrumentation around the
     * super calls and add no behaviour of their own.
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
