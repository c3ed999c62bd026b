/*
 * Lists the current engineer's client groups, optionally filtered by a search key, and loads them
 * page by page. A tapped group is either returned to the calling activity, in check mode, or
 * opened in its detail screen. isGetData is a busy flag: searchClientGroupList sets it and the
 * callback clears it through cancelLoadUI. While it is set, new requests are refused with a toast,
 * and onRefresh and searchClientGroupList(String) keep the current page. Coming back from the
 * detail screen reloads the list through onActivityResult. updateClientGroupList removes a single
 * group locally, without a network call.
 */
package com.valnerio.helpdesk.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.adapter.BaseListSelectAdapter;
import com.valnerio.helpdesk.client.ClientGroupDetailActivity;
import com.valnerio.helpdesk.client.adapter.ClientGroupListAdapter;
import com.valnerio.helpdesk.entity.UserGroup;
import com.valnerio.helpdesk.entity.UserGroupResult;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ListIterator;

@NBSInstrumented
public class ClientGroupListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        NetWorkList.OnLoadListener {

    private static final String CLIENTGROUPFRAGMENT_KEY = "clientgroupfragment_key";
    private static final String CLIENTGROUPFRAGMENT_ISCHECK = "clientgroupfragment_ischeck";

    private int mPage = 1;
    private int mCount = 10;

    private String mKey;
    /**
     * When true, a tapped group is handed back as the activity result instead of opening the
     * detail screen.
     */
    private boolean isCheck;
    private NetWorkList mClientGroupList;
    private ClientGroupListAdapter mCGListAdapter;
    /**
     * True from the moment a request is sent until its callback runs. It guards against
     * overlapping page requests.
     */
    private boolean isGetData = false;

