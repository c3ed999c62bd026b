/*
 * Binds service desks to list rows. Each row shows the desk name after Utils.chgServiceDeskName
 * and the desk's creation time.
 */
package com.valnerio.helpdesk.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.utility.Utils;

/**
 * 客户组服务台列表适配器
 */
public class ClientGroupSvcDeskAdapter extends BaseListAdapter<ServiceDesk> {

    public ClientGroupSvcDeskAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_clientgroup_svcdesk;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View v) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvName = (TextView) v.findViewById(R.id.tv_cg_svcdesk_name);
        holder.mTvCreateTime = (TextView) v.findViewById(R.id.tv_cg_svcdesk_createtime);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, ServiceDesk serviceDesk, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // The stored name is passed through Utils.chgServiceDeskName before display, the same call
        // the ticket adapter makes on a ticket's desk name.
        itemHolder.mTvName.setText(Utils.chgServiceDeskName(serviceDesk.name));
        // The raw createdAt goes after the 创建时间 label through %s, so the row shows whatever string
        // form the field has, and null shows as null.
        String createTimeText = String.format("创建时间: %1$s", serviceDesk.createdAt);
        itemHolder.mTvCreateTime.setText(createTimeText);
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvName;
        TextView mTvCreateTime;
    }
}
