/*
 * Lists the clients linked to one user group id in a multi-select view. The list comes from a
 * single request with no paging, and searches filter it locally by name. initView marks the
 * preselected users from the arguments as selected. mAllClients keeps the last full response, so
 * each search filters from the same list. Clicking a selected row posts type 2005 for
 * CopyClientListFragment, and type 2004 events from that fragment unselect the same user here,
 * which keeps the selections in the two lists in step.
 */
package com.valnerio.helpdesk.ticket.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.adapter.BaseListSelectAdapter;
import com.valnerio.helpdesk.client.adapter.ClientListAdapter;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class CopyOtherClientListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        NetWorkList.OnLoadListener {
        private static final String CLIENTFRAGMENT_KEY = "clientfragment_id";
        private static final String CLIENTFRAGMENT_CHECKUSER = "checkUser";
        private String mUserGroupId;
        private NetWorkList mClientList;
        private ClientListAdapter mClientListAdapter;
        private boolean isGetData = false;
        private List<User> mCheckList;
        /**
         * Holds the full list from the last successful load; it is empty until then, so a search
         * before any load finds nothing.
         */
        private List<User> mAllClients = new ArrayList<>();

        public static CopyOtherClientListFragment newInstance(String userGroupId, List<User> checkList){
                CopyOtherClientListFragment cf = new CopyOtherClientListFragment();
                Bundle args = new Bundle();
                args.putString(CLIENTFRAGMENT_KEY, userGroupId);
                // A null list passes this cast, but a list that does not implement Serializable
                // throws ClassCastException.
                args.putSerializable(CLIENTFRAGMENT_CHECKUSER, (Serializable) checkList);
                cf.setArguments(args);
                return cf;
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
                super.onCreate(savedInstanceState);
                // Registered here and unregistered in onDestroy, so onEvent checks the adapter for
                // null in case an event arrives before initView.
                EventBus.getDefault().register(this);
                if (getArguments() != null){
                        mUserGroupId = getArguments().getString(CLIENTFRAGMENT_KEY);
                        mCheckList = (List<User>) getArguments().getSerializable(CLIENTFRAGMENT_CHECKUSER);
                }
        }

        /**
         * EventBus 接收通知
         * @param notify
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventBusNotify notify){
                // 2004 is posted by CopyClientListFragment when a selected user is clicked there.
                if (notify.type == 2004){
                        User client = (User) notify.obj;
                        if (mClientListAdapter != null){
                                if (mClientListAdapter.isSelect(client)){
                                        mClientListAdapter.removeSelectData(client);
                                        mClientListAdapter.notifyDataSetChanged();
                                }
                        }
                }
        }

        @Override
        public void onDestroy(){
                super.onDestroy();
                EventBus.getDefault().unregister(this);
        }

        @Override
        protected void initView(View view){
                mClientList = (NetWorkList) view.findViewById(R.id.xlv_xlistview_list);
                mClientList.setPullLoadEnable(false);
                mClientListAdapter = new ClientListAdapter(getActivity());
                mClientList.setAdapter(mClientListAdapter);
                // Load-more stays off, because requestList fetches the whole list at once and has
                // no page to advance.
                mClientList.setPullLoadEnable(false);
                mClientList.setOnLoadListener(this);
                mClientList.setOnItemClickListener(this);
                mClientListAdapter.setmType(BaseListSelectAdapter.SelectType.Multiple);
                // Marks the users passed in as selected; the list is null when none were given.
                mClientListAdapter.addListCT(mCheckList);
        }

        @Override
        protected int getLayout(){
                return R.layout.fragment_xlist_list;
        }

        @Override
        protected void getData(){
                onRefresh();
        }

        public List<User> getCheckList(){
                // Calling this before initView throws NullPointerException, because the adapter is
                // created there.
                return mClientListAdapter.getSelectList();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (mClientListAdapter != null){
                        User client = mClientListAdapter.getItem(position);

                        // The selected state is read before setCheck changes it, so a click on a
                        // selected row tells CopyClientListFragment to unselect the same user.
                        if (mClientListAdapter.isSelect(client)){
                                EventBusNotify notify = new EventBusNotify();
                                // 2005来自联系人选中后点击就去除移除已选列表
                                notify.type = 2005;
                                notify.obj = client;
                                EventBus.getDefault().post(notify);
                        }

                        mClientListAdapter.setCheck(position);
                }

                NBSActionInstrumentation.onItemClickExit();
        }

        @Override
        public void onRefresh(){
                // Needs no page reset, since each request fetches the whole list.
                requestList();
        }

        /**
         * 停止下拉刷新或更多数据的加载
         */
        private void cancelLoadUI(){
                isGetData = false;
                mClientList.stopLoad();
        }

        @Override
        public void onLoadMore(){
                requestList();
        }

        /**
         * 通过关键字查找客户
         * @param key
         */
        public void searchCoordination(String key){
                // An empty key reloads from the server instead of filtering; a request that is
                // already running makes this show the wait toast instead.
                if (TextUtils.isEmpty(key)){
                        requestList();
                } else{
                        if (mClientListAdapter != null){
                                List<User> searchCustomerList = new ArrayList<>();
                                // Filters the full list from the last load, so each key starts
                                // from every client rather than from an earlier search's result.
                                List<User> clients = mAllClients;
                                for (User customer : clients){
                                        // A client matches when its name, as returned by
                                        // Utils.chgServiceDeskName, contains the key as a
                                        // substring; clients without a name never match.
                                        if (!TextUtils.isEmpty(customer.name)
                                                        && Utils.chgServiceDeskName(customer.name).contains(key)){
                                                searchCustomerList.add(customer);
                                        }
                                }
                                mClientListAdapter.addList(searchCustomerList);
                                // The empty state is chosen from what the adapter now holds after
                                // addList, and the message includes the key that found nothing.
                                if (mClientListAdapter.getList().size() > 0){
                                        mClientList.hideNetWork();
                                } else{
                                        mClientList.showNoData(2, "未找到\"" + key + "\"相关客户");
                                }
                        }
                }
        }

        /**
         * 请求关联客户数据
         */
        private void requestList(){
                // Blocks overlapping requests; there is no sequence check here, so each callback
                // that arrives is applied.
                if (isGetData){
                        showToast("正在获取数据，请稍等！");
                        return;
                }

                isGetData = true;
                mClientList.showLoadingDialog();
                ClientService.getInstance().getCoordinationClientList(mUserGroupId, new EweiCallBack.RequestListener<List<User>>(){
                        @Override
                        public void requestInfo(List<User> users, boolean isSuccess, boolean isNetWorkError){
                                // Clears isGetData for every outcome, so the next refresh or
                                // search can run.
                                cancelLoadUI();
                                // A failed request leaves mAllClients and the adapter unchanged.
                                if (!isSuccess){
                                        mClientList.showNoNetWork();
                                } else if (users == null || users.size() == 0){
                                        mClientList.showNoData(2);
                                        mClientList.showNetMsg("未找到关联客户");
                                } else{
                                        mClientList.hideNetWork();
                                        // Keeps the response list itself, so later searches filter
                                        // this same list until the next successful load.
                                        mAllClients = users;
                                        mClientListAdapter.addList(users);
                                }
                        }
                });
        }

        /**
         * 判断list是否可以在指定方向上滚动
         */
        @Override
        public boolean canScrollVertically(int direction){
                return mClientList != null && mClientList.getListView().canScrollVertically(direction);
        }
}
