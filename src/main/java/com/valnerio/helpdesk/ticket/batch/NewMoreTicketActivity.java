/*
 * Runs a new-ticket form: it fills a list of fixed rows from a passed-in or empty draft, adds
 * custom-field rows from CustomFieldCache, and shows the fields of the chosen ticket type in a
 * second list attached as a footer. Tapping a row opens a picker activity, dialog or popup window,
 * and each result is written both to the row's display text and to the draft mTicket. A chosen
 * template resets the form and then applies its operations, some of which finish later in network
 * callbacks. On finish the draft is validated and copied into a new Ticket that holds only ids and
 * values, and that copy is returned to the caller through setResult. fillFixedFields must run
 * before fillCustomFields, because system fields only patch fixed rows that already exist.
 */
package com.valnerio.helpdesk.ticket.batch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.cache.CustomFieldCache;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.entity.CopyTo;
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
import com.valnerio.helpdesk.ticket.TicketAttachmentActivity;
import com.valnerio.helpdesk.ticket.TicketCopyToActivity;
import com.valnerio.helpdesk.ticket.TicketDescriptionActivity;
import com.valnerio.helpdesk.ticket.TicketPriorityActivity;
import com.valnerio.helpdesk.ticket.TicketTagsActivity;
import com.valnerio.helpdesk.ticket.TicketTemplateActivity;
import com.valnerio.helpdesk.ticket.TicketTopicActivity;
import com.valnerio.helpdesk.ticket.TicketTypeActivity;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.PropertyUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkView;
import com.valnerio.helpdesk.widget.customfielddialog.AbstractCustomFieldDialog;
import com.valnerio.helpdesk.widget.customfielddialog.DateTimeDialog;
import com.valnerio.helpdesk.widget.customfielddialog.DialogManage;
import com.valnerio.helpdesk.widget.form.FormLineAdapter;
import com.valnerio.helpdesk.widget.form.FormType;
import com.valnerio.helpdesk.widget.servicecatalog.ServiceCatalogWindow;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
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
 * 新建工单
 */
@NBSInstrumented
public class NewMoreTicketActivity extends BaseActivity implements FormLineAdapter.IReturnClickData<TicketProperty> {
    private static final String TAG = NewMoreTicketActivity.class.getSimpleName();

    /**
     * Orders ticket-type fields by ascending position for fillTypeFields. It calls compareTo on
     * the first field's position, so that position must not be null. The Comparator is declared
     * raw, so Collections.sort accepts it without a type check.
     */
    private static final Comparator COMP_TICKET_POSITION = new Comparator<TicketFields>() {
        @Override
        public int compare(TicketFields ticketFields, TicketFields t1) {
            return ticketFields.position.compareTo(t1.position);
        }
    };

    public NBSTraceUnit _nbs_trace;

    private LinearLayout llContent;
    /**
     * mLvFields shows the fixed rows and the ordinary custom-field rows. mLvTypeFields is created
     * only on the first fillTypeFields call, and its whole layout is then added as a footer of
     * mLvFields, so the two lists scroll as one.
     */
    private ListView mLvFields, mLvTypeFields;
    private FormLineAdapter<TicketProperty> mFFAdapter;//固定字段
    private FormLineAdapter mFFTypeAdapter;//工单类型字段

    /**
     * Row order is fixed by fillFixedFields: index 0 is the template, 1 subject, 2 description, 3
     * description attachments, 4 ccs, 5 type, 6 service catalog, 7 plan time, 8 priority and 9
     * tags. Custom rows are appended after these, so loadTicketTemplate and the network callbacks
     * can reach fixed rows through get(n) with these numbers.
     */
    private List<TicketProperty> mFFList = new ArrayList<>();
    /**
     * Type options parsed from the ticket_type system field in fillCustomFields. They are used
     * only to map a stored type id to its display name.
     */
    private List<NameValue> mTypeList = new ArrayList<>();
    /**
     * Priority options parsed from the priority system field. The parse result replaces the
     * initial empty list, and the priority row opens its picker only while this list is not null.
     */
    private List<NameValue> mPriorityList = new ArrayList<>();
    private NetWorkView netWorkView;
    /**
     * The draft that every picker writes into. It is never returned itself; createTicket copies
     * only selected ids and values from it into a new Ticket.
     */
    private Ticket mTicket;//填入数据到控件中
    /**
     * The currently selected priority, passed to the priority picker so it can preselect an entry.
     * It is replaced either by a matched option in fillCustomFields or by the picker's result.
     */
    private NameValue mPriority = new NameValue();

    //工单类型动态字段的属性
    private List<TicketProperty> mFFTypeList = new ArrayList<>();
    private ServiceCatalogWindow serviceCatalogWindow;
    /**
     * Rebuilt on every createTicket call from the CustomField objects held by the rows of both
     * lists, and emptied in onDestroy.
     */
    private List<CustomField> customFields;

    // 附件
    private List<UploadAttachment> mUaList;

