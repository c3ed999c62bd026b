/*
 * Shows Industry items by name in a selectable list. The base adapter uses getLayout for the row
 * layout and getViewHolder to look up the name view for a row, then calls bindView to write each
 * item's name. setCheck hands an index to the base class's changeSelect.
 */
package com.valnerio.helpdesk.login.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListSelectAdapter;
import com.valnerio.helpdesk.entity.Industry;

public class ScenarioListAdapter extends BaseListSelectAdapter<Industry> {

    public ScenarioListAdapter(Context context) {
        super(context);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View view) {
        ItemViewHolder viewHolder = new ItemViewHolder();
        viewHolder.mTvName = (TextView) view
                .findViewById(R.id.tv_industry_name);
        return viewHolder;
    }

    @Override
    protected void bindView(AbstractViewHolder v, Industry data, int position) {
        // getViewHolder here only ever creates ItemViewHolder, which is what this cast expects.
        ItemViewHolder viewHolder = (ItemViewHolder) v;
        viewHolder.mTvName.setText(data.name);

    }

    /**
     * Public entry point for selection; the index is passed unchanged to changeSelect in the base
     * adapter.
     */
    public void setCheck(int index) {
        changeSelect(index);
    }

    @Override
    protected int getLayout() {
        return R.layout.item_item_scenario;
    }

    private class ItemViewHolder extends AbstractViewHolder {
        TextView mTvName;
    }

}
