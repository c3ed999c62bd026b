/*
 * Lists an asset's maintenance records, one row per entry, with the work content, the user who
 * recorded it and the creation time. Rows are built through getViewHolder and filled in bindView.
 */
package com.valnerio.helpdesk.asset.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.asset.AssetMaintenanceLog;

/**
 * 维修记录
 */
public class AssetMaintenanceAdapter extends BaseListAdapter<AssetMaintenanceLog> {

	public AssetMaintenanceAdapter(Context context) {
		super(context);
	}

	@Override
	protected AbstractViewHolder getViewHolder(View view) {
		ItemViewHolder viewHolder = new ItemViewHolder();
		viewHolder.mTvContent = (TextView) view.findViewById(R.id.tv_maintenance_title);
		viewHolder.mTvName = (TextView) view.findViewById(R.id.tv_maintenance_name);
		viewHolder.mTvTime = (TextView) view.findViewById(R.id.tv_maintenance_time);
		return viewHolder;
	}

	@Override
	protected void bindView(AbstractViewHolder holder, AssetMaintenanceLog item, int position) {
		ItemViewHolder viewHolder = (ItemViewHolder) holder;
		// A record without a user shows "-" in place of a name.
		viewHolder.mTvName.setText(item.user != null ? item.user.name : "-");
		viewHolder.mTvContent.setText(item.content);
		// The time is shown as the raw createdAt string.
		viewHolder.mTvTime.setText(item.createdAt);
	}

	@Override
	protected int getLayout() {
		return R.layout.listview_item_asset_maintenance;
	}

	private class ItemViewHolder extends AbstractViewHolder {

		TextView mTvContent;

		TextView mTvName;

		TextView mTvTime;

	}
}
