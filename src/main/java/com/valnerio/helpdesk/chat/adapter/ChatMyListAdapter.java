package com.valnerio.helpdesk.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.chat.ChatNewMsgPool;
import com.valnerio.helpdesk.entity.Chat;
import com.valnerio.helpdesk.entity.ChatTipNum;
import com.valnerio.helpdesk.entity.PushProvider;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.emoji.EmojiUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 说明：我的会话的列表适配器
 */
public class ChatMyListAdapter extends BaseListAdapter<Chat> {

    private EmojiUtils emojiUtils;

    public ChatMyListAdapter(Context context) {
        super(context);
        emojiUtils = new EmojiUtils(context);
    }

    /**
     * 按会话uid设置各会话的未读消息数量
     * @param list 循环调用，挨个赋值
     */
    public void setTipInfo(List<ChatTipNum> list) {
        List<Chat> chat = getList();
        for (Chat chatInfo : chat) {
            for (ChatTipNum tipNum : list) {
                if (Utils.equals(chatInfo.uid, tipNum.chat_uid)) {
                    chatInfo.replyNum = tipNum._count;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * push,有新的消息后尝试更新未读消息的数量
     * @param pushProvider 内部提供的数据封装
     */
    public void updateTipInfo(PushProvider pushProvider) {
        List<Chat> lists = this.getList();
        for (Chat chatInfo : lists) {
            if (Utils.equals("" + chatInfo.id, pushProvider.chatId)) {
                chatInfo.replyNum += 1;
                chatInfo.lastReplyTime = DateUtils.getNow();
                if (null != pushProvider.chatLog && !TextUtils.isEmpty(pushProvider.chatLog.type)) {
                    switch (pushProvider.chatLog.type) {
                        case "text":
                        case "html":
                            if (!TextUtils.isEmpty(pushProvider.chatLog.content)) {
                                chatInfo.lastReplyMessage = emojiUtils
                                        .systemCode2emoji(pushProvider.chatLog.content);
                            }
                            break;
                        case "image":
                            chatInfo.lastReplyMessage = "[图片]";
                            break;
                        case "file":
                            chatInfo.lastReplyMessage = "[文件]";
                            break;
                        case "location":
                            chatInfo.lastReplyMessage = "[位置]";
                            break;
                        case "audio":
                            chatInfo.lastReplyMessage = "[语音]";
                            break;
                        case "video":
                            chatInfo.lastReplyMessage = "[视频]";
                            break;
                        case "knowledge":
                            chatInfo.lastReplyMessage = "[文章]";
                            break;
                    }
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置指定会话的未读消息数量
     * @param uid 通知计数，uid
     */
    public void setTipInfo(String uid, int tip) {
        List<Chat> chat = getList();
        for (Chat chatInfo : chat) {
            if (Utils.equals("" + chatInfo.uid, uid)) {
                chatInfo.replyNum = tip;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 刷新列表的时候重排,不然列表内部排序无效
     * 先是置顶,相同的按照时间排序
     */
    @Override
    public void notifyDataSetChanged() {
        Collections.sort(this.getList(), COMP_CHAT_POSITION);
        super.notifyDataSetChanged();
    }

    // 先判断是否置顶状态,非置顶状态的会话通过最后回复时间的大小排序
    private static final Comparator COMP_CHAT_POSITION = (c1, c2) -> {
        Chat chat1 = (Chat) c1;
        Chat chat2 = (Chat) c2;

        if (chat1.isTopping) {
            if (chat2.isTopping) {
                return 0;
            } else {
                return -1;
            }
        } else {
            if (chat2.isTopping) {
                return 1;
            } else {
                if (DateUtils.compareDate(
                        chat1.lastReplyTime, chat2.lastReplyTime, "yyyy-MM-dd HH:mm:ss")) {

                    return 1;
                } else {
                    return -1;
                }
            }

        }
    };

    @Override
    protected AbstractViewHolder getViewHolder(View convertView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvTipNum = (TextView) convertView.findViewById(R.id.tv_mc_tip_num);
        holder.mTvTopic = (TextView) convertView.findViewById(R.id.tv_mc_topic);
        holder.mTvTimer = (TextView) convertView.findViewById(R.id.tv_mc_timer);
        holder.mTvClient = (TextView) convertView.findViewById(R.id.tv_mc_client);
        holder.mTvEngineer = (TextView) convertView.findViewById(R.id.tv_mc_engineer);
        holder.mLlContent = (LinearLayout) convertView.findViewById(R.id.ll_chat_my_content);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder viewHolder, Chat chat, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;

        if (chat.isTopping) {
            holder.mLlContent.setBackgroundResource(R.drawable.shape_chat_status_untop);
        } else {
            holder.mLlContent.setBackgroundResource(R.drawable.shape_chat_list_item);
        }

        if (chat.replyNum != 0) {
            holder.mTvTipNum.setVisibility(View.VISIBLE);

            String numStr = chat.replyNum < 99 ? "" + chat.replyNum : "99+";
            holder.mTvTipNum.setText(numStr);
        } else {
            holder.mTvTipNum.setVisibility(View.INVISIBLE);
        }

        ChatNewMsgPool.setTipNum(chat.uid, chat.replyNum);

        if (TextUtils.isEmpty(chat.lastReplyMessage)) {
            holder.mTvTopic.setText(chat.firstMessage);
        } else {
            holder.mTvTopic.setText(chat.lastReplyMessage);
        }

        holder.mTvTimer.setText(DateUtils.getIntervalTimeForChat(chat.lastReplyTime));
        holder.mTvClient.setText(String.format("客户: %1$s", chat.user.name));
        holder.mTvEngineer.setText(String.format("客服: %1$s", chat.engineer.user.name));
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_chat_my;
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvTipNum;
        TextView mTvTopic;
        TextView mTvTimer;
        TextView mTvClient;
        TextView mTvEngineer;
        LinearLayout mLlContent;
    }
}
