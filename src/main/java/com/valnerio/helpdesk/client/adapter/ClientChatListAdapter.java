/*
 * Binds chat records to list rows. getLayout supplies the row layout, getViewHolder looks up its
 * three text views once, and bindView fills them from one Chat: an engineer label, a time text
 * made by DateUtils, and the chat's first message as the title.
 */
package com.valnerio.helpdesk.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.Chat;
import com.valnerio.helpdesk.utility.DateUtils;

/**
 * 会话列表适配器
 */
public class ClientChatListAdapter extends BaseListAdapter<Chat> {

    public ClientChatListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_client_chatlist;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View v) {
        // The holder keeps the looked-up TextViews, so bindView can cast it back and set text
        // without searching the row view again.
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvTime = (TextView) v.findViewById(R.id.tv_cc_time);
        holder.mTvTitle = (TextView) v.findViewById(R.id.tv_cc_title);
        holder.mTvEngineer = (TextView) v.findViewById(R.id.tv_cc_engineer);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, Chat chat, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // Both engineer and engineer.user may be null, so each is checked before the name is read.
        // An empty name leaves the engineer label blank.
        itemHolder.mTvEngineer.setText("");
        if (chat.engineer != null && chat.engineer.user != null) {
            if (!TextUtils.isEmpty(chat.engineer.user.name)) {
                itemHolder.mTvEngineer.setText(String.format("客服: %1$s", chat.engineer.user.name));
            }
        }
        // createdAt goes straight to DateUtils.getIntervalTime with no empty check, unlike
        // updatedAt in the ticket adapter.
        itemHolder.mTvTime.setText(DateUtils.getIntervalTime(chat.createdAt));
        // The chat's first message serves as the row title and is set as stored.
        itemHolder.mTvTitle.setText(chat.firstMessage);
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvEngineer;
        TextView mTvTime;
        TextView mTvTitle;
    }
}
