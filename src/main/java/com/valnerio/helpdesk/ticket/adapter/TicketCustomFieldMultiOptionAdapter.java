/*
 * Shows custom field options as a checklist that allows several picks. The selection lives in a
 * map from option value to option name; it is seeded from the given list and flipped by clickItem.
 * bindView checks an option when its value is a key in the map. getSelectedItem joins the selected
 * names for display, and getSelectedValueList returns the selected values as JSON.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.utility.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class TicketCustomFieldMultiOptionAdapter extends BaseListAdapter<NameValue> {
    /**
     * Keyed by value, so two options with the same value share one selection state. A HashMap
     * keeps no order.
     */
    private Map<String, String> mMapSelected = new HashMap<>();

    public TicketCustomFieldMultiOptionAdapter(Context context,List<NameValue> lstSelectedNameValue) {
        super(context);
        initSelectedItem(lstSelectedNameValue);
    }

    /**
     * A null or empty list selects nothing. For a repeated value, the last name wins.
     */
    private void initSelectedItem(List<NameValue> lstSelectedNameValue){
        if(lstSelectedNameValue != null && lstSelectedNameValue.size() > 0) {
            ListIterator<NameValue> iterator = lstSelectedNameValue.listIterator();
            NameValue nameValue;
            while (iterator.hasNext()) {
                nameValue = iterator.next();
                mMapSelected.put(nameValue.value, nameValue.name);
            }
        }
    }

    public void clickItem(NameValue nameValue) {
        // An option counts as selected when its value is a key in the map, as in bindView, so a
        // click removes a selected option even if its stored name is empty, and adds an
        // unselected one.
        if (!mMapSelected.containsKey(nameValue.value)) {
            mMapSelected.put(nameValue.value, nameValue.name);
        }
        else {
            mMapSelected.remove(nameValue.value);
        }
        notifyDataSetChanged();

    }

    /**
     * Joins the names with commas. For example, names "A" and "B" give "A,B" or "B,A", since
     * HashMap order is not defined, and an empty map gives "". A comma is added only once the
     * buffer holds text, so an empty name at the front adds no comma before the next name.
     */
    public String getSelectedItem()
    {
        StringBuffer sBuffer = new StringBuffer();
        Set entrySet = mMapSelected.entrySet();
        Iterator entrySetIterator = entrySet.iterator();
        Map.Entry entry;
        while(entrySetIterator.hasNext()){
            entry = (Map.Entry)entrySetIterator.next();
            if(sBuffer.toString().isEmpty()){
                sBuffer.append((String)entry.getValue());
            }
            else{
                sBuffer.append("," + (String)entry.getValue());
            }
        }
        return sBuffer.toString();
    }

    /**
     * 返回所选项的value列表(JSON)
     */
    public String getSelectedValueList()
    {
        // Collects only the keys, in the same map order. For example, values "1" and "3" become
        // the JSON array ["1","3"] in either order.
        String value;
        List<String> lstValue = new ArrayList<String>();
        Set entrySet = mMapSelected.entrySet();
        Iterator entrySetIterator = entrySet.iterator();
        Map.Entry entry;
        while(entrySetIterator.hasNext()){
            entry = (Map.Entry)entrySetIterator.next();
            value = (String)entry.getKey();
            lstValue.add(value);
        }

        return GsonUtils.toJson(lstValue);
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
        // The unchecked icon is set first because a recycled row may still show the checked one.
        holder.mIvOption.setImageResource(R.mipmap.gongdan_weixuanzhong);
        if (mMapSelected.containsKey(customFieldOption.value)) {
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
