/*
 * Shows the waiting-chat list, where each ChatWait row carries either a chat waiting to be taken
 * or a chat notification of type invite, transfer or warning. bindView checks the chat first and
 * chooses the row's backgrounds, labels and buttons from whichever of the two is set. It also
 * wires both buttons to an OnChatOperation listener, which setOnChatOperation takes from a
 * fragment. A click passes the relevant ids to that listener only after the listener and license
 * checks pass. removeAssignedChat and removeChat drop a single row by chat id and refresh the
 * list.
 */
package com.valnerio.helpdesk.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiProviderLicenseCheck;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.Chat;
import com.valnerio.helpdesk.entity.ChatWait;
import com.valnerio.helpdesk.entity.Notifications;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.Utils;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.List;
import java.util.ListIterator;

public class ChatWaitListAdapter extends BaseListAdapter<ChatWait> {

    /**
     * Callbacks that a host fragment implements. Join and refuse receive the notification type,
     * the chat id and the notification id. A plain chat joins with type "normal" and notification
     * id 0.
     */
    public interface OnChatOperation {
        void onAssignChat(Integer chatId);
        void onJoinChat(String type, Integer chatId, int id);
        void onRefuseChat(String type, Integer chatId, int id);
    }

    /**
     * Content text colors are resolved once in the constructor. The warning color is used for
     * warning rows and the normal color for invite and transfer rows.
     */
    private int mColorWarning;
    private int mColorNormal;

    private OnChatOperation mOnChatOperation;

    public ChatWaitListAdapter(Context context) {

        super(context);
        mColorWarning = context.getResources().getColor(R.color.chat_warning);
        mColorNormal = context.getResources().getColor(R.color.text_button);
    }

    /**
     * The listener is stored only when the fragment implements OnChatOperation. Otherwise the
     * earlier listener stays, and while none is set every button click returns without doing
     * anything.
     */
    public void setOnChatOperation(Fragment fragment) {

        if (fragment instanceof OnChatOperation) {
            mOnChatOperation = (OnChatOperation)fragment;
        }
    }

