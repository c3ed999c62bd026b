/*
 * Lets the user choose several engineers as ticket handlers, each paired with a service desk, and
 * hands the choice back to the caller. The selection lives in mBatchPerson, keyed by BatchPerson's
 * batch key. It arrives in the launching intent under "ticket_engineer" and goes back under the
 * same key with RESULT_OK when the finish button is clicked. Service desks form the groups of an
 * expandable list, and each desk's engineers load the first time it is expanded. A debounced text
 * search fills a second list. Online status, ticket counts and chat counts arrive asynchronously
 * into three maps that both adapters read while binding rows, so each arrival refreshes both
 * lists.
 */
package com.valnerio.helpdesk.ticket.batch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.BatchPerson;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.EngineerChatCount;
import com.valnerio.helpdesk.entity.EngineerListResult;
import com.valnerio.helpdesk.entity.EngineerOnlineStatus;
import com.valnerio.helpdesk.entity.EngineerTicketCount;
import com.valnerio.helpdesk.entity.HandlerMoreData;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.ServiceDeskResult;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ClearEditText;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能: 多选工单处理人
 */
@NBSInstrumented
public class TicketMoreHandlerActivity extends BaseActivity implements
		View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener{
	public NBSTraceUnit _nbs_trace;
	/**
	 * Comma-separated field list sent with both engineer searches, so tree rows and search rows
	 * receive the same subset of engineer data; search rows pair each engineer with
	 * defaultServiceDesk, which must stay in this list.
	 */
	private String INCLUDEFIELDS =
			"id,countChat,countTicket," +
			"user.name,user.id,user.email,user.photo.id,user.photo.contentUrl," +
			"defaultServiceDesk.name,defaultServiceDesk.id";

	/**
	 * Current selection, from batch key to engineer/desk pair; onCreate replaces it with the
	 * caller's map when one is passed in.
	 */
	public HashMap<String, BatchPerson> mBatchPerson = new HashMap<>();
	private TicketMoreHandlerAdapter ticketHandlerAdapter;
	private ExpandableListView containerView;
	private ClearEditText multiselectSearch;// 搜索框
	private ListView listSearch; // 搜索出来的坐席列表
	private TicketMoreEngineerListAdapter mEngrSearchAdapter;

	/**
	 * Keyed by user id as a string ("" + id), unlike the two count maps, which are keyed by
	 * engineer id; the setters keep the first value stored for a key and never overwrite it.
	 */
	private Map<String, EngineerOnlineStatus> statusMap = new HashMap<>();
	private Map<String, Integer> countTicketMap = new HashMap<>();
	private Map<String, Integer> countChatMap = new HashMap<>();

	/**
	 * Debounces the search box: each keystroke reposts searchRunnable, so a search runs only once
	 * typing pauses.
	 */
	private Handler searchHandler = new Handler();
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			// Reads the text when the runnable runs, not when it was posted, so the query is
			// whatever the box holds after the pause.
			String searchKey = multiselectSearch.getText().toString().trim();
			if(TextUtils.isEmpty(searchKey)){
				dismissSearchPop();
			}else {
				showSearchPop();
				searchEngineerList(searchKey);
			}
		}
	};

	/**
	 * Order matters: initControl must create the adapters and the list view before
	 * requestServiceDeskList's callback uses them, and mBatchPerson must be set first because row
	 * binding calls isSelect.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_more_handler);
		// The extra is null when the caller passes no selection; the fallback below keeps
		// setSelect and isSelect from dereferencing null.
		mBatchPerson = (HashMap<String, BatchPerson>) getIntent().getSerializableExtra("ticket_engineer");
		if(mBatchPerson == null){
			mBatchPerson = new HashMap<>();
		}
		initControl();
		requestServiceDeskList();
		NBSTraceEngine.exitMethod();
	}

	private void initControl() {
		initTitle("处理人", "finish");
		setFinishClick(this);
		containerView = (ExpandableListView) findViewById(R.id.elv_ticket_handler_container);
		containerView = (ExpandableListView) findViewById(R.id.elv_ticket_handler_container);
		ticketHandlerAdapter = new TicketMoreHandlerAdapter(this);
		containerView.setAdapter(ticketHandlerAdapter);
		// The group rows draw their own arrow in getGroupView, so the built-in indicator is
		// removed.
		containerView.setGroupIndicator(null);
		containerView.setOnGroupClickListener(this);
		containerView.setOnChildClickListener(this);

		multiselectSearch = (ClearEditText) findViewById(R.id.multiselect_global_search);
		mEngrSearchAdapter = new TicketMoreEngineerListAdapter(this);
		listSearch = (ListView) findViewById(R.id.popwindow_list_search);
		listSearch.setAdapter(mEngrSearchAdapter);
		// A search hit is toggled together with its default service desk, not with a desk from the
		// tree, so it shows as checked in the tree only under that desk.
		listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				hideSoftKeyboard();
				Engineer engineer = (Engineer) mEngrSearchAdapter.getItem(position);
				TicketMoreHandlerActivity.this.setSelect(engineer, engineer.defaultServiceDesk);// 设置选中搜索出来的用户
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		multiselectSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the box hides results at once; a runnable still pending later reads the
				// empty text and only dismisses again.
				if(TextUtils.isEmpty(s.toString().trim())){
					dismissSearchPop();
				}else{
					// Removing and reposting restarts the 600 ms window, e.g. keys typed at 0, 200
					// and 400 ms lead to a single search at about 1000 ms.
					searchHandler.removeCallbacks(searchRunnable);
					searchHandler.postDelayed(searchRunnable, 600);//延迟600ms，如果不再输入字符，则执行该Runnable
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void showSearchPop() {
		// Only toggles visibility; old results stay in the adapter until the next response
		// replaces them.
		if(listSearch.getVisibility() == View.GONE){
			listSearch.setVisibility(View.VISIBLE);
		}
	}
	private void dismissSearchPop() {
		// The adapter is emptied only when the list was showing, so hiding it twice is harmless.
		if(listSearch.getVisibility() == View.VISIBLE){
			listSearch.setVisibility(View.GONE);
			mEngrSearchAdapter.removeAll();
		}
	}
	/**
	 * 坐席搜索
	 */
	private void searchEngineerList(final String searchKey) {
		// %1$s drops the engineer id into the JSON without quotes, so it is sent as a number; the
		// request asks for page 1 with at most 100 hits.
		String filter = String.format("{\"status\":1,\"engineerId\":%1$s}", EweiDeskInfo.getEngineerID());
		EngineerService.getInstance().searchEngineerList(searchKey, 1, 100, filter, INCLUDEFIELDS, new EweiCallBack.RequestListener<EngineerListResult>() {
			@Override
			public void requestInfo(EngineerListResult object, boolean isSuccess, boolean isLocalData) {
				if(object != null){
					// addList replaces whatever the adapter holds, so each search shows only its
					// own result set.
					mEngrSearchAdapter.addList(object.engineers);
					getUserOnline(object.engineers);
					countTicketByEngineerIds(object.engineers);
					countChatByEngineerIds(object.engineers);
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()){
			// Returns the whole map, so the caller gets its earlier selection with every toggle
			// made here applied.
			case R.id.tv_common_finish:
				Intent it = new Intent();
				it.putExtra("ticket_engineer",mBatchPerson);
				setResult(RESULT_OK, it);
				TicketMoreHandlerActivity.this.finish();
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	private void requestServiceDeskList() {
		// Page 1 with Integer.MAX_VALUE as page size asks for every desk in one response.
		TicketService.getInstance().requestServiceDeskList(1, Integer.MAX_VALUE, "", new EweiCallBack.RequestListener<ServiceDeskResult>() {
			@Override
			public void requestInfo(ServiceDeskResult serviceDeskResult, boolean isSuccess, boolean isLocalData) {
				if(serviceDeskResult != null){
					processData(serviceDeskResult.serviceDesks);
				}
			}
		});
	}

	/**
	 * Desks are appended, not replaced, so this relies on being called once per activity; a second
	 * call would list each desk twice.
	 */
	private void processData(List<ServiceDesk> processDataList) {
		ticketHandlerAdapter.appendGroupList(processDataList);
		// Only the first desk loads its engineers up front; the rest load on first expand in
		// onGroupClick. Group 0 is only indexed when at least one desk is in the adapter.
		if(ticketHandlerAdapter.getGroupCount() == 0){
			return;
		}
		requestEngineerList(ticketHandlerAdapter.getGroup(0));
		containerView.expandGroup(0);
		// Scrolls to the first group 600 ms after it is expanded.
		new Handler().postDelayed(new Runnable() { // 默认跳转到第一个选项
			@Override
			public void run() {
				containerView.setSelectedGroup(0);
			}
		}, 600);
	}

	private void requestEngineerList(final HandlerMoreData itemGroup) {
		// Filters engineers by the group's desk id; the search below uses an empty key and
		// Integer.MAX_VALUE as page size to load the desk's whole roster.
		String filter = String.format("{\"status\":1, \"serviceDesk\":{\"id\":%1$s}}",
				itemGroup.groupData.id.toString());
		showLoadingDialog("");
		EngineerService.getInstance().searchEngineerList("", 1, Integer.MAX_VALUE, filter, INCLUDEFIELDS, new EweiCallBack.RequestListener<EngineerListResult>() {
			@Override
			public void requestInfo(EngineerListResult object, boolean isSuccess, boolean isLocalData) {
				// The loading dialog is hidden before any branch runs, so it closes on success,
				// empty and failure alike.
				hideLoadingDialog();
				if(isSuccess && object != null && object.engineers != null){
					// An empty desk is marked no-need-child, so onGroupClick does not request it
					// again and getGroupView hides its arrow.
					if(object.engineers.isEmpty()){
						showToast("客服列表为空");
						itemGroup.setNoNeedChild(true);
						ticketHandlerAdapter.notifyDataSetChanged();
					}else{
						ticketHandlerAdapter.setChildList(itemGroup,object.engineers);
						getUserOnline(object.engineers);
						countTicketByEngineerIds(object.engineers);
						countChatByEngineerIds(object.engineers);
					}
				}else {
					// A failed or null response leaves the group unmarked, so onGroupClick's test
					// can allow another request when the group is clicked again.
					showToast("获取客服信息失败");
				}
			}
		});
	}
    /**
	 * 根据engineer id 查找坐席名下工单数量
	 */
	private void countTicketByEngineerIds(List<Engineer> engineers) {
		// Entries that are null or have a null id are skipped, and the rest go out as one batched
		// request; an empty list is still sent.
		List<Integer> engineerIds = new ArrayList<>();
		for (Engineer engineer : engineers) {
			if(engineer != null && engineer.id != null){
				engineerIds.add(engineer.id);
			}
		}

		EngineerService.getInstance().countTicketByEngineerIds(engineerIds, new EweiCallBack.RequestListener<List<EngineerTicketCount>>() {
			@Override
			public void requestInfo(List<EngineerTicketCount> object, boolean isSuccess, boolean isLocalData) {
				if(object != null && !object.isEmpty()){
					setCountTicketMap(object);
				}
			}
		});
	}
	/**
	 * 根据engineer id 查找坐席名下会话数量
	 */
	private void countChatByEngineerIds(List<Engineer> engineers) {
		List<Integer> engineerIds = new ArrayList<>();
		for (Engineer engineer : engineers) {
			if(engineer != null && engineer.id != null){
				engineerIds.add(engineer.id);
			}
		}

		EngineerService.getInstance().countChatByEngineerIds(engineerIds, new EweiCallBack.RequestListener<List<EngineerChatCount>>() {
			@Override
			public void requestInfo(List<EngineerChatCount> object, boolean isSuccess, boolean isLocalData) {
				if(object != null && !object.isEmpty()){
					setCountChatMap(object);
				}
			}
		});
	}
	/**
	 * 根据user id 查找在线状态
	 */
	private void getUserOnline(List<Engineer> engineers) {
		// Engineers without a user object are left out; the status lookup is keyed by user id, not
		// engineer id.
		List<Integer> userIds = new ArrayList<>();
		for (Engineer engineer : engineers) {
			if(engineer != null && engineer.user != null){
				userIds.add(engineer.user.id);
			}
		}
		EngineerService.getInstance().listOnlineByUserIds(userIds, new EweiCallBack.RequestListener<List<EngineerOnlineStatus>>() {
			@Override
			public void requestInfo(List<EngineerOnlineStatus> object, boolean isSuccess, boolean isLocalData) {
				if(object != null && !object.isEmpty()){
					setOnlineStatus(object);
				}
			}
		});
	}
	/**
	 * Adds only user ids not yet in statusMap, then refreshes both lists because an engineer may
	 * be showing in either one.
	 */
	public void setOnlineStatus(List<EngineerOnlineStatus> objects) {
		for (EngineerOnlineStatus item: objects) {
			if(!statusMap.containsKey("" + item.userId)){
				statusMap.put("" + item.userId,item);
			}
		}
		if(ticketHandlerAdapter != null){
			ticketHandlerAdapter.notifyDataSetChanged();
		}
		if(mEngrSearchAdapter != null){
			mEngrSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same first-value-wins rule as setOnlineStatus, keyed by engineer id; rows pick the count up
	 * the next time they bind.
	 */
	public void setCountTicketMap(List<EngineerTicketCount> objects) {
		for (EngineerTicketCount item: objects) {
			if(!countTicketMap.containsKey("" + item.engineerId)){
				countTicketMap.put("" + item.engineerId,item.count);
			}
		}
		if(ticketHandlerAdapter != null){
			ticketHandlerAdapter.notifyDataSetChanged();
		}
		if(mEngrSearchAdapter!= null){
			mEngrSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Chat counts follow the same rule; only tree rows read this map, and they copy the value into
	 * the Engineer.
	 */
	public void setCountChatMap(List<EngineerChatCount> objects) {
		for (EngineerChatCount item: objects) {
			if(!countChatMap.containsKey("" + item.engineerId)){
			countChatMap.put("" + item.engineerId, item.count);
			}
	}
		if(ticketHandlerAdapter != null){
			ticketHandlerAdapter.notifyDataSetChanged();
		}
		if(mEngrSearchAdapter != null){
			mEngrSearchAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
		HandlerMoreData group = ticketHandlerAdapter.getGroup(groupPosition);
		if(group != null){
			setSelect(group.get(childPosition),group.groupData);
		}
		return false;
	}
	@Override
	public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
		HandlerMoreData itemGroup = ticketHandlerAdapter.getGroup(groupPosition);
		if (itemGroup != null && !itemGroup.isHasChild() && !itemGroup.isNoNeedChild()){
			requestEngineerList(itemGroup);
		}
		return false;
	}
	// 选中时加入，已选中时移除
	private void setSelect(Engineer engineer, ServiceDesk serviceDesk) {
		BatchPerson batchPerson = new BatchPerson(engineer, serviceDesk);
		if(mBatchPerson.containsKey(batchPerson.getBatchKey())){
			mBatchPerson.remove(batchPerson.getBatchKey());
		}else{
			mBatchPerson.put(batchPerson.getBatchKey(),batchPerson);
		}
		if(ticketHandlerAdapter != null){
			ticketHandlerAdapter.notifyDataSetChanged();
		}
		if(mEngrSearchAdapter != null){
			mEngrSearchAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Builds a throwaway BatchPerson only to get the same key setSelect stores under.
	 */
	private boolean isSelect(Engineer engineer, ServiceDesk serviceDesk) {
		BatchPerson batchPerson = new BatchPerson(engineer, serviceDesk);
		return mBatchPerson.containsKey(batchPerson.getBatchKey());
	}

	/**
	 * These lifecycle overrides only report to the tracing instrumentation and then call the
	 * superclass.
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

	@Override
	protected void onDestroy() {
		// Drops a pending search so it cannot run against this activity's views after it is
		// destroyed.
		searchHandler.removeCallbacks(searchRunnable);
		super.onDestroy();
	}

	/**组数据模板*/
	class TicketMoreHandlerAdapter extends BaseExpandableListAdapter {

		/**
		 * Expandable-list adapter for the desk tree: one HandlerMoreData per service desk, holding
		 * that desk's engineers as children.
		 */
		private Context mContext;
		private ArrayList<HandlerMoreData> groupData = new ArrayList<>();

		public TicketMoreHandlerAdapter(Context mContext){
			this.mContext = mContext;
		}

		// 添加－组数据
		public void addGroupData(HandlerMoreData group){
			// Replaces every group with the single one given; a null group is ignored and no
			// refresh happens.
			if (group != null){
				groupData.clear();
				groupData.add(group);
				notifyDataSetChanged();
			}
		}
		//添加一组组数据
		public void appendGroupList(List<ServiceDesk> groupNodes) {
			// A null or empty list adds nothing, but the list is still refreshed.
			if (groupNodes != null && groupNodes.size() > 0 && groupData != null){
				for (ServiceDesk groupNode : groupNodes) {
					groupData.add(new HandlerMoreData(groupNode));
				}
			}
			notifyDataSetChanged();//更新
		}
		// 设置－组数据子项数据
		public void setChildList(HandlerMoreData group, List<Engineer> childNodes){
			if (childNodes != null && childNodes.size() > 0){
				if (groupData != null){
					for (HandlerMoreData oneNode : groupData) {
						// Matches by reference, so the group must be the instance taken from
						// getGroup; addAll appends, so loading the same group twice would repeat
						// its engineers.
						if (oneNode == group){
							oneNode.childrenData.addAll(childNodes);
						}
					}
				}
			}
			notifyDataSetChanged();//更新
		}
		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Uses HandlerMoreData's own size, so a desk whose engineers have not loaded reports
			// no children.
			return groupData.get(groupPosition).size();
		}

		@Override
		public HandlerMoreData getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public Engineer getChild(int groupPosition, int childPosition) {
			return groupData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which matches hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHeadHolder holder;
			// Inflates a row once and keeps its views in a holder tag; recycled rows reuse it.
			if (convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_tree_head_node, parent, false);
				holder = new ViewHeadHolder();
				holder.mIvTreeArrow = (ImageView) convertView.findViewById(R.id.iv_tree_arrow_icon);
				holder.mTvHeadName = (TextView) convertView.findViewById(R.id.iv_tree_head_name);
				holder.mIvHeadIcon = (ImageView) convertView.findViewById(R.id.iv_tree_head_icon);
				convertView.setTag(holder);
			}else {
				holder = (ViewHeadHolder)convertView.getTag();
			}
			HandlerMoreData groupNode = getGroup(groupPosition);
			holder.mTvHeadName.setText(Utils.chgServiceDeskName(groupNode.groupData.name));
			holder.mIvHeadIcon.setImageResource(R.mipmap.cell_header_group);
			// Arrow image follows the expanded state; desks known to be empty show no arrow at
			// all.
			holder.mIvTreeArrow.setImageResource(isExpanded ? R.mipmap.denglu_xiala : R.mipmap.geren_shezhi_xiayiye);
			holder.mIvTreeArrow.setVisibility(groupNode.isNoNeedChild() ? View.GONE : View.VISIBLE);

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			HandlerMoreData groupNode = getGroup(groupPosition);
			final Engineer treeNode = groupNode.get(childPosition);
			// Inflates a fresh row on every bind with a null root and ignores convertView, so no
			// holder is kept for child rows.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_tree_more_engineer_node_item,null, false);

			RoundedImageView mRivHead = (RoundedImageView) convertView.findViewById(R.id.riv_engr_head);
			TextView mTvName = (TextView) convertView.findViewById(R.id.tv_engr_name);
			LinearLayout mLLRelated = (LinearLayout) convertView.findViewById(R.id.ll_engr_related);
			TextView mTvTicketAmount = (TextView) convertView.findViewById(R.id.tv_engr_ticket_amount);
			TextView mTvSessAmount = (TextView) convertView.findViewById(R.id.tv_engr_session_amount);
			TextView mTvEngrEmail = (TextView) convertView.findViewById(R.id.tv_engr_email);
			ImageView mIvEngDeviceWeb = (ImageView) convertView.findViewById(R.id.iv_engr_device_web);
			ImageView mIvEngDeviceIOS = (ImageView) convertView.findViewById(R.id.iv_engr_device_ios);
			ImageView mIvEngDeviceAndroid = (ImageView) convertView.findViewById(R.id.iv_engr_device_android);
			ImageView mIvOption = (ImageView) convertView.findViewById(R.id.iv_base_select_option);

			// Checked state is looked up with this group's desk, so one engineer can be checked
			// under one desk and unchecked under another.
			if(!TicketMoreHandlerActivity.this.isSelect(treeNode,groupNode.groupData)){
				mIvOption.setImageResource(R.mipmap.gongdan_weixuanzhong);
			}else{
				mIvOption.setImageResource(R.mipmap.gongdan_xuanzhong);
			}
			mRivHead.setVisibility(View.VISIBLE);
			mLLRelated.setVisibility(View.VISIBLE);
			PicUtil.loadHeadPhoto(mRivHead, treeNode.getPhotoUrl());
			mTvName.setText(treeNode.user.name);
			mTvEngrEmail.setText(treeNode.user.email);
			// Cached counts are written into the Engineer itself, so they stay on the object even
			// when the maps are not read again.
			if(countChatMap.containsKey("" + treeNode.id)){
				treeNode.countChat = countChatMap.get("" + treeNode.id);
			}
			if(countTicketMap.containsKey("" + treeNode.id)){
				treeNode.countTicket = countTicketMap.get("" + treeNode.id);
			}
			// A missing count is shown as "0".
			mTvTicketAmount.setText(treeNode.countTicket == null ? "0" : treeNode.countTicket + "");
			mTvSessAmount.setText(treeNode.countChat == null ? "0" : treeNode.countChat + "");

			// Applies the cached online info to the engineer before the device icons below read
			// its login and online flags.
			if(statusMap.containsKey(treeNode.getUserId() + "")){
				treeNode.setOnlineInfo(statusMap.get(treeNode.getUserId() + ""));
			}
			// Each device icon shows only when its login flag is true; its on or off image follows
			// the matching online flag, and null counts as false for both.
			if(treeNode.androidLogin != null && treeNode.androidLogin){
				mIvEngDeviceAndroid.setVisibility(View.VISIBLE);
				mIvEngDeviceAndroid.setImageResource((treeNode.androidOnline != null && treeNode.androidOnline) ?
						R.mipmap.online_device_android_on : R.mipmap.online_device_android_off);
			}else {
				mIvEngDeviceAndroid.setVisibility(View.GONE);
			}
			if(treeNode.webLogin != null && treeNode.webLogin){
				mIvEngDeviceWeb.setVisibility(View.VISIBLE);
				mIvEngDeviceWeb.setImageResource((treeNode.webOnline != null && treeNode.webOnline) ?
						R.mipmap.online_device_web_on : R.mipmap.online_device_web_off);
			}else {
				mIvEngDeviceWeb.setVisibility(View.GONE);
			}
			if(treeNode.iosLogin != null && treeNode.iosLogin){
				mIvEngDeviceIOS.setVisibility(View.VISIBLE);
				mIvEngDeviceIOS.setImageResource((treeNode.iosOnline != null && treeNode.iosOnline) ?
						R.mipmap.online_device_ios_on : R.mipmap.online_device_ios_off);
			}else {
				mIvEngDeviceIOS.setVisibility(View.GONE);
			}

			return  convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}


		public class ViewHeadHolder{
			private ImageView mIvTreeArrow;
			private TextView mTvHeadName;
			private ImageView mIvHeadIcon;
		}
	}
	/**坐席搜索*/
	class TicketMoreEngineerListAdapter extends BaseListAdapter<Engineer> {

		/**
		 * List adapter for search hits, built on BaseListAdapter, which supplies the layout from
		 * getLayout and calls getViewHolder and bindView.
		 */
		public TicketMoreEngineerListAdapter(Context context) {
			super(context);
		}

		@Override
		protected AbstractViewHolder getViewHolder(View convertView) {

			ItemViewHolder itemViewHolder = new TicketMoreEngineerListAdapter.ItemViewHolder();
			itemViewHolder.mIvOption = (ImageView) convertView.findViewById(R.id.iv_engr_option);
			// The selection icon is hidden in the shared row layout unless shown here.
			itemViewHolder.mIvOption.setVisibility(View.VISIBLE);
			itemViewHolder.mRivHead = (RoundedImageView) convertView.findViewById(R.id.riv_engr_head);
			itemViewHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_engr_name);
			itemViewHolder.mLLRelated = (LinearLayout) convertView.findViewById(R.id.ll_engr_related);
			itemViewHolder.mTvTicketAmount = (TextView) convertView.findViewById(R.id.tv_engr_ticket_amount);
			itemViewHolder.mTvSessAmount = (TextView) convertView.findViewById(R.id.tv_engr_session_amount);
			itemViewHolder.mTvEngrEmail = (TextView) convertView.findViewById(R.id.tv_engr_email);
			itemViewHolder.mIvEngDeviceWeb = (ImageView) convertView.findViewById(R.id.iv_engr_device_web);
			itemViewHolder.mIvEngDeviceIOS = (ImageView) convertView.findViewById(R.id.iv_engr_device_ios);
			itemViewHolder.mIvEngDeviceAndroid = (ImageView) convertView.findViewById(R.id.iv_engr_device_android);
			return itemViewHolder;
		}

		@Override
		protected int getLayout() {
			return R.layout.listview_item_engineer_list;
		}

		@Override
		protected void bindView(AbstractViewHolder viewHolder, Engineer object, int position) {

			TicketMoreEngineerListAdapter.ItemViewHolder itemViewHolder = (TicketMoreEngineerListAdapter.ItemViewHolder) viewHolder;
			// Search rows use the engineer's default desk for the checked state, matching the pair
			// that the item click toggles.
			if(!TicketMoreHandlerActivity.this.isSelect(object, object.defaultServiceDesk)){
				itemViewHolder.mIvOption.setImageResource(R.mipmap.gongdan_weixuanzhong);
			}else{
				itemViewHolder.mIvOption.setImageResource(R.mipmap.gongdan_xuanzhong);
			}
			itemViewHolder.mRivHead.setVisibility(View.VISIBLE);
			itemViewHolder.mLLRelated.setVisibility(View.VISIBLE);
			PicUtil.loadHeadPhoto(itemViewHolder.mRivHead, object.getPhotoUrl());
			itemViewHolder.mTvName.setText(object.user.name);
			itemViewHolder.mTvEngrEmail.setText(object.user.email);
			// Counts come from the Engineer's own fields, not from the count maps: values sent
			// back by the search, or values copied in when the same object was bound as a tree
			// row.
			itemViewHolder.mTvTicketAmount.setText(object.countTicket == null ? "0" : object.countTicket + "");
			itemViewHolder.mTvSessAmount.setText(object.countChat == null ? "0" : object.countChat + "");

			// Same device-icon logic as the tree rows: shown only when logged in, on or off image
			// by online flag, null treated as false.
			if(statusMap.containsKey(object.getUserId() + "")){
				object.setOnlineInfo(statusMap.get(object.getUserId() + ""));
			}
			if(object.androidLogin != null && object.androidLogin){
				itemViewHolder.mIvEngDeviceAndroid.setVisibility(View.VISIBLE);
				itemViewHolder.mIvEngDeviceAndroid.setImageResource((object.androidOnline != null && object.androidOnline) ?
						R.mipmap.online_device_android_on : R.mipmap.online_device_android_off);
			}else {
				itemViewHolder.mIvEngDeviceAndroid.setVisibility(View.GONE);
			}
			if(object.webLogin != null && object.webLogin){
				itemViewHolder.mIvEngDeviceWeb.setVisibility(View.VISIBLE);
				itemViewHolder.mIvEngDeviceWeb.setImageResource((object.webOnline != null && object.webOnline) ?
						R.mipmap.online_device_web_on : R.mipmap.online_device_web_off);
			}else {
				itemViewHolder.mIvEngDeviceWeb.setVisibility(View.GONE);
			}
			if(object.iosLogin != null && object.iosLogin){
				itemViewHolder.mIvEngDeviceIOS.setVisibility(View.VISIBLE);
				itemViewHolder.mIvEngDeviceIOS.setImageResource((object.iosOnline != null && object.iosOnline) ?
						R.mipmap.online_device_ios_on : R.mipmap.online_device_ios_off);
			}else {
				itemViewHolder.mIvEngDeviceIOS.setVisibility(View.GONE);
			}
		}

		/**
		 * Holds the row's views so recycled rows skip repeated findViewById calls.
		 */
		private class ItemViewHolder extends BaseListAdapter<Engineer>.AbstractViewHolder {
			ImageView mIvOption;
			RoundedImageView mRivHead;
			TextView mTvName;
			LinearLayout mLLRelated;
			TextView mTvTicketAmount;
			TextView mTvSessAmount;
			TextView mTvEngrEmail;
			ImageView mIvEngDeviceWeb;
			ImageView mIvEngDeviceIOS;
			ImageView mIvEngDeviceAndroid;
		}
	}

}
