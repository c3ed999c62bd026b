/*
 * Lists chats that can be monitored, page by page, and reloads from page 1 when the base class
 * passes it one of a set of chat events. requestMonitorChat is the only path to the server:
 * onRefresh resets mPage to 1 first, onLoadMore keeps it, and the answer either replaces the
 * adapter's rows (page 1) or appends to them. mRequestSeq ties each answer to the latest request,
 * and the load-more footer is on only while the server reports more chats.
 */
package com.valnerio.helpdesk.chat.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.chat.ChatActivity;
import com.valnerio.helpdesk.chat.adapter.ChatMonitorListAdapter;
import com.valnerio.helpdesk.entity.Chat;
import com.valnerio.helpdesk.entity.ChatResult;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.service.ChatService;
import com.valnerio.helpdesk.service.base.EweiCallBack;

/**
 * 会话监听fragment: other engineers' chats, paged; a tap opens the chat as its leader (who may
 * force-join it).
 */
public class ChatMonitorFragment extends ChatListFragment {
    private ChatMonitorListAdapter mChatMonitorListAdapter;
    private int mPage = 1;
    private int mCount = 20;
    /**
     * Counts the requests started; only the answer carrying the current value is applied.
     */
    private int mRequestSeq;

    public static ChatMonitorFragment newInstance() {
        return new ChatMonitorFragment();
    }

    @Override
    protected void onChatEvent(EventBusNotify event) {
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
    protected void initView(View view) {
        super.initView(view);
        mChatMonitorListAdapter = new ChatMonitorListAdapter(getActivity());
        mPtrChatList.setAdapter(mChatMonitorListAdapter);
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
        // page and requestSeq are captured now because mPage and mRequestSeq may change before the
        // answer comes. For example, a refresh sent while page 3 is loading makes the page 3
        // answer stale, and it is dropped.
        final int page = mPage;
        final int requestSeq = ++mRequestSeq;
        ChatService.getInstance().requestMonitorChat(page, mCount, new EweiCallBack.RequestListener<ChatResult>() {
            @Override
            public void requestInfo(ChatResult data, boolean requestResult, boolean isUpdate) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                mPtrChatList.stopLoad();
                // A failed later page leaves the rows and mPage as they are, so the next load-more
                // asks for the same page again.
                if (!requestResult || data == null) {
                    if (page == 1) {
                        mPtrChatList.showNoNetWork();
                    }
                    return;
                }
                boolean empty = data.chats == null || data.chats.isEmpty();
                if (page == 1) {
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
                // Paging stays on only for a full page that does not reach the total. With mCount
                // 20 and _total 45, pages 1 and 2 (20 rows; 20 and 40 are below 45) keep it on,
                // and page 3 (5 rows) turns it off.
                mPtrChatList.setPullLoadEnable(!empty && data.chats.size() >= mCount
                        && page * mCount < data._total);
                mPage = page + 1;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Chat chat = (Chat) parent.getAdapter().getItem(position);
        if (chat != null) {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("chat_info_chatid", String.valueOf(chat.id));
            // Opens the chat in leader mode, unlike a tap in the my-chats tab.
            intent.putExtra("chat_info_isleader", true);
            startActivity(intent);
        }
    }
}
