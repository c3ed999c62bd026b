/*
 * Shows each StringObject's title as one row of a simple list, with the row's TextView found once
 * in getViewHolder.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.StringObject;

/**
 * 新建工单 服务目录
 */
public class TicketServiceCatalogAdapter extends BaseListAdapter<StringObject> {

    public TicketServiceCatalogAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View view) {
        ItemViewHolder ItemViewHolder = new ItemViewHolder();
        ItemViewHolder.mTvName = (TextView) view.findViewById(R.id.tv_svc_catalog_name);
        return ItemViewHolder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, StringObject item, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Only the title is shown, and the item's other fields are not used here.
        itemViewHolder.mTvName.setText(item.title);
    }

    @Override
    protected int getLayout() {
        // The row layout must contain tv_svc_catalog_name for getViewHolder to find the TextView.
        return R.layout.listview_item_ticket_service_catalog;
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvName;
    }
}
