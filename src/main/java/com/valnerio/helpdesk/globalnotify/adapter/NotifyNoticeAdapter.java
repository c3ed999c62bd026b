/*
 * Shows Question items in the notify-message row layout. Each row gets the author's avatar, with
 * the author's name as the title, the question title as the content, and the creation time.
 */
package com.valnerio.helpdesk.globalnotify.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.Question;
import com.valnerio.helpdesk.utility.PicUtil;
import com.github.siyamed.shapeimageview.RoundedImageView;

/**
 * 通知列表
 */
public class NotifyNoticeAdapter extends BaseListAdapter<Question> {

    public NotifyNoticeAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_notify_message;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View itemView) {
        ItemViewHolder holder = new ItemViewHolder();
        // The content container is not looked up here, so this adapter never changes the row
        // background the way the message adapter does.
        holder.mRivHead = (RoundedImageView) itemView.findViewById(R.id.riv_nm_head);
        holder.mTvTitle = (TextView) itemView.findViewById(R.id.tv_nm_title);
        holder.mTvTime = (TextView) itemView.findViewById(R.id.tv_nm_time);
        holder.mTvContent = (TextView) itemView.findViewById(R.id.tv_nm_content);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, Question item, int position) {
        ItemViewHolder itemOldHolder = (ItemViewHolder) holder;
        // A null author gives an empty photo URL and an empty title. The question title and
        // createdAt are written directly, without an empty check.
        PicUtil.loadHeadPhoto(itemOldHolder.mRivHead, item.author == null ? "" : item.author.getPhotoUrl());
        itemOldHolder.mTvTitle.setText(item.author == null ? "" : item.author.name);
        itemOldHolder.mTvContent.setText(item.title);
        itemOldHolder.mTvTime.setText(item.createdAt);
    }

    private class ItemViewHolder extends AbstractViewHolder {
        RoundedImageView mRivHead;
        TextView mTvTitle;
        TextView mTvTime;
        TextView mTvContent;
    }
}
