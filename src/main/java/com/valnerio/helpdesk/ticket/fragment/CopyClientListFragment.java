/*
 * Shows a paged, searchable, multi-select list of clients, which can be limited to one client
 * group. newInstance packs the search key, the group, the preselected users and a group-selection
 * flag into the arguments. onCreate unpacks them, and when a group is given it builds an extra
 * User row with id -1 that carries the group's name. initView marks the preselected users as
 * selected, adding the group row when isCheckGroup is set. getData then loads the first page, and
 * requestList and resolveData page through the ClientService results, with the group row placed at
 * the top of page one. Clicking a selected row posts type 2004, which CopyOtherClientListFragment
 * handles. In the other direction, type 2005 events posted by that fragment unselect the same user
 * here.
 */
package com.valnerio.helpdesk.ticket.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.adapter.BaseListSelectAdapter;
import com.valnerio.helpdesk.client.adapter.ClientListAdapter;
import com.valnerio.helpdesk.entity.ClientListResult;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.entity.UserGroup;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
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
public class CopyClientListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        NetWorkList.OnLoadListener {
        private static final String CLIENTFRAGMENT_KEY = "clientfragment_key";
        private static final String CLIENTFRAGMENT_GROUP = "clientfragment_group";
        private static final String CLIENTFRAGMENT_ISCHECKGROUP = "isCheckGroup";
        private static final String CLIENTFRAGMENT_CHECKUSER = "checkUser";
        private String key;
        /**
         * Number of the next page to request, starting at 1; resolveData increments it after each
         * page it shows, so onLoadMore fetches the page that follows.
         */
        private int mPage = 1;
        /**
         * Page size, also used by resolveData to decide whether more pages remain.
         */
        private int mCount = 10;
        private int mTotal = 0;
        private NetWorkList mClientList;
        private ClientListAdapter mClientListAdapter;
        /**
         * True while a request is in flight; requestList refuses to start another one until
         * cancelLoadUI clears it.
         */
        private boolean isGetData = false;
        private boolean isCheckGroup;
        private User userGroupItem;
        private UserGroup thisUg;
        private List<User> mCheckList;
        /**
         * Incremented for each request; a callback whose captured number no longer matches belongs
         * to an older request and is ignored.
         */
        private int mRequestSeq = 0;

        public static CopyClientListFragment newInstance(String key, UserGroup userGroup, List<User> checkList,
                        boolean checkGroup){
                CopyClientListFragment cf = new CopyClientListFragment();
                Bundle args = new Bundle();
                args.putString(CLIENTFRAGMENT_KEY, key);
                args.putSerializable(CLIENTFRAGMENT_GROUP, userGroup);
                args.putBoolean(CLIENTFRAGMENT_ISCHECKGROUP, checkGroup);
                // A null list passes this cast, but a list that does not implement Serializable
                // throws ClassCastException.
                args.putSerializable(CLIENTFRAGMENT_CHECKUSER, (Serializable) checkList);
                cf.setArguments(args);
                return cf;
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
                super.onCreate(savedInstanceState);
                // Registered here and unregistered in onDestroy, so events can arrive before
                // initView has run; onEvent therefore checks the adapter for null.
                EventBus.getDefault().register(this);
                if (getArguments() != null){
                        key = getArguments().getString(CLIENTFRAGMENT_KEY);
                        thisUg = (UserGroup) getArguments().getSerializable(CLIENTFRAGMENT_GROUP);
                        isCheckGroup = getArguments().getBoolean(CLIENTFRAGMENT_ISCHECKGROUP);
                        mCheckList = (List<User>) getArguments().getSerializable(CLIENTFRAGMENT_CHECKUSER);
                        // A requester with no group has no group row.
                        if (thisUg != null){
                                userGroupItem = new User();
                                // Gives the group row id -1 along with the group's name and
                                // creation time, so it can be listed and selected like a client.
                                userGroupItem.id = -1;
                                userGroupItem.name = thisUg.name;
                                userGroupItem.createdAt = thisUg.createdAt;
                        }
                }
        }

