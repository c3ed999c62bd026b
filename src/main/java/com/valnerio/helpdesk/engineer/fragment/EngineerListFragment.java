/*
 * Shows engineers in a paged network list, in a mode that the factory methods set and onCreate
 * reads back. When isBlack is set, unusualEngineerList supplies the list in one request. The other
 * modes are a list filtered to one service desk, a keyword search, and a multiselect picker with
 * users preselected. initView builds the adapter and gives it the preselected users before any
 * data arrives. getData, pull-to-refresh, load-more and searchEngineer all lead into
 * requestEngineerList, where isGetData lets only one request run at a time. mPage holds the next
 * page to ask for, and resolveData advances it after each page that carries data.
 */
package com.valnerio.helpdesk.engineer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.adapter.BaseListSelectAdapter;
import com.valnerio.helpdesk.engineer.EngineerDetailActivity;
import com.valnerio.helpdesk.engineer.adapter.EngineerListAdapter;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.EngineerListResult;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.Serializable;
import java.util.List;

@NBSInstrumented
public class EngineerListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, NetWorkList.OnLoadListener {

	private EngineerListAdapter mEngrListAdapter;
	private NetWorkList mEngrList;
	/**
	 * The next page to request; refresh and search reset it to 1, and it goes up after each page
	 * that resolveData handles.
	 */
	private int mPage = 1;
	/**
	 * The page size, which is also the threshold that turns load-more on; the isBlack mode raises
	 * it to Integer.MAX_VALUE so that one request returns every record.
	 */
	private int mCount = 10;
	/**
	 * True while a request is in flight; it blocks new requests and stops refresh and search from
	 * resetting mPage during a running load.
	 */
	private boolean isGetData = false;
	private boolean isBlack;
	private boolean isMultiselect;
	private String serviceDeskId;
	private List<User> checkUser;
	private String searchKey = "";

	private static final String ENGINEER_TYPE = "engineer_type";
	private static final String ENGINEER_SERVICEDESK = "engineer_servicedesk";
	private static final String ENGINEER_MULTISELECT = "engineer_multiselect";
	private static final String ENGINEER_CHECK = "engineer_check";
	private static final String ENGINEER_SEARCHKEY = "searchKey";
	
