/*
 * Binds catalog nodes into rows from widget_servicecatalog_item, showing each name. The one node
 * matching mSelectData gets a blue name and a visible check icon.
 */
package com.valnerio.helpdesk.widget.servicecatalog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.ServiceCatalogNode;
import com.valnerio.helpdesk.utility.Utils;

/**
 * 服务目录某一级的目录列表，选中项以高亮和勾号标出
 */
public class ServiceCatalogAdapter extends BaseListAdapter<ServiceCatalogNode> {

    /**
     * Null means no row is selected.
     */
    private ServiceCatalogNode mSelectData;

    public ServiceCatalogAdapter(Context context) {
        super(context);
    }

    /**
     * Marks the node with the same id as selected; null clears the mark.
     */
    public void setSelectDatas(ServiceCatalogNode node) {
        mSelectData = node;
        // Rebinds every row, so the mark moves.
        notifyDataSetChanged();
    }

    @Override
    protected int getLayout() {
        return R.layout.widget_servicecatalog_item;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View convertView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvName = (TextView) convertView.findViewById(R.id.tv_servicecatalog_name);
        holder.mIvCheck = (ImageView) convertView.findViewById(R.id.iv_servicecatalog_check);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, ServiceCatalogNode node, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Matched on the id fields through Utils.equals rather than on the node objects
        // themselves.
        boolean selected = mSelectData != null && Utils.equals(mSelectData.id, node.id);
        itemHolder.mTvName.setText(node.name);
        // Both branches set the colour and the icon visibility, so a reused row keeps nothing from
        // an earlier bind.
        itemHolder.mTvName.setTextColor(Color.parseColor(selected ? "#2196F3" : "#333333"));
        itemHolder.mIvCheck.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvName;
        ImageView mIvCheck;
    }
}
