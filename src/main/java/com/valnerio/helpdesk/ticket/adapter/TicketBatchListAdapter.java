/*
 * Shows the tickets of a batch, each row with its subject and a line naming who handles it. With
 * an engineer assigned, the line reads the service desk name passed through
 * Utils.chgServiceDeskName, a dash, and the engineer's user name. Without one, it reads "处理人: "
 * followed by the raw service desk name.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.utility.Utils;

public class TicketBatchListAdapter extends BaseListAdapter<Ticket>{

    public TicketBatchListAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View convertView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvTitle = (TextView) convertView
                .findViewById(R.id.tv_ticket_title);
        holder.mTvHandler = (TextView) convertView
                .findViewById(R.id.tv_ticket_handler);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder viewHolder, Ticket ticket,
                            int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.mTvTitle.setText(ticket.subject);
        // This branch reads engineer.user.name, so an assigned engineer needs a user.
        if (ticket.engineer != null) {
            holder.mTvHandler.setText(String.format("%1$s - %2$s", Utils.chgServiceDeskName(ticket.getServiceDeskName()), ticket.engineer.user.name));
        } else {
            holder.mTvHandler.setText(String.format("处理人: %1$s", ticket.getServiceDeskName()));
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_batch_ticketlist;
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvTitle;
        TextView mTvHandler;
    }
}
