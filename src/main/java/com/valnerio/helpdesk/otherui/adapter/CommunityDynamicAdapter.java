/*
 * Fills question-activity list rows from QuestionDynamicLog items, showing the question title, the
 * user's name and the creation time in views that the holder caches.
 */
package com.valnerio.helpdesk.otherui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.QuestionDynamicLog;

public class CommunityDynamicAdapter extends BaseListAdapter<QuestionDynamicLog> {

    public CommunityDynamicAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View vl) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvTitle = (TextView) vl.findViewById(R.id.tv_question_title);
        holder.mTvCreator = (TextView) vl.findViewById(R.id.tv_question_creator);
        holder.mTvCreateTime = (TextView) vl.findViewById(R.id.tv_question_createtime);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder viewHolder, QuestionDynamicLog data, int position) {
        ItemViewHolder holder = (ItemViewHolder)viewHolder;
        // Both data.question and data.user must be non-null, or binding fails here.
        holder.mTvTitle.setText(data.question.title);
        holder.mTvCreator.setText(data.user.name);
        // A null or empty createdAt is written as "", so a reused row never keeps the time from an
        // earlier item.
        if(TextUtils.isEmpty(data.createdAt)) {
            holder.mTvCreateTime.setText("");
        } else {
            holder.mTvCreateTime.setText(data.createdAt);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_question_dynamic;
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvTitle;

        TextView mTvCreator;

        TextView mTvCreateTime;
    }
}
