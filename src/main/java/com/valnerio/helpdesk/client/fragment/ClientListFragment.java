/*
 * Shows a paged list of clients in one of several modes: new clients, all clients, blacklisted
 * clients, clients of one group, or a key search among valid or blacklisted clients. Either
 * factory method stores its arguments, and onCreate reads them. requestList builds the filter, or
 * calls a separate service for new clients, and passes this fragment as the callback, so
 * requestInfo handles every reply. A busy flag, isGetData, blocks overlapping requests. The client
 * total goes to an optional IReturnNumber listener. The list is updated locally when a client
 * detail screen reports a removed client.
 */
package com.valnerio.helpdesk.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.client.ClientDetailActivity;
import com.valnerio.helpdesk.client.adapter.ClientListAdapter;
import com.valnerio.helpdesk.entity.ClientListResult;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.interfaces.IReturnNumber;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;
import java.util.ListIterator;

@NBSInstrumented
public class ClientListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        NetWorkList.OnLoadListener, EweiCallBack.RequestListener<ClientListResult> {

    private static final String CLIENTFRAGMENT_KEY = "clientfragment_key";
    private static final String CLIENTFRAGMENT_ISBLACK = "clientfragment_isBlack";
    private static final String CLIENTFRAGMENT_GROUPID = "clientfragment_groupid";
    private static final String CLIENTFRAGMENT_TYPE = "clientfragment_type";

    private int mPage = 1;
    private int mCount = 10;

    /**
     * The latest _total from the server, lowered by one for each client removed locally in
     * updateClientList.
     */
    private int mTotal = 0;

    private String key;
    private boolean isBlack;
    private String groupid;
    private String mType;

    private NetWorkList mClientList;
    private ClientListAdapter mClientListAdapter;

    /**
     * Optional count listener. It stays null until setListener is called, and every report checks
     * it first.
     */
    private IReturnNumber iClientNumber;

    /**
     * Set when a request is sent and cleared in cancelLoadUI at the start of each reply.
     */
    private boolean isGetData = false;