    /**
     * A null or empty list returns at once. Otherwise the method removes the first chat row whose
     * chat id equals chatIds under Utils.equals, then refreshes the list. Notification rows are
     * skipped. Removing through the ListIterator is what allows deletion in the middle of the
     * loop, and the break stops after one match, so any duplicate rows stay.
     */
    public void removeAssignedChat(String chatIds) {

        List<ChatWait> list = getList();
        if(list == null || list.size() <= 0) {
            return;
        }

        for (ListIterator<ChatWait> it = list.listIterator(); it.hasNext();) {
            ChatWait item = it.next();
            if (item.chat == null) {
                continue;
            }
            if (Utils.equals(chatIds, item.chat.id)) {
                it.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Works like removeAssignedChat, but matches notification rows and skips chat rows. Each
     * chatId is turned into a string before the comparison, so a notification with chatId 42
     * matches ids "42".
     */
    public void removeChat(String ids) {

        List<ChatWait> list = getList();
        if(list == null || list.size() <= 0) {
            return;
        }

        for (ListIterator<ChatWait> it = list.listIterator(); it.hasNext();) {
            ChatWait item = it.next();
            if (item.notification == null) {
                continue;
            }
            if (Utils.equals(ids, String.valueOf(item.notification.chatId))) {
                it.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected AbstractViewHolder getViewHolder(View view) {

        // Each view is looked up once per holder. bindView only toggles and fills these views.
        ItemViewHolder holder = new ItemViewHolder();
        holder.mLLSummary = (LinearLayout) view.findViewById(R.id.ll_ca_summary);
        holder.mTvTopic = (TextView) view.findViewById(R.id.tv_ca_topic);
        holder.mTvChatTime = (TextView) view.findViewById(R.id.tv_ca_timer);
        holder.mTvClient = (TextView) view.findViewById(R.id.tv_ca_client);
        holder.mBtnReject = (Button) view.findViewById(R.id.btn_ca_reject);
        holder.mBtnAgree = (Button) view.findViewById(R.id.btn_ca_agree);
        holder.mLLHandler = (LinearLayout) view.findViewById(R.id.ll_ca_handler);
        holder.mRivHead = (RoundedImageView) view.findViewById(R.id.riv_ca_handler);
        holder.mTvContent = (TextView) view.findViewById(R.id.tv_ca_content);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, final ChatWait chatWait, int position) {

        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        // A chat row uses the plain summary background and hides the handler strip. Its reject
        // button becomes an assign button, shown only with the ticket_chat_assign permission. When
        // hidden it is INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (chatWait.chat != null) {
            Chat chat = chatWait.chat;
            itemViewHolder.mLLSummary.setBackgroundResource(R.drawable.shape_chat_list_item);
            itemViewHolder.mTvTopic.setText("主题：" + chat.firstMessage);
            itemViewHolder.mTvClient.setText(String.format("客户: %1$s", chat.user.name));

            if (EweiPermission.isHasPermission("ticket_chat_assign")) {
                itemViewHolder.mBtnReject.setVisibility(View.VISIBLE);
                itemViewHolder.mBtnReject.setText("分 派");
            } else {
                itemViewHolder.mBtnReject.setVisibility(View.INVISIBLE);
            }

            itemViewHolder.mLLHandler.setVisibility(View.GONE);

            itemViewHolder.mTvChatTime.setText(DateUtils.getIntervalTimeForChat(chat.createdAt));
            // The accept button is shown only with the chat reception permission. Invite and
            // transfer notifications show it again, since rows are recycled.
            if (!EweiPermission.isHasPermission("chat_reception")) {
                itemViewHolder.mBtnAgree.setVisibility(View.GONE);
            } else {
                itemViewHolder.mBtnAgree.setVisibility(View.VISIBLE);
            }
        } else if (chatWait.notification != null) {
            Notifications notification = chatWait.notification;
            itemViewHolder.mLLSummary.setBackgroundResource(R.drawable.shape_chat_list_item_upper);
            itemViewHolder.mTvTopic.setText("主题：" + notification.firstMessage);
            itemViewHolder.mTvClient.setText(String.format("客户: %1$s", notification.userName));

            itemViewHolder.mLLHandler.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(notification.operatorUserPhotoUrl)) {
                PicUtil.loadHeadPhoto(itemViewHolder.mRivHead, notification.operatorUserPhotoUrl);
            } else {
                itemViewHolder.mRivHead.setImageResource(R.mipmap.head);
            }

            itemViewHolder.mTvChatTime.setText(DateUtils.getIntervalTimeForChat(notification.createdAt));

            // A null type throws when the switch runs. Only these three types set the buttons and
            // the content line, so any other type keeps whatever state the recycled row had.
            switch (notification.type) {
                case "invite" :
                case "transfer" :
                    itemViewHolder.mBtnReject.setVisibility(View.VISIBLE);
                    itemViewHolder.mBtnReject.setText("拒 绝");
                    itemViewHolder.mBtnAgree.setVisibility(View.VISIBLE);
                    itemViewHolder.mLLHandler.setBackgroundResource(R.drawable.shape_chat_list_item_lower);
                    itemViewHolder.mTvContent.setTextColor(mColorNormal);

                    // Empty content is written back onto the notification object itself, so later
                    // binds of the same item find it already set. The generated invite text ends
                    // with the chat id, and the transfer text puts the chat id in the middle.
                    if (TextUtils.isEmpty(notification.content)) {
                        if ("invite".equals(notification.type)) {
                            notification.content = String.format("邀请您加入会话%1$d", notification.chatId);
                        } else if ("transfer".equals(notification.type)) {
                            notification.content = String.format("转接会话%1$d给您", notification.chatId);
                        }
                    }
                    // The content line reads "operator: content", so operator X with content C
                    // gives "X: C".
                    itemViewHolder.mTvContent.setText(String.format("%1$s: %2$s",
                            notification.operatorUserName, notification.content));
                    break;
                // A warning row hides the reject button but keeps its space. Its content line, in
                // the warning color, names the chat id and then appends the notification content.
                case "warning" :
                    itemViewHolder.mBtnReject.setVisibility(View.INVISIBLE);
                    itemViewHolder.mLLHandler.setBackgroundResource(R.drawable.shape_chat_list_item_warning);
                    itemViewHolder.mTvContent.setTextColor(mColorWarning);
                    itemViewHolder.mTvContent.setText(String.format("会话#%1$d异常告警，%2$s", notification.chatId, notification.content));
                    break;
            }
        }

        // The listeners are replaced on every bind and capture this row's chatWait, so a recycled
        // button always acts on the item the row shows now.
        itemViewHolder.mBtnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnChatOperation == null) {
                    return;
                }
                // A true result from checkLicenceRight stops the action. This check runs only
                // after a listener is known to be set.
                if (EweiProviderLicenseCheck.checkLicenceRight(getmContext())) {
                    return;
                }

                // The same button assigns a chat row but refuses a notification row, matching its
                // label from bindView.
                if (chatWait.chat != null) {
                    mOnChatOperation.onAssignChat(chatWait.chat.id);
                } else if (chatWait.notification != null) {
                    mOnChatOperation.onRefuseChat(chatWait.notification.type, chatWait.notification.chatId, chatWait.notification.id);
                }
            }
        });

        itemViewHolder.mBtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnChatOperation == null) {
                    return;
                }
                if (EweiProviderLicenseCheck.checkLicenceRight(getmContext())) {
                    return;
                }

                if (chatWait.chat != null) {
                    // A plain chat has no notification, so it joins with type "normal" and
                    // notification id 0.
                    mOnChatOperation.onJoinChat("normal", chatWait.chat.id, 0);
                } else if (chatWait.notification != null) {
                    mOnChatOperation.onJoinChat(chatWait.notification.type, chatWait.notification.chatId, chatWait.notification.id);
                }
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_chat_assign;
    }

    /**
     * Holds the row's views for reuse. mLLHandler is the strip with the operator photo and content
     * line, shown only for notification rows.
     */
    private class ItemViewHolder extends AbstractViewHolder {
        LinearLayout mLLSummary;
        LinearLayout mLLHandler;
        RoundedImageView mRivHead;
        TextView mTvTopic;
        TextView mTvChatTime;
        TextView mTvClient;
        TextView mTvContent;
        Button mBtnReject;
        Button mBtnAgree;
    }
}
