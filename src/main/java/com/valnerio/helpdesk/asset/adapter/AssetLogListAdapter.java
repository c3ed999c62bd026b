/*
 * Turns asset log entries into rows with the time, the user, an optional remark and a description
 * built from the operation type. For each type bindView picks one of two header styles. Add and
 * maintenance get an icon with a label, while stock-in, stock-out and scrap get a colored status
 * tag. The description is built from the entry's fields with format strings and written to the
 * content view after the switch.
 */
package com.valnerio.helpdesk.asset.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.asset.AssetLog;

import java.text.NumberFormat;

/**
 * 资产日志
 */
public class AssetLogListAdapter extends BaseListAdapter<AssetLog> {

	public AssetLogListAdapter(Context context) {
		super(context);
	}

	@Override
	protected AbstractViewHolder getViewHolder(View view) {
		ItemViewHolder viewHolder = new ItemViewHolder();
		viewHolder.mTvLogStatus = (TextView) view.findViewById(R.id.tv_asset_log_status);
		viewHolder.mLllogOperate = (LinearLayout) view.findViewById(R.id.ll_asset_log_operate);
		viewHolder.mIvLogOperateIcon = (ImageView) view.findViewById(R.id.ll_asset_log_operate_icon);
		viewHolder.mTvLogOperateText = (TextView) view.findViewById(R.id.ll_asset_log_operate_text);
		viewHolder.mTvLogTime = (TextView) view.findViewById(R.id.ll_asset_log_time);
		viewHolder.mTvLogUserName = (TextView) view.findViewById(R.id.ll_asset_log_user_name);
		viewHolder.mTvLogContent = (TextView) view.findViewById(R.id.ll_asset_log_content);
		viewHolder.mTvLogNote = (TextView) view.findViewById(R.id.ll_asset_log_note);
		return viewHolder;
	}

	@Override
	protected void bindView(AbstractViewHolder holder, AssetLog item, int position) {
		ItemViewHolder viewHolder = (ItemViewHolder) holder;
		viewHolder.mTvLogTime.setText(item.createdAt);
		// The user name is set only when present; otherwise the view is cleared.
		if (item.user != null && !TextUtils.isEmpty(item.user.name))
			viewHolder.mTvLogUserName.setText(item.user.name);
		else
			viewHolder.mTvLogUserName.setText("");
		// An empty remark hides the note view.
		viewHolder.mTvLogNote.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(item.remark))
			viewHolder.mTvLogNote.setText(item.remark);
		else
			viewHolder.mTvLogNote.setVisibility(View.GONE);

		// An operateType that matches no case leaves this empty, so the content view is cleared.
		// An empty operateType clears the content view and hides both header styles.
		String content = "";
		if (!TextUtils.isEmpty(item.operateType)) {
			switch (item.operateType) {// 操作类型————"add","maintenance":维修，"inuse"：出库,"unuse"：入库,"reject":报废
				case "add":
					viewHolder.mTvLogStatus.setVisibility(View.GONE);
					viewHolder.mLllogOperate.setVisibility(View.VISIBLE);

					viewHolder.mIvLogOperateIcon.setImageResource(R.mipmap.ic_asset_log_new);
					viewHolder.mTvLogOperateText.setText("新增");
					// The base sentence names the operator, and the description and address are
					// appended only when not empty. For operator A with address B this gives
					// "(A)新增资产并入库，地理位置：B".
					content = String.format("(%1$s)新增资产并入库", item.operaterName);
					if (!TextUtils.isEmpty(item.description))
						content += String.format("(%1$s)", item.description);

					if (!TextUtils.isEmpty(item.address))
						content += String.format("，地理位置：%1$s", item.address);
					break;
				case "maintenance":
					viewHolder.mTvLogStatus.setVisibility(View.GONE);
					viewHolder.mLllogOperate.setVisibility(View.VISIBLE);

					viewHolder.mIvLogOperateIcon.setImageResource(R.mipmap.ic_asset_log_repair);
					viewHolder.mTvLogOperateText.setText("维修");

					// Uses the default-locale number format with grouping off, so an expense of
					// 12345.5 shows as "12345.5" rather than "12,345.5". A null expense shows "0".
					NumberFormat numberFormat = NumberFormat.getInstance();
					// 不使用千位分隔符
					numberFormat.setGroupingUsed(false);
					String expense = item.expense != null ? numberFormat.format(item.expense) : "0";

					// Fills the operator, work content, reason and formatted cost into one line,
					// in that order.
					content = String.format("(%1$s)_%2$s_，原因：%3$s，花费：%4$s",
							item.operaterName, item.content, item.reason, expense);
					break;
				case "unuse":
					// The status cases show the tag and hide the icon row, the reverse of the add
					// and maintenance cases.
					viewHolder.mTvLogStatus.setVisibility(View.VISIBLE);
					viewHolder.mLllogOperate.setVisibility(View.GONE);

					viewHolder.mTvLogStatus.setText("入库");
					viewHolder.mTvLogStatus.setBackgroundResource(R.drawable.shape_asset_status_unused);
					content = String.format("(%1$s)将资产入库", item.operaterName);
					if (!TextUtils.isEmpty(item.description))
						content += String.format("(%1$s)", item.description);

					if (!TextUtils.isEmpty(item.address))
						content += String.format("，地理位置：%1$s", item.address);
					break;
				case "inuse":
					viewHolder.mTvLogStatus.setVisibility(View.VISIBLE);
					viewHolder.mLllogOperate.setVisibility(View.GONE);

					viewHolder.mTvLogStatus.setText("出库");
					viewHolder.mTvLogStatus.setBackgroundResource(R.drawable.shape_asset_status_inused);
					content = String.format("(%1$s)将资产出库", item.operaterName);
					if (!TextUtils.isEmpty(item.description))
						content += String.format("(%1$s)", item.description);

					if (!TextUtils.isEmpty(item.address))
						content += String.format("，地理位置：%1$s", item.address);
					break;
				case "reject":
					viewHolder.mTvLogStatus.setVisibility(View.VISIBLE);
					viewHolder.mLllogOperate.setVisibility(View.GONE);

					viewHolder.mTvLogStatus.setText("报废");
					viewHolder.mTvLogStatus.setBackgroundResource(R.drawable.shape_asset_status_scrapped);
					// Scrap entries show only the reason as their description.
					content = item.reason;
					break;
			}
		} else {
			viewHolder.mTvLogStatus.setVisibility(View.GONE);
			viewHolder.mLllogOperate.setVisibility(View.GONE);
		}
		viewHolder.mTvLogContent.setText(content);
	}

	@Override
	protected int getLayout() {
		return R.layout.listview_item_asset_log;
	}

	private class ItemViewHolder extends AbstractViewHolder {

		TextView mTvLogStatus;

		LinearLayout mLllogOperate;

		ImageView mIvLogOperateIcon;

		TextView mTvLogOperateText;

		TextView mTvLogTime;

		TextView mTvLogUserName;

		TextView mTvLogContent;

		TextView mTvLogNote;

	}
}
