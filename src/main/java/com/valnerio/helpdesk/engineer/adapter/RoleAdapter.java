/*
 * Fills simple two-text rows for roles. getViewHolder finds the view references once and keeps
 * them in the holder, and bindView writes each role's name and its createdAt text as given.
 */
package com.valnerio.helpdesk.engineer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.Role;

public class RoleAdapter extends BaseListAdapter<Role>{

	public RoleAdapter(Context context) {
		super(context);
	}

	@Override
	protected AbstractViewHolder getViewHolder(View v) {
		ItemViewHolder itemholder = new ItemViewHolder();
		itemholder.mTvRoleName = (TextView) v.findViewById(R.id.tv_role_name);
		itemholder.mTvRoleTime = (TextView) v.findViewById(R.id.tv_role_time);
		return itemholder;
	}

	@Override
	protected void bindView(AbstractViewHolder absViewHolder, Role role,
			int position) {
		ItemViewHolder itemviewholder = (ItemViewHolder) absViewHolder;
		
		itemviewholder.mTvRoleName.setText(role.name);
		// createdAt is shown as it is, with no formatting and no fallback when it is empty.
		itemviewholder.mTvRoleTime.setText(role.createdAt);			
	}
	
	private class ItemViewHolder extends AbstractViewHolder{

		private TextView mTvRoleName;
		private TextView mTvRoleTime;
	}

	@Override
	protected int getLayout() {
		return R.layout.listview_item_role;
	}

}
