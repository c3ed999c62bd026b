/*
 * Renders an asset's fixed properties as rows. Each row has a name, marked when the field is
 * required, and either a text value or a checkbox icon. Its background shows whether the field is
 * editable. The base adapter gets the row views from getViewHolder and fills them in bindView.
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
import com.valnerio.helpdesk.entity.asset.AssetProperty;
import com.valnerio.helpdesk.utility.Utils;

/**
 * 固定字段适配器
 */
public class AssetFixedFieldsAdapter extends BaseListAdapter<AssetProperty> {

	public AssetFixedFieldsAdapter(Context context) {
		super(context);
	}

	@Override
	protected AbstractViewHolder getViewHolder(View view) {
		ItemViewHolder viewHolder = new ItemViewHolder();
		viewHolder.mLLField = (LinearLayout) view.findViewById(R.id.ll_field);
		viewHolder.mTvName = (TextView) view.findViewById(R.id.tv_field_name);
		viewHolder.mTvContent = (TextView) view.findViewById(R.id.tv_field_content);
		viewHolder.mLLFieldCheck = (LinearLayout) view.findViewById(R.id.ll_field_check);
		viewHolder.mIvFieldCheck = (ImageView) view.findViewById(R.id.iv_field_check);
		return viewHolder;
	}

	@Override
	protected void bindView(AbstractViewHolder holder, AssetProperty item, int position) {
		ItemViewHolder viewHolder = (ItemViewHolder) holder;
		// Only editable == 0 counts as read-only; any other value gets the enabled background.
		if (item.editable == 0) {// 是否可以编辑
			viewHolder.mLLField.setBackgroundResource(R.color.disable);
		} else {
			viewHolder.mLLField.setBackgroundResource(R.color.enable);
		}

		if (item.required) {// 是否必填
			// Required fields get a trailing asterisk, so a field named Model shows as Model*.
			viewHolder.mTvName.setText(item.name + "*");
		} else {
			viewHolder.mTvName.setText(item.name);
		}
		// Each branch sets the visibility of both the text view and the checkbox view, since a
		// holder may have shown the other kind of field before.
		if (Utils.equals(item.obj.type, "checkbox")) {// 是否是checkbox
			viewHolder.mTvContent.setVisibility(View.GONE);
			viewHolder.mLLFieldCheck.setVisibility(View.VISIBLE);
			// Only content exactly "1" shows the checked icon; "0", empty or null shows unchecked.
			viewHolder.mIvFieldCheck.setImageResource(Utils.equals(item.content, "1")
					? R.mipmap.checkbox_on : R.mipmap.checkbox_off);
		} else {
			viewHolder.mTvContent.setVisibility(View.VISIBLE);
			viewHolder.mLLFieldCheck.setVisibility(View.GONE);

			viewHolder.mTvContent.setText(item.content);

			if (!TextUtils.isEmpty(item.notes)) {// 显示提示
				viewHolder.mTvContent.setHint(item.notes);
			} else {
				// The hint is cleared explicitly so the notes of a row shown earlier do not stay
				// on this one.
				viewHolder.mTvContent.setHint("");
			}
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.listview_item_asset_properties;
	}

	private class ItemViewHolder extends AbstractViewHolder {

		LinearLayout mLLField;

		TextView mTvName;

		TextView mTvContent;

		LinearLayout mLLFieldCheck;

		ImageView mIvFieldCheck;

	}
}