	public static EngineerListFragment newInstance(boolean isBlack){
		EngineerListFragment mFragment = new EngineerListFragment();
		Bundle mBundle = new Bundle();
		mBundle.putBoolean(ENGINEER_TYPE, isBlack);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	/**
	 * 创建多选模式的工程师列表
	 *
	 * @param serviceDeskId 服务台的ID
	 * @param user 预先选中的用户列表
     * @return 工程师列表Fragment
     */
	public static EngineerListFragment newMultiselect(String serviceDeskId, List<User> user){
		EngineerListFragment mFragment = new EngineerListFragment();
		Bundle mBundle = new Bundle();
		mBundle.putBoolean(ENGINEER_MULTISELECT, true);
		mBundle.putString(ENGINEER_SERVICEDESK, serviceDeskId);
		// This cast needs the list to be Serializable at runtime; an ArrayList is.
		mBundle.putSerializable(ENGINEER_CHECK, (Serializable) user);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	/**
	 * 创建按关键字搜索的工程师列表
	 *
	 * @param searchKey 搜索关键字
     * @return 工程师列表Fragment
     */
	public static EngineerListFragment newSearchKey(String searchKey){
		EngineerListFragment mFragment = new EngineerListFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString(ENGINEER_SEARCHKEY, searchKey);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	/**
	 * 创建指定服务台的工程师列表
	 *
	 * @param serviceDeskId 服务台的ID
	 * @return 工程师列表Fragment
     */
	public static EngineerListFragment newInstance(String serviceDeskId){
		EngineerListFragment mFragment = new EngineerListFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString(ENGINEER_SERVICEDESK, serviceDeskId);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments every mode stays off and searchKey keeps its empty default; with
		// arguments, a missing search key becomes null.
		if (getArguments() != null){
			isBlack = getArguments().getBoolean(ENGINEER_TYPE);
			serviceDeskId = getArguments().getString(ENGINEER_SERVICEDESK);
			isMultiselect = getArguments().getBoolean(
					ENGINEER_MULTISELECT);
			searchKey = getArguments().getString(ENGINEER_SEARCHKEY);
			checkUser = (List<User>) getArguments().getSerializable(ENGINEER_CHECK);
		}
	}
	
	@Override
	protected void initView(View v) {
		mEngrList = (NetWorkList) v.findViewById(R.id.xlv_engineer_list);
		// Load-more starts off, and only resolveData turns it on, once a full page arrives.
		mEngrList.setPullLoadEnable(false);
		mEngrListAdapter = new EngineerListAdapter(getActivity());
		if (isMultiselect) {
			mEngrListAdapter.setmType(BaseListSelectAdapter.SelectType.Multiple);
		} else {
			mEngrListAdapter.setmType(BaseListSelectAdapter.SelectType.OnlyShow);
		}
		mEngrList.setAdapter(mEngrListAdapter);
		mEngrList.setOnLoadListener(this);
		mEngrList.setOnItemClickListener(this);
		// The preselected users are handed over before the first load so that addList can match
		// them on page 1.
		mEngrListAdapter.setCheck(checkUser);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_engineer_list;
	}

	@Override
	protected void getData() {
		onRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		Engineer engr = (Engineer) parent.getAdapter().getItem(position);
		if (isMultiselect) {
			if (mEngrListAdapter != null)
				mEngrListAdapter.setCheck(position);
		} else {

			// In the isBlack mode the detail screen is opened for a result, so that
			// onActivityResult can reload the list afterwards.
			if (!isBlack) {
				Intent intent = new Intent(getActivity(),
						EngineerDetailActivity.class);
				intent.putExtra("engineer_info", engr);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(),
						EngineerDetailActivity.class);
				intent.putExtra("engineer_info", engr);
				startActivityForResult(intent, 0);
			}
		}
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Reloads on any result, whatever the request code or result code is.
		onRefresh();
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public List<Engineer> getMultiselect() {
		if (mEngrListAdapter != null) {
			return mEngrListAdapter.getMultiselect();
		}
		return null;
	}

    public List<User> getmDatas() {
        if (mEngrListAdapter != null) {
            return mEngrListAdapter.getmDatas();
        }
        return null;
    }
	
	@Override
	public void onRefresh() {
		// While a request is running the page number is left alone, and requestEngineerList then
		// rejects the call with a toast.
		if (!isGetData) {
			mPage = 1;
		}
		requestEngineerList();
	}
	
	@Override
	public void onLoadMore() {
		requestEngineerList();
	}
	
	public void searchEngineer(String searchKey) {
		this.searchKey = searchKey;
		if (!isGetData) {
			mPage = 1;
		}
		requestEngineerList();
	}
	
	private void requestEngineerList() {
		if (isGetData) {
			ToastUtils.showToast("正在获取数据，请稍等！");
			return;
		}
		isGetData = true;
		// The filter depends on the mode: a service desk id adds that desk to the engineer filter,
		// the plain list filters only on the current engineer, and the isBlack mode sends no
		// filter and asks for everything at once.
		String filter = "";
		if (!TextUtils.isEmpty(serviceDeskId)) {
			filter = String.format("{\"status\":1,\"engineerId\":%1$s, \"serviceDesk\":{\"id\":%2$s}}", EweiDeskInfo.getEngineerID(), serviceDeskId);
		}
		else if (!isBlack) {
			filter = String.format("{\"status\":1,\"engineerId\":%1$s}", EweiDeskInfo.getEngineerID());
		} else {
			mCount = Integer.MAX_VALUE;
		}
		if (isBlack) {
			mEngrList.showLoadingDialog();
		} else {
			mEngrList.showLoadingDialog();
		}

		// 未激活/已停用账号列表
		if (isBlack) {
			EngineerService.getInstance().unusualEngineerList(
					mPage,
					mCount,
					"user.type,id,countChat,countTicket,user.status,user.name,user.id,user.email,user.photo.id,user.photo.contentUrl,defaultServiceDesk.name,defaultServiceDesk.id",
					new EweiCallBack.RequestListener<EngineerListResult>() {

						@Override
						public void requestInfo(EngineerListResult data,
												boolean sucess, boolean isHistory) {

							isGetData = false;
							mEngrList.stopLoad();

							// In the isBlack mode results always go to addList and load-more stays
							// off, because the whole set comes in one page; mPage is not advanced
							// here.
							if (sucess && data != null) {
								if (data.engineers == null
										|| data.engineers.size() == 0) {
									mEngrList.showNoData(2,"当前没有未激活账号/已停用账号");
								} else {
									mEngrList.hideNetWork();
									mEngrList.setPullLoadEnable(false);
									mEngrListAdapter.addList(data.engineers);
								}
							} else {
								mEngrList.showNoNetWork();
							}
						}
					});
			return;
		}
		EngineerService.getInstance().searchEngineerList(searchKey, mPage,
				mCount, filter,
				"user.type,id,countChat,countTicket,user.status,user.name,user.id,user.email,user.photo.id,user.photo.contentUrl,defaultServiceDesk.name,defaultServiceDesk.id",
				new EweiCallBack.RequestListener<EngineerListResult>() {
					
					@Override
					public void requestInfo(EngineerListResult data,
							boolean sucess, boolean isHistory) {
						
						isGetData = false;
						mEngrList.stopLoad();
						
						// Page 1 reports failures and empty results on screen, while later pages
						// ignore them.
						if (mPage == 1) {
							if (sucess && data != null) {
								if (data.engineers == null || data.engineers.size() == 0) {
									mEngrList.showNoData(2);
								} else {
									mEngrList.hideNetWork();
									resolveData(data);
								}
							}
							else {
								mEngrList.showNoNetWork();
							}
						}
						else {
							// A failed or empty later page changes nothing, so mPage stays the
							// same and the next load-more asks for that page again.
							if(data == null || data.engineers == null || data.engineers.size() <= 0) {
								return;
							}
							resolveData(data);
						}
					}
				});
	}
	
	private void resolveData(EngineerListResult engrListResult) {
		
		// Example: with mCount 10, a page of 7 turns load-more off as the last page, while a page
		// of exactly 10 keeps it on, so one more request is made.
		if (engrListResult.engineers != null
				&& engrListResult.engineers.size() < mCount) {
			mEngrList.setPullLoadEnable(false);
		} else {
			mEngrList.setPullLoadEnable(true);
		}
		// Page 1 goes through addList and later pages go through appendList; both also select any
		// pending preselected users found among the new rows.
		if (mPage == 1) {
			mEngrListAdapter.addList(engrListResult.engineers);
		} else {
			mEngrListAdapter.appendList(engrListResult.engineers);
		}
		mPage++;
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// Returns false until the list view exists, and otherwise asks the inner list view.
		return mEngrList != null && mEngrList.getListView().canScrollVertically(direction);
	}
}
