/*
 * Binds each Ticket to a list row with a one-letter status badge, the numbered subject, the
 * requester, the time since the last update and the handling desk or engineer. getViewHolder looks
 * up all views once, and bindView rebinds them on each call. Every field is set on every bind so a
 * recycled row shows no values left over from another ticket.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.Utils;

public class TicketListAdapter extends BaseListAdapter<Ticket> {

    public TicketListAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View view) {
        ItemViewHolder itemViewHolder = new ItemViewHolder();
        itemViewHolder.mTvStatus = (TextView) view.findViewById(R.id.tv_ticket_status);
        itemViewHolder.mTvTitle = (TextView) view.findViewById(R.id.tv_ticket_title);
        itemViewHolder.mTvCustomer = (TextView) view.findViewById(R.id.tv_ticket_customer);
        itemViewHolder.mTvUpdateTime = (TextView) view.findViewById(R.id.tv_ticket_updatetime);
        itemViewHolder.mTvHandler = (TextView) view.findViewById(R.id.tv_ticket_handler);
        return itemViewHolder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, Ticket item, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The status string picks the badge, and each known status sets background, text colour
        // and letter together. deleted is the only status whose text uses et_text_color instead of
        // white. suspended shares the letter S with solved, so the two differ only by their
        // background drawable.
        switch (item.getStatus()) {
            case "new":
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_new);
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemViewHolder.mTvStatus.setText("N");
                break;
            case "open":
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_open);
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemViewHolder.mTvStatus.setText("O");
                break;
            case "solved":
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_solved);
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemViewHolder.mTvStatus.setText("S");
                break;
            case "closed":
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_closed);
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemViewHolder.mTvStatus.setText("C");
                break;
            case "pending":
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_pending);
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemViewHolder.mTvStatus.setText("P");
                break;
            case "deleted":
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_deleted);
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.et_text_color));
                itemViewHolder.mTvStatus.setText("D");
                break;
            case "suspended":
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_suspend);
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemViewHolder.mTvStatus.setText("S");
                break;
            case "assigned":
                itemViewHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_assigned);
                itemViewHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                itemViewHolder.mTvStatus.setText("A");
                break;
            // An unknown status clears the badge.
            default:
                itemViewHolder.mTvStatus.setBackgroundResource(0);
                itemViewHolder.mTvStatus.setText("");
                break;
        }

        // The title is '#', the ticket number, a space and the subject; for example, number 42
        // with subject Printer down gives '#42 Printer down'.
        itemViewHolder.mTvTitle.setText("#" + item.no + " " + item.subject);
        itemViewHolder.mTvCustomer.setText(item.requester.name);

        // When updatedAt is empty the time is cleared.
        if (!TextUtils.isEmpty(item.updatedAt)) {
            // A non-empty timestamp goes through DateUtils.getIntervalTime, and its result is
            // shown as is.
            itemViewHolder.mTvUpdateTime.setText(DateUtils.getIntervalTime(item.updatedAt));
        } else {
            itemViewHolder.mTvUpdateTime.setText("");
        }

        // With an engineer, the handler line is the desk name converted by chgServiceDeskName, a
        // dash and the engineer's user name, as in 'desk - engineer'. Without one, it shows the
        // handler label followed by the raw desk name, which skips chgServiceDeskName.
        if (item.engineer != null) {
            itemViewHolder.mTvHandler.setText(String.format("%1$s - %2$s", Utils.chgServiceDeskName(item.getServiceDeskName()), item.engineer.user.name));
        } else {
            itemViewHolder.mTvHandler.setText(String.format("处理人: %1$s", item.getServiceDeskName()));
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticketlist;
    }

    /**
     * Holds the five TextViews of a row so bindView does not look them up again.
     */
    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvStatus;
        TextView mTvTitle;
        TextView mTvCustomer;
        TextView mTvUpdateTime;
        TextView mTvHandler;
    }
}
