/*
 * Fills each ticket-list row from a Ticket entity, using the view-holder hooks of BaseListAdapter.
 * getLayout names the row layout and getViewHolder looks up the row's five text views once,
 * storing them in an ItemViewHolder. bindView then writes the status badge, title, update time,
 * priority and handler into those views for each ticket. Every text view gets a value on every
 * bind, with empty text as the fallback, because holders are reused across rows and would
 * otherwise show an earlier ticket's data.
 */
package com.valnerio.helpdesk.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.Utils;

public class ChatTicketListAdapter extends BaseListAdapter<Ticket> {

    public ChatTicketListAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View view) {

        // The view lookups happen only here, once per holder, so bindView can cast the holder and
        // write to the stored views without searching the row again.
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvStatus = (TextView) view.findViewById(R.id.tv_ct_status);
        holder.mTvTitle = (TextView) view.findViewById(R.id.tv_ct_title);
        holder.mTvUpdateTime = (TextView) view.findViewById(R.id.tv_ct_updatetime);
        holder.mTvPriority = (TextView) view.findViewById(R.id.tv_ct_priority);
        holder.mTvHandler = (TextView) view.findViewById(R.id.tv_ct_handler);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, Ticket ticket, int position) {

        // The cast holds because getViewHolder in this class only ever returns an ItemViewHolder.
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // A status outside these cases clears the badge. Both "solved" and "suspended" show "S"
        // and are told apart only by the background. A null status throws when the switch runs.
        switch (ticket.getStatus()) {
            case "new" :
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_new);
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemViewHolder.mTvStatus.setText("N");
                break;
            case "open" :
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_open);
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemViewHolder.mTvStatus.setText("O");
                break;
            case "solved" :
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_solved);
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemViewHolder.mTvStatus.setText("S");
                break;
            case "closed" :
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_closed);
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemViewHolder.mTvStatus.setText("C");
                break;
            case "pending" :
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_pending);
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemViewHolder.mTvStatus.setText("P");
                break;
            case "deleted" :
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_deleted);
                // "deleted" is the only status whose badge text uses et_text_color instead of
                // white.
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.et_text_color));
                itemViewHolder.mTvStatus.setText("D");
                break;
            case "suspended" :
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_suspend);
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemViewHolder.mTvStatus.setText("S");
                break;
            case "assigned" :
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_assigned);
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemViewHolder.mTvStatus.setText("A");
                break;
            // Only the background and the text are reset here, so the badge keeps whatever text
            // color the previous bind gave it.
            default:
                itemViewHolder.mTvStatus.setBackgroundResource(0);
                itemViewHolder.mTvStatus.setText("");
                break;
        }

        itemViewHolder.mTvTitle.setText(ticket.subject);

        // updateTime starts empty so that a null or empty updatedAt blanks the field without
        // calling DateUtils.getIntervalTime. Otherwise the field shows the interval text that
        // method builds from the raw updatedAt string.
        String updateTime = "";
        if (!TextUtils.isEmpty(ticket.updatedAt)) {
            updateTime = DateUtils.getIntervalTime(ticket.updatedAt);
        }
        itemViewHolder.mTvUpdateTime.setText(updateTime);

        // With no priority the view is cleared, so a recycled row never keeps the previous
        // ticket's priority.
        if (!TextUtils.isEmpty(ticket.priority)) {
            itemViewHolder.mTvPriority.setText(ticket.priority);
        } else {
            itemViewHolder.mTvPriority.setText("");
        }

        // The first matching case wins. With an engineer the text is "desk - engineer name", where
        // the desk name first goes through Utils.chgServiceDeskName, so desk D and engineer E give
        // "D - E". With only a service desk the text is just the converted desk name, and with
        // neither it is cleared.
        if (ticket.engineer != null) {
            String deskName = Utils.chgServiceDeskName(ticket.serviceDesk.name);
            itemViewHolder.mTvHandler.setText(String.format("%1$s - %2$s", deskName, ticket.engineer.user.name));
        } else if (ticket.serviceDesk != null) {
            String deskName = Utils.chgServiceDeskName(ticket.serviceDesk.name);
            itemViewHolder.mTvHandler.setText(deskName);
        } else {
            itemViewHolder.mTvHandler.setText("");
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_client_ticketlist;
    }

    /**
     * Holds the row's views between binds, so a recycled row keeps them and needs no second
     * lookup.
     */
    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvStatus;
        TextView mTvTitle;
        TextView mTvUpdateTime;
        TextView mTvPriority;
        TextView mTvHandler;
    }
}
