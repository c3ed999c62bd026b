package com.valnerio.helpdesk.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.chat.ChatActivity;
import com.valnerio.helpdesk.chat.adapter.ChatMonitorListAdapter;
import com.valnerio.helpdesk.entity.Chat;
import com.valnerio.helpdesk.entity.ChatResult;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.service.ChatService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.widget.NetWorkList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会话监听fragment: other engineers' chats, paged; a tap opens the chat as its leader (who may
 * force-join it).
 */
public class ChatMonitorFragment extends BaseFragment
        implements NetWorkList.OnLoadListener, AdapterView.OnItemClickListener {
    private NetWorkList mPtrChatList;
    private ChatMonitorListAdapter mChatMonitorListAdapter;
    private int mPage = 1;
    private int mCount = 20;

    public static ChatMonitorFragment newInstance() {
        return new ChatMonitorFragment();
    }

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
        switch (event.type) {
            case 1006:
            case 3001:
            case 3002:
            case 3006:
            case 3011:
            case 30011:
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_chat_online_list;
    }

    @Override
    protected void initView(View view) {
        mPtrChatList = (NetWorkList) view.findViewById(R.id.xlv_chat_list);
        mPtrChatList.setPullLoadEnable(false);
        mChatMonitorListAdapter = new ChatMonitorListAdapter(getActivity());
        mPtrChatList.setAdapter(mChatMonitorListAdapter);
        mPtrChatList.setOnLoadListener(this);
        mPtrChatList.setOnItemClickListener(this);
    }

    @Override
    protected void getData() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        requestMonitorChat();
    }

    @Override
    public void onLoadMore() {
        requestMonitorChat();
    }

    private void requestMonitorChat() {
        // ChatOnlineFragment calls onRefresh before this fragment has a view.
        if (mPtrChatList == null) {
            return;
        }
        mPtrChatList.showLoadingDialog();
        ChatService.getInstance().requestMonitorChat(mPage, mCount, new EweiCallBack.RequestListener<ChatResult>() {
            @Override
            public void requestInfo(ChatResult data, boolean requestResult, boolean isUpdate) {
                mPtrChatList.stopLoad();
                if (!requestResult || data == null) {
                    if (mPage == 1) {
                        mPtrChatList.showNoNetWork();
                    }
                    return;
                }
                boolean empty = data.chats == null || data.chats.isEmpty();
                if (mPage == 1) {
                    if (empty) {
                        mChatMonitorListAdapter.removeAll();
                        mPtrChatList.showNoData(2, "没有可监听的会话");
                        return;
                    }
                    mPtrChatList.hideNetWork();
                    mChatMonitorListAdapter.addList(data.chats);
                } else if (!empty) {
                    mChatMonitorListAdapter.appendList(data.chats);
                }
                mPtrChatList.setPullLoadEnable(!empty && data.chats.size() >= mCount
                        && mPage * mCount < data._total);
                mPage++;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Chat chat = (Chat) parent.getAdapter().getItem(position);
        if (chat != null) {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("chat_info_chatid", String.valueOf(chat.id));
            intent.putExtra("chat_info_isleader", true);
            startActivity(intent);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mPtrChatList != null && mPtrChatList.canScrollVertically(direction);
    }
}
