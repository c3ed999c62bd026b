/*
 * Shows a list of plain strings, one per row, each in the text view of the search-history row
 * layout.
 */
package com.valnerio.helpdesk.globalnotify.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;

public class GlobalSearchAdapter extends BaseListAdapter<String> {

    public GlobalSearchAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_search_history;
    }

    /**
     * The holder caches the row's TextView once, so bindView only has to set text. bindView casts
     * back to ItemViewHolder, so this method must always return that type.
     */
    @Override
    protected AbstractViewHolder getViewHolder(View itemView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvRecord = (TextView) itemView.findViewById(R.id.tv_sh_record);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, String item, int position) {
        ItemViewHolder itemOldHolder = (ItemViewHolder) holder;
        itemOldHolder.mTvRecord.setText(item);
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvRecord;
    }
}
