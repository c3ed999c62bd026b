/*
 * Shows custom field options as a single-choice list, with at most one option held in mNameValue.
 * Options are matched by name, not by value. clickItem clears the held option when it is clicked
 * again and replaces it when any other option is clicked, and bindView checks the row whose name
 * equals the held one.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.utility.Utils;

public class TicketCustomFieldOptionAdapter extends BaseListAdapter<NameValue>{
    /**
     * May be null. A held option with an empty name marks no row.
     */
    private NameValue mNameValue;
    public TicketCustomFieldOptionAdapter(Context context,NameValue mNameValue) {
        super(context);
        this.mNameValue=mNameValue;
    }
    /**
     * Returns the new selection, or null when the click cleared it. For example, with "High" held,
     * clicking "High" gives null and clicking "Low" gives "Low". If the held name is empty, any
     * click replaces it.
     */
    public NameValue clickItem(NameValue nameValue)
    {
        if(mNameValue!=null) {
            if (!TextUtils.isEmpty(mNameValue.name) && Utils.equals(mNameValue.name, nameValue.name)) {
                mNameValue = null;
            } else {
                mNameValue = nameValue;
            }
        }
        else {
            mNameValue = nameValue;
        }
        notifyDataSetChanged();
        return mNameValue;
    }

    @Override
    protected AbstractViewHolder getViewHolder(View convertView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.mIvOption = (ImageView) convertView
                .findViewById(R.id.iv_cf_option);
        holder.mTvValue = (TextView) convertView
                .findViewById(R.id.tv_cf_value);
        return holder;
    }

    @Override
    protected void bindView(AbstractViewHolder viewHolder, NameValue customFieldOption,
                            int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // The row is reset to unchecked first so that a recycled row does not keep an old check.
        holder.mIvOption.setImageResource(R.mipmap.gongdan_weixuanzhong);
        if(mNameValue!=null && !TextUtils.isEmpty(mNameValue.name) && mNameValue.name.equals(customFieldOption.name)) {
            holder.mIvOption.setImageResource(R.mipmap.gongdan_xuanzhong);
        }
        holder.mTvValue.setText(customFieldOption.name);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_customfield_option;
    }

    private class ItemViewHolder extends AbstractViewHolder {
        ImageView mIvOption;
        TextView mTvValue;
    }
}
