/*
 * Fills a grid with one cell per chat participant, showing the participant's user name and head
 * photo. The tv_is_deal label is shown only in the cell at position 0.
 */
package com.valnerio.helpdesk.chat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.ChatParticipant;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.widget.XCRoundRectImageView;

/**
 * 说明：显示网格中的单个职员条目的适配器
 */
public class ChatEngineerAdapter extends BaseListAdapter<ChatParticipant> {

    public ChatEngineerAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View convertView) {
        ChatEngineerViewHolder holder = new ChatEngineerViewHolder();
        holder.mTvIsDeal = (TextView) convertView.findViewById(R.id.tv_is_deal);
        holder.mTvEngineerName = (TextView) convertView.findViewById(R.id.tv_chat_engineer_name);
        holder.mRivHead = (XCRoundRectImageView) convertView.findViewById(R.id.iv_chat_engineer_head);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder viewHolder, ChatParticipant participant, int position) {
        ChatEngineerViewHolder holder = (ChatEngineerViewHolder) viewHolder;
        // A participant with no user gets an empty name and an empty photo URL. The user fields
        // are never read in that case.
        holder.mTvEngineerName.setText(participant.user == null ? "" : participant.user.name);

        PicUtil.loadHeadPhoto(holder.mRivHead,
                participant.user == null ? "" : participant.user.getPhotoUrl());

        // INVISIBLE, rather than GONE, keeps the label's space in every other cell, so all cells
        // keep the same layout.
        if (0 == position) {
            holder.mTvIsDeal.setVisibility(View.VISIBLE);
        } else {
            holder.mTvIsDeal.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.gridview_item_chat_engineer;
    }

    /**
     * Holds the three views looked up once in getViewHolder and reused on each bind.
     */
    private class ChatEngineerViewHolder extends AbstractViewHolder {
        TextView mTvEngineerName;
        TextView mTvIsDeal;
        XCRoundRectImageView mRivHead;
    }

}
