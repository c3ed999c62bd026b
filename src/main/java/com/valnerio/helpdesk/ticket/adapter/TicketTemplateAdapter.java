/*
 * Binds each ticket template to a row that shows only the template's name, through the base
 * adapter's layout, holder and bind hooks.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.TicketTemplate;

/**
 * 工单模板列表Adapter
 */
public class TicketTemplateAdapter extends BaseListAdapter<TicketTemplate> {

    /**
     * Caches the name view found in getViewHolder.
     */
    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvName;
    }

    public TicketTemplateAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticket_template;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View view) {
        ItemViewHolder mHolder = new ItemViewHolder();
        mHolder.mTvName = (TextView) view.findViewById(R.id.tv_tt_name);
        return mHolder;
    }

    /**
     * The name is written as is, with no fallback text, and the position argument is ignored.
     */
    @Override
    protected void bindView(AbstractViewHolder holder, TicketTemplate info, int position) {
        ItemViewHolder mHolder = (ItemViewHolder) holder;

        mHolder.mTvName.setText(info.name);
    }
}
