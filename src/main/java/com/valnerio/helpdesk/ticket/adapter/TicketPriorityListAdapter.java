/*
 * Lists priority choices and tracks one selected NameValue in mPriority, starting from the value
 * passed to the constructor. clickItem toggles the pick, while clickItemRequired always sets it,
 * and getclickItem reads the result. Both click methods redraw the rows so bindView can mark the
 * match.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.utility.Utils;

/**
 * 工单优先级
 */
public class TicketPriorityListAdapter extends BaseListAdapter<NameValue> {

    private NameValue mPriority;

    public TicketPriorityListAdapter(Context context, NameValue priority) {
        super(context);
        this.mPriority = priority;
    }

    /**
     * Selection is matched by name, not identity. With nothing chosen (null or an empty name), the
     * clicked item is taken; clicking the item already chosen clears it to null; any other item
     * replaces it. For example, with High chosen, clicking High gives null and clicking Low gives
     * Low.
     */
    public void clickItem(int position) {
        NameValue priority = (NameValue) getItem(position);

        if (this.mPriority == null || TextUtils.isEmpty(this.mPriority.name)) {
            this.mPriority = priority;
        } else {
            if (Utils.equals(this.mPriority.name, priority.name)) {
                this.mPriority = null;
            } else {
                this.mPriority = priority;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Always selects the clicked item, so the choice can change but is never cleared.
     */
    public void clickItemRequired(int position) {
        this.mPriority = (NameValue) getItem(position);
        notifyDataSetChanged();
    }

    public NameValue getclickItem() {
        return mPriority;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View view) {
        ItemViewHolder itemHolder = new ItemViewHolder();
        itemHolder.mIvOption = (ImageView) view.findViewById(R.id.iv_ticket_priority_option);
        itemHolder.mTvName = (TextView) view.findViewById(R.id.tv_ticket_priority_name);
        return itemHolder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, NameValue item, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // Every row is reset to the unselected icon first, so a recycled row that was checked does
        // not stay checked.
        itemHolder.mIvOption.setImageResource(R.mipmap.gongdan_weixuanzhong);
        if (mPriority != null) {
            if (Utils.equals(item.name, mPriority.name)) {
                itemHolder.mIvOption.setImageResource(R.mipmap.gongdan_xuanzhong);
            }
        }

        itemHolder.mTvName.setText(item.name);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticket_priority;
    }

    private class ItemViewHolder extends AbstractViewHolder {
        ImageView mIvOption;
        TextView mTvName;
    }
}
