/*
 * Shows the chats the engineer takes part in, always reloaded whole from the server, with an
 * unread count beside each. requestMyChat fetches the list. On a non-empty answer, requestTipNum
 * sends each chat's uid with the time ChatNewMsgPool holds for it and hands the returned counts to
 * the adapter. Refresh, load-more and most listed chat events repeat that full fetch. A push for a
 * single chat and a row tap change only that chat's count.
 */
package com.valnerio.helpdesk.chat.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.chat.ChatActivity;
import com.valnerio.helpdesk.chat.ChatNewMsgPool;
import com.valnerio.helpdesk.chat.adapter.ChatMyListAdapter;
import com.valnerio.helpdesk.entity.Chat;
import com.valnerio.helpdesk.entity.ChatTipNum;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.MyChatResult;
import com.valnerio.helpdesk.entity.PushProvider;
import com.valnerio.helpdesk.service.ChatService;
import com.valnerio.helpdesk.service.base.EweiCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的会话fragment: the chats the engineer takes part in, with their unread counts.
 */
public class ChatMyFragment extends ChatListFragment {
    private ChatMyListAdapter mChatMyListAdapter;

    public static ChatMyFragment newInstance() {
        return new ChatMyFragment();
    }

    @Override
    protected void onChatEvent(EventBusNotify event) {
        // Only 3008 patches one row in place; every other listed type falls into a full reload.
        switch (event.type) {
            case 3008:
                // A new message in a chat that is not on screen.
                if (mChatMyListAdapter != null && event.obj instanceof PushProvider) {
                    mChatMyListAdapter.updateTipInfo((PushProvider) event.obj);
                }
                break;
            case 1006:
            case 3001:
            case 3002:
            case 3003:
            case 3004:
            case 3006:
            case 3011:
            case 30010:
            case 30011:
            case 30014:
            case 30022:
                requestMyChat();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mChatMyListAdapter = new ChatMyListAdapter(getActivity());
        mPtrChatList.setAdapter(mChatMyListAdapter);
    }

    @Override
    protected void getData() {
        requestMyChat();
    }

    @Override
    public void onRefresh() {
        requestMyChat();
    }

    @Override
    public void onLoadMore() {
        requestMyChat();
    }

    private void requestMyChat() {
        // ChatOnlineFragment calls onRefresh before this fragment has a view.
        if (mPtrChatList == null) {
            return;
        }
        mPtrChatList.showLoadingDialog();
        ChatService.getInstance().getMyChatList(new EweiCallBack.RequestListener<MyChatResult>() {
            @Override
            public void requestInfo(MyChatResult data, boolean requestResult, boolean isUpdate) {
                mPtrChatList.stopLoad();
                // A failed request shows the no-network view without touching the adapter, and no
                // counts are requested.
                if (!requestResult) {
                    mPtrChatList.showNoNetWork();
                    return;
                }
                // A null answer or a null list is handled as empty, so the adapter still gets a
                // list and the empty-state text shows.
                List<Chat> chats = data != null && data.list != null ? data.list : new ArrayList<Chat>();
                mChatMyListAdapter.addList(chats);
                if (chats.isEmpty()) {
                    mPtrChatList.showNoData(2, "没有进行中的会话");
                } else {
                    mPtrChatList.hideNetWork();
                    // Counts are asked for only after a non-empty list arrives, and only for the
                    // chats in it.
                    requestTipNum(chats);
                }
            }
        });
    }

    /**
     * Asks for each chat's count of messages newer than the time ChatNewMsgPool holds for it
     * (set when the engineer last left that chat).
     */
    private void requestTipNum(List<Chat> chats) {
        List<Map<String, String>> chatList = new ArrayList<>();
        for (Chat chat : chats) {
            Map<String, String> map = new HashMap<>();
            map.put("chat_uid", chat.uid);
            map.put("time", ChatNewMsgPool.getTipNumTime(chat.uid));
            chatList.add(map);
        }
        ChatService.getInstance().getChatTipNum(chatList, new EweiCallBack.RequestListener<List<ChatTipNum>>() {
            @Override
            public void requestInfo(List<ChatTipNum> data, boolean requestResult, boolean isUpdate) {
                // A failed count request leaves the counts already shown in place.
                if (data != null) {
                    mChatMyListAdapter.setTipInfo(data);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Chat chat = (Chat) parent.getAdapter().getItem(position);
        if (chat != null) {
            // Clears the tapped chat's count locally before the chat opens, without waiting for
            // the server.
            mChatMyListAdapter.setTipInfo(chat.uid, 0);
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("chat_info_chatid", String.valueOf(chat.id));
            startActivity(intent);
        }
    }
}
