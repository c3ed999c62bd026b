/*
 * Binds service desks into selectable rows that show the converted desk name, an optional creation
 * time and an engineer count. The base class keeps the selection: addListCT seeds the selected
 * set, setCheckItem toggles a row by position and getCheckList reads the result.
 */
package com.valnerio.helpdesk.engineer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListSelectAdapter;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.utility.Utils;

import java.util.List;

public class ServiceDeskAdapter extends
		BaseListSelectAdapter<ServiceDesk> {

	public ServiceDeskAdapter(Context context) {
		super(context);
	}

	/**
	 * 设置服务台的选中数据列表
	 * @param list 服务台列表
     */
	public void addListCT(List<ServiceDesk> list) {
		setSelectDatas(list);
	}

	/**
	 * 设置项的选中状态
	 * @param pos 项的位置
	 */
	public void setCheckItem(int pos){
		changeSelect(pos);
	}

	/**
	 * 获得所有选中项
	 * @return 选中项的List列表
     */
	public List<ServiceDesk> getCheckList(){
		return getSelectList();
	}

	@Override
	protected int getLayout() {
		return R.layout.listview_item_servicedesk;
	}

	@Override
	protected AbstractViewHolder getViewHolder(View v) {
		ItemViewHolder mItemViewHolder = new ItemViewHolder();
		mItemViewHolder.mTvName = (TextView) v.findViewById(R.id.tv_cg_svcdesk_name);
		mItemViewHolder.mTvCreateTime = (TextView) v.findViewById(R.id.tv_cg_svcdesk_createtime);
		mItemViewHolder.mTvNum = (TextView) v.findViewById(R.id.tv_cg_svcdesk_num);
		return mItemViewHolder;
	}

	@Override
	protected void bindView(AbstractViewHolder absViewHolder,
                            ServiceDesk svcdesk, int position) {
		ItemViewHolder mItemViewHolder = (ItemViewHolder) absViewHolder;
		mItemViewHolder.mTvName.setText(Utils.chgServiceDeskName(svcdesk.name));
		String sTemp = "";
		// An empty or null createdAt hides the time view, and the next bind that has a time makes
		// it visible again, so a row reused for another desk shows the right state.
		if (!TextUtils.isEmpty(svcdesk.createdAt)) {
			mItemViewHolder.mTvCreateTime.setVisibility(View.VISIBLE);
			sTemp = String.format("创建时间: %1$s", svcdesk.createdAt);
			mItemViewHolder.mTvCreateTime.setText(sTemp);
		}
		else {
			mItemViewHolder.mTvCreateTime.setVisibility(View.GONE);
		}
		// %1$d needs an integer engineerCount; a count of 5 is shown as 5 followed by the 人
		// suffix.
		sTemp = String.format("%1$d人", svcdesk.engineerCount);
		mItemViewHolder.mTvNum.setText(sTemp);
	}
	
	private class ItemViewHolder extends AbstractViewHolder{
		private TextView mTvName;
		private TextView mTvCreateTime;
		private TextView mTvNum;
	}

}