    // 临时属性对象
    private TicketProperty tempTp;
    /**
     * Created on first use and shared by the fixed-list and type-list click handlers. Each click
     * sets a new return listener, so a result always goes to the row that was tapped last.
     */
    private DialogManage dialogManage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_editor);

        // 工单信息
        mTicket = (Ticket) this.getIntent().getSerializableExtra("ticket_info");
        // A ticket passed in as ticket_info is reused as a template for a new one. Its id is
        // cleared so that the copy built in createTicket never carries the old ticket's id. A
        // missing extra gives an empty draft.
        if (mTicket == null) {
            mTicket = new Ticket();
        } else {
            mTicket.id = null;
        }
        // The order matters here: initControl creates the adapters and views, fillFixedFields
        // builds the rows that requestCustomFieldList patches, and requestCustomFieldList adds
        // custom rows and type fields to those adapters.
        mTicket.uId = Utils.getUid();
        // init controller
        initControl();

        // 填充固定字段
        fillFixedFields();

        // request ticket custom field list
        requestCustomFieldList();
        NBSTraceEngine.exitMethod();
    }

    /**
     * 获取工单字段的列表
     */
    private void requestCustomFieldList() {
        // The retry view is created only once and inserted at the top of llContent. On later calls
        // only its visibility and message change.
        if (netWorkView == null) {
            netWorkView = new NetWorkView(NewMoreTicketActivity.this);
            llContent.addView(netWorkView.getView(), 0, netWorkView.getParams(llContent.getHeight()));
            netWorkView.getView().setVisibility(View.GONE);
        }
        // No request is made here; the method only reads CustomFieldCache. When the cache holds
        // ticket fields, the finish button is shown and custom rows are filled. Otherwise the
        // finish button is hidden (INVISIBLE keeps its space) and the retry view is shown. Tapping
        // retry calls this method again, so the form stays blocked until the cache has the fields.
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
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    requestCustomFieldList();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Type fields are loaded whether or not the custom fields were available, so a draft that
        // already has a type id gets its type rows on the first pass.
        if (mTicket != null && mTicket.ticketType != null && mTicket.ticketType.id != null) {
            getTicketTypeField(String.valueOf(mTicket.ticketType.id));
        }
    }

    /**
     * 初始化工具栏
     */
    private void initControl() {
        llContent = (LinearLayout) findViewById(R.id.ll_content);

        // These three fields are not declared in this class, so they come from BaseActivity. They
        // must be assigned here before requestCustomFieldList changes mTvFinish's visibility.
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

        // The finish button only builds and returns the ticket. When validation fails,
        // createTicket shows a toast and the screen stays open.
        mTvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                createTicket();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Clearing starts from a fresh Ticket, and the uId set in onCreate is restored
                // here.
                mTicket = new Ticket();
                mTicket.uId = Utils.getUid();
                // This clears the rows; fillFixedFields then rebuilds the fixed rows, and
                // requestCustomFieldList re-adds custom rows and reloads type fields for the new,
                // typeless draft.
                mFFList.clear();
                // 填充固定字段
                fillFixedFields();

                // request ticket custom field list
                requestCustomFieldList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The fixed list reports clicks to this activity's onClickData, while the type list
        // reports them to returnClickData. Both click paths finally open a custom-field dialog,
        // but only the fixed path also handles fieldKey rows.
        mFFAdapter = new FormLineAdapter<>(this);
        mFFTypeAdapter = new FormLineAdapter<>(this);

        mLvFields = (ListView) findViewById(R.id.lv_tp_fields);
        mLvFields.setAdapter(mFFAdapter);

        // 绑定回调
        mFFAdapter.setReturnClickData(this);
        mFFTypeAdapter.setReturnClickData(returnClickData);

        // One catalog popup is kept for the activity's whole life, and each tap on the catalog row
        // reinitialises it with the current selection.
        serviceCatalogWindow = new ServiceCatalogWindow(this);
    }

    /**
     * 创建工单
     */
    private void createTicket() {
        // 检查自定义字段的值
        if (!mFFAdapter.checkPropertyInfo() || !mFFTypeAdapter.checkPropertyInfo()) return;

        //获取固定字段中的必填字段
        boolean ticketDescription = false;
        // Only subject is always required. For these four rows the required flag starts false in
        // fillFixedFields and can be set to true by the matching system field in fillCustomFields,
        // so the flags are read back from the rows here.
        boolean typeInfo = false, serviceDeptInfo = false, priorityInfo = false;
        for (TicketProperty tp : mFFList) {

            // Only the four keys listed here affect validation. Any other key, including subject,
            // is ignored by this switch.
            switch (tp.fieldKey) {
                case "ticket_description":
                    ticketDescription = tp.required;
                    break;
                case "ticket_type":
                    typeInfo = tp.required;
                    break;
                case "service_catalog":
                    serviceDeptInfo = tp.required;
                    break;
                case "priority":
                    priorityInfo = tp.required;
                    break;
            }
        }

        // The result holds references only by id, plus plain values, with status new. Validation
        // runs in a fixed order: subject, description, type, service catalog, priority. The first
        // failure shows a toast and returns, and by then no part of mTicket has been changed.
        Ticket ticketAdd = new Ticket();
        ticketAdd.uId = mTicket.uId;
        ticketAdd.status = "new";

        // 主题，必填
        ticketAdd.subject = mTicket.subject;
        // Subject must be non-empty whatever the configuration says.
        if (TextUtils.isEmpty(ticketAdd.subject)) {
            showToast("请输入主题");
            return;
        }

        // 描述，按配置必填
        String description = null;
        // Only ticketComment.content is read. fillFixedFields has already moved a plain
        // description into ticketComment, so both sources end up here.
        if (mTicket.ticketComment != null && !TextUtils.isEmpty(mTicket.ticketComment.content)) {
            description = mTicket.ticketComment.content;
        }

        if (ticketDescription && TextUtils.isEmpty(description)) {
            showToast("请输入描述");
            return;
        }

        // 描述
        if (description != null) {
            // The public or private flag is copied only when the draft had a comment; otherwise
            // the new comment keeps its default.
            ticketAdd.ticketComment = new TicketComment();
            if (mTicket.ticketComment != null) {
                ticketAdd.ticketComment.open = mTicket.ticketComment.open;
            }
            ticketAdd.ticketComment.content = description;
        } else {
            // With no description the ticket carries neither a comment nor a description, unless
            // attachments below add an empty comment again.
            ticketAdd.ticketComment = null;
            ticketAdd.description = null;
        }

        // extract description attachments
        if (mTicket.ticketComment != null && mTicket.ticketComment.attachments != null) {
            // Only the id of each uploaded attachment is sent. When there is no description text,
            // a comment is still created to carry the attachments.
            for (Attachment attachment : mTicket.ticketComment.attachments) {
                Attachment attachmentTmp = new Attachment();
                attachmentTmp.id = attachment.id;

                if (ticketAdd.ticketComment == null) {
                    ticketAdd.ticketComment = new TicketComment();
                }

                ticketAdd.ticketComment.attachments.add(attachmentTmp);
            }//end for
        }

        // extract ccs list
        if (mTicket.ccs != null && mTicket.ccs.size() > 0) {
            // Each entry keeps exactly one reference, checked in this order: user, then email,
            // then user group, then service desk. An entry with none of the four still adds an
            // empty CopyTo. Example: an entry holding both a user and an email sends only the user
            // id.
            ticketAdd.ccs = new ArrayList<>();
            for (CopyTo copyTo : mTicket.ccs) {
                CopyTo ccTmp = new CopyTo();
                // first check user
                if (copyTo.user != null) {
                    ccTmp.user = new User();
                    ccTmp.user.id = copyTo.user.id;
                } else if (!TextUtils.isEmpty(copyTo.email)) {// is email
                    ccTmp.email = copyTo.email;
                } else if (copyTo.userGroup != null) {
                    ccTmp.userGroup = new UserGroup();
                    ccTmp.userGroup.id = copyTo.userGroup.id;
                } else if (copyTo.serviceDesk != null) {
                    ccTmp.serviceDesk = new ServiceDesk();
                    ccTmp.serviceDesk.id = copyTo.serviceDesk.id;
                }

                // pile into list
                ticketAdd.ccs.add(ccTmp);
            }
            //end for
        }

        // ticket plan time
        if (mTicket.ticketMetric != null && !TextUtils.isEmpty(mTicket.ticketMetric.planSolvedAt)) {
            // A plan time is sent only when one is set. fillFixedFields and the date dialog have
            // already checked it against compareTime.
            ticketAdd.ticketMetric = new TicketMetric();
            ticketAdd.ticketMetric.planSolvedAt = mTicket.ticketMetric.planSolvedAt;
        }

        // ticket types
        if (mTicket.ticketType != null) {
            // A set type is always sent by id. When it is missing, an error follows only if the
            // type row was configured as required.
            ticketAdd.ticketType = new TicketType();
            ticketAdd.ticketType.id = mTicket.ticketType.id;
        } else {
            if (typeInfo) {
                showToast("请选择类型");
                return;
            }
        }
        // The catalog works like the type: it is sent by id when set, and rejected when missing
        // only if the row is required.
        if (mTicket.serviceCatalog != null) {
            ticketAdd.serviceCatalog = new ServiceCatalog();
            ticketAdd.serviceCatalog.id = mTicket.serviceCatalog.id;
        } else {
            if (serviceDeptInfo) {
                showToast("请选择服务目录");
                return;
            }
        }
        // priority
        if (!TextUtils.isEmpty(mTicket.priority)) {
            // mTicket.priority holds the option value, not the display name shown in the row.
            ticketAdd.priority = mTicket.priority;
        } else {
            if (priorityInfo) {
                showToast("请选择优先级");
                return;
            }
        }

        // extract tags
        if (mTicket.tags != null) {
            // An existing tag is sent by id and a tag without an id by name. Example: [{id 4},
            // {name "vpn"}] becomes [{id 4}, {name "vpn"}] with no other fields. A non-null but
            // empty tag list is sent as an empty list.
            ticketAdd.tags = new ArrayList<>();
            for (Tag tag : mTicket.tags) {
                Tag tagTmp = new com.valnerio.helpdesk.entity.Tag();
                if (tag.id != null) {
                    tagTmp.id = tag.id;
                } else {
                    tagTmp.name = tag.name;
                }
                ticketAdd.tags.add(tagTmp);
            }
        }

        // extract customfields
        customFields = new ArrayList<>();
        // The row's content is written into the row's own CustomField object, so the rows keep
        // this value after a failed submit or if the user goes back.
        for (TicketProperty tp : mFFList) {
            if (tp.obj != null) {
                CustomField customField = (CustomField) tp.obj;
                customField.value = tp.content;
                customFields.add(customField);
            }
        }

        // 工单类型自定义字段
        for (TicketProperty tp : this.mFFTypeList) {
            // Type rows are added after fixed-list rows, so both sets go into one list of ticket
            // custom fields.
            if (tp.obj != null) {
                CustomField customField = (CustomField) tp.obj;
                customField.value = tp.content;
                customFields.add(customField);
            }
        }

        // make up ticket's customfields
        if (customFields.size() > 0) {
            // Each entry holds only the field id and its value. Without any custom rows the list
            // stays unset instead of being empty.
            ticketAdd.ticketCustomFields = new ArrayList<>();
            for (CustomField customField : customFields) {
                TicketCustomField ticketCustomField = new TicketCustomField();
                ticketCustomField.customField = new CustomField();
                ticketCustomField.customField.id = customField.id;

                ticketCustomField.value = customField.value;
                ticketAdd.ticketCustomFields.add(ticketCustomField);
            }
        }
        // The ticket is not sent to a server here; the caller gets it as the ticket_info extra
        // with RESULT_OK and does the submission itself.
        Intent intent = new Intent();
        intent.putExtra("ticket_info", ticketAdd);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 填充固定的字段
     */
    private void fillFixedFields() {
        // Every call rebuilds all ten fixed rows from mTicket in the order the get(n) indexes rely
        // on. Changing this order means changing every fixed index used in this class.
        if (mFFList.size() > 0) {
            mFFList.clear();
        }
        //工单模板
        tempTp = new TicketProperty();
        // The template row has no value of its own; after a template is chosen, onActivityResult
        // shows the template's name here.
        tempTp.name = "工单模板";
        tempTp.notes = "选取工单模板";
        tempTp.content = "";
        tempTp.fieldKey = "ticket_template";
        tempTp.isTextInfo = false;
        mFFList.add(tempTp);
        //工单主题
        tempTp = new TicketProperty();
        tempTp.name = "主题";
        tempTp.fieldKey = "subject";
        tempTp.required = true;
        // Subject is the only fixed row marked required from the start.
        tempTp.content = mTicket.subject;
        tempTp.isTextInfo = true;
        mFFList.add(tempTp);

        //工单描述
        tempTp = new TicketProperty();
        tempTp.name = "描述";
        tempTp.fieldKey = "ticket_description";
        tempTp.required = false;
        tempTp.isTextInfo = true;

        // The comment text comes first. A plain description is used only when there is no comment
        // text, and it is then copied into ticketComment so that createTicket, which reads only
        // the comment, still sends it.
        if (mTicket.ticketComment != null && !TextUtils.isEmpty(mTicket.ticketComment.content)) {
            tempTp.content = mTicket.ticketComment.content;
        } else if (!TextUtils.isEmpty(mTicket.description)) {
            tempTp.content = mTicket.description;

            if (mTicket.ticketComment == null) mTicket.ticketComment = new TicketComment();
            mTicket.ticketComment.content = mTicket.description;
        } else {
            tempTp.content = "";
        }
        mFFList.add(tempTp);

        //工单描述附件
        tempTp = new TicketProperty();
        tempTp.name = "描述附件";
        tempTp.fieldKey = "description_attachment";
        tempTp.required = false;
        tempTp.isTextInfo = false;
        if (mTicket.ticketComment != null
                && mTicket.ticketComment.attachments != null
                && mTicket.ticketComment.attachments.size() > 0) {
            // The row shows a count of attachments, for example 3 attachments gives the text with
            // 3 in it. The upload list is kept in mUaList so the attachment screen can show the
            // earlier uploads again.
            tempTp.content = String.format("已添加%1$d个附件", mTicket.ticketComment.attachments.size());
            mUaList = mTicket.mUaList;
        } else {
            tempTp.content = "";
        }

        mFFList.add(tempTp);

        //抄送给-抄送人
        tempTp = new TicketProperty();
        tempTp.name = "抄送给";
        tempTp.fieldKey = "ccs";
        tempTp.required = false;
        tempTp.isTextInfo = false;
        if (mTicket.ccs != null && mTicket.ccs.size() > 0) {
            // Shown as comma-separated names built by extractCcsContent.
            tempTp.content = extractCcsContent(mTicket.ccs);
        } else {
            tempTp.content = "";
        }
        mFFList.add(tempTp);

        //类型
        tempTp = new TicketProperty();
        tempTp.name = "类型";
        tempTp.fieldKey = "ticket_type";
        tempTp.required = false;
        tempTp.isTextInfo = false;
        if (mTicket.ticketType != null) {
            // Only the type name is shown; fillCustomFields later maps a stored id to a name
            // through replaceFixedOption.
            tempTp.content = mTicket.ticketType.name;
        } else {
            tempTp.content = "";
        }
        mFFList.add(tempTp);

        //服务目录
        tempTp = new TicketProperty();
        tempTp.name = "服务目录";
        tempTp.isTextInfo = false;
        tempTp.fieldKey = "service_catalog";
        tempTp.required = false;

        if (mTicket.serviceCatalog != null) {
            tempTp.content = mTicket.serviceCatalog.name;
        } else {
            tempTp.content = "";
        }
        mFFList.add(tempTp);

        //完成时间
        tempTp = new TicketProperty();
        tempTp.name = "完成时间";
        tempTp.fieldKey = "ticket_plantime";
        tempTp.required = false;
        tempTp.isTextInfo = false;
        if (mTicket.ticketMetric != null && !TextUtils.isEmpty(mTicket.ticketMetric.planSolvedAt)) {
            // A plan time for which compareTime returns false is replaced by the current time,
            // which the form then shows and submits.
            if (!DateUtils.compareTime(mTicket.ticketMetric.planSolvedAt, ""))
                tempTp.content = mTicket.ticketMetric.planSolvedAt = DateUtils.getNow();
            else
                tempTp.content = mTicket.ticketMetric.planSolvedAt;
        } else {
            tempTp.content = "";
        }
        mFFList.add(tempTp);

        //优先级
        tempTp = new TicketProperty();
        tempTp.name = "优先级";
        tempTp.fieldKey = "priority";
        tempTp.required = false;
        tempTp.isTextInfo = false;

        // The display name is preferred over the raw value. When both are empty, content is left
        // unset instead of being set to "", unlike the other rows.
        if (!TextUtils.isEmpty(mTicket.priorityname)) {
            tempTp.content = mTicket.priorityname;
        } else if (!TextUtils.isEmpty(mTicket.priority)) {
            tempTp.content = mTicket.priority;
        }
        mFFList.add(tempTp);

        //标签
        tempTp = new TicketProperty();
        tempTp.name = "标签";
        tempTp.isTextInfo = false;
        tempTp.fieldKey = "tags";
        tempTp.required = false;

        if (mTicket.tags != null && mTicket.tags.size() > 0) {
            // Tag names are joined for display by PropertyUtils.
            tempTp.content = PropertyUtils.extractTagContent(mTicket.tags);
        } else {
            tempTp.content = "";
        }
        mFFList.add(tempTp);
    }

    /**
     * 填充自定义的字段
     * 然后整合一起放到mFFList中
     */
    private void fillCustomFields(List<CustomField> CustomFields) {
        //处理自定义的字段列表
        for (CustomField customField : CustomFields) {
            // Fields that fail getScanAble are skipped completely: they get no row, and they do
            // not change any fixed row.
            if (!customField.getScanAble()) continue;

            // There are two paths. Active fields with no system key that belong to the system
            // custom form become new rows, each holding its CustomField in obj. Fields with a
            // system key patch the fixed row whose fieldKey matches. Any other field is ignored.
            if (TextUtils.isEmpty(customField.systemFieldKey)
                    && customField.sysCustomForm && customField.active) {
                //处理自定义字段
                tempTp = new TicketProperty();
                tempTp.name = customField.title;
                tempTp.required = customField.requiredWhenCreateTicket;
                tempTp.obj = customField;
                tempTp.notes = customField.notes;
                tempTp.formType = FormType.CUSTOMFIELD;
                tempTp.setEditable(customField.edit_able);

                // The first ticket value for the same field id wins. An empty ticket value falls
                // back to the value stored on the ticket's own CustomField.
                if (mTicket.ticketCustomFields != null && mTicket.ticketCustomFields.size() > 0) {
                    for (TicketCustomField ticketCustomField : mTicket.ticketCustomFields) {
                        if (ticketCustomField.customField != null && Utils.equals(customField.id, ticketCustomField.customField.id)) {
                            // 优先使用工单自定义字段
                            tempTp.content = !TextUtils.isEmpty(ticketCustomField.value) ? ticketCustomField.value : ticketCustomField.customField.value;
                            customField.value = tempTp.content;
                            break;
                        }
                    }
                }

                // Type handling runs after the ticket value was copied. multi_options and options
                // use their defaults only when the passed-in ticket gave no value. Every other type resets
                // customField.value to "" while tempTp.content keeps the copied value.
                if ("multi_options".equals(customField.type)) {
                    List<Map<String, Object>> customMultiOptions = PropertyUtils.parsingCustomMultiOption(customField.customFieldOptions);
                    if (TextUtils.isEmpty(tempTp.content)) tempTp.content = PropertyUtils.replaceCustomMultiOption(customMultiOptions);
                    customField.value = tempTp.content;
                } else if ("options".equals(customField.type)) {
                    //针对options处理
                    if (TextUtils.isEmpty(tempTp.content)) tempTp.content = customField.defaultValue;
                    customField.value = tempTp.content;
                } else {
                    customField.value = "";
                }
                //正则表达式验证的信息
                tempTp.regexpForValidation = customField.regexpForValidation;
                // Text-type fields are marked so the adapter can treat them as text rows; the type
                // string decides this in PropertyUtils.
                tempTp.isTextInfo = PropertyUtils.isTextProperty(customField.type);
                mFFList.add(tempTp);
            } else if (!TextUtils.isEmpty(customField.systemFieldKey)) {
                //用系统字段的配置更新对应的固定字段
                for (TicketProperty tp : this.mFFList) {
                    if (Utils.equals(tp.fieldKey, customField.systemFieldKey)) {
                        tp.required = customField.requiredWhenCreateTicket;
                        tp.name = customField.title;
                        if (TextUtils.isEmpty(tp.content)) tp.content = customField.defaultValue;
                        tp.notes = customField.notes;
                        tp.setEditable(customField.edit_able);

                        if ("priority".equals(tp.fieldKey)) {
                            // The stored priority value is replaced by its option name for
                            // display. Example: content "2" with options [{name "High", value
                            // "2"}] shows High, while mTicket.priority and mPriority keep the
                            // value "2". Without a match the row keeps the raw value.
                            mPriorityList = GsonUtils.parsingToListT(customField.customFieldOptions, NameValue[].class);
                            NameValue priorityValue = replaceFixedOption(tp, mPriorityList);
                            if (priorityValue != null) {
                                mPriority = priorityValue;
                                mTicket.priority = priorityValue.value;
                            }
                        } else if ("ticket_type".equals(tp.fieldKey)) { //类型
                            // A matched type gets a new TicketType with the parsed id and the
                            // option name. Integer.valueOf throws NumberFormatException if the
                            // option value is not numeric.
                            mTypeList = GsonUtils.parsingToListT(customField.customFieldOptions, NameValue[].class);
                            NameValue typeValue = replaceFixedOption(tp, mTypeList);
                            if (typeValue != null) {
                                mTicket.ticketType = new TicketType();
                                mTicket.ticketType.id = Integer.valueOf(typeValue.value);
                                mTicket.ticketType.name = typeValue.name;
                            }
                        }
                    }
                }
            }
        }
        // The adapter gets the whole row list, fixed and custom, after all patching is done.
        mFFAdapter.addList(mFFList);
        mFFAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the first option whose value equals the row's content and swaps that content for the
     * option's name. A null list, or no matching option, leaves the row as it is and returns null.
     */
    private NameValue replaceFixedOption(TicketProperty tp, List<NameValue> mList) {
        if (mList == null) return null;
        NameValue returnItem = null;
        for (NameValue nameValue : mList) {
            if (Utils.equals(nameValue.value, tp.content)) {
                tp.content = nameValue.name;
                returnItem = nameValue;
                break;
            }
        }
        return returnItem;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent returns before super.onActivityResult. Results that are not RESULT_OK are
        // ignored but still reach super. Request codes: 9 template, 1 subject, 2 requester, 10
        // description, 4 ccs, 5 type, 7 priority, 8 tags, 11 attachments, 13 handler.
        if (data == null) return;
        String result;
        if (resultCode == RESULT_OK) {
            Serializable serializable;
            switch (requestCode) {
                // 工单模板
                case 9:
                    // A template replaces the whole draft, just like the clear button, before its
                    // operations are applied. Operations that look data up over the network finish
                    // later and write into the new draft.
                    mTicket = new Ticket();
                    mTicket.uId = Utils.getUid();
                    mFFList.clear();
                    // 填充固定字段
                    fillFixedFields();

                    // request ticket custom field list
                    requestCustomFieldList();
                    TicketTemplate template = (TicketTemplate) data.getSerializableExtra("template");
                    if (template != null) {
                        // Index 0 is the template row set up by fillFixedFields.
                        mFFList.get(0).content = template.name;
                        mFFAdapter.notifyDataSetChanged();
                        loadTicketTemplate(template);
                    }
                    break;
                // 工单主题
                case 1:
                    result = data.getStringExtra("topic");
                    // The row text and the draft are both updated, so the next tap passes the new
                    // subject back into the subject screen.
                    mFFAdapter.updataResult("subject", result);
                    mTicket.subject = result;
                    break;
                // 请求人
                case 2:
                    // The requester is read without a null check, so this result must carry a
                    // User.
                    User user = (User) data.getSerializableExtra("ticket_requester");
                    mFFAdapter.updataResult("requester", user.name);
                    mTicket.requester = user;
                    break;
                // 工单描述
                case 10:
                    result = data.getStringExtra("ticket_description");
                    mFFAdapter.updataResult("ticket_description", result);
                    if (mTicket.ticketComment == null) {
                        mTicket.ticketComment = new TicketComment();
                    }
                    mTicket.ticketComment.content = result;
                    break;
                // 抄送给
                case 4:
                    // The draft's cc list is emptied and refilled, which requires a non-null list
                    // from the picker. The row text is then rebuilt from the draft.
                    List<CopyTo> ccslist = (List<CopyTo>) data.getSerializableExtra("ccs");
                    replaceCcsUser(ccslist);
                    mFFAdapter.updataResult("ccs", extractCcsContent(mTicket.ccs));
                    break;
                // 类型
                case 5:
                    // Choosing no type clears the type fields with fillTypeFields(null). Choosing
                    // a type with an id loads its fields from the cache or the network.
                    TicketType ticketType = (TicketType) data.getSerializableExtra("type");
                    result = ticketType != null ? ticketType.name : "";
                    mFFAdapter.updataResult("ticket_type", result);
                    mTicket.ticketType = ticketType;
                    if (ticketType != null && ticketType.id != null) {
                        getTicketTypeField(String.valueOf(ticketType.id));
                    } else {
                        fillTypeFields(null);
                    }
                    break;
                // 优先级
                case 7:
                    serializable = data.getSerializableExtra("priority");
                    // A null result clears the priority to empty strings, so createTicket treats
                    // it as unset.
                    if (serializable != null) {
                        mPriority = (NameValue) serializable;
                        mTicket.priority = mPriority.value;
                        mTicket.priorityname = mPriority.name;
                    } else {
                        mPriority = new NameValue();
                        mPriority.name = "";
                        mPriority.value = "";
                        mTicket.priority = "";
                    }
                    result = serializable != null ? mPriority.name : "";
                    mFFAdapter.updataResult("priority", result);
                    break;
                // 标签
                case 8:
                    serializable = data.getSerializableExtra("tags");
                    // The picker's list replaces the draft's tags as it is, null included, and the
                    // row shows the joined names.
                    mTicket.tags = (List<Tag>) serializable;
                    result = PropertyUtils.extractTagContent(mTicket.tags);
                    mFFAdapter.updataResult("tags", result);
                    break;
                // 描述附件
                case 11:
                    serializable = data.getSerializableExtra("attachments");
                    mUaList = (List<UploadAttachment>) data.getSerializableExtra("ualist");
                    // Both the server attachment list and the upload list are stored on the draft,
                    // so that fillFixedFields can restore them after a reload. An empty or missing
                    // list clears both but keeps the comment object.
                    if (serializable != null && ((List) serializable).size() > 0) {
                        result = String.format("已添加%1$d个附件", ((List) serializable).size());
                        if (mTicket.ticketComment == null) {
                            mTicket.ticketComment = new TicketComment();
                        }
                        mTicket.ticketComment.attachments = (List<Attachment>) serializable;
                        mTicket.mUaList = mUaList;
                    } else {
                        result = "";
                        if (mTicket.ticketComment == null) {
                            mTicket.ticketComment = new TicketComment();
                        }
                        mTicket.ticketComment.attachments = null;
                        mTicket.mUaList = null;
                        mFFAdapter.notifyDataSetChanged();
                    }
                    mFFAdapter.updataResult("description_attachment", result);
                    break;
                // 处理人
                case 13:
                    // Type 0 means nothing was chosen and changes nothing. Type 1 is an engineer
                    // within a service desk, 2 a service desk only, 3 a workflow template. Example
                    // for type 1: a desk name that maps to "Ops" with engineer Ann shows Ops/Ann;
                    // an empty mapped name shows only Ann.
                    int rtype = data.getIntExtra("type", 0);
                    if (rtype == 0) break;/*失败*/
                    result = "";/*分配组 或者流程*/
                    ServiceDesk serviceDesk;
                    WorkflowTemplate workflowTemplate;
                    if (rtype == 1) {/*支持人员*/
                        serviceDesk = (ServiceDesk) data.getSerializableExtra("svcdesk");
                        Engineer engineer = (Engineer) data.getSerializableExtra("engineer");

                        String sname = Utils.chgServiceDeskName(serviceDesk.name);
                        result = TextUtils.isEmpty(sname) ? String.format("%1$s", engineer.user.name) : String.format("%1$s/%2$s", sname, engineer.user.name);
                        mTicket.serviceDesk = serviceDesk;
                        mTicket.engineer = engineer;
                        // Engineer and desk are exclusive with a workflow: setting one pair clears
                        // the other.
                        mTicket.workflowTemplate = null;
                    } else if (rtype == 2) {/*分配组*/
                        serviceDesk = (ServiceDesk) data.getSerializableExtra("svcdesk");
                        result = Utils.chgServiceDeskName(serviceDesk.name);
                        mTicket.serviceDesk = serviceDesk;
                        mTicket.workflowTemplate = null;
                    } else if (rtype == 3) {/*流程*/
                        workflowTemplate = (WorkflowTemplate) data.getSerializableExtra("wft");
                        result = workflowTemplate.name;
                        mTicket.workflowTemplate = workflowTemplate;
                        mTicket.serviceDesk = null;
                        mTicket.engineer = null;
                    }
                    mFFAdapter.updataResult("handler", result);
                    break;
            }//switch end
        }

        // super is also reached for codes this switch does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * replace origin ccs list
     *
     * @param ccslist ccs list
     */
    private void replaceCcsUser(List<CopyTo> ccslist) {
        // The existing list object is kept, emptied and refilled, so other references to it see
        // the new entries.
        if (mTicket.ccs == null) {
            mTicket.ccs = new ArrayList<>();
        }
        mTicket.ccs.clear();
        mTicket.ccs.addAll(ccslist);
    }

    /**
     * copy to extract string
     */
    private String extractCcsContent(List<CopyTo> ccs) {
        StringBuilder builder = new StringBuilder();
        if (ccs != null && ccs.size() > 0) {

            for (CopyTo copyTo : mTicket.ccs) {
                if (copyTo.user != null) {
                    builder.append(builder.toString().isEmpty() ?
                            copyTo.user.name :
                            ", " + copyTo.user.name);
                } else if (!TextUtils.isEmpty(copyTo.email)) {
                    builder.append(builder.toString().isEmpty() ?
                            copyTo.email :
                            ", " + copyTo.email);
                } else if (copyTo.serviceDesk != null) {
                    builder.append(builder.toString().isEmpty() ?
                            Utils.chgServiceDeskName(copyTo.serviceDesk.name) :
                            ", " + Utils.chgServiceDeskName(copyTo.serviceDesk.name));
                } else if (copyTo.userGroup != null) {
                    builder.append(builder.toString().isEmpty() ?
                            copyTo.userGroup.name :
                            ", " + copyTo.userGroup.name);
                }
            }//end for
        }
        return builder.toString();
    }

    private void loadTicketTemplate(TicketTemplate template) {
        // A template without operations leaves the freshly reset form as it is. Operations run in
        // list order, so a later operation of the same type overrides an earlier one.
        if (template.operations == null) return;
        for (Operation operation : template.operations) {
            if (TextUtils.isEmpty(operation.value)) continue; // 内容不能为空

            switch (operation.type) {
                // 工单主题
                case "subject":
                    // Index 1 is the subject row.
                    mFFList.get(1).content = operation.value;
                    mTicket.subject = operation.value;
                    break;
                // 工单描述内容
                case "comment":
                    // Index 2 is the description row; the text also goes into ticketComment, which
                    // createTicket reads.
                    mFFList.get(2).content = operation.value;
                    if (mTicket.ticketComment == null)
                        mTicket.ticketComment = new TicketComment();
                    mTicket.ticketComment.content = operation.value;
                    break;
                // 工单描述是否公开
                case "comment_attribute":
                    if (mTicket.ticketComment == null)
                        mTicket.ticketComment = new TicketComment();
                    // Any value other than private makes the description public.
                    mTicket.ticketComment.open = !Utils.equals(operation.value, "private");
                    break;
                // 抄送给-服务台
                case "add_ticket_cc_servicedesk":
                    // The value is a JSON array of service desks. A desk already in ccs with the
                    // same id is skipped; each new desk is added to the draft and appended to row
                    // 4's text.
                    List<ServiceDesk> servicedesks = GsonUtils.parsingToListT(operation.value, ServiceDesk[].class);
                    if (servicedesks != null && servicedesks.size() > 0) {
                        if (mTicket.ccs == null) mTicket.ccs = new ArrayList<>();

                        boolean exist = false;

                        for (ServiceDesk servicedesk : servicedesks) {
                            exist = false;
                            for (CopyTo to : mTicket.ccs) {
                                if (to.serviceDesk != null && Utils.equals(to.serviceDesk.id, servicedesk.id)) {
                                    exist = true;
                                    break;
                                }
                            }

                            if (!exist) {
                                mTicket.ccs.add(new CopyTo(servicedesk));
                                if (TextUtils.isEmpty(mFFList.get(4).content)) {
                                    mFFList.get(4).content = servicedesk.name;
                                } else {
                                    mFFList.get(4).content += String.format(", %1$s", servicedesk.name);
                                }
                            }
                        }//end for
                    }
                    break;
                // 抄送给-工程师
                case "add_ticket_cc":
                    // Values are comma-separated. An entry with @ after its first character is
                    // taken as an email and added at once unless that email is already a cc. Other
                    // entries are gathered into a comma list of user ids for a lookup.
                    String[] ids = operation.value.split(",");
                    boolean flag = false;//判断
                    if (mTicket.ccs == null) {
                        mTicket.ccs = new ArrayList<>();
                    }
                    StringBuffer buffer = new StringBuffer();
                    for (String id : ids) {
                        if (id.indexOf("@") > 0) {
                            flag = false;
                            for (CopyTo copyTo : mTicket.ccs) {
                                if (copyTo.email != null && Utils.equals(copyTo.email, id)) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                if (TextUtils.isEmpty(mFFList.get(4).content)) {
                                    mFFList.get(4).content = id;
                                } else {
                                    mFFList.get(4).content += String.format(", %1$s", id);
                                }
                                mTicket.ccs.add(new CopyTo(id));
                            }
                        } else {
                            if (buffer.length() == 0) {
                                buffer.append(id);
                            } else {
                                buffer.append("," + id);
                            }
                        }
                        // This lookup runs for each entry with the ids gathered so far. The
                        // callback skips users that are already in ccs, so an id looked up more
                        // than once is not added twice.
                        getEngineerDetailByCc(buffer.toString());
                    }
                    break;
                // 工单类型
                case "ticket_type":
                    // The id is stored at once so type fields can load, and getTypeList later
                    // fills in the name. Integer.valueOf throws NumberFormatException on a
                    // non-numeric value.
                    mTicket.ticketType = new TicketType();
                    mTicket.ticketType.id = Integer.valueOf(operation.value);
                    getTypeList(mTicket.ticketType.id);
                    getTicketTypeField(String.valueOf(mTicket.ticketType.id));
                    break;
                // 服务目录
                case "servicecatalog":
                    mTicket.serviceCatalog = new ServiceCatalog();
                    // The bare id is stored first and is replaced by the full catalog once
                    // getServiceCatalog answers.
                    mTicket.serviceCatalog.id = Integer.valueOf(operation.value);
                    getServiceCatalog(mTicket.serviceCatalog.id);
                    break;
                // 优先级
                case "priority":
                    // Index 8 is the priority row; it shows the raw priority value, not an option
                    // name.
                    mFFList.get(8).content = operation.value;
                    mTicket.priority = operation.value;
                    break;
                // 标签
                case "addtag":
                    String tag = operation.value;
                    // The tag is created on the server by name, and only a returned tag is added
                    // to the draft.
                    addTag(tag);
                    break;
                case "deletetag":
                    // For "deletetag" the value is looked up as a tag id, and that tag is then
                    // removed from this ticket.
                    String uid = operation.value;
                    getTagList(uid);
                    break;
                // 自定义字段
                case "ticket_custom_field":
                    // Only rows in mFFList are matched by ticketCustomFieldId; type-list rows are
                    // not changed by this operation.
                    for (TicketProperty property : this.mFFList) {
                        if (property.obj != null) {
                            CustomField customField = (CustomField) property.obj;
                            if (Utils.equals(customField.id, operation.ticketCustomFieldId)) {
                                customField.value = operation.value;
                                property.content = operation.value;
                            }
                        }
                    }
                    break;
            }
        }//end for
        mFFAdapter.notifyDataSetChanged();
    }

    //抄送给工程师
    private void getEngineerDetailByCc(String ids) {
        // No request is made for an empty id list, for example when every entry was an email.
        if (TextUtils.isEmpty(ids)) return;
        EngineerService.getInstance().getUserByIds(ids, new EweiCallBack.RequestListener<UserListByIdsResult>() {
            @Override
            public void requestInfo(UserListByIdsResult userResult, boolean success, boolean isCacheData) {
                // An empty or failed answer changes nothing. Each returned user not yet a cc is
                // added to the draft and to row 4's text.
                if (userResult == null || userResult.users == null || userResult.users.size() == 0) return;
                for (User user : userResult.users) {
                    boolean flag = false;
                    for (CopyTo copyTo : mTicket.ccs) {
                        if (copyTo.user != null && Utils.equals(copyTo.user.id, user.id)) {
                            flag = true;
                            break;
                        }
                    }
                    // 已在抄送列表中的用户不重复添加
                    if (flag) continue;
                    if (TextUtils.isEmpty(mFFList.get(4).content)) {
                        mFFList.get(4).content = user.name;
                    } else {
                        mFFList.get(4).content += String.format(", %1$s", user.name);
                    }
                    mFFAdapter.notifyDataSetChanged();
                    mTicket.ccs.add(new CopyTo(user));
                }
            }
        });
    }

    //获取工单类型
    private void getTypeList(final Integer ticketType) {

        // The full type list is fetched, and the type with the matching id replaces the bare draft
        // type so it has a name. Index 5 is the type row.
        TicketService.getInstance().getTypeList(new EweiCallBack.RequestListener<TicketTypeResult>() {
            @Override
            public void requestInfo(TicketTypeResult t, boolean success, boolean isCacheData) {
                if (t != null) {

                    for (TicketType type : t.ticketTypes) {
                        if (Utils.equals(type.id, ticketType)) {
                            mTicket.ticketType = type;
                            mFFList.get(5).content = type.name;
                            mFFAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        });
    }

    //获取服务目录
    private void getServiceCatalog(Integer serviceCatId) {
        // On success the full catalog replaces the bare one, and index 6 shows its full name.
        TicketService.getInstance().getServiceCatalogInfo(String.valueOf(serviceCatId), "", new EweiCallBack.RequestListener<com.valnerio.helpdesk.entity.ServiceCatalog>() {
            @Override
            public void requestInfo(ServiceCatalog t, boolean success, boolean isCacheData) {
                if (t != null) {
                    mTicket.serviceCatalog = t;
                    mFFList.get(6).content = t.fullname;
                    mFFAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    //添加标签
    private void addTag(final String name) {
        com.valnerio.helpdesk.service.OtherService.getInstance().creatTag(name, new com.valnerio.helpdesk.service.base.EweiCallBack.RequestListener<com.valnerio.helpdesk.entity.Tag>() {
            @Override
            public void requestInfo(com.valnerio.helpdesk.entity.Tag t, boolean success, boolean isCacheData) {
                if (t == null) return;
                // Index 9 is the tags row; it is set to this name, and the tag object gets the
                // name so createTicket can send it.
                mFFList.get(9).content = name;
                mFFAdapter.notifyDataSetChanged();
                if (mTicket.tags == null) mTicket.tags = new ArrayList<>();
                t.name=name;
                mTicket.tags.add(t);
            }
        });
    }

    //获取标签
    private void getTagList(final String id) {
        OtherService.getInstance().getTagInfo(id, new EweiCallBack.RequestListener<com.valnerio.helpdesk.entity.Tag>() {
            @Override
            public void requestInfo(com.valnerio.helpdesk.entity.Tag t, boolean success, boolean isCacheData) {
                // The tag is removed from this ticket's tags only.
                if (t == null || t.id == null || mTicket.tags == null) return;
                // Walking backwards lets remove(i) run without shifting elements that have not
                // been checked yet. Every tag with the same id is removed.
                for (int i = mTicket.tags.size() - 1; i >= 0; i--) {
                    if (Utils.equals(mTicket.tags.get(i).id, t.id)) mTicket.tags.remove(i);
                }
                mFFList.get(9).content = PropertyUtils.extractTagContent(mTicket.tags);
                mFFAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * get custom fields of specific ticket type
     *
     * @param typeId ticket type id
     */
    public void getTicketTypeField(String typeId) {
        // An empty id clears the type rows. A cached field list is used directly. Otherwise a
        // loading dialog covers the request: a failure shows a toast and leaves the current type
        // rows unchanged, a missing form clears them, and a returned form is shown and then cached
        // under the type id.
        if (TextUtils.isEmpty(typeId)) {
            fillTypeFields(null);
            return;
        }
        List<TicketFields> ticketFields = CustomFieldCache.getTicketFields(typeId);
        if (ticketFields != null) {
            fillTypeFields(ticketFields);
        } else {
            showLoadingDialog("数据加载中...");
            TicketService.getInstance().getTicketcustomField(typeId, new EweiCallBack.RequestListener<TicketFieldResult>() {
                @Override
                public void requestInfo(TicketFieldResult ticketFieldResult, boolean success, boolean isCacheData) {
                    hideLoadingDialog();
                    if (!success) {
                        showToast("获取扩展表单失败，请重试");
                    } else {
                        if (ticketFieldResult != null && ticketFieldResult.ticketCustomForm != null) {
                            fillTypeFields(ticketFieldResult.ticketCustomForm.customFormFields);
                            CustomFieldCache.putTicketField(typeId, ticketFieldResult.ticketCustomForm.customFormFields);
                        } else {
                            fillTypeFields(null);
                        }
                    }
                }
            });
        }
    }


    /**
     * 填充工单类型字段
     *
     * @param typeFields 工单类型的字段
     */
    private void fillTypeFields(List<TicketFields> typeFields) {
        //首次使用时创建工单类型ListView并加为页脚
        if (mLvTypeFields == null) {
            // The footer is inflated and attached only on the first call; later calls reuse the
            // same list and adapter.
            View view = View.inflate(this, R.layout.linearlayout_ticket_editor, null);
            mLvTypeFields = (ListView) view.findViewById(R.id.lv_ticket_fields);
            mLvTypeFields.setAdapter(mFFTypeAdapter);
            mLvFields.addFooterView(view);
        }

        // Old type rows are removed before new ones are added. Collections.sort then orders the
        // given list in place, which also reorders a list taken from the cache.
        if (mFFTypeAdapter != null) mFFTypeAdapter.removeAll();
        // 按位置排序
        if (typeFields != null) Collections.sort(typeFields, COMP_TICKET_POSITION);

        mFFTypeList = new ArrayList<>();
        if (typeFields != null) {
            boolean exists;
            boolean edit_able;
            // A field is shown only when it is not deleted, is active and scannable, and also
            // appears in the global ticket field cache where it is scannable too. In that case its
            // edit_able is copied from the global entry.
            for (TicketFields typeField : typeFields) {
                exists = false;
                CustomField customField = typeField.customField;
                if (typeField.deleted || customField == null
                        || !customField.active || !customField.getScanAble()) continue;
                for (CustomField field : CustomFieldCache.getInstance().getTicketFields()) {
                    if (Utils.equals(field.id, customField.id)) {
                        exists = true;
                        edit_able = field.getScanAble();
                        customField.edit_able = field.edit_able;
                        if (!edit_able) {
                            exists = false;
                        }
                        break;
                    }
                }
                if (exists) {
                    // Fields with a system key, or fields from the system custom form, are already
                    // handled by fillCustomFields, so leaving them out here keeps them from
                    // showing in both lists.
                    if (TextUtils.isEmpty(customField.systemFieldKey)
                            && !customField.sysCustomForm) {
                        TicketProperty tp = new TicketProperty();
                        tp.name = customField.title;
                        tp.required = customField.requiredWhenCreateTicket;
                        tp.notes = customField.notes;
                        tp.formType = FormType.CUSTOMFIELD;
                        tp.setEditable(customField.edit_able);

                        if (mTicket.ticketCustomFields != null && mTicket.ticketCustomFields.size() > 0) {
                            for (TicketCustomField ticketCustomField : mTicket.ticketCustomFields) {
                                if (Utils.equals(customField.id,
                                        ticketCustomField.customField != null ? ticketCustomField.customField.id : "")) {
                                    // 优先使用工单自定义字段
                                    tp.content = ticketCustomField.value;
                                    break;
                                }
                            }
                        }
                        // The row and its CustomField share one value, which createTicket reads
                        // back from the row's content.
                        customField.value = tp.content;
                        tp.obj = customField;
                        mFFTypeList.add(tp);
                    }
                }
            }
            mFFTypeAdapter.addList(mFFTypeList);
        }
        //设置种类Listview的高度
        int count = mFFTypeAdapter.getCount();
        int totalHeight = 0;

        // Each row is measured and the list is given a fixed height, so the inner list shows all
        // its rows inside the outer list's footer. Example: three rows of 120 px with a 2 px
        // divider give 366 px. With no rows the height is 0.
        for (int i = 0; i < count; i++) {
            View listItem = mFFTypeAdapter.getView(i, null, mLvTypeFields);
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = mLvTypeFields.getLayoutParams();
        //listview的最终高度 = 类型中自定义字段总高度 + 分割线高度 * 总行数
        params.height = totalHeight + (mLvTypeFields.getDividerHeight() * count);
        mLvTypeFields.setLayoutParams(params);
    }

    /**
     * 点击某项的时候，回调方法给予区分
     */
    private FormLineAdapter.IReturnClickData<TicketProperty> returnClickData = new FormLineAdapter.IReturnClickData<TicketProperty>() {
        /**
         * @param tp Model
         * @param position Item's Position in the ticket type field list
         */
        @Override
        public void onClickData(TicketProperty tp, int position) {
            // position indexes mFFTypeList, the same list handed to the type adapter, so both stay
            // in the same order. A row that is not editable opens nothing.
            if (!tp.editable) return;
            CustomField customField = (CustomField) tp.obj;

            if (dialogManage == null)
                dialogManage = new DialogManage();
            dialogManage.setIsLock(false);
            dialogManage.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                @Override
                public void returnResult(String result) {
                    // The result is written both to the row and to its CustomField, and the row's
                    // reminder mark is cleared.
                    mFFTypeList.get(position).content = result;
                    mFFTypeAdapter.notifyDataSetChanged();
                    mFFTypeList.get(position).isRemind = false;
                    mFFTypeList.get(position).obj.value = result;
                }
            });
            dialogManage.showDialog(NewMoreTicketActivity.this, customField);
        }
    };

    @Override
    protected void onDestroy() {
        // The row lists and the adapter are emptied when the activity is destroyed.
        super.onDestroy();
        if (mFFAdapter != null) mFFAdapter.removeAll();
        if (mFFList != null) mFFList.clear();
        if (customFields != null) customFields.clear();
    }

    @Override
    public void onClickData(TicketProperty tp, int position) {
        // A row that is not editable does nothing. A row with a fieldKey is a fixed row and opens
        // its own picker with the request code that onActivityResult expects. A row without one is
        // a custom field and opens a dialog for its CustomField.
        if (!tp.editable) return;

        if (!TextUtils.isEmpty(tp.fieldKey)) {
            Intent intent = null;
            switch (tp.fieldKey) {
                // 工单模板
                case "ticket_template":
                    startActivityForResult(new Intent(this, TicketTemplateActivity.class), 9);
                    break;
                // 工单主题
                case "subject":
                    intent = new Intent(this, TicketTopicActivity.class);
                    intent.putExtra("topic", tp.content);
                    startActivityForResult(intent, 1);
                    break;
                // 工单描述
                case "ticket_description":
                    intent = new Intent(this, TicketDescriptionActivity.class);
                    intent.putExtra("ticket_description", tp.content);
                    startActivityForResult(intent, 10);
                    break;
                // 描述附件
                case "description_attachment":
                    intent = new Intent(this, TicketAttachmentActivity.class);
                    // Earlier uploads are passed back only when there are some, so the attachment
                    // screen can show them.
                    if (mUaList != null && mUaList.size() > 0) {
                        intent.putExtra("donelist", (Serializable) mUaList);
                    }
                    startActivityForResult(intent, 11);
                    break;
                // 抄送给
                case "ccs":
                    intent = new Intent(this,
                            TicketCopyToActivity.class);
                    // The current ccs and the requester go to the picker; the returned list
                    // replaces ccs completely.
                    intent.putExtra("ccs", (Serializable) mTicket.ccs);
                    intent.putExtra("ticket_requester", mTicket.requester);
                    startActivityForResult(intent, 4);
                    break;
                // 类型
                case "ticket_type":
                    intent = new Intent(this, TicketTypeActivity.class);
                    // The required flag is passed so the type picker can decide whether an empty
                    // choice is allowed.
                    intent.putExtra("required", tp.required);
                    intent.putExtra("type", mTicket.ticketType);
                    startActivityForResult(intent, 5);
                    break;
                // 服务目录
                case "service_catalog":
                    if (serviceCatalogWindow != null) {
                        // The popup opens with the current catalog id, or null when none is set.
                        // Confirming writes the names into the tapped row and stores the chosen
                        // catalog, which may be null.
                        serviceCatalogWindow.initData(mTicket.serviceCatalog != null ? mTicket.serviceCatalog.id : null);
                        serviceCatalogWindow.setRequired(tp.required);
                        serviceCatalogWindow.setConfirmonClickListener(new ServiceCatalogWindow.ConfirmonClickListener() {
                            @Override
                            public void confirmClick(String names, ServiceCatalog servcatlog) {
                                if (!TextUtils.isEmpty(names)) {
                                    mFFList.get(position).content = names;
                                } else {
                                    mFFList.get(position).content = "";
                                }
                                mFFList.get(position).isRemind = false;
                                mFFAdapter.notifyDataSetChanged();
                                mTicket.serviceCatalog = servcatlog;
                                serviceCatalogWindow.hide();
                            }
                        });
                        serviceCatalogWindow.show();
                    }
                    break;
                // 完成时间
                case "ticket_plantime":
                    // The date picker does not depend on the priority options.
                    DateTimeDialog dtDialog = new DateTimeDialog(this);
                    // A temporary CustomField carries only the current text into the date dialog;
                    // it is not added to any list.
                    CustomField customField = new CustomField();
                    customField.title = "";
                    customField.value = tp.content;

                    dtDialog.updateData(customField);
                    dtDialog.setOnlyShow(false);
                    dtDialog.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                        @Override
                        public void returnResult(String result) {
                            if (mTicket.ticketMetric == null) {
                                mTicket.ticketMetric = new TicketMetric();
                            }
                            // A time for which compareTime returns false is rejected with a toast
                            // and nothing is stored. The ticketMetric object is created before
                            // this check either way.
                            if (!DateUtils.compareTime(result, "")) {
                                showToast("要求完成时间不得小于工单创建时间");
                            } else {
                                mTicket.ticketMetric.planSolvedAt = result;
                                mFFList.get(position).content = result;
                                mFFList.get(position).isRemind = false;
                                mFFAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    dtDialog.showDialog();
                    break;
                // 优先级
                case "priority":
                    // Without parsed priority options the tap does nothing.
                    if (mPriorityList != null) {
                        intent = new Intent(this, TicketPriorityActivity.class);
                        intent.putExtra("priority", mPriority);
                        intent.putExtra("priorityList", (Serializable) mPriorityList);
                        startActivityForResult(intent, 7);
                    }
                    break;
                // 标签
                case "tags":
                    intent = new Intent(this, TicketTagsActivity.class);
                    // The tag screen gets a tag type key and the draft's current tags, which its
                    // result then replaces.
                    intent.putExtra("tagType", "ticket_r_tag");
                    intent.putExtra("tags", (Serializable) mTicket.tags);
                    startActivityForResult(intent, 8);
                    break;
            }
            return;
        }

        // Only custom rows reach this point, and their obj always holds the CustomField set in
        // fillCustomFields.
        final CustomField customField = (CustomField) tp.obj;
        //处理自定义字段
        if (dialogManage == null)
            dialogManage = new DialogManage();
        dialogManage.setIsLock(false);
        dialogManage.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
            @Override
            public void returnResult(String result) {
                // The result goes to both the row and its CustomField, and the reminder mark is
                // cleared so the row no longer shows as missing.
                mFFList.get(position).content = result;
                mFFAdapter.notifyDataSetChanged();
                mFFList.get(position).isRemind = false;
                mFFList.get(position).obj.value = result;
            }
        });
        dialogManage.showDialog(this, customField);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // This override, like each of the lifecycle overrides below, only reports the lifecycle
        // event to the tracing agent and then calls the superclass method.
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
