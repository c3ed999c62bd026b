/*
 * Drives the new-ticket form: a Ticket draft (mTicket) is built from a "ticket_info" intent extra,
 * from a JSON draft in the local cache, or from scratch. The draft is shown as fixed rows plus
 * admin-configured custom-field rows in a ListView, and each row opens a picker activity or
 * dialog. Picker results come back through onActivityResult by request code and update both the
 * draft and the row text. Picking a ticket type loads that type's extra fields into a second list
 * attached as a footer. On submit, createTicket checks the draft and sends a fresh Ticket holding
 * only ids and values; until that succeeds, every pause writes the draft back to the cache.
 */
package com.valnerio.helpdesk.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.cache.CustomFieldCache;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.entity.CopyTo;
import com.valnerio.helpdesk.entity.CreateTicketResult;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.entity.Operation;
import com.valnerio.helpdesk.entity.ServiceCatalog;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.Tag;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketComment;
import com.valnerio.helpdesk.entity.TicketCustomField;
import com.valnerio.helpdesk.entity.TicketFieldResult;
import com.valnerio.helpdesk.entity.TicketFields;
import com.valnerio.helpdesk.entity.TicketMetric;
import com.valnerio.helpdesk.entity.TicketProperty;
import com.valnerio.helpdesk.entity.TicketTemplate;
import com.valnerio.helpdesk.entity.TicketType;
import com.valnerio.helpdesk.entity.TicketTypeResult;
import com.valnerio.helpdesk.entity.UploadAttachment;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.entity.UserGroup;
import com.valnerio.helpdesk.entity.UserListByIdsResult;
import com.valnerio.helpdesk.entity.WorkflowTemplate;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.OtherService;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.CacheUtils;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.PropertyUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkView;
import com.valnerio.helpdesk.widget.customfielddialog.AbstractCustomFieldDialog;
import com.valnerio.helpdesk.widget.customfielddialog.DateTimeDialog;
import com.valnerio.helpdesk.widget.customfielddialog.DialogManage;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.form.FormLineAdapter;
import com.valnerio.helpdesk.widget.form.FormType;
import com.valnerio.helpdesk.widget.servicecatalog.ServiceCatalogWindow;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Receives row clicks for the main list through IReturnClickData; clicks on the type-specific
 * footer rows go to the separate returnClickData field instead.
 */
@NBSInstrumented
public class NewTicketActivity extends BaseActivity implements FormLineAdapter.IReturnClickData<TicketProperty> {

    private static final String TAG = "NewTicketActivity";
    public NBSTraceUnit _nbs_trace;
    private LinearLayout llContent;
    /**
     * Cache name and path under which the unsaved draft is written as JSON by saveTicket, read in
     * onCreate and deleted after a successful create.
     */
    private static final String CACHE_NAME = "NewTicketActivity";
    private static final String CACHE_PATH = "/newticketactivity";
    /**
     * Main form list; it also hosts the type-field list as a footer view once fillTypeFields first
     * runs.
     */
    private ListView mLvFields;
    /**
     * Reduced copy of the draft that saveTicket rebuilds on every pause before serialising it.
     */
    private Ticket mCacheTicket;
    /**
     * True when the screen was opened to copy a ticket; it stops custom-field defaults from
     * overwriting the copied values in fillCustomFields.
     */
    private boolean isCopy;
    /**
     * Created on the first requestCustomFieldList call and inserted at the top of llContent; it is
     * shown only when the ticket field definitions are unavailable.
     */
    private NetWorkView netWorkView;
    /**
     * Rows of the main form. Indexes 0 to 11 are the fixed fields in the order fillFixedFields
     * adds them (5 is the handler, 6 cc, 10 priority, 11 tags), and custom-field rows are appended
     * after them. loadTicketTemplate and the detail callbacks write to these indexes directly.
     */
    private List<TicketProperty> mFFList = new ArrayList<>();
    private FormLineAdapter<TicketProperty> mFFAdapter;
    /**
     * 类型的扩展控件
     */
    private ListView mLvTypeFields;
    /**
     * Adapter for the footer list of type-specific fields; its clicks go to returnClickData, not
     * to this activity.
     */
    private FormLineAdapter mFFTypeAdapter;
    /**
     * Ticket-type options parsed from the ticket_type system field definition in fillCustomFields.
     */
    private List<NameValue> mTypeList = new ArrayList<>();
    /**
     * Priority options parsed from the priority system field definition; the priority and
     * plan-time rows do nothing while this is null.
     */
    private List<NameValue> mPriorityList = new ArrayList<>();
    /**
     * Currently chosen priority option, passed to the priority picker so it can preselect it.
     */
    private NameValue mPriority = new NameValue();
    /**
     * Working draft that every picker writes to and createTicket reads from; it is also what
     * saveTicket caches.
     */
    private Ticket mTicket;
    /**
     * Set once the server has returned a ticket id, so that onPause stops writing a draft back
     * into the cache that was just deleted.
     */
    private boolean isCreatSuccess = false;
    /**
     * Scratch list rebuilt from both form lists by saveTicket and by createTicket.
     */
    private List<CustomField> customFields;

    /**
     * 扩展的控件列表
     */
    private List<TicketProperty> mFFTypeList = new ArrayList<>();
    /**
     * Orders type fields by their position value, ascending, so a field at position 1 sorts ahead
     * of one at position 3; fillTypeFields uses it with Collections.sort.
     */
    private static final Comparator COMP_TICKET_POSITION =
            new Comparator<TicketFields>() {
                public int compare(TicketFields o1, TicketFields o2) {
                    return o1.position.compareTo(o2.position);
                }
            };

