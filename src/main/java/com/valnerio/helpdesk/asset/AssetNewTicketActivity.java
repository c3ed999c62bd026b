/*
 * Lets the user open a new ticket tied to an asset passed in the launching intent. onCreate reads
 * the asset, and initControl builds a three-row form for the list: subject, description and a
 * toggle. The title-bar button calls saveAssetTicket, which validates the form, creates the ticket
 * and stores its id in mTicketId. relateTicket then links the ticket to the asset and finishes
 * with RESULT_OK on success. When the toggle is on, addAssetTicketComment also posts a comment
 * carrying the asset's name, number and link.
 */
package com.valnerio.helpdesk.asset;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketComment;
import com.valnerio.helpdesk.entity.TicketExtra;
import com.valnerio.helpdesk.entity.TicketProperty;
import com.valnerio.helpdesk.entity.asset.AssetDetail;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.widget.form.FormLineAdapter;
import com.valnerio.helpdesk.widget.form.FormType;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：关联资产，新建工单
 */

@NBSInstrumented
public class AssetNewTicketActivity extends BaseActivity {

    public NBSTraceUnit _nbs_trace;
    private FormLineAdapter<TicketProperty> mFFAdapter;
    private ListView                        mLvFields;
    /**
     * Stays null until the server returns a created ticket. Once it is set, later taps on the done
     * button skip creation and only retry linking the asset.
     */
    private Integer                         mTicketId;
    /**
     * Rows handed to the adapter. The fieldKey values set in fillFixedFields are the keys
     * saveAssetTicket later reads back through getContentForKey.
     */
    private List<TicketProperty>            mFFList = new ArrayList<>();
    private AssetDetail                     assetDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_new_ticket);
        // The asset arrives as a Serializable extra under "asset_detail_info". Every later method
        // dereferences it, so a missing extra ends the screen here before any view is set up.
        assetDetail = (AssetDetail) getIntent().getSerializableExtra("asset_detail_info");
        if (assetDetail == null) {
            showToast("资产信息错误，请重试！");
            finish();
            // The trace started at the top of onCreate is closed on both return paths.
            NBSTraceEngine.exitMethod();
            return;
        }
        initControl();
        NBSTraceEngine.exitMethod();
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        initTitle("新建资产工单", "finish");
        // The done button is the only way into saving. Its click handler is wrapped in the same
        // tracing hooks as the lifecycle methods.
        setFinishClick("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                saveAssetTicket();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //创建数据
        mFFAdapter = new FormLineAdapter<>(AssetNewTicketActivity.this);
        mLvFields = (ListView) findViewById(R.id.lv_asset_ticket_list);
        mLvFields.setAdapter(mFFAdapter);
        fillFixedFields();
    }

    /**
     * 默认特殊字段：主题和描述
     */
    private void fillFixedFields() {
        // Clearing first keeps the three fixed rows from being added twice if this runs again.
        if (mFFList.size() > 0) {
            mFFList.clear();
        }
        //特殊属性：工单主题
        TicketProperty subTP = new TicketProperty();
        subTP.name = "主题";
        subTP.fieldKey = "subject";
        // required is set only on the subject row; the description and the toggle row are both
        // marked not required.
        subTP.required = true;
        subTP.content = "";
        subTP.notes = "请输入工单主题";
        subTP.formType = FormType.EDITTEXT;
        subTP.isTextInfo = true;
        mFFList.add(subTP);

        //特殊属性：描述
        TicketProperty desTP = new TicketProperty();
        desTP.name = "描述";
        desTP.notes = "请输入工单描述";
        desTP.fieldKey = "ticket_description";
        desTP.required = false;
        desTP.isTextInfo = true;
        desTP.formType = FormType.EDITTEXT;
        desTP.content = "";
        mFFList.add(desTP);

        //是否发送
        TicketProperty assetTP = new TicketProperty();
        assetTP.name = "将资产链接发送到工单";
        assetTP.fieldKey = "asset_ticket_check";
        assetTP.required = false;
        assetTP.isTextInfo = true;
        assetTP.content = "";
        // The toggle's content is read back as a string and parsed with Boolean.valueOf, so only a
        // value equal to "true", ignoring case, turns on the asset-link comment. Any other value,
        // including null, reads as false.
        assetTP.formType = FormType.TOGGLEBUTTON;
        mFFList.add(assetTP);

        //加载到适配器
        mFFAdapter.addList(mFFList);
    }

    /**
     * 新建资产工单
     */
    private void saveAssetTicket() {
        //如果工单已经创建了，直接关联资产就可以了
        if (mTicketId != null) {
            relateTicket();
            return;
        }
        //检查必填项
        if (!mFFAdapter.checkPropertyInfo()) return;

        // The new ticket carries only the subject, the current user and a first comment holding
        // the description text.
        Ticket mTempTicket = new Ticket();
        mTempTicket.subject = mFFAdapter.getContentForKey("subject");
        mTempTicket.user = (EweiDeskInfo.getUserInfo()).user;
        mTempTicket.ticketComment = new TicketComment();
        mTempTicket.ticketComment.content = mFFAdapter.getContentForKey("ticket_description");
        // Read before the request is sent, so the callback acts on the toggle state at tap time.
        // It is final so the anonymous callback can capture it.
        final boolean mTbAssetCheck = Boolean.valueOf(mFFAdapter.getContentForKey
                ("asset_ticket_check"));

        showLoadingDialog("");
        AssetService.getInstance().createTicket(mTempTicket, new EweiCallBack.RequestListener<Integer>() {
            @Override
            public void requestInfo(Integer ticketId, boolean isTrue, boolean isCache) {
                // A null id means creation failed. The dialog is hidden and the screen stays open
                // with the form as it was, so the user can tap done again.
                hideLoadingDialog();
                if (ticketId != null) {
                    mTicketId = ticketId;
                    // The link request and the comment request are both started here without
                    // waiting on each other. relateTicket may finish the activity while the
                    // comment is still being saved. If the link fails, a retry goes through the
                    // mTicketId branch and does not post the comment again.
                    relateTicket();
                    if (mTbAssetCheck) {
                        addAssetTicketComment();
                    }
                }
            }
        });
    }

    /**
     * 资产工单添加评论
     */
    private void addAssetTicketComment() {
        TicketComment mTicketComment = new TicketComment();
        // The comment's extra field is the JSON form of the asset's name, its number after a
        // label, and the link built by getAssetUrl.
        mTicketComment.extra = GsonUtils.toJson(new TicketExtra(assetDetail.name, "编码 " + assetDetail.no, getAssetUrl()));
        mTicketComment.open = true;
        // The ticket is referenced only by id, using the id stored after creation.
        mTicketComment.type = 8;
        mTicketComment.user = EweiDeskInfo.getUserInfo().user;
        mTicketComment.ticket = new Ticket();
        mTicketComment.ticket.id = mTicketId;
        // No listener is passed, so the result of saving this comment is not handled.
        AssetService.getInstance().saveTicketComment(mTicketComment, null);
    }

    /**
     * 新建工单的时候，直接把新建的工单和当前资产关联
     */
    private void relateTicket() {
        showLoadingDialog("");
        // Needs both the asset id and mTicketId already set. Only isTrue decides success; the
        // returned object is ignored.
        AssetService.getInstance().relateTicket(assetDetail.id, mTicketId, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object obj, boolean isTrue, boolean isCache) {
                hideLoadingDialog();
                if (isTrue) {
                    showToast("关联成功！");
                    // RESULT_OK is returned to the caller only on a successful link. A failure
                    // keeps the screen open for another try.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast("关联失败，请重试！");
                }
            }
        });
    }

    /**
     * 获取资产链接
     */
    private String getAssetUrl() {
        StringBuilder builder = new StringBuilder();
        // Joins a configured domain suffix, the provider id and the asset's uuid into a link to
        // the asset's outside-access page. Nothing is encoded, so the values go in as they are.
        builder.append("http://ve.").append(EweiSettingConfig.getSuffix()).append("/#/outside_access/asset?providerId=")
                .append(EweiDeskInfo.getProviderID()).append("&uuid=").append(assetDetail.uuid);
        return builder.toString();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Each lifecycle override reports to the tracing hooks and then defers to the superclass.
        // The restart override brackets super.onRestart with a begin and end call.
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
