/*
 * Loads one ticket by id and shows its properties as tappable form rows. The main list holds fixed
 * rows (number and status, creation time, SLA, time spent or left, subject, cc, type, service
 * catalog, plan time, priority, tags) plus global custom fields, and a footer list holds the
 * fields of the ticket type's form. Taps open picker activities, a popup window or value dialogs.
 * Their results either update the ticket through TicketService directly or return through
 * onActivityResult under a request code, and many edits also post an EventBus notice. mTicket,
 * mFFList and mFFTypeList are shared by every step, and updatePropertiesList must rebuild mFFList
 * before fillCustomFields, which finds system rows there by fieldKey.
 */
package com.valnerio.helpdesk.ticket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.cache.CustomFieldCache;
import com.valnerio.helpdesk.entity.CopyTo;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.entity.ServiceCatalog;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.SlaDetail;
import com.valnerio.helpdesk.entity.Tag;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketCustomField;
import com.valnerio.helpdesk.entity.TicketFieldResult;
import com.valnerio.helpdesk.entity.TicketFields;
import com.valnerio.helpdesk.entity.TicketMetric;
import com.valnerio.helpdesk.entity.TicketProperty;
import com.valnerio.helpdesk.entity.TicketType;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.entity.WorkflowTemplate;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketCopyToActivity;
import com.valnerio.helpdesk.ticket.TicketHandlerActivity;
import com.valnerio.helpdesk.ticket.TicketPriorityActivity;
import com.valnerio.helpdesk.ticket.TicketRequesterActivity;
import com.valnerio.helpdesk.ticket.TicketTagsActivity;
import com.valnerio.helpdesk.ticket.TicketTopicActivity;
import com.valnerio.helpdesk.ticket.TicketTypeActivity;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.PropertyUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.customfielddialog.AbstractCustomFieldDialog;
import com.valnerio.helpdesk.widget.customfielddialog.DateTimeDialog;
import com.valnerio.helpdesk.widget.customfielddialog.DialogManage;
import com.valnerio.helpdesk.widget.form.FormLineAdapter;
import com.valnerio.helpdesk.widget.servicecatalog.ServiceCatalogWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The fragment itself handles taps on the main list; taps on the footer list of type-form fields
 * go to the separate returnClickData listener instead.
 */
public class TicketDetailPropertiesFragment extends BaseFragment implements FormLineAdapter.IReturnClickData<TicketProperty> {

	private static final String TAG = "PropertiesFragment";

	/**
	 * Argument key that newInstance writes and onCreate reads back, so the id survives fragment
	 * recreation.
	 */
	private static final String TICKET_ID = "ticket_id";

	private ListView mLvProperties;

	/**
	 * Rows of the main list in adapter order; click handlers index it with the adapter position,
	 * so rows are always added to this list and to mFFAdapter in the same order.
	 */
	private List<TicketProperty> mFFList = new ArrayList<TicketProperty>();
	/**
	 * Rows of the type-form footer list, rebuilt from scratch by each fillTypeFields call and
	 * indexed by position in returnClickData.
	 */
	private List<TicketProperty> mFFTypeList = new ArrayList<TicketProperty>();
	private FormLineAdapter mFFAdapter;
	private FormLineAdapter<TicketProperty> mFFTypeAdapter;
	/**
	 * Priority options parsed from the custom field whose systemFieldKey is priority; stays empty
	 * until fillCustomFields meets that field.
	 */
	private List<NameValue> mPriorityList = new ArrayList<NameValue>();
	private String mTicketId;
	private Ticket mTicket;
	private ServiceCatalogWindow serviceCatalogWindow;
	private DialogManage dialogManage;
	private ListView mLvTypeFields;
	/**
	 * The option whose value matches the ticket's priority, handed to the priority picker as the
	 * current choice.
	 */
	private NameValue mPriority = new NameValue();
	boolean isWorkflow = false;    //多环节工作流
	/**
	 * Set when the assigned engineer's id equals the logged-in engineer's id; with isWorkflow it
	 * decides whether the handler row may be changed without the force-handle permission.
	 */
	boolean isMyTicket = false;
	boolean isMyServiceDesk = false;

	/**
	 * 自定义字段按索引从小到大排序
	 */
	private static final Comparator COMP_TICKET_POSITION = new Comparator<TicketFields>() {
		@Override
		public int compare(TicketFields o1, TicketFields o2) {
			return o1.position.compareTo(o2.position);
		}
	};