    /**
     * Uploaded-attachment records returned by the attachment screen; they are handed back to it as
     * "donelist" so earlier uploads show again.
     */
    private List<UploadAttachment> mUaList;
    private ServiceCatalogWindow serviceCatalogWindow;
    /**
     * Scratch reference reused while building rows; every add gets a new TicketProperty, so rows
     * never share an instance.
     */
    private TicketProperty tempTp;
    /**
     * Created on the first custom-field click and shared by both lists; its return listener is
     * replaced on each click so the result lands in the row that was tapped.
     */
    private DialogManage dialogManage;
    /**
     * Created on first use by getComAlertDialog.
     */
    private ComAlertDialog comAlertDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Opens a tracing span for onCreate that exitMethod closes at the end of the method.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_editor);

        // A ticket passed in the intent is the copy source and takes priority over any cached
        // draft.
        mTicket = (Ticket) getIntent().getSerializableExtra("ticket_info");
        if (mTicket == null) {
            // With no ticket passed in, the last unsaved draft is restored from the cache when one
            // exists.
            String cache = CacheUtils.getCache(CACHE_NAME, CACHE_PATH);
            if (!TextUtils.isEmpty(cache)) {
                mTicket = GsonUtils.parsingHttpToT(cache, Ticket.class);
            }
        } else {
            // Clearing the id makes the copied ticket a new one, and it gets a fresh uId from
            // Utils.getUid.
            mTicket.id = null;
            mTicket.uId = Utils.getUid();
        }

        // Covers both a missing cache and a cache string that did not parse into a Ticket.
        if (mTicket == null) {
            mTicket = new Ticket();
            mTicket.uId = Utils.getUid();
        }

        // Must be read before fillFixedFields and requestCustomFieldList, because fillCustomFields
        // checks it when deciding whether to apply defaults.
        isCopy = getIntent().getBooleanExtra("ticket_copy", false);
        // Views and adapters must exist before the rows are filled, because requestCustomFieldList
        // uses llContent, mTvFinish and mFFAdapter.
        initControl();
        fillFixedFields();
        requestCustomFieldList();
        if (isCopy) {
            // After 500 ms, a copied ticket shows a one-button alert saying description
            // attachments are not cloned and must be uploaded again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final ComAlertDialog comAlertDialog = new ComAlertDialog(NewTicketActivity.this);

                    comAlertDialog.setTitleName("描述附件不支持克隆，请重新上传").hideCancelText().setConfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            comAlertDialog.hide();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    }).setConfirmClickDismiss().show();
                }
            }, 500);
        }

        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        llContent = (LinearLayout) findViewById(R.id.ll_content);

        // These header views are fields inherited from BaseActivity.
        mTvTitle = (TextView) findViewById(R.id.tv_common_title);
        mLLBack = (LinearLayout) findViewById(R.id.ll_common_back);
        mTvFinish = (TextView) findViewById(R.id.tv_common_finish);
        TextView tvClear = (TextView) findViewById(R.id.tv_common_clear);

        mTvTitle.setText("新建工单");
        mLLBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The header's finish button submits the form; requestCustomFieldList hides it while field
        // definitions are unavailable.
        mTvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                createTicket();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The clear button replaces the whole draft, then rebuilds the fixed rows and applies the
        // custom-field definitions again.
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                mTicket = new Ticket();
                mTicket.uId = Utils.getUid();
                mFFList.clear();
                fillFixedFields();
                fillTypeFields(null);
                requestCustomFieldList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Two adapters keep the general fields and the type-specific fields apart, so each click
        // handler can index its own list by position.
        mFFAdapter = new FormLineAdapter<>(this);
        mFFTypeAdapter = new FormLineAdapter<>(this);
        mLvFields = (ListView) findViewById((R.id.lv_tp_fields));
        mLvFields.setAdapter(mFFAdapter);
        mFFAdapter.setReturnClickData(this);
        mFFTypeAdapter.setReturnClickData(returnClickData);
        // The service catalog popup is created once and reused for each click on that row.
        serviceCatalogWindow = new ServiceCatalogWindow(this);
    }

    @Override
    protected void onPause() {
        // Saves the draft each time the screen leaves the foreground, so reopening the screen
        // restores it, unless the ticket has already been created.
        if (!isCreatSuccess) {
            saveTicket();
        }
        super.onPause();
    }

    /**
     * Builds a reduced Ticket holding only what fillFixedFields and fillCustomFields read back on
     * restore, then overwrites the cached JSON with it.
     */
    private void saveTicket() {
        mCacheTicket = new Ticket();
        mCacheTicket.uId = mTicket.uId;
        mCacheTicket.subject = mTicket.subject;
        mCacheTicket.ticketComment = mTicket.ticketComment;
        mCacheTicket.mUaList = mTicket.mUaList;

        if (mTicket.requester != null) {
            mCacheTicket.requester = mTicket.requester;
        }

        // With an engineer chosen, only the engineer's id and user are kept, and a service desk is
        // always attached: the draft's desk, or an empty one if the draft has none.
        if (mTicket.engineer != null) {
            mCacheTicket.engineer = new Engineer();
            mCacheTicket.engineer.id = mTicket.engineer.id;
            mCacheTicket.engineer.user = mTicket.engineer.user;
            mCacheTicket.serviceDesk = new ServiceDesk();
            if (mTicket.serviceDesk != null) {
                mCacheTicket.serviceDesk = mTicket.serviceDesk;
            }
        } else if (mTicket.serviceDesk != null) {
            mCacheTicket.serviceDesk = new ServiceDesk();
            mCacheTicket.serviceDesk.id = mTicket.serviceDesk.id;
            mCacheTicket.serviceDesk.name = mTicket.serviceDesk.name;
        } else if (mTicket.workflowTemplate != null) {
            mCacheTicket.workflowTemplate = new WorkflowTemplate();
            mCacheTicket.workflowTemplate = mTicket.workflowTemplate;
        }

        if (mTicket.ccs != null && mTicket.ccs.size() > 0) {
            mCacheTicket.ccs = mTicket.ccs;
        }
        if (mTicket.ticketType != null) {
            mCacheTicket.ticketType = new TicketType();
            mCacheTicket.ticketType = mTicket.ticketType;
        }

        if (mTicket.serviceCatalog != null) {
            mCacheTicket.serviceCatalog = new ServiceCatalog();
            mCacheTicket.serviceCatalog = mTicket.serviceCatalog;
        }

        // The plan time is cached only when it is set, which matches how fillFixedFields tests it
        // on restore.
        if (mTicket.ticketMetric != null && !TextUtils.isEmpty(mTicket.ticketMetric.planSolvedAt)) {
            mCacheTicket.ticketMetric = new TicketMetric();
            mCacheTicket.ticketMetric.planSolvedAt = mTicket.ticketMetric.planSolvedAt;
        }

        if (!TextUtils.isEmpty(mTicket.priority)) {
            mCacheTicket.priority = mTicket.priority;
        }

        // Tags are copied by id and name, so both existing tags and tags not yet created on the
        // server survive a restore.
        if (mTicket.tags != null) {
            mCacheTicket.tags = new ArrayList<>();
            for (Tag t1 : mTicket.tags) {
                Tag tag = new Tag();
                tag.id = t1.id;
                tag.name = t1.name;
                mCacheTicket.tags.add(tag);
            }
        }

        // Rows whose obj is null are fixed fields; only custom-field rows carry a CustomField,
        // from both the main list and the footer list.
        customFields = new ArrayList<>();
        for (TicketProperty desc : mFFList) {
            if (desc.obj == null) {
                continue;
            }

            CustomField custom = (CustomField) desc.obj;
            customFields.add(custom);
        }

        for (TicketProperty desc : mFFTypeList) {
            if (desc.obj == null) {
                continue;
            }

            CustomField custom = (CustomField) desc.obj;
            customFields.add(custom);
        }

        // Each field is wrapped with its value left on customField.value rather than on the
        // wrapper; fillCustomFields falls back to customField.value when the wrapper's value is
        // empty.
        if (customFields.size() > 0) {
            mCacheTicket.ticketCustomFields = new ArrayList<>();
            for (CustomField custom : customFields) {
                TicketCustomField tcf = new TicketCustomField();
                tcf.customField = custom;
                mCacheTicket.ticketCustomFields.add(tcf);
            }
        }

        // Serialises the reduced copy to JSON and overwrites the single cached draft.
        Gson gson = GsonUtils.getGsonUtils();
        CacheUtils.writeToCache(!(gson instanceof Gson) ? gson.toJson(mCacheTicket)
                : NBSGsonInstrumentation.toJson(gson, mCacheTicket), CACHE_NAME, CACHE_PATH);
    }

    /**
     * Returns one dialog per activity, creating it on the first call.
     */
    public ComAlertDialog getComAlertDialog() {
        if (comAlertDialog == null) {
            comAlertDialog = new ComAlertDialog(this);
        }
        return comAlertDialog;
    }

    /**
     * Checks the draft, builds the request ticket and submits it. Any failed check shows a toast
     * and returns before anything is sent.
     */
    private void createTicket() {
        // Adapter-level checks on both lists run first; what checkPropertyInfo tests is defined by
        // FormLineAdapter.
        if (!mFFAdapter.checkPropertyInfo()) {
            return;
        }

        if (!mFFTypeAdapter.checkPropertyInfo()) {
            return;
        }
        // Gathers the required flags of the description, type, catalog and priority rows.
        // fillCustomFields may have changed these flags from the system field definitions, so they
        // are read here and not assumed.
        boolean ft = false, ftt = false, fsc = false, fp = false;
        for (TicketProperty tp : mFFList) {
            switch (tp.fieldKey) {
                case "ticket_description":
                    ft = tp.required;
                    break;
                case "ticket_type":
                    ftt = tp.required;
                    break;
                case "service_catalog":
                    fsc = tp.required;
                    break;
                case "priority":
                    fp = tp.required;
                    break;
            }
        }
        String description = null;

        // A fresh Ticket is filled with ids and values only, instead of sending the draft with its
        // nested display objects; the status starts as "new".
        Ticket ticket = new Ticket();
        ticket.uId = mTicket.uId;
        ticket.status = "new";

        //check content
        ticket.subject = mTicket.subject;
        // The subject is checked unconditionally, whatever the subject row's required flag says.
        if (TextUtils.isEmpty(ticket.subject)) {
            showToast("请输入主题");
            return;
        }

        if (mTicket.ticketComment != null && !TextUtils.isEmpty(mTicket.ticketComment.content)) {
            description = mTicket.ticketComment.content;
        }

        if (ft && TextUtils.isEmpty(description)) {
            showToast("请输入描述");
            return;
        }

        // A comment is sent only when there is description text, and its open flag is carried over
        // from the draft, where a template's comment_attribute may have set it.
        if (description != null) {
            ticket.ticketComment = new TicketComment();
            if (mTicket.ticketComment != null) {
                ticket.ticketComment.open = mTicket.ticketComment.open;
            }
            ticket.ticketComment.content = description;
        } else {
            ticket.ticketComment = null;
            ticket.description = null;
        }

        // Attachments are sent by id only; a comment object is created for them even when there is
        // no description.
        if (mTicket.ticketComment != null) {
            if (mTicket.ticketComment.attachments != null) {
                for (Attachment attachment : mTicket.ticketComment.attachments) {
                    Attachment newAttachment = new Attachment();
                    newAttachment.id = attachment.id;
                    if (ticket.ticketComment == null) {
                        ticket.ticketComment = new TicketComment();
                    }
                    ticket.ticketComment.attachments.add(newAttachment);
                }
            }
        }

        //check client
        if (mTicket.requester == null) {
            showToast("请选择客户");
            return;
        }

        ticket.requester = new User();
        ticket.requester.id = mTicket.requester.id;
        //check handler
        if (mTicket.engineer != null) {//如果是工程师
            ticket.engineer = new Engineer();
            ticket.engineer.id = mTicket.engineer.id;
            ticket.serviceDesk = new ServiceDesk();
            ticket.serviceDesk.id = (mTicket.serviceDesk != null ? mTicket.serviceDesk : mTicket.engineer.defaultServiceDesk).id;
            if (Utils.equals(EweiDeskInfo.getEngineerID(), ticket.engineer.id)) {
                ticket.status = "open";
            } else {
                ticket.status = "assigned";
            }
        } else if (mTicket.serviceDesk != null) { //如果是服务台
            ticket.serviceDesk = new ServiceDesk();
            ticket.serviceDesk.id = mTicket.serviceDesk.id;
            ticket.status = "new";
        } else { //如果是流程模板
            if (mTicket.workflowTemplate == null) {
                showToast("请选择处理人");
                return;
            }
            ticket.activitiWorkflowTemplateId = mTicket.workflowTemplate.id;
        }

        //check ccs
        if (mTicket.ccs != null && mTicket.ccs.size() > 0) {
            ticket.ccs = new ArrayList<>();

            for (CopyTo ct: mTicket.ccs) {
                CopyTo myCt = new CopyTo();
                if (ct.user != null) {
                    myCt.user = new User();
                    myCt.user.id = ct.user.id;
                } else if (!TextUtils.isEmpty(ct.email)) {
                    myCt.email = ct.email;
                } else if (ct.userGroup != null)  {
                    myCt.userGroup = new UserGroup();
                    myCt.userGroup.id = ct.userGroup.id;
                } else if (ct.serviceDesk != null) {
                    myCt.serviceDesk = new ServiceDesk();
                    myCt.serviceDesk.id = ct.serviceDesk.id;
                }

                ticket.ccs.add(myCt);
            }
        }

        //check plan solved time
        if (mTicket.ticketMetric != null && !TextUtils.isEmpty(mTicket.ticketMetric.planSolvedAt)) {
            ticket.ticketMetric = new TicketMetric();
            ticket.ticketMetric.planSolvedAt = mTicket.ticketMetric.planSolvedAt;
        }

        //check ticket type
        if (mTicket.ticketType != null) {
            ticket.ticketType = new TicketType();
            ticket.ticketType.id = mTicket.ticketType.id;
        } else {
            if (ftt) {
                showToast("请选择类型");
                return;
            }
        }

        //check service catalog
        if (mTicket.serviceCatalog != null) {
            ticket.serviceCatalog = new ServiceCatalog();
            ticket.serviceCatalog.id = mTicket.serviceCatalog.id;
        } else {
            if (fsc) {
                showToast("请选择服务目录");
                return;
            }
        }

        if (!TextUtils.isEmpty(mTicket.priority)) {
            ticket.priority = mTicket.priority;
        }else {
            if (fp) {
                showToast("请选择优先级");
                return;
            }
        }
        // Tags that already exist are sent by id; tags without an id, for example ones typed as
        // new, are sent by name.
        if (mTicket.tags != null) {
            ticket.tags = new ArrayList<>();
            for (Tag t1 : mTicket.tags) {
                Tag tag = new Tag();
                if (t1.id != null) {
                    tag.id = t1.id;
                } else {
                    tag.name = t1.name;
                }
                ticket.tags.add(tag);
            }
        }
        // Copies each row's displayed content into the CustomField it holds, so the value sent is
        // whatever the row currently shows.
        customFields = new ArrayList<>();
        for (TicketProperty desc : mFFList) {
            if (desc.obj == null) {
                continue;
            }

            CustomField custom = (CustomField) desc.obj;
            custom.value = desc.content;
            customFields.add(custom);
        }

        for (TicketProperty desc : mFFTypeList) {
            if (desc.obj == null) {
                continue;
            }

            CustomField custom = (CustomField) desc.obj;
            custom.value = desc.content;
            customFields.add(custom);
        }

        // Only the field id and value go into the request.
        if (customFields.size() > 0) {
            ticket.ticketCustomFields = new ArrayList<>();
            for (CustomField custom : customFields) {
                TicketCustomField tcf = new TicketCustomField();
                tcf.customField = new CustomField();
                tcf.customField.id = custom.id;
                tcf.value = custom.value;
                ticket.ticketCustomFields.add(tcf);
            }
        }

        showLoadingDialog(null);

        // The result intent is prepared before the request, and the new ticket id is added to it
        // in the callback.
        final Intent intent = new Intent(NewTicketActivity.this, TicketActivity.class);
        intent.putExtra("ticket_info", ticket);

        TicketService.getInstance().createTicket(ticket, new EweiCallBack.RequestListener<CreateTicketResult>() {
            @Override
            public void requestInfo(final CreateTicketResult data, boolean success, boolean fromCache) {
                hideLoadingDialog();
                if (!success) {
                    showToast("工单创建失败！");
                } else {
                    if (data == null || data.ticketId == 0) {
                        showToast("工单创建失败！");
                    } else {
                        showToast("新工单已创建成功！");
                        // The cache is deleted and isCreatSuccess set before finish, so the
                        // onPause that finish triggers does not write the draft back.
                        CacheUtils.deleteCache(CACHE_NAME, CACHE_PATH);
                        isCreatSuccess = true;
                        intent.putExtra("ticketId", String.valueOf(data.ticketId));
                        showLoadingDialog("");
                        // After a 1.5-second pause the new ticket's screen opens with "ticketId"
                        // as a string, and this screen closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                startActivity(intent);
                                finish();
                            }
                        }, 1500);

                    }
                }
            }
        });
    }

    /**
     * 填充固定字段
     */
    private void fillFixedFields() {
        //check content
        if (mFFList.size() > 0) {
            // Clearing first lets fillFixedFields run again (clear button, template pick) without
            // duplicating rows; the add order below defines indexes 0 to 11 of mFFList.
            mFFList.clear();
        }
        // Template row; its content stays empty until onActivityResult writes the chosen
        // template's name into it.
        tempTp = new TicketProperty();
        tempTp.name = "工单模板";
        tempTp.notes = "选取工单模板";
        tempTp.content = "";
        tempTp.fieldKey = "ticket_template";
        tempTp.isTextInfo = false;

        mFFList.add(tempTp);
        tempTp = new TicketProperty();
        tempTp.name = "主题";
        tempTp.fieldKey = "subject";
        // Subject row, required by default; fillCustomFields may later change the flag.
        tempTp.required = true;
        tempTp.content = mTicket.subject;
        tempTp.isTextInfo = true;
        mFFList.add(tempTp);
        tempTp = new TicketProperty();
        tempTp.name = "描述";
        tempTp.fieldKey = "ticket_description";
        tempTp.required = false;
        tempTp.isTextInfo = true;
        // The description comes from the comment text, or else from the ticket's plain
        // description, which is copied into the comment so that createTicket finds it there.
        if ((mTicket.ticketComment != null) && (!TextUtils.isEmpty(mTicket.ticketComment.content))) {
            tempTp.content = mTicket.ticketComment.content;
        } else {
            if (!TextUtils.isEmpty(mTicket.description)) {
                tempTp.content = mTicket.description;
                if (mTicket.ticketComment == null) {
                    mTicket.ticketComment = new TicketComment();
                }
                mTicket.ticketComment.content = mTicket.description;
            } else {
                tempTp.content = "";
            }
        }

        mFFList.add(tempTp);
        tempTp = new TicketProperty();
        tempTp.name = "描述附件";
        tempTp.fieldKey = "description_attachment";
        tempTp.required = false;
        tempTp.isTextInfo = false;
        // The attachment row shows a count, for example three attachments give "已添加3个附件" ("3
        // attachments added"), and restores the earlier upload list so the attachment screen can
        // show it.
        if ((mTicket.ticketComment != null)
                && mTicket.ticketComment.attachments != null
                && mTicket.ticketComment.attachments.size() > 0) {
            tempTp.content = String.format("已添加%1$d个附件", mTicket.ticketComment.attachments.size());
            mUaList = mTicket.mUaList;
        } else {
            tempTp.content = "";
        }

        mFFList.add(tempTp);

        tempTp = new TicketProperty();
        tempTp.name = "客户";
        tempTp.fieldKey = "requester";
        tempTp.required = true;
        tempTp.isTextInfo = false;
        // A "user" intent extra overrides any requester already in the draft and becomes the
        // draft's requester.
        User user = (User) getIntent().getSerializableExtra("user");
        if (user != null) {
            tempTp.content = user.name;
            mTicket.requester = user;
        } else {
            if (mTicket.requester != null) {
                tempTp.content = mTicket.requester.name;
            } else {
                tempTp.content = "";
            }
        }

        mFFList.add(tempTp);
        tempTp = new TicketProperty();
        tempTp.name = "处理人";
        tempTp.fieldKey = "handler";
        tempTp.required = true;
        tempTp.isTextInfo = false;
        // The handler text is the desk name, "desk/engineer" when both are known (desk S and
        // engineer E give "S/E"), the engineer's name alone, or else the workflow template's name.
        String sdName = "";
        ServiceDesk sd = mTicket.serviceDesk;
        Engineer eg = mTicket.engineer;
        if (sd != null) {
            sdName = Utils.chgServiceDeskName(sd.name);
            tempTp.content = sdName;
        }
        if (!TextUtils.isEmpty(sdName) && eg != null) {
            tempTp.content = String.format("%1$s/%2$s", sdName, eg.user.name);
        } else if (eg != null && eg.user != null) {
            tempTp.content = String.format("%1$s", eg.user.name);
        } else if (mTicket.workflowTemplate != null &&
                !TextUtils.isEmpty(mTicket.workflowTemplate.name)) {
            tempTp.content = mTicket.workflowTemplate.name;
        }

        mFFList.add(tempTp);
        tempTp = new TicketProperty();
        tempTp.name = "抄送给";
        tempTp.fieldKey = "ccs";
        tempTp.required = false;
        tempTp.isTextInfo = false;

        // The cc row shows the names joined by extractCcsContent.
        if ((mTicket.ccs != null) && (mTicket.ccs.size() > 0)) {
            tempTp.content = extractCcsContent(mTicket.ccs);
        } else {
            tempTp.content = "";
        }

        mFFList.add(tempTp);
        tempTp = new TicketProperty();
        tempTp.name = "类型";
        tempTp.fieldKey = "ticket_type";
        tempTp.required = false;
        tempTp.isTextInfo = false;
        // Type row; it shows the name carried in the draft, and getTypeList fills it in later when
        // a template supplied only an id.
        if (mTicket.ticketType != null) {
            tempTp.content = mTicket.ticketType.name;
        } else {
            tempTp.content = "";
        }


        mFFList.add(tempTp);
        tempTp = new TicketProperty();
        tempTp.name = "服务目录";
        tempTp.isTextInfo = false;
        tempTp.fieldKey = "service_catalog";
        tempTp.required = false;
        if (mTicket.serviceCatalog != null) {
            tempTp.content = (mTicket.serviceCatalog.name);
        } else {
            tempTp.content = "";
        }


        mFFList.add(tempTp);
        tempTp = new TicketProperty();
        tempTp.name = "完成时间";
        tempTp.fieldKey = "ticket_plantime";
        tempTp.required = false;
        tempTp.isTextInfo = false;
        // If DateUtils.compareTime does not accept the stored plan time, the draft's planSolvedAt
        // becomes DateUtils.getNow(), which the row then shows.
        if ((mTicket.ticketMetric != null) && !TextUtils.isEmpty(mTicket.ticketMetric.planSolvedAt)) {
            if (!DateUtils.compareTime(mTicket.ticketMetric.planSolvedAt, "")) {
                tempTp.content = mTicket.ticketMetric.planSolvedAt = DateUtils.getNow();
            } else {
                tempTp.content = mTicket.ticketMetric.planSolvedAt;
            }
        } else {
            tempTp.content = "";
        }

        mFFList.add(tempTp);
        tempTp = new TicketProperty();
        tempTp.name = "优先级";
        tempTp.fieldKey = "priority";
        tempTp.required = false;
        tempTp.isTextInfo = false;
        // The priority row prefers the display name; otherwise it shows the raw value, which
        // fillCustomFields later maps to a name through replaceFixedOption.
        if (!TextUtils.isEmpty(mTicket.priorityname)) {
            tempTp.content = mTicket.priorityname;
        } else {
            if (!TextUtils.isEmpty(mTicket.priority)) {
                tempTp.content = mTicket.priority;
            }
        }

        mFFList.add(tempTp);
        tempTp = new TicketProperty();
        tempTp.name = "标签";
        tempTp.isTextInfo = false;
        tempTp.fieldKey = "tags";
        tempTp.required = false;
        // Tags row text comes from PropertyUtils.extractTagContent.
        if ((mTicket.tags != null) && (mTicket.tags.size() > 0)) {
            tempTp.content = PropertyUtils.extractTagContent(mTicket.tags);
        } else {
            tempTp.content = "";
        }

        mFFList.add(tempTp);
    }


    /**
     * Applies the ticket field definitions in two ways. Active custom fields without a system key
     * become new rows appended to mFFList. Definitions with a system key reconfigure the matching
     * fixed row. Fields that getScanAble rejects are skipped entirely.
     */
    private void fillCustomFields(List<CustomField> customFields) {
        for (CustomField custom : customFields) {
            if (!custom.getScanAble()) {
                continue;
            }

            if (TextUtils.isEmpty(custom.systemFieldKey) && custom.sysCustomForm && custom.active) {
                tempTp = new TicketProperty();
                tempTp.name = custom.title;
                tempTp.required = custom.requiredWhenCreateTicket;
                tempTp.obj = custom;
                tempTp.notes = custom.notes;
                tempTp.formType = FormType.CUSTOMFIELD;
                tempTp.setEditable(custom.edit_able);

                // Prefills the row from the draft's saved custom fields, matched by id, using the
                // wrapper's value first and then customField.value, the place where saveTicket
                // stores it.
                if (mTicket.ticketCustomFields != null && mTicket.ticketCustomFields.size() > 0) {
                    for (TicketCustomField tcf : mTicket.ticketCustomFields) {
                        if (tcf.customField != null && Utils.equals(custom.id, tcf.customField.id)) {
                            tempTp.content = !TextUtils.isEmpty(tcf.value) ? tcf.value : tcf.customField.value;
                            custom.value = tempTp.content;
                            break;
                        }
                    }
                }

                // Unless this is a copy, multi-option fields take the defaults computed from their
                // options, and option fields take their defaultValue; either replaces any
                // prefilled value.
                if ("multi_options".equals(custom.type) && !isCopy) {
                    List<Map<String, Object>> list = PropertyUtils.parsingCustomMultiOption(custom.customFieldOptions);
                    tempTp.content = PropertyUtils.replaceCustomMultiOption(list);
                    custom.value = tempTp.content;
                } else if ("options".equals(custom.type) && !isCopy) {
                    tempTp.content = custom.defaultValue;
                    custom.value = custom.defaultValue;
                } else {
                    // For other field types the row keeps its prefilled content while custom.value
                    // is cleared; createTicket writes the row content back into value before
                    // sending.
                    custom.value = "";
                }

                tempTp.regexpForValidation = custom.regexpForValidation;
                // Decides whether the row is shown as a text field or as a picker.
                tempTp.isTextInfo = PropertyUtils.isTextProperty(custom.type);
                mFFList.add(tempTp);

            } else if (!TextUtils.isEmpty(custom.systemFieldKey)) {
                for (TicketProperty tp : mFFList) {
                    if (Utils.equals(tp.fieldKey, custom.systemFieldKey)) {
                        tp.required = custom.requiredWhenCreateTicket;
                        tp.name = custom.title;
                        if (TextUtils.isEmpty(tp.content) && !isCopy) {
                            tp.content = custom.defaultValue;
                        }
                        tp.notes = custom.notes;
                        tp.setEditable(custom.edit_able);
                        // Priority options are parsed from JSON. If the row content equals an
                        // option's value, the row shows that option's name and the draft keeps the
                        // value; for an option {name N, value V} and content V, the row shows N
                        // and mTicket.priority becomes V.
                        if ("priority".equals(tp.fieldKey)) {
                            mPriorityList = GsonUtils.parsingToListT(custom.customFieldOptions, NameValue[].class);
                            NameValue priority = replaceFixedOption(tp, mPriorityList);
                            if (priority != null) {
                                mPriority = priority;
                                mTicket.priority = priority.value;
                            }
                        } else if ("ticket_type".equals(tp.fieldKey)) {
                            // The matched type option's value is parsed as an integer id, so type
                            // option values are expected to be numeric.
                            mTypeList = GsonUtils.parsingToListT(custom.customFieldOptions, NameValue[].class);
                            NameValue nameValue = replaceFixedOption(tp, mTypeList);
                            if (nameValue != null) {
                                this.mTicket.ticketType = new TicketType();
                                this.mTicket.ticketType.id = Integer.valueOf(nameValue.value);
                                this.mTicket.ticketType.name = nameValue.name;
                            }

                        }
                    }
                }
            }
        }

        // The adapter is handed the whole rebuilt list, fixed rows included, so positions in the
        // adapter match indexes in mFFList.
        mFFAdapter.addList(mFFList);
        mFFAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the first option whose value equals the row's current content, replaces the content
     * with that option's name and returns the option. It returns null when options is null or
     * nothing matches. Once the content has been renamed, a second call matches only if the name
     * equals the value.
     */
    private NameValue replaceFixedOption(TicketProperty tp, List<NameValue> options) {
        if (options != null) {
            for (NameValue value : options) {
                if (Utils.equals(value.value, tp.content)) {
                    tp.content = value.name;
                    return value;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored, including cancelled pickers, and only RESULT_OK
        // results are applied.
        if (null == data) {
            return;
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Template (request 9): the draft and the rows are fully reset before the template
                // is applied, so template values never mix with earlier entries; row 0 then shows
                // the template's name.
                case 9:
                    mTicket = new Ticket();
                    mTicket.uId = Utils.getUid();
                    mFFList.clear();
                    fillFixedFields();
                    fillTypeFields(null);
                    requestCustomFieldList();
                    TicketTemplate template = (TicketTemplate) data.getSerializableExtra("template");
                    if (template != null) {
                        mFFList.get(0).content = template.name;
                        mFFAdapter.notifyDataSetChanged();
                        loadTicketTemplate(template);
                    }

                    break;
                // Subject (request 1) updates both the row and the draft.
                case 1:
                    String topic = data.getStringExtra("topic");
                    mFFAdapter.updataResult("subject", topic);
                    this.mTicket.subject = topic;
                    break;
                // Requester (request 2) expects the picker to return a user.
                case 2:
                    User user = (User) data.getSerializableExtra("ticket_requester");
                    mFFAdapter.updataResult("requester", user.name);
                    this.mTicket.requester = user;
                    break;
                // Handler (request 13): "type" 1 means an engineer within a desk, 2 a desk only, 3
                // a workflow template, and 0 or a missing value leaves things as they are.
                // Branches 1 and 2 clear the workflow template, branch 2 also the engineer, and
                // branch 3 the desk and engineer, because createTicket picks the handler by testing
                // engineer, then desk, then template.
                case 13: { //处理人
                    int sign = data.getIntExtra("type", 0);
                    if (sign == 0) {
                        break;
                    }

                    String value = "";
                    if (sign == 1) {
                        ServiceDesk serviceDesk = (ServiceDesk) data.getSerializableExtra("svcdesk");
                        Engineer engineer = (Engineer) data.getSerializableExtra("engineer");
                        String serivceDeskName = Utils.chgServiceDeskName(serviceDesk.name);
                        if (!TextUtils.isEmpty(serivceDeskName)) {
                            value = String.format("%1$s/%2$s", serivceDeskName, engineer.user.name);
                        } else {
                            value = String.format("%1$s", engineer.user.name);
                        }
                        this.mTicket.serviceDesk = serviceDesk;
                        this.mTicket.engineer = engineer;
                        this.mTicket.workflowTemplate = null;
                    } else if (sign == 2) {
                        ServiceDesk serviceDesk = (ServiceDesk) data.getSerializableExtra("svcdesk");
                        String sdName = Utils.chgServiceDeskName(serviceDesk.name);
                        value = sdName;
                        this.mTicket.serviceDesk = serviceDesk;
                        this.mTicket.engineer = null;
                        this.mTicket.workflowTemplate = null;
                    } else if (sign == 3) {
                        WorkflowTemplate wft = (WorkflowTemplate) data.getSerializableExtra("wft");
                        value = wft.name;
                        this.mTicket.workflowTemplate = wft;
                        this.mTicket.serviceDesk = null;
                        this.mTicket.engineer = null;
                    }
                    mFFAdapter.updataResult("handler", value);
                    break;
                }
                // Cc (request 4) replaces the whole cc list with the picker's result.
                case 4: {
                    List<CopyTo> cusList = (List<CopyTo>) data.getSerializableExtra("ccs");
                    replaceCcsUser(cusList);
                    mFFAdapter.updataResult("ccs", extractCcsContent(this.mTicket.ccs));
                    break;
                }
                // Type (request 5): a chosen type with an id loads that type's extra fields;
                // clearing the type empties the footer list.
                case 5: {
                    TicketType selectTT = (TicketType) data.getSerializableExtra("type");
                    mFFAdapter.updataResult("ticket_type", selectTT != null ? selectTT.name : "");
                    this.mTicket.ticketType = selectTT;
                    if (selectTT != null && selectTT.id != null) {
                        getTicketTypeField(String.valueOf(selectTT.id));
                    } else {
                        fillTypeFields(null);
                    }
                    break;
                }
                case 8:
                    this.mTicket.tags = (List<Tag>) data.getSerializableExtra("tags");
                    mFFAdapter.updataResult("tags", PropertyUtils.extractTagContent(this.mTicket.tags));
                    break;
                // Priority (request 7): a null result clears the priority to empty strings, while
                // a chosen option sets its value and display name.
                case 7: {
                    NameValue nameValue = (NameValue) data.getSerializableExtra("priority");
                    if (nameValue != null) {
                        this.mPriority = nameValue;
                        this.mTicket.priority = nameValue.value;
                        this.mTicket.priorityname = nameValue.name;
                    } else {
                        this.mPriority = new NameValue();
                        this.mPriority.value = this.mPriority.name = "";
                        this.mTicket.priority = "";
                    }
                    mFFAdapter.updataResult("priority", nameValue != null ? nameValue.name : "");
                    break;
                }
                // Description (request 10) is stored as the comment content, creating the comment
                // when needed.
                case 10: {
                    String description = data.getStringExtra("ticket_description");
                    mFFAdapter.updataResult("ticket_description", description);
                    if (this.mTicket.ticketComment == null) {
                        this.mTicket.ticketComment = new TicketComment();
                    }
                    this.mTicket.ticketComment.content = description;
                    break;
                }
                // Attachments (request 11): a non-empty result stores both the attachment list and
                // the upload records. An empty result clears both, so nothing is sent, and the row
                // text becomes empty.
                case 11: {
                    List<Attachment> attachmentList = (List<Attachment>) data.getSerializableExtra("attachments");
                    String desc = "";
                    mUaList = (List<UploadAttachment>) data.getSerializableExtra("ualist");
                    if ((attachmentList != null) && attachmentList.size() > 0) {
                        desc = String.format("已添加%1$d个附件", attachmentList.size());
                        if (this.mTicket.ticketComment == null) {
                            this.mTicket.ticketComment = new TicketComment();
                        }
                        this.mTicket.ticketComment.attachments = attachmentList;
                        this.mTicket.mUaList = mUaList;
                    } else {
                        if (this.mTicket.ticketComment == null) {
                            this.mTicket.ticketComment = new TicketComment();
                        }
                        this.mTicket.ticketComment.attachments = null;
                        this.mTicket.mUaList = null;
                        mFFAdapter.notifyDataSetChanged();
                    }

                    mFFAdapter.updataResult("description_attachment", desc);
                    break;
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the cc contents in place, keeping the same list instance in the draft.
     */
    private void replaceCcsUser(List<CopyTo> ccsUserList) {
        if (this.mTicket.ccs == null) {
            this.mTicket.ccs = new ArrayList<>();
        }

        this.mTicket.ccs.clear();
        this.mTicket.ccs.addAll(ccsUserList);
    }

    /**
     * Builds the cc row text by joining one label per entry with ", ". Each label is the first one
     * present of user name, email, desk name (through Utils.chgServiceDeskName) and group name.
     * The argument only decides whether anything is built; the entries are read from mTicket.ccs.
     */
    private String extractCcsContent(List<CopyTo> ccsUserList) {
        StringBuilder sb = new StringBuilder();
        if (ccsUserList != null && ccsUserList.size() > 0) {
            for (CopyTo ct : this.mTicket.ccs) {
                if (ct.user != null) {
                    sb.append(sb.toString().isEmpty() ? ct.user.name : ", " + ct.user.name);
                } else if (!TextUtils.isEmpty(ct.email)) {
                    sb.append(sb.toString().isEmpty() ? ct.email : ", " + ct.email);
                } else if (ct.serviceDesk != null) {
                    sb.append(sb.toString().isEmpty() ? Utils.chgServiceDeskName(ct.serviceDesk.name) : ", " + Utils.chgServiceDeskName(ct.serviceDesk.name));
                } else if (ct.userGroup != null) {
                    sb.append(sb.toString().isEmpty() ? ct.userGroup.name : ", " + ct.userGroup.name);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Applies each template operation that has a non-empty value to the draft and to fixed rows by
     * index. Operations that need display names start lookups whose callbacks update the rows
     * later; the adapter is refreshed once here for the changes made synchronously.
     */
    private void loadTicketTemplate(TicketTemplate template) {
        if (template.operations == null) {
            return;
        }

        for (Operation operation : template.operations) {
            if (TextUtils.isEmpty(operation.value)) {
                continue;
            }

            switch (operation.type) {
                case "subject":
                    this.mFFList.get(1).content = operation.value;
                    this.mTicket.subject = operation.value;
                    break;
                case "comment":
                    this.mFFList.get(2).content = operation.value;
                    if (this.mTicket.ticketComment == null) {
                        this.mTicket.ticketComment = new TicketComment();
                    }
                    this.mTicket.ticketComment.content = operation.value;
                    break;
                case "comment_attribute":
                    if (this.mTicket.ticketComment == null) {
                        this.mTicket.ticketComment = new TicketComment();
                    }
                    // Only the value "private" makes the comment non-public; any other value makes
                    // it open.
                    this.mTicket.ticketComment.open = !Utils.equals(operation.value, "private");
                    break;
                case "requester": {
                    this.mTicket.requester = new User();
                    // The requester id must be numeric, since it is parsed with Integer.valueOf;
                    // the name arrives later through getRequesterDetail.
                    this.mTicket.requester.id = Integer.valueOf(operation.value);
                    getRequesterDetail(operation.value);
                    break;
                }
                case "engineer": {
                    // The engineer value takes one of three forms: "workflow_template,<id>",
                    // "<deskId>,<engineerId>", or a single "<deskId>". Values with any other
                    // number of parts are ignored.
                    String[] ids = operation.value.split(",");
                    if (ids.length == 2) {
                        if ("workflow_template".equals(ids[0])) {
                            this.mTicket.workflowTemplate = new WorkflowTemplate();
                            this.mTicket.workflowTemplate.id = Integer.valueOf(ids[1]);
                            getWorkflowTemplateDetail(ids[1]);
                        }else {
                            this.mTicket.engineer = new Engineer();
                            // The desk is first stored as the engineer's default desk.
                            // mTicket.serviceDesk, which createTicket prefers over it in the
                            // engineer branch, is filled only when getEngineerDetail returns.
                            this.mTicket.engineer.defaultServiceDesk = new ServiceDesk();
                            this.mTicket.engineer.defaultServiceDesk.id = Integer.valueOf(ids[0]);
                            this.mTicket.engineer.id = Integer.valueOf(ids[1]);
                            getEngineerDetail(ids[1]);
                        }

                    } else if (ids.length == 1) {
                        this.mTicket.serviceDesk = new ServiceDesk();
                        this.mTicket.serviceDesk.id = Integer.valueOf(ids[0]);
                        getServiceDeskDetail(ids[0]);
                    }
                    break;
                }
                case "add_ticket_cc_servicedesk":
                    // The value is a JSON array of desks. Desks already present in the cc list are
                    // skipped by id, and new ones are appended to the cc row text after ", ".
                    List<ServiceDesk> sds = GsonUtils.parsingToListT(operation.value, ServiceDesk[].class);
                    if ((sds != null) && (sds.size() > 0)) {
                        if (this.mTicket.ccs == null) {
                            this.mTicket.ccs = new ArrayList<>();
                        }
                        for (ServiceDesk sd : sds) {
                            boolean find = false;
                            for (CopyTo ccs : this.mTicket.ccs) {
                                if ((ccs.serviceDesk != null) && Utils.equals(ccs.serviceDesk.id, sd.id)) {
                                    find = true;
                                    break;
                                }
                            }

                            if (!find) {
                                this.mTicket.ccs.add(new CopyTo(sd));
                                if (TextUtils.isEmpty(this.mFFList.get(6).content)) {
                                    this.mFFList.get(6).content = sd.name;
                                } else {
                                    this.mFFList.get(6).content += String.format(", %1$s", sd.name);
                                }
                            }
                        }
                    }
                    break;
                case "add_ticket_cc":
                    // The value is a comma-separated mix. Parts with "@" after the first character
                    // are treated as emails, deduplicated and added at once; the other parts are
                    // gathered as user ids for getEngineerDetailByCc.
                    String[] emailAndIds = operation.value.split(",");
                    if (this.mTicket.ccs == null) {
                        this.mTicket.ccs = new ArrayList<>();
                    }
                    StringBuffer sb = new StringBuffer();
                    for (String ep : emailAndIds) {
                        if (ep.indexOf("@") > 0) {
                            boolean find = false;
                            for (CopyTo ccs : this.mTicket.ccs) {
                                if ((ccs.email != null) && Utils.equals(ccs.email, ep)) {
                                    find = true;
                                    break;
                                }
                            }

                            if (!find) {
                                if (TextUtils.isEmpty(this.mFFList.get(6).content)) {
                                    this.mFFList.get(6).content = ep;
                                } else {
                                    this.mFFList.get(6).content += String.format(", %1$s", ep);
                                }
                                this.mTicket.ccs.add(new CopyTo(ep));
                            }
                        } else {
                            if (sb.length() == 0) {
                                sb.append(ep);
                            } else {
                                sb.append("," + ep);
                            }
                        }
                        // While no user ids have been gathered, getEngineerDetailByCc returns at
                        // once without a request.
                        getEngineerDetailByCc(sb.toString());
                    }

                    break;
                // Only the id is known here: getTypeList fills in the type's name and
                // getTicketTypeField loads its extra fields.
                case "ticket_type":
                    this.mTicket.ticketType = new TicketType();
                    this.mTicket.ticketType.id = Integer.valueOf(operation.value);
                    getTypeList(this.mTicket.ticketType.id);
                    getTicketTypeField(String.valueOf(this.mTicket.ticketType.id));
                    break;
                case "servicecatalog":
                    this.mTicket.serviceCatalog = new ServiceCatalog();
                    this.mTicket.serviceCatalog.id = Integer.valueOf(operation.value);
                    getServiceCatalog(this.mTicket.serviceCatalog.id);
                    break;
                // The raw priority value is shown in row 10 without being mapped to an option
                // name.
                case "priority":
                    this.mFFList.get(10).content = operation.value;
                    this.mTicket.priority = operation.value;
                    break;
                // Creates the tag on the server, and the callback adds it to the draft.
                case "addtag":
                    addTag(operation.value);
                    break;
                // Looks the tag up by name and takes it off the draft's tag list.
                case "deletetag":
                    getTagList(operation.value);
                    break;
                // Sets the value of the main-list custom field whose id matches the operation's
                // ticketCustomFieldId; footer rows are not searched.
                case "ticket_custom_field":
                    for (TicketProperty tp : this.mFFList) {
                        if (tp.obj == null) {
                            continue;
                        }

                        CustomField cf = (CustomField) tp.obj;
                        if (Utils.equals(cf.id, operation.ticketCustomFieldId)) {
                            cf.value = operation.value;
                            tp.content = cf.value;
                        }
                    }

                    break;
            }
        }

        mFFAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the fetched user on mTicket.user and shows its name in the requester row (index 4).
     */
    private void getRequesterDetail(String id) {
        EngineerService.getInstance().getUserDetail(Integer.parseInt(id), new EweiCallBack.RequestListener<User>() {
            @Override
            public void requestInfo(User data, boolean success, boolean fromCache) {
                if (data != null) {
                    mTicket.user = data;
                    mFFList.get(4).content = data.name;
                    mFFAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Asks only for the default desk's id and name and the user's name. The result supplies the
     * engineer's user, becomes the draft's service desk, and fills the handler row as "desk -
     * name".
     */
    private void getEngineerDetail(String id) {
        EngineerService.getInstance().getEngineerInfo(true, id, "defaultServiceDesk.id,defaultServiceDesk.name,user.name", new EweiCallBack.RequestListener<Engineer>() {
            @Override
            public void requestInfo(Engineer data, boolean success, boolean fromCache) {
                if (data != null) {
                    if (mTicket.engineer == null) {
                        mTicket.engineer = new Engineer();
                    }
                    mTicket.engineer.user = data.user;

                    String sdName = Utils.chgServiceDeskName(data.defaultServiceDesk.name);
                    mTicket.serviceDesk = data.defaultServiceDesk;
                    mFFList.get(5).content = String.format("%1$s - %2$s", sdName, data.user.name);
                    mFFAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Replaces the placeholder desk with the full one and shows its name in the handler row.
     */
    private void getServiceDeskDetail(String id) {
        TicketService.getInstance().getServiceDeskDetail(id, new EweiCallBack.RequestListener<ServiceDesk>() {
            @Override
            public void requestInfo(ServiceDesk data, boolean success, boolean fromCache) {
                if (data != null) {
                    mTicket.serviceDesk = data;
                    mFFList.get(5).content = Utils.chgServiceDeskName(data.name);
                    mFFAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Replaces the placeholder template with the full one and shows its name in the handler row.
     */
    private void getWorkflowTemplateDetail(String id) {
        TicketService.getInstance().getWorkflowTemplateDetail(Integer.valueOf(id), new EweiCallBack.RequestListener<WorkflowTemplate>() {
            @Override
            public void requestInfo(WorkflowTemplate data, boolean success, boolean fromCache) {
                if (data != null) {
                    mFFList.get(5).content = data.name;
                    mFFAdapter.notifyDataSetChanged();
                    mTicket.workflowTemplate = data;
                }
            }
        });
    }

    /**
     * Resolves comma-separated user ids to users and adds each one not already in the cc list,
     * matched by user id, as a cc entry with its name appended to the cc row. The cc list has
     * already been created by the add_ticket_cc case before this is called.
     */
    private void getEngineerDetailByCc(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        EngineerService.getInstance().getUserByIds(ids, new EweiCallBack.RequestListener<UserListByIdsResult>() {
            @Override
            public void requestInfo(UserListByIdsResult data, boolean success, boolean fromCache) {
                if (data == null || data.users == null || data.users.size() == 0) {
                    return;
                }

                for (User user : data.users) {
                    boolean find = false;
                    for (CopyTo ccs : mTicket.ccs) {
                        if ((ccs.user != null) && Utils.equals(ccs.user.id, user.id)) {
                            find = true;
                            break;
                        }
                    }

                    // skip users that are already in the cc list
                    if (find) {
                        continue;
                    }

                    if (TextUtils.isEmpty(mFFList.get(6).content)) {
                        mFFList.get(6).content = user.name;
                    } else {
                        mFFList.get(6).content += String.format(", %1$s", user.name);
                    }

                    mFFAdapter.notifyDataSetChanged();
                    mTicket.ccs.add(new CopyTo(user));
                }
            }
        });
    }

    /**
     * Loads every ticket type and keeps the one whose id matches, which gives the draft a named
     * type and fills the type row (index 7).
     */
    private void getTypeList(final Integer typeId) {
        TicketService.getInstance().getTypeList(new EweiCallBack.RequestListener<TicketTypeResult>() {
            @Override
            public void requestInfo(TicketTypeResult data, boolean success, boolean fromCache) {
                if (data != null) {
                    for (TicketType type : data.ticketTypes) {
                        if (Utils.equals(type.id, typeId)) {
                            mTicket.ticketType = type;
                            mFFList.get(7).content = type.name;
                            mFFAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the catalog's full name in the catalog row (index 8) and keeps the fetched catalog on
     * the draft.
     */
    private void getServiceCatalog(final Integer serviceCatalogId) {
        TicketService.getInstance().getServiceCatalogInfo(String.valueOf(serviceCatalogId), "", new EweiCallBack.RequestListener<ServiceCatalog>() {
            @Override
            public void requestInfo(ServiceCatalog data, boolean success, boolean fromCache) {
                if (data != null) {
                    mTicket.serviceCatalog = data;
                    mFFList.get(8).content = data.fullname;
                    mFFAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * On success the created tag is named and added to the draft, but the tags row (index 11)
     * shows only this latest name, even when several addtag operations run.
     */
    private void addTag(final String tagName) {
        OtherService.getInstance().creatTag(tagName, new EweiCallBack.RequestListener<Tag>() {
            @Override
            public void requestInfo(Tag tag, boolean success, boolean fromCache) {
                if (tag != null) {
                    mFFList.get(11).content = tagName;
                    mFFAdapter.notifyDataSetChanged();
                    if (mTicket.tags == null) {
                        mTicket.tags = new ArrayList<>();
                    }
                    tag.name = tagName;
                    mTicket.tags.add(tag);
                }
            }
        });
    }

    /**
     * Removes the tag found by name from this ticket's tags.
     */
    private void getTagList(String tagName) {
        OtherService.getInstance().getTagInfo(tagName, new EweiCallBack.RequestListener<Tag>() {
            @Override
            public void requestInfo(Tag tag, boolean success, boolean fromCache) {
                if (tag != null && tag.id != null && mTicket.tags != null) {
                    for (int i = mTicket.tags.size() - 1; i >= 0; i--) {
                        if (Utils.equals(mTicket.tags.get(i).id, tag.id)) mTicket.tags.remove(i);
                    }
                    mFFAdapter.updataResult("tags", PropertyUtils.extractTagContent(mTicket.tags));
                }
            }
        });
    }

    /**
     * 获取扩展字段列表
     */
    private void requestCustomFieldList() {
        // The error view is inserted once above the form and hidden by default.
        if (netWorkView == null) {
            netWorkView = new NetWorkView(this);
            llContent.addView(netWorkView.getView(), 0, netWorkView.getParams(llContent.getHeight()));
            netWorkView.getView().setVisibility(View.GONE);
        }

        // Field definitions come only from CustomFieldCache. When they are present the rows are
        // filled and submission is enabled; otherwise the finish button is hidden, keeping its
        // space, and the error view offers a retry that runs this same check again.
        if (CustomFieldCache.getInstance().isGetTicketField()) {
            netWorkView.getView().setVisibility(View.GONE);
            mTvFinish.setVisibility(View.VISIBLE);
            fillCustomFields(CustomFieldCache.getInstance().getTicketFields());
        } else {
            mTvFinish.setVisibility(View.INVISIBLE);
            netWorkView.getView().setVisibility(View.VISIBLE);
            netWorkView.updateView(0);
            netWorkView.setMsg("获取数据失败，不能新建工单");
            netWorkView.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    requestCustomFieldList();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }


        // A draft that already has a type, whether restored, copied or set by a template, gets its
        // type fields reloaded here, whether or not the definitions were available.
        if (this.mTicket != null && this.mTicket.ticketType != null && this.mTicket.ticketType.id != null) {
            getTicketTypeField(String.valueOf(this.mTicket.ticketType.id));
        }
    }

    /**
     * 扩展的字段列表
     *
     * @param ticketTypeId
     */
    public void getTicketTypeField(final String ticketTypeId) {

        if (TextUtils.isEmpty(ticketTypeId)) {
            fillTypeFields(null);
            return;
        }
        List<TicketFields> ftList = CustomFieldCache.getTicketFields(ticketTypeId);
        if (ftList != null) {
            fillTypeFields(ftList);
        } else {
            showLoadingDialog("数据加载中...");
            TicketService ts = TicketService.getInstance();

            ts.getTicketcustomField(ticketTypeId, new EweiCallBack.RequestListener<TicketFieldResult>() {
                @Override
                public void requestInfo(TicketFieldResult data, boolean success, boolean fromCache) {
                    hideLoadingDialog();
                    // On failure a toast asks the user to retry and the footer keeps its previous
                    // rows; a successful reply without a form clears the footer and caches
                    // nothing.
                    if (!success) {
                        showToast("获取扩展表单失败，请重试");
                    } else {
                        if (data == null || data.ticketCustomForm == null) {
                            fillTypeFields(null);
                        } else {
                            fillTypeFields(data.ticketCustomForm.customFormFields);
                            CustomFieldCache.putTicketField(ticketTypeId, data.ticketCustomForm.customFormFields);
                        }
                    }
                }
            });
        }
    }

    private void fillTypeFields(List<TicketFields> ftList) {

        // The footer is built once: an inflated layout whose ListView uses mFFTypeAdapter is
        // attached as a footer of the main list.
        if (mLvTypeFields == null) {
            View view = View.inflate(this, R.layout.linearlayout_ticket_editor, null);
            mLvTypeFields = (ListView) view.findViewById(R.id.lv_ticket_fields);
            mLvTypeFields.setAdapter(mFFTypeAdapter);
            mLvFields.addFooterView(view);
        }

        if (mFFTypeAdapter != null) {
            mFFTypeAdapter.removeAll();
        }

        if (ftList != null) {
            // Sorting puts fields in their configured order; it sorts the given list in place.
            Collections.sort(ftList, COMP_TICKET_POSITION);
        }

        // A new list each call keeps mFFTypeList indexes in step with the adapter, which the click
        // handler relies on.
        mFFTypeList = new ArrayList<>();
        if (ftList != null) {
            for (TicketFields tf : ftList) {
                CustomField custom = tf.customField;
                // Deleted, inactive or scan-disabled fields are skipped.
                if ((tf.deleted) || (custom == null) || !custom.active || !custom.getScanAble()) {
                    continue;
                }

                boolean newEnable = false;
                boolean isFindField = false;
                // Each field must also appear in the global ticket field definitions and be
                // scan-able there; its editability is taken from that global definition.
                for (CustomField cf : CustomFieldCache.getInstance().getTicketFields()) {
                    if (Utils.equals(cf.id, custom.id)) {
                        isFindField = true;
                        newEnable = cf.getScanAble();
                        custom.edit_able = cf.edit_able;
                        break;
                    }
                }

                if (!isFindField || !newEnable) {
                    continue;
                }

                // Fields with a system key or on the system form are skipped here because
                // fillCustomFields already shows them in the main list.
                if (!TextUtils.isEmpty(custom.systemFieldKey) || custom.sysCustomForm) {
                    continue;
                }

                TicketProperty tp = new TicketProperty();
                tp.name = custom.title;
                tp.required = custom.requiredWhenCreateTicket;
                tp.notes = custom.notes;
                tp.formType = FormType.CUSTOMFIELD;

                tp.setEditable(custom.edit_able);

                // A matching saved value from the draft, by field id, prefills the row; otherwise
                // its content stays unset.
                if (this.mTicket.ticketCustomFields != null && this.mTicket.ticketCustomFields.size() > 0) {
                    for (TicketCustomField tcf : this.mTicket.ticketCustomFields) {
                        if (Utils.equals(custom.id, (tcf.customField != null) ? tcf.customField.id : "")) {
                            tp.content = !TextUtils.isEmpty(tcf.value) ? tcf.value : tcf.customField.value;
                            break;
                        }
                    }
                }

                custom.value = tp.content;
                tp.obj = custom;
                mFFTypeList.add(tp);
            }

            mFFTypeAdapter.addList(mFFTypeList);
        }

        // A ListView inside another list does not size itself, so its height is set to the sum of
        // each row's measured height plus one divider per row; three rows of 120 px with 2 px
        // dividers give 366 px.
        int totalHeight = 0;
        int count = mFFTypeAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = mFFTypeAdapter.getView(i, null, mLvTypeFields);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = mLvTypeFields.getLayoutParams();

        params.height = totalHeight + (mLvTypeFields.getDividerHeight() * count);
        mLvTypeFields.setLayoutParams(params);

    }


    /**
     * Empties the adapter and the lists the screen holds.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFFAdapter != null) {
            mFFAdapter.removeAll();
        }

        if (mFFList != null) {
            mFFList.clear();
        }

        if (customFields != null) {
            customFields.clear();
        }
    }

    /**
     * Ignores non-editable rows. Fixed rows, found by fieldKey, open a picker with the request
     * code that onActivityResult handles for them; rows without a fieldKey are custom fields and
     * open a DialogManage dialog.
     */
    @Override
    public void onClickData(final TicketProperty data, final int position) {
        if (!data.editable) {
            return;
        }
        if (!TextUtils.isEmpty(data.fieldKey)) {
            switch (data.fieldKey) {
                case "ticket_template":
                    Intent templateIntent = new Intent(this, TicketTemplateActivity.class);
                    startActivityForResult(templateIntent, 9);
                    break;
                case "subject":
                    Intent tit = new Intent(this, TicketTopicActivity.class);
                    // The current subject is passed so the editor opens with it.
                    tit.putExtra("topic", data.content);
                    startActivityForResult(tit, 1);
                    break;
                case "ticket_description":
                    Intent intent = new Intent(this, TicketDescriptionActivity.class);
                    intent.putExtra("ticket_description", data.content);
                    startActivityForResult(intent, 10);

                    break;
                case "description_attachment":
                    Intent aintent = new Intent(this, TicketAttachmentActivity.class);
                    // Passes the earlier uploads so the attachment screen can show them.
                    if (mUaList != null && mUaList.size() > 0) {
                        aintent.putExtra("donelist", (Serializable) mUaList);
                    }
                    startActivityForResult(aintent, 11);
                    break;
                case "requester":
                    Intent rintent = new Intent(this, TicketRequesterActivity.class);
                    rintent.putExtra("isNewTicket", true);
                    startActivityForResult(rintent, 2);
                    break;
                case "handler":
                    Intent handlerIntent = new Intent(this, TicketHandlerActivity.class);
                    // The handler picker receives the whole draft, so it can see the current
                    // handler.
                    handlerIntent.putExtra("ticket_info", mTicket);
                    handlerIntent.putExtra("confirm", 2);
                    startActivityForResult(handlerIntent, 13);
                    break;
                case "ccs":
                    // The cc picker gets the current cc list and the requester.
                    Intent cintent = new Intent(this, TicketCopyToActivity.class);
                    cintent.putExtra("ccs", (Serializable) mTicket.ccs);
                    cintent.putExtra("ticket_requester", mTicket.requester);
                    startActivityForResult(cintent, 4);
                    break;
                case "ticket_type":
                    Intent typeIntent = new Intent(this, TicketTypeActivity.class);
                    typeIntent.putExtra("required", data.required);
                    typeIntent.putExtra("type", mTicket.ticketType);
                    startActivityForResult(typeIntent, 5);
                    break;
                case "service_catalog":

                    // The popup opens on the currently chosen catalog. On confirm, the tapped row
                    // shows the chosen path or an empty string, its reminder mark is cleared, and
                    // the draft takes the returned catalog.
                    if (serviceCatalogWindow != null) {
                        serviceCatalogWindow.initData(mTicket.serviceCatalog != null ? mTicket.serviceCatalog.id : null);
                        serviceCatalogWindow.setRequired(data.required);
                        serviceCatalogWindow.setConfirmonClickListener(new ServiceCatalogWindow.ConfirmonClickListener() {
                            @Override
                            public void confirmClick(String content, ServiceCatalog data) {
                                if (!TextUtils.isEmpty(content)) {
                                    mFFList.get(position).content = content;
                                } else {
                                    mFFList.get(position).content = "";
                                }

                                mFFList.get(position).isRemind = false;
                                mFFAdapter.notifyDataSetChanged();
                                mTicket.serviceCatalog = data;
                                serviceCatalogWindow.hide();
                            }
                        });
                        serviceCatalogWindow.show();
                    }
                    break;
                case "ticket_plantime":
                    // Opens a date-time dialog prefilled with the row's current value. A result
                    // that DateUtils.compareTime rejects shows "completion time may not be earlier
                    // than the ticket creation time" and is not stored.
                    DateTimeDialog dialog = new DateTimeDialog(this);
                    CustomField custom = new CustomField();
                    custom.title = "";
                    custom.value = data.content;
                    dialog.updateData(custom);
                    dialog.setOnlyShow(false);
                    dialog.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                        @Override
                        public void returnResult(String content1) {
                            if (mTicket.ticketMetric == null) {
                                mTicket.ticketMetric = new TicketMetric();
                            }
                            if (!DateUtils.compareTime(content1, "")) {
                                showToast("要求完成时间不得小于工单创建时间");
                            } else {
                                mTicket.ticketMetric.planSolvedAt = content1;
                                mFFList.get(position).content = content1;
                                mFFList.get(position).isRemind = false;
                                mFFAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    dialog.showDialog();
                    break;
                case "priority":
                    // The priority picker opens only once the options have been parsed, and
                    // receives both the options and the current choice.
                    if (mPriorityList != null) {
                        Intent pintent = new Intent(this, TicketPriorityActivity.class);
                        pintent.putExtra("priority", mPriority);
                        pintent.putExtra("priorityList", (Serializable) mPriorityList);
                        startActivityForResult(pintent, 7);
                    }
                    break;
                case "tags":
                    Intent tagIntent = new Intent(this, TicketTagsActivity.class);
                    // The tag screen is opened with tag type "ticket_r_tag" and the draft's
                    // current tags.
                    tagIntent.putExtra("tagType", "ticket_r_tag");
                    tagIntent.putExtra("tags", (Serializable) mTicket.tags);
                    startActivityForResult(tagIntent, 8);
                    break;
            }
        } else {

            // The click position indexes mFFList directly, which holds because the adapter was
            // given mFFList; the dialog's result updates the row text and the CustomField's value.
            CustomField cf = (CustomField) data.obj;
            if (dialogManage == null) {
                dialogManage = new DialogManage();
            }
            dialogManage.setIsLock(false);
            dialogManage.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                @Override
                public void returnResult(String content) {
                    mFFList.get(position).content = content;
                    mFFAdapter.notifyDataSetChanged();
                    mFFList.get(position).isRemind = false;
                    mFFList.get(position).obj.value = content;
                }
            });
            dialogManage.showDialog(this, cf);
        }
    }

    /**
     * Click handler for the footer list. Every row there is a custom field, so it always opens
     * DialogManage and writes the result into mFFTypeList at the tapped position.
     */
    private FormLineAdapter.IReturnClickData<TicketProperty> returnClickData = new FormLineAdapter.IReturnClickData<TicketProperty>() {
        @Override
        public void onClickData(final TicketProperty data, final int position) {
            if (!data.editable) {
                return;
            }
            CustomField cf = (CustomField) data.obj;
            if (dialogManage == null) {
                dialogManage = new DialogManage();
            }
            dialogManage.setIsLock(false);
            dialogManage.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                @Override
                public void returnResult(String content) {
                    mFFTypeList.get(position).content = content;
                    mFFTypeAdapter.notifyDataSetChanged();
                    mFFTypeList.get(position).isRemind = false;
                    mFFTypeList.get(position).obj.value = content;
                }
            });
            dialogManage.showDialog(NewTicketActivity.this, cf);
        }
    };

    /**
     * These lifecycle overrides only report each event to the tracing instrumentation before or
     * after calling super.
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
