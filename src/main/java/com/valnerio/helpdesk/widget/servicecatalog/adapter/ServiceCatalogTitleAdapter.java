/*
 * Binds the levels of the catalog path into title views and highlights the one at mSelectPos;
 * removeDataForPos cuts the path back from a given level.
 */
package com.valnerio.helpdesk.widget.servicecatalog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.ServiceCatalogNode;

import java.util.List;

/**
 * 服务目录的层级路径（横向标题）：每级一个标题，无 id 的节点是尚未选择的一级，显示“请选择”
 */
public class ServiceCatalogTitleAdapter extends BaseListAdapter<ServiceCatalogNode> {

    /**
     * Starts at 0, so the first title is highlighted.
     */
    private int mSelectPos;

    public ServiceCatalogTitleAdapter(Context context) {
        super(context);
    }

    public int getSelectPos() {
        return mSelectPos;
    }

    public void setSelectPos(int selectPos) {
        mSelectPos = selectPos;
        notifyDataSetChanged();
    }

    /**
     * Removes the title at pos and every title after it.
     */
    public void removeDataForPos(int pos) {
        List<ServiceCatalogNode> list = getList();
        if (pos >= 0 && pos < list.size()) {
            // Clears the tail of the list from getList in place; with four titles, pos 1 leaves
            // only title 0.
            list.subList(pos, list.size()).clear();
        }
        // Notifies even when pos was out of range and nothing was removed.
        notifyDataSetChanged();
    }

    @Override
    protected int getLayout() {
        return R.layout.widget_servicecatalog_title;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View convertView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_servicecatalog_title);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder holder, ServiceCatalogNode node, int position) {
        TextView tvTitle = ((ItemViewHolder) holder).mTvTitle;
        tvTitle.setText(node.id == null ? "请选择" : node.name);
        // Only the position decides the highlight, not the node.
        tvTitle.setTextColor(Color.parseColor(position == mSelectPos ? "#2196F3" : "#333333"));
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvTitle;
    }
}
