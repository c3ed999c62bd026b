/*
 * Binds user groups to rows of a list built on the selectable base adapter. Each row shows the
 * group's name, its client count and its creation time.
 */
package com.valnerio.helpdesk.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListSelectAdapter;
import com.valnerio.helpdesk.entity.UserGroup;

/**
 * 客户组列表适配器
 */
public class ClientGroupListAdapter extends BaseListSelectAdapter<UserGroup> {

    public ClientGroupListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_clientgroup;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View v) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvName = (TextView) v.findViewById(R.id.tv_cg_name);
        holder.mTvCount = (TextView) v.findViewById(R.id.tv_cg_count);
        holder.mTvCreateTime = (TextView) v.findViewById(R.id.tv_cg_createtime);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, UserGroup userGroup, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        itemHolder.mTvName.setText(userGroup.name);
        // %1$d formats countUser as a whole number, so a count of 12 reads 客户 (12人). A null count
        // prints as the text null.
        itemHolder.mTvCount.setText(String.format("客户 (%1$d人)", userGroup.countUser));
        // createdAt is shown as stored after the 创建时间 label, without DateUtils, and a null value
        // prints as null.
        itemHolder.mTvCreateTime.setText(String.format("创建时间: %1$s", userGroup.createdAt));
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvName;
        TextView mTvCount;
        TextView mTvCreateTime;
    }
}
