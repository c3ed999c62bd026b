/*
 * Fills quick-reply list rows with each QuickReply's title and content, using a holder that caches
 * both text views so that bindView only sets text.
 */
package com.valnerio.helpdesk.otherui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.QuickReply;

public class QuickReplyListAdapter extends BaseListAdapter<QuickReply> {

    public QuickReplyListAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View vl) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvTitle = (TextView)vl.findViewById(R.id.tv_qr_title);
        holder.mTvContent = (TextView)vl.findViewById(R.id.tv_qr_content);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder viewHolder, QuickReply data, int position) {
        // The cast holds because getViewHolder is the only place that creates holders, and it
        // always returns an ItemViewHolder.
        ItemViewHolder holder = (ItemViewHolder)viewHolder;
        holder.mTvTitle.setText(data.title);
        holder.mTvContent.setText(data.content);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_quick_reply;
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvTitle;

        TextView mTvContent;
    }
}
