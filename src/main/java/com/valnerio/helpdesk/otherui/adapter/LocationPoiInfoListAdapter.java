/*
 * Shows Baidu map PoiInfo search results as rows with a name and an address, taking the data list
 * and an activity from the caller. It has no selection marker, so rows look the same whatever is
 * selected.
 */
package com.valnerio.helpdesk.otherui.adapter;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.adapter.BaseMySelectListAdapter;

import java.util.List;

public class LocationPoiInfoListAdapter extends BaseMySelectListAdapter<PoiInfo> {

    public LocationPoiInfoListAdapter(BaseActivity mContext, List<PoiInfo> datas) {
        super(mContext, datas);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View vl) {
        CustomPoiInfoItemViewHolder cVh = new CustomPoiInfoItemViewHolder();
        cVh.mName = (TextView) vl.findViewById(R.id.tv_poiinfo_name);
        cVh.mAddress = (TextView) vl.findViewById(R.id.tv_poiinfo_addr);
        return cVh;
    }

    @Override
    protected void setLayoutParams(View convertView) {

    }

    @Override
    protected void bindView(View convertView, AbstractViewHolder viewHolder, PoiInfo data, int position) {
        CustomPoiInfoItemViewHolder cVh = (CustomPoiInfoItemViewHolder) viewHolder;
        cVh.mName.setText(data.name);
        cVh.mAddress.setText(data.address);
    }

    @Override
    protected int getLayout() {
        // The row layout is activity_location_search_result, which is used here as a single list
        // item.
        return R.layout.activity_location_search_result;
    }

    private class CustomPoiInfoItemViewHolder extends AbstractViewHolder {
        TextView mName;

        TextView mAddress;
    }
}
