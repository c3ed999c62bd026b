/*
 * Shows a list of name–value pairs, one row per NameValue. The name goes into a plain TextView
 * title and the value into a SelectTextView.
 */
package com.valnerio.helpdesk.chat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.widget.SelectTextView;

/**
 * 说明：显示名称与值的属性列表适配器
 */
public class ChatPropertiesAdapter extends BaseListAdapter<NameValue> {

    public ChatPropertiesAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View convertView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_cp_title);
        // The cast requires the row layout to hold a SelectTextView at tv_cp_content; any other
        // view type would throw a ClassCastException here.
        holder.mTvContent = (SelectTextView) convertView.findViewById(R.id.tv_cp_content);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder viewHolder, NameValue nameValue, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.mTvTitle.setText(nameValue.name);
        holder.mTvContent.setText(nameValue.value);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_chat_properties;
    }

    /**
     * mTvContent is typed as SelectTextView rather than TextView, matching the cast in
     * getViewHolder.
     */
    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvTitle;
        SelectTextView mTvContent;
    }
}
