/*
 * Shows a list of text options with a single-choice icon, where checkPosition marks the row drawn
 * as chosen. getCheckPosition turns that row index into a value, shifted by one when the
 * "chat_shows_busy" permission is absent.
 */
package com.valnerio.helpdesk.chat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;

public class ChatConcurrentAdapter extends BaseListAdapter<String> {

    public ChatConcurrentAdapter(Context context) {
        super(context);
    }

    /**
     * Starts at 0, so the first row shows as checked until setCheckPosition is called.
     */
    private int checkPosition;

    public void setCheckPosition(int checkPosition) {
        this.checkPosition = checkPosition;
        notifyDataSetChanged();
    }

    /**
     * With the permission, row 0 reports 0. Without it, row 0 reports 1, row 1 reports 2, and so
     * on.
     */
    public int getCheckPosition() {
        if (EweiPermission.isHasPermission("chat_shows_busy")) {
            return checkPosition;
        } else {
            return checkPosition + 1;
        }

    }

    @Override
    protected AbstractViewHolder getViewHolder(View convertView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvStatus = (TextView) convertView.findViewById(R.id.tv_chat_concurrent_num);
        holder.mIvOption = (ImageView) convertView.findViewById(R.id.tv_chat_concurrent_option);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder viewHolder, String str, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.mTvStatus.setText(str);
        // Only the row whose position equals checkPosition gets the filled icon; all other rows
        // get the empty one.
        if (position == checkPosition) {
            holder.mIvOption.setImageResource(R.mipmap.danxuan2);
        } else {
            holder.mIvOption.setImageResource(R.mipmap.danxuan);
        }
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvStatus;
        ImageView mIvOption;
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_chat_concurrent;
    }
}