    public static ClientGroupListFragment newInstance(String key, boolean isCheck) {
        ClientGroupListFragment groupListFragment = new ClientGroupListFragment();
        Bundle args = new Bundle();
        args.putString(CLIENTGROUPFRAGMENT_KEY, key);
        args.putBoolean(CLIENTGROUPFRAGMENT_ISCHECK, isCheck);
        groupListFragment.setArguments(args);
        return groupListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mKey = getArguments().getString(CLIENTGROUPFRAGMENT_KEY);
            isCheck = getArguments().getBoolean(CLIENTGROUPFRAGMENT_ISCHECK);
        }
    }

    @Override
    protected void initView(View view) {
        mClientGroupList = (NetWorkList) view.findViewById(R.id.xlv_xlistview_list);
        mClientGroupList.setPullLoadEnable(false);
        mCGListAdapter = new ClientGroupListAdapter(getActivity());
        mClientGroupList.setAdapter(mCGListAdapter);
        mCGListAdapter.setmType(BaseListSelectAdapter.SelectType.OnlyShow);
        mClientGroupList.setOnLoadListener(this);
        mClientGroupList.setOnItemClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_xlist_list;
    }

    @Override
    protected void getData() {
        onRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        UserGroup group = (UserGroup) parent.getAdapter().getItem(position);

        if (group != null) {
            // Check mode reuses the activity's own launching intent as the result, adds the group
            // under "userGroup", and finishes the activity.
            if (isCheck) {
                Intent intent = getActivity().getIntent();
                intent.putExtra("userGroup", group);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                Intent intent = new Intent(getActivity(), ClientGroupDetailActivity.class);
                intent.putExtra("userGroup", group);
                // When this fragment sits inside a parent fragment, the parent starts the detail
                // activity, so the result for request code 3108 goes to the parent. Otherwise this
                // fragment starts it and receives the result itself.
                Fragment fragment = (Fragment) getParentFragment();
                if (null != fragment) {
                    fragment.startActivityForResult(intent, 3108);
                } else {
                    startActivityForResult(intent, 3108);
                }
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning result reloads from page 1, whatever its request or result code. If a
        // request is still in flight, the reload is refused by the busy check.
        onRefresh();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void updateClientGroupList(String uGroupID) {
        // Removes the first group whose id matches and stops there. The adapter is notified even
        // when nothing matched.
        ListIterator<UserGroup> listIterator = mCGListAdapter.getList().listIterator();
        while (listIterator.hasNext()) {
            UserGroup userGroup = listIterator.next();
            if (Utils.equals(uGroupID, userGroup.id)) {//被删除，跳出循环
                listIterator.remove();
                break;
            }
        }
        mCGListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // The page is reset only when idle. While busy, searchClientGroupList will only show the
        // toast, so the page of the pending request must stay as it is.
        if (!isGetData) {
            mPage = 1;
        }
        searchClientGroupList();
    }

    private void cancelLoadUI(){
        // Runs first in every reply, including failures, so the next refresh or load-more is
        // allowed again.
        mClientGroupList.stopLoad();
        isGetData = false;
    }

    @Override
    public void onLoadMore() {
        searchClientGroupList();
    }

    /**
     * A new search key restarts at page 1, but it is dropped if a request is already in flight
     * while mKey still changes; the page of that request is kept.
     */
    public void searchClientGroupList(String key) {
        mKey = key;
        if (!isGetData) {
            mPage = 1;
        }
        searchClientGroupList();
    }

    private void searchClientGroupList() {
        if (isGetData) {
            showToast("正在获取数据，请稍等！");
            return;
        }
        // Set before the loading dialog and the request, so a second trigger before the callback
        // returns at the check above.
        isGetData = true;

        mClientGroupList.showLoadingDialog();
        // The engineer id from EweiDeskInfo is sent with every search, together with the current
        // mKey, mPage and mCount.
        ClientService.getInstance().searchClientGroupList(mKey, EweiDeskInfo.getEngineerID(), mPage,
                mCount,
                "id,name,createdAt,countUser",
                new EweiCallBack.RequestListener<UserGroupResult>() {
                    @Override
                    public void requestInfo(UserGroupResult result, boolean success, boolean
                            isCache) {
                        cancelLoadUI();
                        // On page 1 an empty result shows a message that depends on the key: one
                        // text when there is no key, and one that quotes mKey when a search found
                        // nothing.
                        if (mPage == 1) {
                            if (success && result != null) {
                                if (result._total == 0 || result.userGroups == null || result
                                        .userGroups
                                        .size() == 0) {//客户组总数为0
                                    mClientGroupList.showNoData(2);
                                    if (TextUtils.isEmpty(mKey)) {
                                        mClientGroupList.showNetMsg("您还没有客户组");
                                    } else {
                                        mClientGroupList.showNetMsg("没有找到“" + mKey + "”相关的客户组");
                                    }
                                } else {
                                    mClientGroupList.hideNetWork();
                                    resolveData(result);
                                }
                            } else {
                                mClientGroupList.showNoNetWork();
                            }
                        } else {
                            // Later pages are applied only when they carry at least one group.
                            // Otherwise mPage and the pull-to-load state stay as they were.
                            if (result != null && result.userGroups != null && result.userGroups
                                    .size() > 0) {
                                resolveData(result);
                            }
                        }
                    }
                });
    }

    private void resolveData(UserGroupResult group) {
        if (group.userGroups != null) {
            int size = group.userGroups.size();
            // Example: with mCount 10, a page of 7 groups disables pull-to-load whatever the
            // total. Page 3 with 10 groups and _total 30 also disables it, because 3*10 >= 30.
            if (size < mCount || (mPage * mCount) >= group._total) {
                mClientGroupList.setPullLoadEnable(false);
            } else {
                mClientGroupList.setPullLoadEnable(true);
            }
        } else {
            mClientGroupList.setPullLoadEnable(true);
        }

        // Page 1 replaces the adapter list and later pages are appended. mPage then moves on so
        // the next load-more asks for the following page.
        if (mPage == 1) {
            mCGListAdapter.addList(group.userGroups);
        } else {
            mCGListAdapter.appendList(group.userGroups);
        }
        mPage++;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mClientGroupList != null && mClientGroupList.getListView().canScrollVertically(direction);
    }
}
