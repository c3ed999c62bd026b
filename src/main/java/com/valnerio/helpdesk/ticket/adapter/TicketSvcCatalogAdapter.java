/*
 * Binds each service catalog entry to a one-line row showing its name, using the
 * dialog_listview_item_ticket_svc_catalog layout.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.ServiceCatalog;

/**
 * 服务目录列表Adapter
 */
public class TicketSvcCatalogAdapter extends BaseListAdapter<ServiceCatalog> {

    /**
     * Holds the single text view, so later binds skip the view lookup.
     */
    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvItem;
    }

    public TicketSvcCatalogAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_listview_item_ticket_svc_catalog;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View view) {
        ItemViewHolder mHolder = new ItemViewHolder();
        mHolder.mTvItem = (TextView) view.findViewById(R.id.tv_svc_ctg_item);
        return mHolder;
    }

    /**
     * Only the name is shown. The position is not used, and the entry must not be null because its
     * name is read directly.
     */
    @Override
    protected void bindView(AbstractViewHolder holder, ServiceCatalog info, int position) {
        ItemViewHolder mHolder = (ItemViewHolder) holder;
        mHolder.mTvItem.setText(info.name);
    }
}
