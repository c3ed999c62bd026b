/*
 * Lists chats on the monitoring screen, one row per Chat. Each row shows the first message as its
 * topic, the client's name, the engineer's name and the elapsed time since the chat was created.
 */
package com.valnerio.helpdesk.chat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.Chat;
import com.valnerio.helpdesk.utility.DateUtils;

/**
 * 说明：监控页面，聊天记录的列表适配器
 */
public class ChatMonitorListAdapter extends BaseListAdapter<Chat> {

    public ChatMonitorListAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View convertView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvTopic = (TextView) convertView.findViewById(R.id.tv_cm_topic);
        holder.mTvTimer = (TextView) convertView.findViewById(R.id.tv_cm_timer);
        holder.mTvClient = (TextView) convertView.findViewById(R.id.tv_cm_client);
        holder.mTvEngineer = (TextView) convertView.findViewById(R.id.tv_cm_engineer);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder viewHolder, Chat chat, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // The topic, client and engineer lines each get a fixed label prefix. chat.user and
        // chat.engineer.user are dereferenced directly, so each Chat must have them set.
        holder.mTvTopic.setText("主题：" + chat.firstMessage);
        holder.mTvClient.setText(String.format("客户: %1$s", chat.user.name));
        holder.mTvEngineer.setText(String.format("客服: %1$s", chat.engineer.user.name));
        // The elapsed-time text comes from DateUtils.getIntervalTimeForChat, computed from the
        // chat's createdAt.
        holder.mTvTimer.setText(DateUtils.getIntervalTimeForChat(chat.createdAt));
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_chat_monitor;
    }

    /**
     * Caches the four text views so bindView doesn't look them up again for each row.
     */
    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvTopic;
        TextView mTvTimer;
        TextView mTvClient;
        TextView mTvEngineer;
    }
}
