/*
 * Lists ticket types with a selection mark and keeps one chosen type in mType. The constructor
 * sets the first choice, which may be null. Each call to clickItem replaces mType and redraws the
 * list. On each bind, the chosen icon is shown only on the row whose id matches mType.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.TicketType;
import com.valnerio.helpdesk.utility.Utils;

/**
 * 工单类型列表Adapter
 */
public class TicketTypeListAdapter extends BaseListAdapter<TicketType> {

    /**
     * Holds the current selection, which getmType returns.
     */
    private TicketType mType;

    /**
     * The position must be valid for getItem. notifyDataSetChanged rebinds the visible rows, so
     * the mark moves to the clicked one.
     */
    public void clickItem(int mPosition) {
        mType = (TicketType) getItem(mPosition);
        notifyDataSetChanged();
    }

    public TicketType getmType() {
        return mType;
    }

    private class ItemViewHolder extends AbstractViewHolder {
        ImageView mIvOption;
        TextView mTvName;
    }

    public TicketTypeListAdapter(Context context, TicketType type) {
        // A type passed here shows as already selected before any click.
        super(context);
        mType = type;
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticket_type;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View view) {
        ItemViewHolder mHolder = new ItemViewHolder();
        mHolder.mIvOption = (ImageView) view.findViewById(R.id.iv_ticket_type_option);
        mHolder.mTvName = (TextView) view.findViewById(R.id.tv_ticket_type_name);
        return mHolder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, TicketType info, int position) {
        ItemViewHolder mHolder = (ItemViewHolder) holder;

        // 当前选中工单类型
        mHolder.mIvOption.setImageResource(R.mipmap.gongdan_weixuanzhong);
        // Every row is first reset to the unchosen icon, because reused rows may still show the
        // mark. Matching by id means a different object with the same id is marked too.
        if (mType != null && Utils.equals(mType.id, info.id)) {
            mHolder.mIvOption.setImageResource(R.mipmap.gongdan_xuanzhong);
        }
        // The name is set whether or not the row is the chosen one.
        mHolder.mTvName.setText(info.name);
    }
}