	/**
	 * Create fragments through this factory so the ticket id travels in the arguments bundle
	 * rather than a constructor.
	 */
	public static TicketDetailPropertiesFragment newInstance(String ticketID) {
		TicketDetailPropertiesFragment fragment = new TicketDetailPropertiesFragment();
		Bundle bundle = new Bundle();
		bundle.putString(TICKET_ID, ticketID);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments mTicketId stays null and requestTicketDetail does nothing.
		if (getArguments() != null) {
			mTicketId = getArguments().getString(TICKET_ID);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_ticket_detail_properties;
	}

	@Override
	protected void initView(View view) {
		mLvProperties = (ListView) view.findViewById(R.id.lv_ticket_properties);
		// Both adapters are created here, but the type adapter gets a ListView only when
		// fillTypeFields first inflates the footer.
		mFFAdapter = new FormLineAdapter(getActivity());
		mFFTypeAdapter = new FormLineAdapter(getActivity());
		mLvProperties.setAdapter(mFFAdapter);
		mFFAdapter.setReturnClickData(this);
		serviceCatalogWindow = new ServiceCatalogWindow((BaseActivity) getActivity());

	}

	@Override
	public void getData() {

		requestTicketDetail();

	}

	/**
	 * Does nothing for an empty id and changes nothing when the request fails or returns no
	 * ticket. It is also called again after several edits to reload the ticket and SLA figures.
	 */
	public void requestTicketDetail() {

		if (TextUtils.isEmpty(mTicketId)) {
			return;
		}

		TicketService.getInstance().requestTicketDetail(mTicketId, new EweiCallBack.RequestListener<Ticket>() {

			@Override
			public void requestInfo(Ticket ticket, boolean success, boolean isEmpty) {
				if (success && ticket != null) {
					mTicket = ticket;
					// The flags are reset first because this callback runs again after edits; a
					// reassigned ticket must not keep stale values.
					isWorkflow = false;
					isMyTicket = false;
					isMyServiceDesk = false;

					if (mTicket.workflowTemplate != null || mTicket.activitiWorkflowTemplateId != null) {
						isWorkflow = true;
					}
					if (mTicket.engineer != null && Utils.equals(mTicket.engineer.id, EweiDeskInfo.getEngineerID())) {
						isMyTicket = true;
					}

					// Order matters: fixed rows are rebuilt before custom fields, since
					// fillCustomFields overlays titles and edit rules on those rows by fieldKey.
					updatePropertiesList();
					requestTicketCustomField();
				}
			}
		});
	}

	/**
	 * Global custom fields, and the SLA detail request, run only when the cache already holds the
	 * ticket field list; this method never loads that list itself. The type form is handled either
	 * way.
	 */
	private void requestTicketCustomField() {

		if (CustomFieldCache.getInstance().isGetTicketField()) {
			List<CustomField> fields = CustomFieldCache.getInstance().getTicketFields();
			fillCustomFields(mTicket, fields);
			if (mTicket.ticketMetric != null && mTicket.ticketMetric.sla != null) {
				getSlaInfo();
			}
		}
		if (mTicket != null && mTicket.ticketType != null && mTicket.ticketType.id != null) {
			getTicketTypeField(String.valueOf(mTicket.ticketType.id));
		} else {
			// A ticket without a type clears any footer rows left from an earlier type.
			if (mFFTypeAdapter != null) {
				mFFTypeAdapter.removeAll();
			}
		}
	}

	/**
	 * An empty type id clears the footer. Cached form fields are used when present; otherwise they
	 * are fetched and then cached. A failed fetch only shows a toast and leaves the footer
	 * unchanged.
	 */
	public void getTicketTypeField(String ticketTypeID) {

		if (TextUtils.isEmpty(ticketTypeID)) {
			fillTypeFields(null);
			return;
		}

		List<TicketFields> customFields = CustomFieldCache.getTicketFields(ticketTypeID);
		if (customFields != null) {
			fillTypeFields(customFields);
		} else {
			TicketService.getInstance().getTicketcustomField(ticketTypeID,
					new EweiCallBack.RequestListener<TicketFieldResult>() {
						@Override
						public void requestInfo(TicketFieldResult ticketFieldResult, boolean success, boolean isEmpty) {
							if (success) {
								if (ticketFieldResult != null && ticketFieldResult.ticketCustomForm != null) {
									fillTypeFields(ticketFieldResult.ticketCustomForm.customFormFields);
									// The list is cached after fillTypeFields has sorted it in
									// place, so later cache hits receive it already ordered.
									CustomFieldCache.putTicketField(ticketTypeID,
											ticketFieldResult.ticketCustomForm.customFormFields);
								} else {
									fillTypeFields(null);
								}
							} else {

								showToast("获取扩展表单失败，请重试");
							}
						}
					});
		}

	}

	/**
	 * Bails out once the activity is gone, since the code below inflates views with it.
	 */
	private void fillTypeFields(List<TicketFields> list) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// Inflated once; because mLvTypeFields is non-null after this, later calls reuse the
		// footer instead of stacking another one.
		if (mLvTypeFields == null) {
			View footView = View.inflate(getActivity(), R.layout.linearlayout_ticket_editor, null);
			mLvTypeFields = (ListView) footView.findViewById(R.id.lv_ticket_fields);
			mLvTypeFields.setAdapter(mFFTypeAdapter);
			mFFTypeAdapter.setReturnClickData(returnClickData);
			mLvProperties.addFooterView(footView);
		}

		if (mFFTypeAdapter != null) {
			mFFTypeAdapter.removeAll();
		}
		if (list != null) {
			// Sorts the caller's list in place by position.
			Collections.sort(list, COMP_TICKET_POSITION);
		}
		mFFTypeList = new ArrayList<TicketProperty>();
		if (list != null) {
			for (TicketFields ticketFields : list) {
				CustomField field = ticketFields.customField;
				if (field == null) {
					continue;
				}
				boolean isFind = false;

				boolean isScan = false;
				// The edit flag comes from the global cache entry, and the field must be visible there
				// as well as on the type form. A type field with no matching global entry is dropped.
				for (CustomField field1 : CustomFieldCache.getInstance().getTicketFields()) {
					if (Utils.equals(field1.id, field.id)) {
						isFind = true;
						isScan = field1.getScanAble();
						field.edit_able = field1.edit_able;
						break;
					}
				}
				if (!isFind) {
					continue;
				}
				// A type field is kept only if its global entry is visible, it has no
				// systemFieldKey, is not a sysCustomForm field and is active; system-keyed fields
				// are overlaid on main-list rows and active sysCustomForm fields get rows of their
				// own there through fillCustomFields.
				if (isScan) {
					if (!TextUtils.isEmpty(field.systemFieldKey) || field.sysCustomForm || !field.active) {
						continue;
					}
				} else {
					continue;
				}
				if (!field.getScanAble()) { continue; }
				TicketProperty property = new TicketProperty();
				property.name = field.title;
				property.required = field.requiredWhenSolvedTicket;
				property.notes = field.notes;
				property.setEditable(field.edit_able);

				// Closed or deleted tickets, and users without ticket_update, always get read-only
				// rows whatever the field's own edit flag says.
				if (Utils.equals("closed", mTicket.getStatus()) || Utils.equals("deleted", mTicket.getStatus())) {
					property.editable = false;
				}
				if (!EweiPermission.isHasPermission("ticket_update")) {
					property.editable = false;
				}

				boolean isHas = false;

				// Looks up the ticket's stored value for this field by id; entries with no
				// customField are compared using an empty-string id instead.
				for (TicketCustomField customField : mTicket.ticketCustomFields) {

					Object id = "";
					if (customField.customField != null)
						id = customField.customField.id;
					if (Utils.equals(id, field.id)) {
						property.content = customField.value;
						isHas = true;
						break;
					}
				}
				// The value is also copied onto the field object, which becomes the row's obj so
				// dialogs start from the current value.
				field.value = property.content;
				property.obj = field;
				// && binds tighter than ||: the row shows when the form field is not deleted, or
				// when it is deleted but the ticket holds a value and is solved. A deleted field
				// with a value on a closed ticket is skipped.
				if (!ticketFields.deleted || isHas && Utils.equals("solved", mTicket.status)) {
					this.mFFTypeList.add(property);

					// For solved or closed tickets fillCustomFields may already have put this
					// field in the main list as a read-only history row, so that copy is removed
					// to avoid showing the field twice.
					if ((Utils.equals(mTicket.status, "solved") || Utils.equals(mTicket.status, "closed"))) {
						boolean isRemove = false;
						for (Iterator<TicketProperty> it = mFFList.iterator(); it.hasNext();) {
							TicketProperty next = it.next();
							Object id = "-";
							if (next.obj != null)
								id = next.obj.id;
							if (Utils.equals(id, property.obj.id)) {
								isRemove = true;
								it.remove();
								break;
							}
						}
						if (isRemove) {
							// The main adapter receives the trimmed list again after the removal.
							mFFAdapter.addList(mFFList);
							mFFAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			mFFTypeAdapter.addList(this.mFFTypeList);
		}
		// The footer ListView is sized by hand to the sum of its row heights plus one divider per
		// row. For example 3 rows of 120 px with a 2 px divider give 3 * 120 + 2 * 3 = 366 px.
		int totalHeight = 0;
		int adpaterCount = mFFTypeAdapter.getCount();
		for (int i = 0; i < adpaterCount; i++) {
			View listItem = mFFTypeAdapter.getView(i, null, mLvTypeFields);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = mLvTypeFields.getLayoutParams();
		int dividerHeight = mLvTypeFields.getDividerHeight();
		params.height = totalHeight + (dividerHeight * (adpaterCount));
		mLvTypeFields.setLayoutParams(params);

	}

	@Override
	public boolean canScrollVertically(int direction) {
		// Reports no scrolling before initView has run.
		if (mLvProperties == null) { return false; }
		return mLvProperties.canScrollVertically(direction);
	}

	/**
	 * Rebuilds every fixed row in a fixed order. Most rows only ever have editable forced to false
	 * here; where it starts true comes from TicketProperty.
	 */
	private void updatePropertiesList() {
		if (mTicket == null) {
			return;
		}
		if (mFFList != null) {
			mFFList.clear();
		}

		if (mFFAdapter != null) {
			mFFAdapter.removeAll();
		}

		// 工单编号#号
		TicketProperty noProperty = new TicketProperty();
		// The number row shows "#" plus the ticket number, with a status label as content; a
		// status not listed leaves the content unset.
		noProperty.name = String.format("#%1$s", String.valueOf(mTicket.no));
		noProperty.editable = false;
		switch (mTicket.status) {
		case "open":
			noProperty.content = "处理中";
			break;
		case "new":
			noProperty.content = "未分派";
			break;
		case "solved":
			noProperty.content = "处理完毕";
			break;
		case "closed":
			noProperty.content = "已关闭";
			break;
		case "deleted":
			noProperty.content = "已删除";
			break;
		case "pending":
			noProperty.content = "已暂停";
			break;
		case "suspended":
			noProperty.content = "隔离区";
			break;
		case "assigned":
			noProperty.content = "已分派";
			break;
		}
		mFFList.add(noProperty);

		TicketProperty createTimeProperty = new TicketProperty();
		createTimeProperty.name = "创建时间";
		createTimeProperty.fieldKey = "";
		createTimeProperty.editable = false;
		createTimeProperty.required = true;
		createTimeProperty.content = mTicket.createdAt;
		mFFList.add(createTimeProperty);

		// sla指标
		if (mTicket.ticketMetric != null && mTicket.ticketMetric.sla != null) {
			TicketProperty slaProperty = new TicketProperty();
			slaProperty.name = "SLA指标";
			slaProperty.fieldKey = "ticket_sla";
			slaProperty.required = false;
			slaProperty.isTextInfo = true;
			slaProperty.editable = false;
			mFFList.add(slaProperty);
		}

		// 处理时长、剩余处理时长
		TicketProperty timeProperty = new TicketProperty();
		timeProperty.required = false;
		timeProperty.isTextInfo = true;
		timeProperty.editable = false;
		// Open, new, pending and assigned tickets show the time left until planSolvedAt; every
		// other status shows the time already spent.
		if (Utils.equals(mTicket.status, "open") || Utils.equals(mTicket.status, "new")
				|| Utils.equals(mTicket.status, "pending") || Utils.equals(mTicket.status, "assigned")) {
			//剩余处理时长
			timeProperty.name = "剩余处理时长";
			timeProperty.fieldKey = "ticket_sla_undone_time";
			if (Utils.equals(mTicket.status, "pending")) {
				timeProperty.content = "@工单已暂停";
			} else if (mTicket.ticketMetric != null && !TextUtils.isEmpty(mTicket.ticketMetric.planSolvedAt)) {
				// A negative difference means planSolvedAt has passed. Division truncates toward
				// zero, so -7200 gives diff 120 shown with the overdue prefix, while -30 gives 0
				// and still counts as not overdue.
				long mins = DateUtils.timeSub(DateUtils.getNow(), mTicket.ticketMetric.planSolvedAt);
				long diff = mins / 60;
				if (diff >= 0) {
					timeProperty.content = DateUtils.getHmTimeForMinutes(diff);
				} else {
					diff = mins / -60;
					timeProperty.content = "#超时 " + DateUtils.getHmTimeForMinutes(diff);
				}
			}
		} else {
			// 处理时长
			timeProperty.name = "处理时长";
			timeProperty.fieldKey = "ticket_sla_done_time";
			if (mTicket.ticketMetric != null) {
				timeProperty.content = DateUtils.getHmTimeForMinutes(mTicket.ticketMetric.solveMinutes);
				// A "#" prefix marks a solve time that did not meet the target.
				if (!mTicket.ticketMetric.solveQualified) {
					timeProperty.content = "#" + timeProperty.content;
				}
			}
		}

		mFFList.add(timeProperty);

		TicketProperty topicProperty = new TicketProperty();
		topicProperty.name = "主题";
		topicProperty.fieldKey = "subject";
		topicProperty.required = true;
		topicProperty.content = mTicket.subject;
		topicProperty.isTextInfo = true;
		mFFList.add(topicProperty);

		// 抄送
		TicketProperty ccsProperty = new TicketProperty();
		ccsProperty.name = "抄送";
		ccsProperty.fieldKey = "ccs";
		ccsProperty.required = false;
		ccsProperty.isTextInfo = false;
		// Each cc entry contributes the first of user name, email, service desk name or user group
		// name that is present, joined with ", "; an entry with none of them adds nothing.
		StringBuilder str = new StringBuilder();
		if (mTicket.ccs != null && mTicket.ccs.size() > 0) {
			for (CopyTo copyTo : mTicket.ccs) {
				if (copyTo.user != null) {
					str.append(str.toString().isEmpty() ? copyTo.user.name : ", " + copyTo.user.name);
				} else if (!TextUtils.isEmpty(copyTo.email)) {
					str.append(str.toString().isEmpty() ? copyTo.email : ", " + copyTo.email);
				} else if (copyTo.serviceDesk != null) {
					str.append(str.toString().isEmpty() ?
							Utils.chgServiceDeskName(copyTo.serviceDesk.name) :
							", " + Utils.chgServiceDeskName(copyTo.serviceDesk.name));
				}
				else if(copyTo.userGroup != null){
					str.append(str.toString().isEmpty() ?
							(copyTo.userGroup.name) :
							", " + (copyTo.userGroup.name));
				}
			}
		}
		ccsProperty.content = str.toString();
		/**
		 * 权限判断
		 */
		if (Utils.equals("closed", mTicket.getStatus()) || Utils.equals("deleted", mTicket.getStatus())) {
			ccsProperty.editable = false;
		}
		if (!EweiPermission.isHasPermission("ticket_update")) {
			ccsProperty.editable = false;
		}
		mFFList.add(ccsProperty);

		// 类型
		TicketProperty typeProperty = new TicketProperty();
		typeProperty.name = "类型";
		typeProperty.fieldKey = "ticket_type";
		typeProperty.required = false;
		typeProperty.isTextInfo = false;
		if (mTicket.ticketType != null) {
			typeProperty.content = mTicket.ticketType.name;
		} else {
			typeProperty.content = "";
		}
		mFFList.add(typeProperty);

		// 服务目录
		TicketProperty sdProperty = new TicketProperty();
		sdProperty.name = "服务目录";
		sdProperty.isTextInfo = false;
		sdProperty.fieldKey = "service_catalog";
		sdProperty.required = false;
		if (mTicket.serviceCatalog != null) {
			sdProperty.content = mTicket.serviceCatalog.name;
		} else {
			sdProperty.content = "";
		}

		/**
		 * 权限判断
		 */
		if (Utils.equals("closed", mTicket.getStatus()) || Utils.equals("deleted", mTicket.getStatus())) {
			sdProperty.editable = false;
		}
		if (!EweiPermission.isHasPermission("ticket_update")) {
			sdProperty.editable = false;
		}
		mFFList.add(sdProperty);

		// 完成时间
		TicketProperty planTimeProperty = new TicketProperty();
		planTimeProperty.name = "完成时间";
		planTimeProperty.fieldKey = "ticket_plantime";
		planTimeProperty.required = false;
		planTimeProperty.isTextInfo = false;
		if (mTicket.ticketMetric != null && !TextUtils.isEmpty(mTicket.ticketMetric.planSolvedAt)) {
			planTimeProperty.content = mTicket.ticketMetric.planSolvedAt;
		} else {
			planTimeProperty.content = "";
		}
		//如果sla指标不为空，则完成时间不能编辑
		if (mTicket.ticketMetric != null && mTicket.ticketMetric.sla != null) {
			planTimeProperty.editable = false;
		}
		/**
		 * 权限判断
		 */
		if (Utils.equals("closed", mTicket.getStatus()) || Utils.equals("deleted", mTicket.getStatus())) {
			planTimeProperty.editable = false;
		}
		if (!EweiPermission.isHasPermission("ticket_update")) {
			planTimeProperty.editable = false;
		}
		mFFList.add(planTimeProperty);

		// 优先级
		TicketProperty priorityProperty = new TicketProperty();
		priorityProperty.name = "优先级";
		priorityProperty.fieldKey = "priority";
		priorityProperty.required = false;
		priorityProperty.isTextInfo = false;
		if (!TextUtils.isEmpty(mTicket.priority)) {
			priorityProperty.content = mTicket.priority;
		} else {
			priorityProperty.content = "";
		}
		/**
		 * 权限判断
		 */
		if (Utils.equals("closed", mTicket.getStatus()) || Utils.equals("deleted", mTicket.getStatus())) {
			priorityProperty.editable = false;
		}
		if (!EweiPermission.isHasPermission("ticket_update")) {
			priorityProperty.editable = false;
		}
		mFFList.add(priorityProperty);

		// 标签
		TicketProperty tagsProperty = new TicketProperty();
		tagsProperty.name = "标签";
		tagsProperty.isTextInfo = false;
		tagsProperty.fieldKey = "tags";
		tagsProperty.required = false;
		StringBuilder tags = new StringBuilder();
		if (mTicket.tags != null && mTicket.tags.size() > 0) {
			for (Tag tag : mTicket.tags) {
				tags.append(tags.toString().isEmpty() ? tag.name : ", " + tag.name);
			}
		}
		tagsProperty.content = tags.toString();
		if (Utils.equals("closed", mTicket.getStatus()) || Utils.equals("deleted", mTicket.getStatus())) {
			tagsProperty.editable = false;
		}
		if (!EweiPermission.isHasPermission("ticket_update")) {
			tagsProperty.editable = false;
		}
		mFFList.add(tagsProperty);

		// Handed over last so the adapter gets rows in the order they were added to mFFList.
		mFFAdapter.addList(mFFList);
	}

	/**
	 * Asynchronous; when the reply arrives it fills the SLA row with the response and solve
	 * figures and refreshes only the first row keyed ticket_sla. Without such a row nothing
	 * changes.
	 */
	private void getSlaInfo() {
		if (TextUtils.isEmpty(mTicketId)) {
			return;
		}
		TicketService.getInstance().requestSlaDetail(mTicketId, new EweiCallBack.RequestListener<SlaDetail>() {
			@Override
			public void requestInfo(SlaDetail slaDetail, boolean success, boolean isEmpty) {
				if (success && slaDetail != null) {
					for (TicketProperty property : mFFList) {
						if (Utils.equals("ticket_sla", property.fieldKey)) {
							property.content = "响应耗时 " + DateUtils.getHmTimeForMinutes(slaDetail.planResponseMinutes) + "\r\n"
									+ "处理耗时 " + DateUtils.getHmTimeForMinutes(slaDetail.planSolvedMinutes);
							mFFAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * Valid only when both adapters accept their rows; returns false before initView, and the type
	 * adapter is not checked once the main one fails.
	 */
	public boolean checkIsUpdate() {
		boolean pramas = false;
		if (mFFAdapter != null) {
			pramas = mFFAdapter.checkPropertyInfo() && mFFTypeAdapter.checkPropertyInfo();
		}
		return pramas;

	}

	/**
	 * Runs in three stages. First, fields with a systemFieldKey overlay the matching fixed rows.
	 * Next, active sysCustomForm fields become new rows. Finally, solved or closed tickets add
	 * history rows. New rows go to mFFList and the adapter together to keep positions aligned.
	 */
	private void fillCustomFields(Ticket ticket, List<CustomField> fields) {

		List<TicketProperty> properInfos = new ArrayList<TicketProperty>();
		for (CustomField field : fields) {
			if (!field.getScanAble()) {
				continue;
			}
			// System-keyed fields never get rows of their own; they only rename and re-rule the
			// fixed row with the same key and are then skipped.
			if (!TextUtils.isEmpty(field.systemFieldKey)) {
				for (TicketProperty mProerty : mFFList) {
					if (Utils.equals(mProerty.fieldKey, field.systemFieldKey)) {
						mProerty.required = field.requiredWhenSolvedTicket;
						mProerty.name = field.title;

						mProerty.notes = field.notes;
						mProerty.setEditable(field.edit_able);

						if (Utils.equals("closed", ticket.getStatus()) || Utils.equals("deleted", ticket.getStatus())) {
							mProerty.editable = false;
						}
						if (!EweiPermission.isHasPermission("ticket_update")) {
							mProerty.editable = false;
						}

						// The priority row is where the option list is parsed, and its content
						// switches from the stored value to the option's display name.
						if (Utils.equals("priority", mProerty.fieldKey)) {
							mPriorityList = PropertyUtils.parsingPriority(field.customFieldOptions);
							replacePriorityContent(mProerty);
						}
					}
				}
				continue;
			}
			TicketProperty property = null;
			if (field.sysCustomForm && field.active) {
				property = new TicketProperty();
				property.name = field.title;
				property.required = field.requiredWhenSolvedTicket;
				property.notes = field.notes;
				property.setEditable(field.edit_able);
				property.regexpForValidation = field.regexpForValidation;
				property.isTextInfo = PropertyUtils.isTextProperty(field.type);

				if (Utils.equals("closed", ticket.getStatus()) || Utils.equals("deleted", ticket.getStatus())) {
					property.editable = false;
				}
				if (!EweiPermission.isHasPermission("ticket_update")) {
					property.editable = false;
				}

				if (ticket.ticketCustomFields != null && ticket.ticketCustomFields.size() > 0) {
					for (TicketCustomField customField : ticket.ticketCustomFields) {
						if (customField.customField != null && Utils.equals(customField.customField.id, field.id)) {
							property.content = customField.value;
							break;
						}
					}
				}
				field.value = property.content;
				property.obj = field;
				properInfos.add(property);
			}
		}
		// For solved or closed tickets, any non-empty stored value whose field did not get a row
		// above gets a read-only row, provided the field exists in the global list; values of
		// unknown fields are skipped.
		if ((Utils.equals(ticket.status, "solved") || Utils.equals(ticket.status, "closed")) && ticket.ticketCustomFields != null) {
			for (TicketCustomField customField : ticket.ticketCustomFields) {

				if (customField.customField != null && !TextUtils.isEmpty(customField.value)) {
					boolean isFind = false;
					for (TicketProperty property : properInfos) {
						if (Utils.equals(property.obj.id, customField.customField.id)) {
							isFind = true;
						}
					}
					if (!isFind) {
						for (CustomField filed1 : fields) {
							if (Utils.equals(filed1.id, customField.customField.id)) {
								TicketProperty property = new TicketProperty();
								property.name = filed1.title;
								property.required = filed1.requiredWhenSolvedTicket;
								property.notes = filed1.notes;
								property.editable = false;
								filed1.value = customField.value;
								property.content = customField.value;
								property.obj = filed1;
								property.isTextInfo = PropertyUtils.isTextProperty(filed1.type);
								properInfos.add(property);
								break;
							}
						}
					}
				}
			}
		}
		// mFFList and the adapter are extended together with the same rows, keeping click
		// positions valid.
		if (properInfos.size() > 0) {
			this.mFFList.addAll(properInfos);
			mFFAdapter.appendList(properInfos);
		}
		mFFAdapter.notifyDataSetChanged();
	}

	/**
	 * Maps the stored value to its option name. The loop has no break, so every later option is
	 * still compared against the content, which now holds the name; e.g. content "p1" with option
	 * {name "High", value "p1"} becomes "High".
	 */
	private void replacePriorityContent(TicketProperty tp) {

		if (mPriorityList != null) {
			for (NameValue nv : mPriorityList) {
				if (nv.value.equals(tp.content)) {
					tp.content = nv.name;
					mPriority = nv;
				}
			}
		}
	}

	/**
	 * Handles taps on the footer list. Non-editable rows are ignored; the chosen value is written
	 * to mFFTypeList at the tapped position and sent to the server, and unlike the main list no
	 * change notice is posted.
	 */
	private FormLineAdapter.IReturnClickData<TicketProperty> returnClickData = new FormLineAdapter.IReturnClickData<TicketProperty>() {
		@Override
		public void onClickData(TicketProperty data, final int position) {
			if (data == null) { return; }
			if (data.editable) {
				final CustomField cf = data.obj;
				if (dialogManage == null) {
					dialogManage = new DialogManage();
				}
				dialogManage.setIsLock(false);
				dialogManage.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
					@Override
					public void returnResult(String resultString) {
						// A field required on solve refuses an empty value and keeps the dialog
						// result from being applied.
						if (cf.requiredWhenSolvedTicket && TextUtils.isEmpty(resultString)) {
							showToast(String.format("请输入%1$s", cf.title));
							return;
						}
						// The row is updated before the server answers; a failed update only shows
						// a toast and the local value stays changed.
						mFFTypeList.get(position).content = resultString;
						mFFTypeAdapter.notifyDataSetChanged();
						CustomField field = mFFTypeList.get(position).obj;
						field.value = resultString;
						TicketService.getInstance().updateCustomField(String.valueOf(mTicket.id), field.id,
								resultString, new EweiCallBack.RequestListener() {
									@Override
									public void requestInfo(Object o, boolean success, boolean isEmpty) {
										if (success) {
											showToast("更新自定义字段成功");
										} else {
											showToast("更新自定义字段失败");
										}
									}
								});
					}
				});
				dialogManage.showDialog((BaseActivity) getActivity(), cf);
			}
		}
	};

	/**
	 * Read-only rows are ignored except tags, which still open the tag screen in view mode; e.g. a
	 * closed ticket's tag row opens with isEdit false, while its subject row does nothing.
	 */
	@Override
	public void onClickData(TicketProperty data, final int position) {
		if (!data.editable) {
			if (TextUtils.isEmpty(data.fieldKey) || !"tags".equals(data.fieldKey)) return;
		}

		if (!TextUtils.isEmpty(data.fieldKey)) {
			switch (data.fieldKey) {
			// 主题
			case "subject":
				Intent topicIntent = new Intent(getActivity(), TicketTopicActivity.class);
				topicIntent.putExtra("topic", data.content);
				topicIntent.putExtra("ticketId", String.valueOf(mTicket.id));
				// Request codes here (1, 2, 13, 4, 5, 7, 8) must match the cases in
				// onActivityResult.
				startActivityForResult(topicIntent, 1);
				break;
			// 客户
			case "requester":
				Intent requesterIntent = new Intent(getActivity(), TicketRequesterActivity.class);
				requesterIntent.putExtra("clientId", mTicket.requester.getIdString());
				startActivityForResult(requesterIntent, 2);
				break;
			// 指派
			case "handler":
				// The handler can be changed with the force-handle permission, or by the assigned
				// engineer when the ticket has no workflow.
				if (EweiPermission.isHasPermission("ticket_force_handle") || (isMyTicket && !isWorkflow)) {
					Intent handlerIntent = new Intent(getActivity(), TicketHandlerActivity.class);
					handlerIntent.putExtra("confirm", 1);
					handlerIntent.putExtra("ticket_info", mTicket);
					startActivityForResult(handlerIntent, 13);
				}
				break;
			// 抄送
			case "ccs":
				Intent ccsIntent = new Intent(getActivity(), TicketCopyToActivity.class);
				ccsIntent.putExtra("ccs", (Serializable) mTicket.ccs);
				ccsIntent.putExtra("ticket_requester", mTicket.requester);
				ccsIntent.putExtra("ticketId", String.valueOf(mTicket.id));
				startActivityForResult(ccsIntent, 4);
				break;
			case "ticket_type":
				Intent typeIntent = new Intent(getActivity(), TicketTypeActivity.class);
				typeIntent.putExtra("type", mTicket.ticketType);
				typeIntent.putExtra("required", data.required);
				typeIntent.putExtra("ticketId", String.valueOf(mTicket.id));
				startActivityForResult(typeIntent, 5);
				break;
			// 服务目录
			case "service_catalog":
				if (serviceCatalogWindow != null) {
					// The window starts from the current catalog id, or none when the ticket has
					// no catalog.
					serviceCatalogWindow.initData(mTicket.serviceCatalog != null ? mTicket.serviceCatalog.id : null);
					serviceCatalogWindow.setRequired(data.required);
					serviceCatalogWindow.setConfirmonClickListener(new ServiceCatalogWindow.ConfirmonClickListener() {
						@Override
						public void confirmClick(String clickData, ServiceCatalog serviceCatalog) {
							updateSvcCatalog(clickData, serviceCatalog);
							serviceCatalogWindow.hide();
						}
					});
					serviceCatalogWindow.show();
				}
				break;
			// 完成时间
			case "ticket_plantime":
				DateTimeDialog dateTimeDialog = new DateTimeDialog((BaseActivity) getActivity());
				// A throwaway field carries the current plan time into the date dialog.
				CustomField field = new CustomField();
				field.title = "";
				field.value = data.content;
				dateTimeDialog.updateData(field);
				dateTimeDialog.setOnlyShow(false);
				dateTimeDialog.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
					@Override
					public void returnResult(String result) {
						if (mTicket.ticketMetric == null) {
							mTicket.ticketMetric = new TicketMetric();
						}
						// Picking the current plan time again does nothing, and a time before
						// creation is refused, so no server call is made in either case.
						if (!TextUtils.isEmpty(result) && Utils.equals(result, mTicket.ticketMetric.planSolvedAt)) { return; }
						if (!DateUtils.compareTime(result, mTicket.createdAt)) {
							showToast("要求完成时间不得小于工单创建时间");
							return;
						}
						mTicket.ticketMetric.planSolvedAt = result;
						// Local state, the row and its reminder mark are updated before
						// updatSolvedTime sends the value.
						mFFList.get(position).content = result;
						mFFList.get(position).isRemind = false;
						mFFAdapter.notifyDataSetChanged();
						updatSolvedTime(result);
					}
				});
				dateTimeDialog.showDialog();

				break;
			// 优先级
			case "priority":
				// mPriorityList starts as an empty list and is only reassigned by
				// PropertyUtils.parsingPriority, so this check does not depend on whether options
				// have loaded.
				if (mPriorityList != null) {
					Intent priorityIntent = new Intent(getActivity(), TicketPriorityActivity.class);
					priorityIntent.putExtra("ticketId", String.valueOf(mTicket.id));
					priorityIntent.putExtra("priority", mPriority);
					priorityIntent.putExtra("required", data.required);
					priorityIntent.putExtra("priorityList", (Serializable) mPriorityList);
					startActivityForResult(priorityIntent, 7);
				}
				break;
			case "tags":
				addTag(data.editable);
				break;
			}
		}
		else if (data.editable) {
			final CustomField cf = data.obj;
			if (dialogManage == null) {
				dialogManage = new DialogManage();
			}
			dialogManage.setIsLock(false);
			dialogManage.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
				@Override
				public void returnResult(String resultString) {
					if (cf.requiredWhenSolvedTicket && TextUtils.isEmpty(resultString)) {
						showToast(String.format("请输入%1$s", cf.title));
						return;
					}
					mFFList.get(position).content = resultString;
					mFFList.get(position).isRemind = false;
					mFFAdapter.notifyDataSetChanged();
					CustomField field = mFFList.get(position).obj;
					field.value = resultString;
					TicketService.getInstance().updateCustomField(String.valueOf(mTicket.id), field.id, resultString,
							new EweiCallBack.RequestListener() {
								@Override
								public void requestInfo(Object o, boolean success, boolean isEmpty) {
									if (success) {
										showToast("更新自定义字段成功");
										// Only a confirmed server update posts the change notice.
										ticketChange();
									} else {
										showToast("更新自定义字段失败");
									}
								}
							});
				}
			});
			dialogManage.showDialog((BaseActivity) getActivity(), cf);
		}
	}

	/**
	 * A null selection is replaced by an empty catalog so an id can still be sent. On success the
	 * change notice is posted, the local ticket gets the catalog and the whole ticket is reloaded
	 * to refresh the SLA rows.
	 */
	private void updateSvcCatalog(final String clickData, ServiceCatalog serviceCatalog) {
		if (serviceCatalog == null) {
			serviceCatalog = new ServiceCatalog();
		}
		showLoadingDialog(null);
		final ServiceCatalog finalServiceCatalog = serviceCatalog;
		TicketService.getInstance().updateServiceCatalog(mTicketId, String.valueOf(serviceCatalog.id),
				new EweiCallBack.RequestListener() {
					@Override
					public void requestInfo(Object o, boolean success, boolean isEmpty) {
						hideLoadingDialog();
						if (success) {
							showToast("更新工单服务目录成功");
							mFFTypeAdapter.updataResult("service_catalog", clickData);
							ticketChange();
							mTicket.serviceCatalog = finalServiceCatalog;
							requestTicketDetail();   //重新获取工单及sla
						} else {
							showToast("更新工单服务目录失败");
						}
					}
				});
	}

	/**
	 * Posts an EventBusNotify with type 2001 and obj false to the default bus; the receivers are
	 * not in this class.
	 */
	private void ticketChange() {
		EventBusNotify eventBusNotify = new EventBusNotify();
		eventBusNotify.type = 2001;
		eventBusNotify.obj = false;
		EventBus.getDefault().post(eventBusNotify);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without data are ignored, but super is still called.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			// 主题
			case 1:
				String subject_ = data.getStringExtra("topic");
				mTicket.subject = subject_;
				mFFAdapter.updataResult("subject", subject_);
				ticketChange();
				break;
			// 客户
			case 2:
				String clientId = data.getStringExtra("clientId");
				String clientName = data.getStringExtra("clientName");
				// Choosing the current requester returns right away, which also skips the super
				// call at the end.
				if (Utils.equals(String.valueOf(mTicket.requester.id), clientId)) { return; }
				mTicket.requester = new User(clientId, clientName);
				mFFTypeAdapter.updataResult("requester", clientName);
				TicketService.getInstance().updateRequester(String.valueOf(mTicket.id), clientId,
						new EweiCallBack.RequestListener() {

							@Override
							public void requestInfo(Object object, boolean success, boolean isEmpty) {
								if (success) {
									showToast("更改客户成功");
									requestTicketDetail();
									ticketChange();
								} else {
									showToast("更改客户失败");
								}
							}
						});
				break;
			// 选择处理人
			case 13:
				// Type 0 means nothing was chosen; 1 carries a desk and an engineer, 2 only a
				// desk, 3 a workflow template. clearHandler runs first so only the chosen assignee
				// fields remain on mTicket.
				int type = data.getIntExtra("type", 0);
				if (type == 0) { break; }
				ServiceDesk svcDesk = null;
				Engineer engineer = null;
				WorkflowTemplate wft = null;
				String handlerText = "";
				clearHandler();
				if (type == 1) {
					svcDesk = (ServiceDesk) data.getSerializableExtra("svcdesk");
					engineer = (Engineer) data.getSerializableExtra("engineer");
					String svcName = Utils.chgServiceDeskName(svcDesk.name);
					if (!TextUtils.isEmpty(svcName)) {
						// With a desk name the text reads "desk/engineer", e.g. "Support/Alice";
						// with an empty desk name only the engineer name shows.
						handlerText = String.format("%1$s/%2$s", svcName, engineer.user.name);
					} else {
						handlerText = String.format("%1$s", engineer.user.name);
					}
					mTicket.serviceDesk = svcDesk;
					mTicket.engineer = engineer;
				} else if (type == 2) {
					svcDesk = (ServiceDesk) data.getSerializableExtra("svcdesk");
					handlerText = Utils.chgServiceDeskName(svcDesk.name);
					mTicket.serviceDesk = svcDesk;
				} else if (type == 3) {
					wft = (WorkflowTemplate) data.getSerializableExtra("wft");
					handlerText = wft.name;
					mTicket.workflowTemplate = wft;
				}
				mFFTypeAdapter.updataResult("handler", handlerText);
				// The ticket is reloaded so the rows and flags reflect the new handler.
				requestTicketDetail();
				ticketChange();
				break;
			// 抄送
			case 4:
				// The ticket's cc list is replaced in place and the row text rebuilt from it; no
				// server call is made here.
				List<CopyTo> cpList = (List<CopyTo>) data.getSerializableExtra("ccs");
				replaceCcsUser(cpList);
				mFFAdapter.updataResult("ccs", extractCcsContent(mTicket.ccs));
				break;
			// A new type can change which form fields apply, so the fixed rows and the type form
			// are rebuilt; a null type yields an empty name and clears the footer.
			case 5:
				TicketType type1 = (TicketType) data.getSerializableExtra("type");
				String typeName_ = "";
				if (type1 != null) {
					typeName_ = type1.name;
				}
				mFFTypeAdapter.updataResult("ticket_type", typeName_);
				mTicket.ticketType = type1;
				updatePropertiesList();
				requestTicketCustomField();
				break;
			// 优先级
			case 7:
				// No result or an empty value clears the priority to empty name and value;
				// otherwise the chosen option becomes current.
				NameValue field = (NameValue) data.getSerializableExtra("priority");
				String pname = "";
				if (field == null || TextUtils.isEmpty(field.value)) {
					mPriority = new NameValue();
					mPriority.name = "";
					mPriority.value = "";
					mTicket.priority = "";
				} else {
					pname = field.name;
					mPriority = field;
					mTicket.priority = field.value;
				}
				mFFTypeAdapter.updataResult("priority", pname);
				requestTicketDetail();
				ticketChange();
				break;
			// 标签
			case 8:
				// The row and local tags change at once; the server call's outcome is only
				// reported by toast.
				List<Tag> tagList = (List<Tag>) data.getSerializableExtra("tags");
				mFFAdapter.updataResult("tags", PropertyUtils.extractTagContent(tagList));
				mTicket.tags = tagList;
				TicketService.getInstance().updateTags(String.valueOf(mTicket.id), tagList,
						new EweiCallBack.RequestListener() {

							@Override
							public void requestInfo(Object object, boolean success, boolean isEmpty) {
								if (success) {
									showToast("更改标签成功");
								} else {
									showToast("更改标签失败");
								}
							}
						});
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clears every assignee field so a new choice does not leave an old engineer, desk or template
	 * behind.
	 */
	private void clearHandler() {
		mTicket.engineer = null;
		mTicket.serviceDesk = null;
		mTicket.workflowTemplate = null;
	}

	/**
	 * Builds the same comma-separated text as the cc row in updatePropertiesList, with the same
	 * priority among user, email, desk and group.
	 */
	private String extractCcsContent(List<CopyTo> copyTos) {
		StringBuilder ccsContent = new StringBuilder();
		if (copyTos != null && copyTos.size() > 0) {
			for (CopyTo copyTo : mTicket.ccs) {
				if (copyTo.user != null) {
					ccsContent.append(ccsContent.toString().isEmpty() ? copyTo.user.name : ", " + copyTo.user.name);
				} else if (!TextUtils.isEmpty(copyTo.email)) {
					ccsContent.append(ccsContent.toString().isEmpty() ? copyTo.email : ", " + copyTo.email);
				} else if (copyTo.serviceDesk != null) {
					ccsContent.append(ccsContent.toString().isEmpty() ? Utils.chgServiceDeskName(copyTo.serviceDesk.name)
							: ", " + Utils.chgServiceDeskName(copyTo.serviceDesk.name));
				}
				else if(copyTo.userGroup !=null){
					ccsContent.append(ccsContent.toString().isEmpty() ? (copyTo.userGroup.name)
							: ", " + (copyTo.userGroup.name));
				}
			}
		}
		return ccsContent.toString();
	}

	/**
	 * Replaces the contents of the existing list rather than the list itself, creating it when the
	 * ticket had none.
	 */
	private void replaceCcsUser(List<CopyTo> values) {
		if (mTicket.ccs == null) {
			mTicket.ccs = new ArrayList<>();
		}
		mTicket.ccs.clear();
		mTicket.ccs.addAll(values);

	}

	private void updatSolvedTime(final String result) {
		// Sends the plan time chosen in the date dialog; the row was already updated, and only a
		// toast reports the outcome.
		TicketService.getInstance().updatSolvedTime(String.valueOf(mTicket.id), result,
				new EweiCallBack.RequestListener() {
					@Override
					public void requestInfo(Object o, boolean success, boolean isEmpty) {
						if (success) {
							showToast("更改完成时间成功");
						} else {
							showToast("更改完成时间失败");
						}
					}

				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the adapter and row list when the fragment is destroyed.
		if (mFFAdapter != null) {
			mFFAdapter.removeAll();
		}

		if (mFFList != null) {
			mFFList.clear();
		}

	}

	/**
	 * 添加或编辑标签
	 */
	private void addTag(boolean editAble) {
		// The current tags and the row's editable flag go to the tag screen; its result comes back
		// under request code 8.
		Intent intent = new Intent(getActivity(), TicketTagsActivity.class);
		intent.putExtra("tags", (Serializable) mTicket.tags);
		intent.putExtra("isEdit", editAble);
		intent.putExtra("tagType", "ticket_r_tag");
		startActivityForResult(intent, 8);
	}


}
