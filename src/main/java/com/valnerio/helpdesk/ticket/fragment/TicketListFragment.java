/*
 * Shows a paged list of tickets. The fragment arguments pick the source: a service desk, a user, a
 * user group, a view, an engineer or a search key. A refresh first makes sure the shared priority
 * options are loaded from the custom field cache. requestTicketList then calls TicketService with
 * this fragment as the callback, and requestInfo and resolveData show an empty or offline state or
 * hand the page to whichever adapter initView created. The isGetData flag keeps one request in
 * flight, mPage holds the next page to fetch, and tickets edited in the detail screen come back
 * through onActivityResult to replace their row.
 */
package com.valnerio.helpdesk.ticket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.cache.CustomFieldCache;
import com.valnerio.helpdesk.client.adapter.ClientTicketListAdapter;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketListResult;
import com.valnerio.helpdesk.entity.TicketViewCount;
import com.valnerio.helpdesk.interfaces.IReturnNumber;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.valnerio.helpdesk.ticket.adapter.TicketListAdapter;
import com.valnerio.helpdesk.ticket.adapter.TicketSpecialListAdapter;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 工单列表 <br>
 */
@NBSInstrumented
public class TicketListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		NetWorkList.OnLoadListener, EweiCallBack.RequestListener<TicketListResult> {

	/**
	 * List widget that owns the loading, empty, no-network and load-more states. It is assigned in
	 * initView, so methods that touch it must run after the view is built.
	 */
	private NetWorkList mTicketList;

	/**
	 * Filled from the arguments in onCreate, and only key is changed later, by searchList. Each
	 * value is null when its factory method did not set it.
	 */
	private String key;
	private String userid;
	private String groupid;
	private String viewid;
    private String viewType;
	private String enginnerId;
	private String serviceDeskId;

	/**
	 * Comma-separated field names sent with every list request, so the server returns only these
	 * ticket attributes.
	 */
	private String includeFields = "no,uid,deleted,updatedAt,priority,id,createdAt,subject,user.id,user.name,requester.id," +
			"requester.name,serviceDesk.id,serviceDesk.name,updatedAt,status,engineer.user.id,engineer.user.name,engineer.id,workflowTemplate.id," +
			"workflowTemplate.name";

	/**
	 * Bundle keys shared by the factory methods, which write the arguments, and onCreate, which
	 * reads them back.
	 */
	private static final String TICKETLIST_KEY = "ticketlist_key";
	private static final String TICKETLIST_USERID = "ticketlist_userid";
	private static final String TICKETLIST_GROUPID = "ticketlist_groupid";
	private static final String TICKETLIST_VIEWID = "ticketlist_viewid";
	private static final String TICKETLIST_VIEWTYPE = "ticketlist_viewtype";
	private static final String TICKETLIST_ENGINNER = "ticketlist_enginner";
	private static final String TICKETLIST_SERVICEDESK = "ticketlist_servicedesk";

	/**
	 * mPage is the next page to request. onRefresh resets it to 1 and resolveData advances it only
	 * after a page is shown, so a failed request retries the same page. mCount is the page size
	 * and mTotal the server total from the last page shown.
	 */
	private int mPage = 1;
	private int mCount = 10;
	private int mTotal = 0;
	/**
	 * Set when a list request is sent and cleared by cancelLoadUI. While it is set, onRefresh and
	 * requestTicketList refuse new requests with a toast.
	 */
	private boolean isGetData = false;

	/**
	 * initView creates exactly one of these three adapters, so the null checks elsewhere select
	 * the active one.
	 */
	private TicketListAdapter mTicketListAdapter;
	private TicketSpecialListAdapter mSpecialListAdapter; // 工程师 我的待处理的工单列表、待领取的工单列表
	private ClientTicketListAdapter mTicketClientListAdapter; // 用户、用户组的工单列表

    /**
     * Static, so the parsed priority options are shared by every instance of this fragment. Once
     * the list is non-empty, later refreshes skip the cache lookup.
     */
    private static List<NameValue> mPriorityList = new ArrayList<>();

	public static TicketListFragment newInstance(String key, String viewId,
			String userName, String groupId) {
		// Builds a list driven by a search key, a view, a user or a user group. The userName
		// argument is stored under the user-id key and read back into userid.
		TicketListFragment ticketListFragment = new TicketListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(TICKETLIST_KEY, key);
		bundle.putString(TICKETLIST_GROUPID, groupId);
		bundle.putString(TICKETLIST_USERID, userName);
		bundle.putString(TICKETLIST_VIEWID, viewId);
		ticketListFragment.setArguments(bundle);
		return ticketListFragment;
	}

