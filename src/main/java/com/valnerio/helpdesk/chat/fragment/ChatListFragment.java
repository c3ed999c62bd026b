package com.valnerio.helpdesk.chat.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.widget.NetWorkList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The frame of ChatOnlineFragment's chat tabs (ChatMyFragment, ChatMonitorFragment): a chat list
 * that hears the chat events while the fragment lives.
 */
public abstract class ChatListFragment extends BaseFragment
        implements NetWorkList.OnLoadListener, AdapterView.OnItemClickListener {
    protected NetWorkList mPtrChatList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        onChatEvent(event);
    }

    /** Answers an event of the EventBus, on the main thread. */
    protected abstract void onChatEvent(EventBusNotify event);

    @Override
    protected int getLayout() {
        return R.layout.fragment_chat_online_list;
    }

    @Override
    protected void initView(View view) {
        mPtrChatList = (NetWorkList) view.findViewById(R.id.xlv_chat_list);
        // my chats come in one page; the monitor list turns paging on while its answers say there are more
        mPtrChatList.setPullLoadEnable(false);
        mPtrChatList.setOnLoadListener(this);
        mPtrChatList.setOnItemClickListener(this);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mPtrChatList != null && mPtrChatList.canScrollVertically(direction);
    }
}