        /**
         * EventBus 接收通知
         * @param notify
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventBusNotify notify){
                // 2005 is posted by CopyOtherClientListFragment when a selected user is clicked
                // there; the same user is unselected here so both lists agree.
                if (notify.type == 2005){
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
                // Load-more stays off until resolveData finds that further pages exist.
                mClientList.setPullLoadEnable(false);
                mClientListAdapter = new ClientListAdapter(getActivity());
                mClientList.setAdapter(mClientListAdapter);
                mClientList.setOnLoadListener(this);
                mClientList.setOnItemClickListener(this);
                mClientListAdapter.setmType(BaseListSelectAdapter.SelectType.Multiple);

                List<User> checkList = mCheckList;
                if (isCheckGroup && userGroupItem != null){
                        // A copy of the list from the arguments is used so the group row can be
                        // added.
                        checkList = mCheckList == null ? new ArrayList<User>() : new ArrayList<>(mCheckList);
                        checkList.add(userGroupItem);
                }

                // When isCheckGroup is false, the list from the arguments is passed as it is, and
                // it can be null if none was given.
                mClientListAdapter.addListCT(checkList);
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
                // Reflects both clicks and removals made through 2005 events; calling this before
                // initView throws NullPointerException, because the adapter is created there.
                return mClientListAdapter.getSelectList();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (mClientListAdapter != null){
                        User client = mClientListAdapter.getItem(position);

                        // The selected state is read before setCheck changes it, so a click on a
                        // selected row tells CopyOtherClientListFragment to unselect the same
                        // user.
                        if (mClientListAdapter.isSelect(client)){
                                EventBusNotify notify = new EventBusNotify();
                                // 2004当前联系人选中后点击就去除移除已选列表
                                notify.type = 2004;
                                notify.obj = client;
                                EventBus.getDefault().post(notify);
                        }

                        mClientListAdapter.setCheck(position);
                }

                NBSActionInstrumentation.onItemClickExit();
        }

        @Override
        public void onRefresh(){
                // Resetting to page 1 makes the callback replace the list through addList instead
                // of appending to it.
                mPage = 1;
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
                // Uses the current mPage, which the previous resolveData has already advanced.
                requestList();
        }

        /**
         * 请求数据，下拉刷新调用mpage=1
         */
        private void requestList(){
                // Only one request at a time, except that a new search replaces the one in flight;
                // cancelLoadUI clears this flag in the callback.
                if (isGetData){
                        showToast("正在获取数据，请稍等！");
                        return;
                }

                isGetData = true;
                // Captured by the callback below so it can tell whether a newer request has
                // started since.
                final int requestSeq = ++mRequestSeq;
                String selectContent = "";
                // 按客户组进行搜索
                if (thisUg != null && thisUg.id != null){
                        selectContent = String.format("{\"valid\":true, \"userGroupId\":%1$s, \"engineerId\":%2$s}",
                                        String.valueOf(thisUg.id), EweiDeskInfo.getEngineerID());
                }
                mClientList.showLoadingDialog();
                ClientService.getInstance().getClientList(mPage, mCount, key, selectContent,
                                "id,name,lastLoginAt,photo.id,photo.contentUrl,type",
                                new EweiCallBack.RequestListener<ClientListResult>(){
                                        @Override
                                        public void requestInfo(ClientListResult result, boolean isSuccess,
                                                        boolean isNetWorkError){
                                                // A stale callback returns before cancelLoadUI, so
                                                // it cannot clear isGetData while the newer request
                                                // is still in flight.
                                                if (requestSeq != mRequestSeq){
                                                        return;
                                                }
                                                cancelLoadUI();
                                                // mPage still holds the page requested by this call,
                                                // because only resolveData advances it.
                                                if (mPage == 1){
                                                        if (!isSuccess || result == null){
                                                                mClientList.showNoNetWork();
                                                        } else if (result._total == 0
                                                                        || result.customers == null
                                                                        || result.customers.size() == 0){
                                                                mClientList.showNoData(2);
                                                                if (TextUtils.isEmpty(key)){
                                                                        mClientList.showNetMsg("您还没有客户");
                                                                } else{
                                                                        mClientList.showNetMsg("没有找到“" + key
                                                                                        + "”相关的客户");
                                                                }
                                                        } else{
                                                                mClientList.hideNetWork();
                                                                resolveData(result);
                                                        }
                                                } else{
                                                        // On a later page, a failed or empty result keeps
                                                        // the current list and leaves mPage unchanged, so
                                                        // the next load-more asks for the same page again.
                                                        if (result == null){
                                                                return;
                                                        }
                                                        if (result.customers != null
                                                                        && result.customers.size() > 0){
                                                                resolveData(result);
                                                        }
                                                }
                                        }

                                });
        }

        /**
         * 处理数据
         */
        private void resolveData(ClientListResult result){
                if (result == null){
                        return;
                }
                mTotal = result._total;

                // 设置上拉加载更多
                if (result.customers != null){
                        // Load-more is turned off when the page came back short or the pages so
                        // far cover the total; with mCount 10 and mTotal 25, page 2 gives 20 < 25
                        // and stays on, while page 3 gives 30 >= 25 and turns it off.
                        if (result.customers.size() < mCount || mPage * mCount >= mTotal){
                                mClientList.setPullLoadEnable(false);
                        } else{
                                mClientList.setPullLoadEnable(true);
                        }
                } else{
                        mClientList.setPullLoadEnable(true);
                }

                if (mPage == 1){
                        if (userGroupItem != null){
                                // Only the first page gets the group row, so pages appended later
                                // do not repeat it.
                                result.customers.add(0, userGroupItem);
                        }
                        mClientListAdapter.addList(result.customers);
                } else{
                        mClientListAdapter.appendList(result.customers);
                }

                // Advanced only after a page has been shown, which onLoadMore relies on to request
                // the next page.
                mPage++;
        }

        /**
         * 判断list是否可以在指定方向上滚动
         */
        @Override
        public boolean canScrollVertically(int direction){
                // Returns false until initView has set mClientList.
                return mClientList != null && mClientList.getListView().canScrollVertically(direction);
        }

        /**
         * 搜索联系人
         */
        public void searchClient(String key){
                this.key = key;
                mPage = 1;
                // Clearing isGetData lets the new search start while an older request is still
                // out; the sequence check in the callback then discards that older result.
                isGetData = false;
                requestList();
        }
}
