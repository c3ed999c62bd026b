package com.valnerio.helpdesk.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.chat.ChatActivity;
import com.valnerio.helpdesk.chat.ChatAssignListActivity;
import com.valnerio.helpdesk.chat.ChatNewMsgPool;
import com.valnerio.helpdesk.chat.adapter.ChatWaitListAdapter;
import com.valnerio.helpdesk.entity.Chat;
import com.valnerio.helpdesk.entity.ChatResult;
import com.valnerio.helpdesk.entity.ChatWait;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.NotificationResult;
import com.valnerio.helpdesk.entity.Notifications;
import com.valnerio.helpdesk.service.ChatService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.widget.NetWorkList;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 待接入fragment
 */

public class ChatWaitFragment extends BaseFragment
        implements ChatWaitListAdapter.OnChatOperation, NetWorkList.OnLoadListener {
    private NetWorkList mPtrChatList;
    private ChatWaitListAdapter mChatWaitListAdapter;
    private boolean isDateGeting = false;

    public static ChatWaitFragment newInstance() {
        return new ChatWaitFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events keep arriving while the
        // view is destroyed. Code reached from onEvent therefore null-checks the view fields.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        // Any of these event types causes a reload of the waiting list, which the guard in
        // requestWaitForChat may drop if a load is already running. Type 1006 goes through
        // onRefresh, which currently does the same thing.
        switch (event.type) {
            case 3001:
            case 3002:
            case 3003:
            case 3004:
            case 3005:
            case 3006:
            case 3007:
            case 3009:
            case 3011:
            case 30010:
            case 30011:
            case 30013:
                requestWaitForChat();
                break;
            case 1006:
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_chat_online_list;
    }

    @Override
    protected void initView(View view) {
        mPtrChatList = (NetWorkList) view.findViewById(R.id.xlv_chat_list);
        // Load-more is turned off, so only pull-to-refresh reloads the list, and it always fetches
        // the first page.
        mPtrChatList.setPullLoadEnable(false);

        mChatWaitListAdapter = new ChatWaitListAdapter(getActivity());
        mChatWaitListAdapter.setOnChatOperation(this);
        mPtrChatList.setAdapter(mChatWaitListAdapter);
        mPtrChatList.setOnLoadListener(this);
    }

    @Override
    public void onAssignChat(Integer chatId) {
        Intent intent = new Intent(getActivity(), ChatAssignListActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("chat_info_chatid", chatId.toString());
        // The activity is started from the parent fragment, so its result is delivered to the
        // parent's onActivityResult with request code 11, not to this fragment.
        getParentFragment().startActivityForResult(intent, 11);
    }

    @Override
    public void onRefuseChat(String chatNotifyType, Integer chatId, int id) {
        // Without a chat id there is nothing to send, so the tap is ignored. Notify types other
        // than the ones handled below are ignored as well.
        if (chatId == null) {
            return;
        }
        switch (chatNotifyType) {
            case "invite":
                rejectInviteChat(chatId.toString(), id);
                break;

            case "transfer":
                rejectTransferChat(chatId.toString(), id);
                break;
        }
    }

    @Override
    public void onJoinChat(String chatNotifyType, Integer chatId, int id) {
        if (chatId == null) {
            return;
        }
        switch (chatNotifyType) {
            case "normal":
                acceptChat(chatId.toString());
                break;

            case "invite":
                acceptInviteChat(chatId.toString(), id);
                break;

            case "warning":
                acceptWarningChat(chatId.toString(), id);
                break;

            case "transfer":
                acceptTransferChat(chatId.toString(), id);
                break;
        }
    }

    private void acceptChat(final String chatId) {
        showLoadingDialog(null);
        ChatService.getInstance().acceptChat(chatId, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object data, boolean requestResult, boolean isUpdate) {
                hideLoadingDialog();
                if (requestResult) {
                    // On success the row is removed locally instead of reloading the list, and the
                    // other lists are told through event 3006. On failure the list is reloaded so
                    // that a chat already taken elsewhere disappears.
                    mChatWaitListAdapter.removeAssignedChat(chatId);

                    EventBusNotify event = new EventBusNotify();
                    event.type = 3006;
                    EventBus.getDefault().post(event);
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("chat_info_chatid", chatId);
                    getParentFragment().startActivityForResult(intent, 12);
                } else {
                    requestWaitForChat();
                }
            }
        });
    }

    private void acceptInviteChat(final String sessionId, int notifyId) {
        showLoadingDialog(null);
        ChatService.getInstance().acceptInviteChat(sessionId, notifyId, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object data, boolean requestResult, boolean isUpdate) {
                hideLoadingDialog();
                if (requestResult) {
                    // Here the whole list is reloaded instead of removing one row, because an
                    // invite is shown as a notification row. The 3003 event posted next also
                    // triggers another reload through onEvent, but the guard drops it if the first
                    // load is still running.
                    requestWaitForChat();

                    EventBusNotify event = new EventBusNotify();
                    event.type = 3003;
                    EventBus.getDefault().post(event);
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("chat_info_chatid", sessionId);
                    getParentFragment().startActivityForResult(intent, 14);
                }
            }
        });
    }

    private void rejectInviteChat(String sessionId, int notifyId) {
        showLoadingDialog(null);
        ChatService.getInstance().rejectInviteChat(sessionId, notifyId, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object data, boolean requestResult, boolean isUpdate) {
                hideLoadingDialog();
                if (requestResult) {
                    requestWaitForChat();
                }
            }
        });
    }

    private void acceptWarningChat(final String sessionId, int notifyId) {
        showLoadingDialog(null);
        ChatService.getInstance().acceptWarningChat(sessionId, notifyId, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object data, boolean requestResult, boolean isUpdate) {
                hideLoadingDialog();
                if (requestResult) {
                    // Warning and transfer accepts remove the row by session id, using removeChat
                    // rather than the removeAssignedChat that acceptChat uses.
                    mChatWaitListAdapter.removeChat(sessionId);
                    EventBusNotify event = new EventBusNotify();
                    event.type = 3003;
                    EventBus.getDefault().post(event);
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("chat_info_chatid", sessionId);
                    getParentFragment().startActivityForResult(intent, 12);
                } else {
                    requestWaitForChat();
                }
            }
        });
    }

    private void acceptTransferChat(final String sessionId, int notifyId) {
        showLoadingDialog(null);
        ChatService.getInstance().acceptTransferChat(sessionId, notifyId, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object data, boolean requestResult, boolean isUpdate) {
                hideLoadingDialog();
                if (requestResult) {
                    mChatWaitListAdapter.removeChat(sessionId);
                    EventBusNotify event = new EventBusNotify();
                    event.type = 3004;
                    EventBus.getDefault().post(event);
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("chat_info_chatid", sessionId);
                    // Each accept path uses its own request code (12, 14 or 15) so that the parent
                    // can tell which flow returned.
                    getParentFragment().startActivityForResult(intent, 15);
                } else {
                    requestWaitForChat();
                }
            }
        });
    }

    private void rejectTransferChat(final String sessionId, int notifyId) {
        showLoadingDialog(null);
        ChatService.getInstance().rejectTransferChat(sessionId, notifyId, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object data, boolean requestResult, boolean isUpdate) {
                hideLoadingDialog();
                if (requestResult) {
                    // On a failed reject the row is left as it is and no reload is done, unlike
                    // the accept paths.
                    mChatWaitListAdapter.removeChat(sessionId);
                }
            }
        });
    }


    @Override
    protected void getData() {
        requestWaitForChat();
    }

    @Override
    public void onRefresh() {
        requestWaitForChat();
    }

    /**
     * 刷新取消等待
     */
    private void cancelLoadUI() {
        if (mPtrChatList != null) {
            mPtrChatList.stopLoad();
        }
    }

    @Override
    public void onLoadMore() {
        requestWaitForChat();
    }

    /**
     * Single-flight guard: while a refresh is in progress, further triggers (events,
     * pull-to-refresh, load-more) are dropped rather than queued. The flag is cleared only when
     * the request fails here, or in the notification callback that always follows success, so it
     * stays set across both requests.
     */
    private void requestWaitForChat() {
        if (isDateGeting) {
            return;
        }
        isDateGeting = true;
        if (mPtrChatList != null) {
            mPtrChatList.showLoadingDialog();
        }

        ChatService.getInstance().getWaitForChat(1, 50, new EweiCallBack.RequestListener<ChatResult>() {
            @Override
            public void requestInfo(ChatResult data, boolean requestResult, boolean isUpdate) {
                cancelLoadUI();
                if (requestResult) {
                    if (mPtrChatList != null) {
                        mPtrChatList.hideNetWork();
                    }
                    if (mChatWaitListAdapter != null) {
                        // The list is cleared before re-adding, so each refresh replaces the list
                        // with the fetched chats followed by notifications; it never merges with
                        // old rows.
                        mChatWaitListAdapter.removeAll();
                    }
                    if (data != null) {
                        ChatNewMsgPool.checkWaitChat(data.chats);
                        addChat(data.chats);
                    }
                    // Notifications are fetched only after the chat list succeeds, so they are
                    // added after the chats are in place. addNotification inserts them at position
                    // 0, so notifications end up above the chats.
                    getChatNotification();
                } else {
                    isDateGeting = false;
                    if (mPtrChatList != null) {
                        mPtrChatList.showNoNetWork();
                    }
                }
            }
        });
    }

    private void getChatNotification() {
        // Page 1 with Integer.MAX_VALUE as the size asks for every notification in one page.
        // Waiting chats, by contrast, are capped at 50 on page 1.
        ChatService.getInstance().getChatNotification(1, Integer.MAX_VALUE, new EweiCallBack.RequestListener<NotificationResult>() {
            @Override
            public void requestInfo(NotificationResult data, boolean requestResult, boolean isUpdate) {
                cancelLoadUI();
                // This callback releases the guard set in requestWaitForChat on both success and
                // failure of the notification request.
                isDateGeting = false;
                if (data != null) {
                    ChatNewMsgPool.checkNotifyChat(data.notifications);
                    addNotification(data.notifications);
                }
                // The empty-state choice depends on the combined row count of chats and
                // notifications. A failed notification request still shows the chats if any were
                // loaded, and shows the no-network view only when nothing is listed.
                int count = 0;
                if (mChatWaitListAdapter != null) {
                    count = mChatWaitListAdapter.getCount();
                }
                if (!requestResult && count == 0) {
                    if (mPtrChatList != null) {
                        mPtrChatList.showNoNetWork();
                    }
                } else if (requestResult && count == 0) {
                    if (mPtrChatList != null) {
                        mPtrChatList.showNoData(2, "没有待接通的会话");
                    }
                } else {
                    if (mPtrChatList != null) {
                        mPtrChatList.hideNetWork();
                    }
                }
            }
        });
    }

    private void addChat(List<Chat> chats) {
        if (chats != null && chats.size() > 0) {
            List<ChatWait> chatWaits = new ArrayList<>();
            for (Chat chat : chats) {
                ChatWait chatWait = new ChatWait();
                chatWait.chat = chat;
                chatWaits.add(chatWait);
                // Each listed chat's uid is recorded in ChatNewMsgPool after the same list was
                // passed to checkWaitChat.
                ChatNewMsgPool.setTipWaitChat(chat.uid);
            }
            if (mChatWaitListAdapter != null) {
                mChatWaitListAdapter.addList(chatWaits);
            }
        }
    }

    private void addNotification(List<Notifications> notifications) {
        if (notifications != null && notifications.size() > 0) {
            List<ChatWait> chatWaits = new ArrayList<>();
            for (Notifications notify : notifications) {
                ChatWait chatWait = new ChatWait();
                chatWait.notification = notify;
                chatWaits.add(chatWait);
                // The notification id is turned into a string through string concatenation before
                // it is recorded.
                ChatNewMsgPool.setTipNotify(notify.id + "");
            }
            if (mChatWaitListAdapter != null) {
                mChatWaitListAdapter.appendList(0, chatWaits);
            }
        }
    }

    @Override
    protected boolean isOnRefresh() {
        // Returns false for this fragment; BaseFragment decides what that means.
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mPtrChatList != null && mPtrChatList.canScrollVertically(direction);
    }
}
