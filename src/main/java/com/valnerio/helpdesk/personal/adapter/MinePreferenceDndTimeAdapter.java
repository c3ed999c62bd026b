/*
 * Supplies the base list adapter with a row layout, a holder that caches the row's two text views,
 * and a bind step that writes each NameValue's name into the title view and its value into the
 * time view.
 */
package com.valnerio.helpdesk.personal.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.NameValue;

public class MinePreferenceDndTimeAdapter extends BaseListAdapter<NameValue> {

    public MinePreferenceDndTimeAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View view) {
        ItemViewHolder viewHolder = new ItemViewHolder();
        viewHolder.mTvTitle = (TextView) view.findViewById(R.id.tv_dnd_title);
        viewHolder.mTvTime = (TextView) view.findViewById(R.id.tv_dnd_time);
        return viewHolder;
    }

    @Override
    protected void bindView(AbstractViewHolder viewHolder, NameValue entity, int position) {
        // The cast holds because getViewHolder above is the only place holders are made for this
        // adapter, and it always returns an ItemViewHolder.
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.mTvTitle.setText(entity.name);
        holder.mTvTime.setText(entity.value);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_mine_dnd_time;
    }

    /**
     * Keeps the two views found once in getViewHolder so bindView can set text without looking
     * them up again.
     */
    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvTitle;
        TextView mTvTime;
    }
}
