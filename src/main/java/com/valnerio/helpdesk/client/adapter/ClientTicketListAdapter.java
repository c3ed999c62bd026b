/*
 * Binds tickets to list rows. Each row shows a one-letter status badge, a numbered title, an
 * update time, the priority and a handler line. The status string picks the badge's background
 * drawable, text color and letter, and an unknown status clears the background and letter. The
 * handler line is built from the desk name, passed through Utils.chgServiceDeskName, plus the
 * engineer's user name when an engineer is set.
 */
package com.valnerio.helpdesk.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.Utils;

/**
 * 票据列表适配器
 */
public class ClientTicketListAdapter extends BaseListAdapter<Ticket> {

    public ClientTicketListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_client_ticketlist;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View v) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvStatus = (TextView) v.findViewById(R.id.tv_ct_status);
        holder.mTvTitle = (TextView) v.findViewById(R.id.tv_ct_title);
        holder.mTvUpdateTime = (TextView) v.findViewById(R.id.tv_ct_updatetime);
        holder.mTvPriority = (TextView) v.findViewById(R.id.tv_ct_priority);
        holder.mTvHandler = (TextView) v.findViewById(R.id.tv_ct_handler);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, Ticket ticket, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // A string switch compares with equals, so the status must match these lowercase words
        // exactly. A value such as Open falls to the default branch.
        switch (ticket.getStatus()) {
            case "new":
                itemHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_new);
                itemHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemHolder.mTvStatus.setText("N");
                break;
            case "open":
                itemHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_open);
                itemHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemHolder.mTvStatus.setText("O");
                break;
            case "solved":
                itemHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_solved);
                itemHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemHolder.mTvStatus.setText("S");
                break;
            case "closed":
                itemHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_closed);
                itemHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemHolder.mTvStatus.setText("C");
                break;
            case "pending":
                itemHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_pending);
                itemHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemHolder.mTvStatus.setText("P");
                break;
            // deleted is the only status whose letter uses et_text_color instead of white.
            case "deleted":
                itemHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_deleted);
                itemHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.et_text_color));
                itemHolder.mTvStatus.setText("D");
                break;

            // suspended shows the same letter S as solved, so only the background drawable tells
            // the two apart.
            case "suspended":
                itemHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_suspend);
                itemHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemHolder.mTvStatus.setText("S");
                break;
            case "assigned":
                itemHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_assigned);
                itemHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemHolder.mTvStatus.setText("A");
                break;
            // Background resource 0 removes the badge drawable, and the letter is cleared.
            default:
                itemHolder.mTvStatus.setBackgroundResource(0);
                itemHolder.mTvStatus.setText("");
                break;
        }
        // Concatenation turns ticket no 15 with subject Printer into #15 Printer. A null subject
        // appears as the text null.
        itemHolder.mTvTitle.setText("#" + ticket.no + " " + ticket.subject);

        // updateTime starts empty, so a null or empty updatedAt leaves the time blank and is never
        // passed to DateUtils.
        String updateTime = "";
        if (!TextUtils.isEmpty(ticket.updatedAt)) {
            updateTime = DateUtils.getIntervalTime(ticket.updatedAt);
        }
        itemHolder.mTvUpdateTime.setText(updateTime);

        // Priority is shown as stored. When it is empty, the text is cleared so the view keeps no
        // text from an earlier bind.
        if (!TextUtils.isEmpty(ticket.priority)) {
            itemHolder.mTvPriority.setText(ticket.priority);
        } else {
            itemHolder.mTvPriority.setText("");
        }

        // When an engineer is set, the line reads the desk name, a dash and the engineer's user
        // name, as in desk - name. With only a desk, it shows just the desk name. With neither, it
        // is blank.
        if (ticket.engineer != null) {
            String deskName = Utils.chgServiceDeskName(ticket.serviceDesk.name);
            itemHolder.mTvHandler.setText(String.format("%1$s - %2$s", deskName, ticket.engineer.user.name));
        } else if (ticket.serviceDesk != null) {
            String deskName = Utils.chgServiceDeskName(ticket.serviceDesk.name);
            itemHolder.mTvHandler.setText(deskName);
        } else {
            itemHolder.mTvHandler.setText("");
        }
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvStatus;
        TextView mTvTitle;
        TextView mTvUpdateTime;
        TextView mTvPriority;
        TextView mTvHandler;
    }
}