    public static ClientListFragment newInstanceFormType(String type) {
        ClientListFragment fragment = new ClientListFragment();
        Bundle args = new Bundle();
        args.putString(CLIENTFRAGMENT_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public static ClientListFragment newInstance(String search, String group, boolean black) {
        ClientListFragment clientListFragment = new ClientListFragment();
        Bundle args = new Bundle();
        args.putString(CLIENTFRAGMENT_KEY, search);
        args.putString(CLIENTFRAGMENT_GROUPID, group);
        args.putBoolean(CLIENTFRAGMENT_ISBLACK, black);
        clientListFragment.setArguments(args);
        return clientListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            key = getArguments().getString(CLIENTFRAGMENT_KEY);
            // Blacklist mode comes either from the boolean argument or from the type
            // "user_blacklist". newInstanceFormType never sets the boolean, so for it getBoolean
            // yields false and only the type counts.
            isBlack = getArguments().getBoolean(CLIENTFRAGMENT_ISBLACK)
                    || Utils.equals("user_blacklist", getArguments().getString(CLIENTFRAGMENT_TYPE));
            groupid = getArguments().getString(CLIENTFRAGMENT_GROUPID);
            mType = getArguments().getString(CLIENTFRAGMENT_TYPE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_xlist_list;
    }

    @Override
    protected void initView(View view) {
        mClientList = (NetWorkList) view.findViewById(R.id.xlv_xlistview_list);
        mClientList.setPullLoadEnable(false);
        mClientListAdapter = new ClientListAdapter(getActivity());
        mClientList.setAdapter(mClientListAdapter);
        mClientList.setOnLoadListener(this);
        mClientList.setOnItemClickListener(this);
    }

    @Override
    protected void getData() {
        onRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        User user = (User) parent.getAdapter().getItem(position);

        if (user != null) {
            Intent intent = new Intent(getActivity(), ClientDetailActivity.class);
            intent.putExtra("userInfo", user);
            intent.putExtra("blacklist", isBlack);
            // Started from this fragment with request code 3100, so onActivityResult below can
            // tell a detail-screen return from other results.
            startActivityForResult(intent, 3100);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onRefresh() {
        if (!isGetData) {
            // The page is reset only when idle. A busy refresh is refused in requestList, and the
            // pending request keeps its page.
            mPage = 1;
        }
        requestList();
    }

    private void cancelLoadUI(){
        isGetData = false;
        mClientList.stopLoad();
    }

    @Override
    public void onLoadMore() {
        requestList();
    }

    private void requestList() {
        if (isGetData) {
            showToast("正在获取数据，请稍等！");
            return;
        }
        isGetData = true;

        // New-client mode uses its own service call and returns early, so the key, group and
        // blacklist settings play no part in it.
        if (!TextUtils.isEmpty(mType) && Utils.equals("user_new", mType)) {
            mClientList.showLoadingDialog();
            ClientService.getInstance().getNewClientList(mPage, mCount,
                    "id,photo.contentUrl,photo.id,name,nickname,email,mobilePhone,phone," +
                            "contactEmail,contactMobilePhone", this);
            return;
        }

        String searchGroup;
        // A group id takes priority over blacklist mode and always asks for valid clients. The
        // group id and the engineer id are inserted into the JSON text without quotes.
        if (!TextUtils.isEmpty(groupid)) {
            searchGroup = String.format("{\"valid\":true, \"userGroupId\":%1$s, " +
                    "\"engineerId\":%2$s}", groupid, EweiDeskInfo.getEngineerID());
        } else {
            // Without a group, "valid" is the negation of isBlack: normal mode asks for valid
            // clients and blacklist mode asks for invalid ones.
            searchGroup = String.format("{\"valid\":" + !isBlack + ", \"engineerId\":%1$s}", EweiDeskInfo
                    .getEngineerID());//normal_black
        }

        // The types "user_all" and "user_blacklist" replace whatever filter was built above,
        // dropping any group id. Other types keep that filter.
        if (!TextUtils.isEmpty(mType)) {
            switch (mType) {
                case "user_all":  //全部用户
                    searchGroup = String.format("{\"valid\":true, \"engineerId\":%1$s}", EweiDeskInfo
                            .getEngineerID());
                    break;
                case "user_blacklist"://黑名单用户
                    searchGroup = String.format("{\"valid\":false, \"engineerId\":%1$s}", EweiDeskInfo
                            .getEngineerID
                            ());
                    break;
            }
        }

        mClientList.showLoadingDialog();
        ClientService.getInstance().getClientList(mPage, mCount, key, searchGroup,
                "id,photo.contentUrl,photo.id,name,nickname,email,mobilePhone,phone," +
                        "contactEmail,contactMobilePhone", this);
    }

    private void resolveData(ClientListResult clientResult) {
        if (clientResult == null) {
            return;
        }

        // The total is reported on every applied page, not only on page 1, so the listener follows
        // the server's latest count.
        mTotal = clientResult._total;
        if (iClientNumber != null) {
            iClientNumber.OnGetNumber(mTotal);
        }

        if (clientResult.customers != null) {
            int size = clientResult.customers.size();
            // Example: with mCount 10, page 1 with 10 clients and a total of 15 keeps pull-to-load
            // on, and page 2 with 5 clients turns it off because 5 < 10.
            if (size < mCount || (mPage * mCount) >= mTotal) {
                mClientList.setPullLoadEnable(false);
            } else {
                mClientList.setPullLoadEnable(true);
            }
        } else {
            mClientList.setPullLoadEnable(true);
        }

        if (mPage == 1) {
            mClientListAdapter.addList(clientResult.customers);
        } else {
            mClientListAdapter.appendList(clientResult.customers);
        }
        // Advanced after each applied page, so onLoadMore asks for the next one.
        mPage++;
    }

    public void updateClientList(String userId) {
        List<User> users = mClientListAdapter.getList();
        // Runs only when the adapter list has rows. It removes the first client with a matching
        // id, lowers mTotal and reports the new count. With no match, only the refresh of the
        // adapter happens.
        if (null != users && users.size() > 0) {
            ListIterator<User> listIterator = users.listIterator();
            while (listIterator.hasNext()) {
                User user = listIterator.next();
                if (Utils.equals(userId, user.id)) {//被删除，跳出循环
                    listIterator.remove();
                    mTotal--;
                    if (iClientNumber != null) {
                        // The count reported is the stored total, lowered by one for each removal
                        // since the last reload.
                        iClientNumber.OnGetNumber(mTotal);
                    }
                    break;
                }
            }
            mClientListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mClientList != null && mClientList.getListView().canScrollVertically(direction);
    }

    public void setListener(IReturnNumber returnNumber) {
        iClientNumber = returnNumber;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled. Request code 3100 comes from the detail screen and is read
        // for a "userId" to drop from the list. Any other OK result reloads from page 1.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3100) {
                String userId = data.getStringExtra("userId");
                updateClientList(userId);
            } else {
                onRefresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void requestInfo(ClientListResult clientResult, boolean success, boolean isCache) {
        // Clearing the busy flag first means any reply, including a failure, lets the next request
        // through.
        cancelLoadUI();
        if (mPage == 1) {
            if (success && clientResult != null) {
                if (clientResult._total == 0 || clientResult.customers == null || clientResult
                        .customers.size() == 0) {
                    // An empty first page still reports the server total, so the listener stays in
                    // step even when no rows are shown.
                    mTotal = clientResult._total;
                    if (iClientNumber != null) {
                        iClientNumber.OnGetNumber(mTotal);
                    }
                    mClientList.showNoData(2);
                    // The empty message depends on blacklist mode and on whether a key was
                    // searched. It quotes the key when there is one.
                    if (isBlack) {
                        if (TextUtils.isEmpty(key)) {
                            mClientList.showNetMsg("您还没有将任何客户拉入黑名单");
                        } else {
                            mClientList.showNetMsg("没有找到“" + key + "”相关的黑名单客户");
                        }
                    } else {
                        if (TextUtils.isEmpty(key)) {
                            mClientList.showNetMsg("您还没有客户");
                        } else {
                            mClientList.showNetMsg("没有找到“" + key + "”相关的客户");
                        }
                    }
                } else {
                    mClientList.hideNetWork();
                    resolveData(clientResult);
                }
            } else {
                mClientList.showNoNetWork();
            }
        } else {
            // Later pages are applied only when they bring clients. Otherwise mPage stays, so the
            // next load-more asks for the same page again.
            if (clientResult != null && clientResult.customers != null && clientResult
                    .customers.size() > 0) {
                resolveData(clientResult);
            }
        }
    }
}