    // 根据不同的视图加载工单列表
    // @param viewId 视图id
    // @param stateType VIEW_TITLE_TICKET_NEW:待领取的工单;VIEW_TITLE_TICKET_ASSIGNED_MY:我的待处理的工单
    public static TicketListFragment newInstanceFromView(String viewId, String stateType) {
		// Sets only the view id and the state type. initView picks the special adapter when the
		// state type is one of the two constants above, and requests go through the view branch of
		// requestTicketList.
		TicketListFragment ticketListFragment = new TicketListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(TICKETLIST_VIEWID, viewId);
        bundle.putString(TICKETLIST_VIEWTYPE, stateType);
		ticketListFragment.setArguments(bundle);
		return ticketListFragment;
	}

    // 加载某工程师的工单列表
	public static TicketListFragment newInstanceFromEng(String enginnerId) {
		// With only the engineer id set, requestTicketList reaches the engineer branch because the
		// service desk, user, group and view values are all null.
		TicketListFragment ticketListFragment = new TicketListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(TICKETLIST_ENGINNER, enginnerId);
		ticketListFragment.setArguments(bundle);
		return ticketListFragment;
	}

    // 加载某服务台的工单列表
	public static TicketListFragment newInstanceFromSd(String serviceDeskId) {
		// The service desk id is checked first in requestTicketList, so it takes precedence over
		// every other argument.
		TicketListFragment ticketListFragment = new TicketListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(TICKETLIST_SERVICEDESK, serviceDeskId);
		ticketListFragment.setArguments(bundle);
		return ticketListFragment;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_xlist_list_ticket;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != getArguments()) {
			key = getArguments().getString(TICKETLIST_KEY);
			userid = getArguments().getString(TICKETLIST_USERID);
			groupid = getArguments().getString(TICKETLIST_GROUPID);
			viewid = getArguments().getString(TICKETLIST_VIEWID);
            viewType = getArguments().getString(TICKETLIST_VIEWTYPE);
			enginnerId = getArguments().getString(TICKETLIST_ENGINNER);
			serviceDeskId = getArguments().getString(TICKETLIST_SERVICEDESK);
		}
	}

	@Override
	protected void initView(View root) {
		mTicketList = (NetWorkList) root.findViewById(R.id.xlv_xlistview_list);
		// Load-more starts disabled, and resolveData turns it on once a full page arrives with
		// more tickets remaining.
		mTicketList.setPullLoadEnable(false); // 分页
		// With no user and no group, a viewType of VIEW_TITLE_TICKET_ASSIGNED_MY or
		// VIEW_TITLE_TICKET_NEW gives the special adapter and anything else gives the general
		// adapter. A user or a group gives the client adapter.
		if (TextUtils.isEmpty(userid) && TextUtils.isEmpty(groupid)) {
            if (!TextUtils.isEmpty(viewType) && ("VIEW_TITLE_TICKET_ASSIGNED_MY".equals(viewType) || "VIEW_TITLE_TICKET_NEW".equals(viewType))) {
                mSpecialListAdapter = new TicketSpecialListAdapter(getActivity(), viewType);
                mTicketList.setAdapter(mSpecialListAdapter);
            } else {
                mTicketListAdapter = new TicketListAdapter(getActivity());
                mTicketList.setAdapter(mTicketListAdapter);
            }
		} else {
			mTicketClientListAdapter = new ClientTicketListAdapter(getActivity());
			mTicketList.setAdapter(mTicketClientListAdapter);
		}
		mTicketList.setOnLoadListener(this);
		mTicketList.setOnItemClickListener(this);
        // Retrying from the no-network view goes through requestCustomFieldList, so it also
        // retries loading the priority options before the list.
        mTicketList.setNoNetClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                requestCustomFieldList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
	}

    // 打开特殊列表中记录的工单
    public void updateTurn() {
        // Returns at once unless the special adapter is active and the fragment is attached to an
        // activity.
        if (mSpecialListAdapter == null || getActivity() == null) {
            return;
        }
        // When the adapter holds a ticket id, opens the detail screen with request code 143 so
        // that onActivityResult can update the row on return.
        if (!TextUtils.isEmpty(mSpecialListAdapter.getmTicketId())) {
            Intent intent = new Intent();
            intent.putExtra("ticketId", mSpecialListAdapter.getmTicketId());
            intent.putExtra("ticket_info", mSpecialListAdapter.getmTicketInfo());
            intent.setClass(getActivity(), TicketActivity.class);
            startActivityForResult(intent, 143);
        } else {
            requestTicketDetail(mSpecialListAdapter.getmTicketId());
        }
    }

    /**
     * Fetches one ticket and, on success, swaps it into the matching row through refreshTicket. An
     * empty id returns without sending a request.
     */
    public void requestTicketDetail (String ticketId) {
        if (TextUtils.isEmpty(ticketId)) {
            return;
        }
        TicketService.getInstance().requestTicketDetail(ticketId, new EweiCallBack.RequestListener<Ticket>() {

            @Override
            public void requestInfo(Ticket ticket, boolean status, boolean isCache) {
                if (status && ticket != null) {
                    refreshTicket(ticket);
                }
            }
        });
    }

    @Override
    public void getData() {
        // Loading data from the base class does a full refresh, starting at page 1.
        onRefresh();
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// Reads the row from the clicked list's adapter and opens the detail screen with the id
		// and the whole ticket, using request code 143.
		Ticket ticket = (Ticket) (parent.getAdapter().getItem(position));
		if (null != ticket) {
			Intent intent = new Intent(getActivity(), TicketActivity.class);
			intent.putExtra("ticketId", String.valueOf(ticket.id));
            intent.putExtra("ticket_info", ticket);
            startActivityForResult(intent, 143);
		}
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public void onRefresh() {
		// A refresh made while a request is still outstanding is dropped, so mPage is not reset
		// under a page that is still loading.
		if (isGetData) {
			ToastUtils.showToast("正在获取数据，请稍等！");
			return;
		}
		// With page 1, resolveData replaces the adapter contents instead of appending to them.
		mPage = 1;
        requestCustomFieldList();
	}

	private void cancelLoadUI() {
		// Clears the in-flight flag and stops the list's loading indicator. requestInfo calls this
		// first on every response.
		isGetData = false;
		mTicketList.stopLoad();
	}
	
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Load-more skips the priority check and reuses mPage, which resolveData has already moved
		// on to the next page.
		requestTicketList();
	}

	public void searchList(String key) {
		// The new key is used by the view branch and the plain search branch of requestTicketList.
		this.key = key;
		onRefresh();
	}

	/**
	 * 获取工单列表
	 */
	private void requestTicketList() {
		if (isGetData) {
			ToastUtils.showToast("正在获取数据，请稍等！");
            return;
		}
		isGetData = true;
		mTicketList.showLoadingDialog();
		// The branches are tried in this order, and the first non-empty argument decides the
		// request. For service desk id 12 the filter becomes {"serviceDesk":{"id":12}}, with the
		// id inserted without quotes.
		if (!TextUtils.isEmpty(serviceDeskId)) {
			String jsonFilter = String.format("{\"serviceDesk\":{\"id\":%1$s}}", serviceDeskId);
			TicketService.getInstance().searchTicketList("", mPage, mCount, jsonFilter, includeFields, this);
		} else if (!TextUtils.isEmpty(userid)) // 员工
		{
			TicketService.getInstance().requestClientTicketList(userid, mPage, mCount, includeFields, this);
		} else if (!TextUtils.isEmpty(groupid)) {
			String jsonFilter = String.format("{\"userGroupId\":%1$s}", groupid);
			TicketService.getInstance().searchTicketList("", mPage, mCount, jsonFilter, includeFields, this);
		} else if (!TextUtils.isEmpty(viewid)) // 客服端的工程师账号使用
		{
			// Passes the search key together with the current engineer id and user id from
			// EweiDeskInfo.
			TicketService.getInstance().requestTicketListFromView(key,
					EweiDeskInfo.getEngineerID(), EweiDeskInfo.getUserId(),
					viewid, mPage, mCount, includeFields, this);
		} else if (!TextUtils.isEmpty(enginnerId)) // 工程师
		{
			TicketService.getInstance().requestEngineerTicketList(enginnerId, mPage, mCount, includeFields, this);
		} else if (!TextUtils.isEmpty(key)) {
			TicketService.getInstance().searchTicketList(key, mPage, mCount, "", includeFields, this);
		} else {
			// With no argument set there is nothing to fetch, so the flag is cleared and the
			// network view hidden without any callback.
			cancelLoadUI();
			mTicketList.hideNetWork();
		}
	}

    /**
     * 解析数据
     *
     * @param result 查询到的工单列表
     */
    private void resolveData(TicketListResult result) {
        if (result == null) {
            return;
        }
        // The listener receives the server total before the page is checked or added to the
        // adapter.
        mTotal = result._total;
        if (null != iReturnNumber) {
            iReturnNumber.OnGetNumber(mTotal);
        }
        // Priority values are replaced by their names in place before the tickets reach an
        // adapter.
        replacePriorityContent(result.tickets);
        if (null != result.tickets) {
            // With mCount 10, page 2 holding 10 tickets and a total of 20 gives 2 * 10 >= 20, so
            // load-more is turned off. Page 1 holding 10 tickets with a total of 25 keeps it on. A
            // null ticket list leaves load-more enabled.
            if (result.tickets.size() < mCount  || mPage * mCount >= mTotal) {
                mTicketList.setPullLoadEnable(false);
            } else {
                mTicketList.setPullLoadEnable(true);
            }
        } else {
            mTicketList.setPullLoadEnable(true);
        }
        // The first page replaces the adapter's list through addList, and later pages go through
        // appendList.
        if (mPage == 1) {
            if (null != mTicketClientListAdapter) {
                mTicketClientListAdapter.addList(result.tickets);
            }
            if (null != mTicketListAdapter) {
                mTicketListAdapter.addList(result.tickets);
            }
            if (null != mSpecialListAdapter) {
                mSpecialListAdapter.addList(result.tickets);
            }
        } else {
            if (null != mTicketClientListAdapter) {
                mTicketClientListAdapter.appendList(result.tickets);
            }
            if (null != mTicketListAdapter) {
                mTicketListAdapter.appendList(result.tickets);
            }
            if (null != mSpecialListAdapter) {
                mSpecialListAdapter.appendList(result.tickets);
            }
        }

        // mPage is incremented only here, so it always points at the page after the last one
        // shown.
        mPage++;
    }

	/**
	 * 工单页面返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from a screen opened with request code 143 updates a row, using
		// the ticket in the ticket_info extra.
		if (resultCode == Activity.RESULT_OK && Utils.equals(Integer.valueOf(requestCode), Integer.valueOf(143))) {
			if (null != data) {
                Ticket ticketInfo = (Ticket) data.getSerializableExtra("ticket_info");
                refreshTicket(ticketInfo);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * 刷新工单数据，用于进入详情后，刷新改变的数据
     * @param ticketInfo 有变化的工单信息
     */
    private void refreshTicket(Ticket ticketInfo) {
        if (ticketInfo == null) {
            return;
        }
        // Each check overwrites the previous one, but only one adapter exists, so the list comes
        // from the active adapter.
        List<Ticket> currentDataList = null;
        if (null != mTicketClientListAdapter) {
            currentDataList = mTicketClientListAdapter.getList();
        }
        if (null != mTicketListAdapter) {
            currentDataList = mTicketListAdapter.getList();
        }
        if (null != mSpecialListAdapter) {
            currentDataList = mSpecialListAdapter.getList();
        }
        if (currentDataList == null || currentDataList.size() <= 0) {
            return;
        }
        // Ids are compared as strings. Only the first matching row is replaced and redrawn, and a
        // ticket that is not in the loaded pages is ignored.
        for (int i = 0; i < currentDataList.size(); i++) {
            // 循环数据找到被修改的工单
            if (Utils.equals(currentDataList.get(i).id + "", ticketInfo.id + "")) {
                if (null != mTicketClientListAdapter) {
                    mTicketClientListAdapter.setData(i, ticketInfo);
                    mTicketClientListAdapter.notifyDataSetChanged();
                }
                if (null != mTicketListAdapter) {
                    mTicketListAdapter.setData(i, ticketInfo);
                    mTicketListAdapter.notifyDataSetChanged();
                }
                if (null != mSpecialListAdapter) {
                    mSpecialListAdapter.setData(i, ticketInfo);
                    mSpecialListAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * 读取缓存的工单自定义字段后获取工单列表
     */
    private void requestCustomFieldList() {
        // If the priority options are already known, the list is requested at once. Otherwise they
        // are read from CustomFieldCache. If the cache has not fetched the ticket fields, the
        // no-network view is shown and no list request is made.
        if (mPriorityList != null && mPriorityList.size() != 0) {
            requestTicketList();
            return;
        }
        boolean getTicketFieldSuccess = CustomFieldCache.getInstance().isGetTicketField();
        if (getTicketFieldSuccess) {
            setPriorityList(CustomFieldCache.getInstance().getTicketFields());
            requestTicketList();
        } else {
            mTicketList.showNoNetWork();
        }
    }

    /**
     * 筛选工单优先级选择及其选项值
     *
     */
    private void setPriorityList(List<CustomField> customFields) {
        // A null list leaves mPriorityList unchanged.
        if (customFields == null) {
            return;
        }
        TypeToken<List<NameValue>> listType = new TypeToken<List<NameValue>>() {};
        // Uses the first field whose system key is "priority" and stops there, parsing its
        // customFieldOptions JSON into name/value pairs. On a syntax error the previous list is
        // kept. If no field matches, the list stays empty and the next refresh reads the cache
        // again.
        for (CustomField field : customFields) {
            if (!TextUtils.isEmpty(field.systemFieldKey)
                    && "priority".equals(field.systemFieldKey)) {
                try {
                    Gson gson = GsonUtils.getGsonUtils();
                    Type type = listType.getType();
                    mPriorityList = (List<NameValue>) NBSGsonInstrumentation.fromJson(gson, field.customFieldOptions, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * 将优先级数值替换成名称
     *
     * @param tickets 服务端返回值
     */
    private void replacePriorityContent(List<Ticket> tickets) {
        // Each ticket's priority is compared with every option's value and replaced by that
        // option's name when they match. A value with no matching option is left as it came.
        if (mPriorityList == null || tickets == null) {
            return;
        }
        for (Ticket ticket : tickets) {
            for (NameValue value : mPriorityList) {
                if (Utils.equals(value.value, ticket.priority)) {
                    ticket.priority = value.name;
                }
            }
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (null != mTicketList) {
            return mTicketList.getListView().canScrollVertically(direction);
        }
        return false;
    }

    /**
     * Optional listener that receives the server total each time resolveData handles a page.
     */
    private IReturnNumber iReturnNumber;
    public void setListener(IReturnNumber onGetNumber){
        this.iReturnNumber = onGetNumber;
    }

    @Override
    public void requestInfo(TicketListResult result, boolean status, boolean cache) {
        // Clears the in-flight flag first, so a new request can start whichever branch below runs.
        cancelLoadUI();
        // mPage is still 1 only when no page has been shown since the last refresh, so this branch
        // handles the first page and its empty and failure states.
        if (mPage == 1) {
            if (status && null != result) {
                // An empty first page shows the empty state, with a message chosen by key first,
                // then engineer id, then a generic text.
                if (result._total == 0 || null == result.tickets || result.tickets.size() == 0) {
                    mTicketList.showNoData(2);
                    if (!TextUtils.isEmpty(key)) {
                        mTicketList.showNetMsg("没有找到“" + key + "”相关的工单");
                    } else if (!TextUtils.isEmpty(enginnerId)) {
                        mTicketList.showNetMsg("没有找到该客服相关的工单");
                    } else {
                        mTicketList.showNetMsg("没有相应工单");
                    }
                } else {
                    mTicketList.hideNetWork();
                    resolveData(result);
                }
                // For a view list, posts an EventBus event of type 2002 carrying a TicketViewCount
                // with the view id and the total, even when the total is 0. Integer.valueOf
                // requires viewid to be numeric and throws NumberFormatException otherwise.
                if (!TextUtils.isEmpty(viewid)) {
                    EventBusNotify eventBusNotify = new EventBusNotify();
                    eventBusNotify.type = 2002;
                    eventBusNotify.obj = new TicketViewCount(Integer.valueOf(viewid), Integer.valueOf(result._total));
                    EventBus.getDefault().post(eventBusNotify);
                }
            } else {
                mTicketList.showNoNetWork();
            }
        } else if (null != result && result.tickets != null && result.tickets.size() > 0) {
            resolveData(result);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties whichever adapter was created when the fragment is destroyed.
        if (null != mTicketClientListAdapter) {
            mTicketClientListAdapter.removeAll();
        }
        if (null != mTicketListAdapter) {
            mTicketListAdapter.removeAll();
        }
        if (null != mSpecialListAdapter) {
            mSpecialListAdapter.removeAll();
        }
    }
}
