/*
 * Builds each row of a list of tickets linked to an asset: a one-letter status badge whose
 * background and text color depend on the ticket status, the ticket subject, and its creation
 * time. getLayout names the row layout, getViewHolder looks up the three TextViews of a row, and
 * bindView fills them from one AssetTicket through the holder built for that row.
 */
package com.valnerio.helpdesk.asset.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.asset.AssetTicket;

public class AssetRelatedTicketListAdapter extends BaseListAdapter<AssetTicket> {

    /**
     * Caches the row's TextViews so binding reuses the lookups done once in getViewHolder.
     */
    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvStatus;
        TextView mTvTitle;
        TextView mTvTime;
    }

    public AssetRelatedTicketListAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View convertView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvStatus = convertView.findViewById(R.id.tv_ticket_status);
        holder.mTvTitle = convertView.findViewById(R.id.tv_ticket_title);
        holder.mTvTime = convertView.findViewById(R.id.tv_ticket_time);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, AssetTicket item, int position) {
        // The cast requires the holder to come from this class's getViewHolder; a holder of
        // another AbstractViewHolder subclass would throw ClassCastException.
        ItemViewHolder InnerHolder = (ItemViewHolder) holder;
        // A switch on a String throws NullPointerException when status is null. A status matching
        // no case leaves the badge as it was, which on a reused row means the previous ticket's
        // background, color and letter.
        switch (item.status) {
            case "new"://新建
                InnerHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_new);
                InnerHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                InnerHolder.mTvStatus.setText("N");
                break;
            case "open"://打开
                InnerHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_open);
                InnerHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                InnerHolder.mTvStatus.setText("O");
                break;
            // Solved and suspended both show the letter S, so only the background drawable tells
            // them apart.
            case "solved"://已解决
                InnerHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_solved);
                InnerHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                InnerHolder.mTvStatus.setText("S");
                break;
            case "closed"://关闭
                InnerHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_closed);
                InnerHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                InnerHolder.mTvStatus.setText("C");
                break;
            case "pending"://待定
                InnerHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_pending);
                InnerHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                InnerHolder.mTvStatus.setText("P");
                break;
            // Deleted is the only status drawn with et_text_color instead of white text.
            case "deleted"://删除
                InnerHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_deleted);
                InnerHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.et_text_color));
                InnerHolder.mTvStatus.setText("D");
                break;
            case "suspended"://搁置
                InnerHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_suspend);
                InnerHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                InnerHolder.mTvStatus.setText("S");
                break;
            case "assigned"://已分配
                InnerHolder.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_assigned);
                InnerHolder.mTvStatus.setTextColor(getmContext().getResources().getColor(R.color.white));
                InnerHolder.mTvStatus.setText("A");
                break;
        }
        // Title and time are set for every ticket, whatever its status matched.
        InnerHolder.mTvTitle.setText(item.subject);
        InnerHolder.mTvTime.setText(item.createdAt);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_related_ticketlist;
    }
}
