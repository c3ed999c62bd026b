/*
 * Shows one client's chat sessions as a paged list and opens the chat screen when a row is tapped.
 * newInstance stores the user id in the arguments and onCreate reads it back. initView wires the
 * list widget. getData, onRefresh and onLoadMore all lead to requestChatLogList. Each request is
 * stamped with a sequence number, so only the newest reply touches the list. resolveData then
 * fills or extends the adapter, decides whether pull-to-load stays on, and moves mPage forward for
 * the next call.
 */
package com.valnerio.helpdesk.client.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.chat.ChatActivity;
import com.valnerio.helpdesk.client.adapter.ClientChatListAdapter;
import com.valnerio.helpdesk.entity.Chat;
import com.valnerio.helpdesk.entity.ChatResult;
import com.valnerio.helpdesk.service.ChatService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ClientChatListFragment extends BaseFragment implements NetWorkList.OnLoadListener,
        AdapterView.OnItemClickListener {

    private static final String CLIENTCHATLIST_USERID = "clientchatlist_userid";

    /**
     * The 1-based page the next request asks for. onRefresh resets it to 1 and resolveData raises
     * it only after a page has been applied.
     */
    private int mPage = 1;
    private int mCount = 10;
    /**
     * Raised once per request. The callback compares its captured value with this field to tell
     * whether a newer request has started since.
     */
    private int mRequestSeq;

    private NetWorkList mChatList;
    private ClientChatListAdapter mChatListAdapter;

    private String mUserId;

    public static ClientChatListFragment newInstance(String userId) {
        ClientChatListFragment fragment = new ClientChatListFragment();
        Bundle args = new Bundle();
        args.putString(CLIENTCHATLIST_USERID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserId = getArguments().getString(CLIENTCHATLIST_USERID);
        }
    }

    @Override
    protected void initView(View view) {
        mChatList = (NetWorkList) view.findViewById(R.id.xlv_xlistview_list);
        // Pull-to-load starts off and is switched on only by resolveData, once a reply shows more
        // rows remain.
        mChatList.setPullLoadEnable(false);
        mChatListAdapter = new ClientChatListAdapter(getActivity());
        mChatList.setAdapter(mChatListAdapter);
        mChatList.setOnLoadListener(this);
        mChatList.setAnimation(false);
        mChatList.setOnItemClickListener(this);
    }

    @Override
    public void getData() {
        requestChatLogList();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_xlist_list_ticket;
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes the reply take the first-page path, which handles the empty
        // state and replaces the adapter contents instead of appending.
        mPage = 1;
        requestChatLogList();
    }

    @Override
    public void onLoadMore() {
        requestChatLogList();
    }

    private void requestChatLogList() {
        mChatList.showLoadingDialog();
        // Example: a refresh takes seq 3 and a load-more then takes seq 4. If the reply for 3
        // arrives late, it sees mRequestSeq 4 and returns early, so it neither stops the newer
        // load nor writes old rows.
        final int requestSeq = ++mRequestSeq;
        ChatService.getInstance().getClientChatList(mUserId, mPage, mCount,
                "id,engineer.id,engineer.user.name,engineer.user.photo.contentUrl,createdAt,firstMessage",
                new EweiCallBack.RequestListener<ChatResult>() {
                    @Override
                    public void requestInfo(ChatResult chats, boolean success, boolean
                            isCache) {
                        if (requestSeq != mRequestSeq) {
                            return;
                        }
                        mChatList.stopLoad();
                        // Page 1 treats a failure or a null result as no network. A later page
                        // ignores a null reply apart from stopLoad, so mPage is unchanged and the
                        // next load-more asks for the same page again.
                        if (mPage == 1) {
                            if (success && chats != null) {
                                if (chats._total == 0 || chats.chats == null || chats.chats.size() == 0) {//客户端会话总数为0
                                    mChatList.showNoData(2);
                                    mChatList.showNetMsg("没有会话记录");
                                } else {
                                    mChatList.hideNetWork();
                                    resolveData(chats);
                                }
                            } else {
                                mChatList.showNoNetWork();
                            }
                        } else {
                            if (chats != null) {
                                resolveData(chats);
                            }
                        }
                    }
                });
    }

    private void resolveData(ChatResult chat) {
        if (chat.chats != null) {
            int size = chat.chats.size();
            // More pages are offered only for a full page that has not yet reached the total.
            // Example: with mCount 10, page 1 with 10 rows and _total 25 enables it, and page 2
            // with 10 rows and _total 20 disables it, since 2*10 >= 20.
            if (size < mCount || (mPage * mCount) >= chat._total) {
                mChatList.setPullLoadEnable(false);
            } else {
                mChatList.setPullLoadEnable(true);
            }
        } else {
            mChatList.setPullLoadEnable(true);
        }

        if (mPage == 1) {
            mChatListAdapter.addList(chat.chats);
        } else {
            mChatListAdapter.appendList(chat.chats);
        }
        // Advanced after every applied page, whether it replaced the list or was appended.
        mPage++;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false until initView has set the list.
        return mChatList != null && mChatList.getListView().canScrollVertically(direction);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The instrumentation enter and exit calls bracket the whole handler. Exit is placed after
        // the if so it runs whether or not an item was found.
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Chat chat = (Chat) parent.getAdapter().getItem(position);
        if (chat != null) {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            // The chat id is passed as a string extra, whatever its field type.
            intent.putExtra("chat_info_chatid", String.valueOf(chat.id));
            getActivity().startActivity(intent);
        }
        NBSActionInstrumentation.onItemClickExit();
    }
}
