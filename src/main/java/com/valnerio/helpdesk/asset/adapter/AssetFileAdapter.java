/*
 * Lists attachments as rows showing the file name and creation time. The base list adapter
 * inflates the layout from getLayout, asks getViewHolder for the row views and then calls bindView
 * for each item.
 */
package com.valnerio.helpdesk.asset.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.Attachment;

/**
 * 附件
 */
public class AssetFileAdapter extends BaseListAdapter<Attachment> {

	public AssetFileAdapter(Context context) {
		super(context);
	}

	@Override
	protected AbstractViewHolder getViewHolder(View view) {
		// The views are looked up once per holder here, so bindView only sets text.
		ItemViewHolder viewHolder = new ItemViewHolder();
		viewHolder.mTvTitle = (TextView) view.findViewById(R.id.tv_attachment_title);
		viewHolder.mTvTime = (TextView) view.findViewById(R.id.tv_attachment_time);
		return viewHolder;
	}

	@Override
	protected void bindView(AbstractViewHolder holder, Attachment item, int position) {
		ItemViewHolder viewHolder = (ItemViewHolder) holder;
		viewHolder.mTvTitle.setText(item.fileName);
		// The creation time is shown exactly as the attachment's string carries it, with no
		// reformatting.
		viewHolder.mTvTime.setText(item.createdAt);
	}

	@Override
	protected int getLayout() {
		return R.layout.listview_item_asset_attachment;
	}

	private class ItemViewHolder extends AbstractViewHolder {

		TextView mTvTitle;

		TextView mTvTime;

	}
}
