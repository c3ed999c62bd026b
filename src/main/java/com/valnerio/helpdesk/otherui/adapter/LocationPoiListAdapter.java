/*
 * Lists Baidu map PoiInfo places with a name, an address and a check icon that appears only on the
 * row whose position matches the base adapter's selected index. addListData lets more results be
 * appended to the list the adapter already holds.
 */
package com.valnerio.helpdesk.otherui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.adapter.BaseMySelectListAdapter;

import java.util.List;

public class LocationPoiListAdapter extends BaseMySelectListAdapter<PoiInfo> {

    public LocationPoiListAdapter(BaseActivity mContext, List<PoiInfo> datas) {
        super(mContext, datas);
    }

    public void addListData(List<PoiInfo> datas) {
        // Appends to the list behind getDatas() without notifying any view, so the caller must
        // refresh the list for the new rows to appear.
        getDatas().addAll(datas);
    }

    @Override
    protected AbstractViewHolder getViewHolder(View view) {
        CustomPoiItemViewHolder cVh = new CustomPoiItemViewHolder();
        cVh.mName = (TextView) view.findViewById(R.id.tv_poi_name);
        cVh.mAddress = (TextView) view.findViewById(R.id.tv_poi_addr);
        cVh.mChoose = (ImageView) view.findViewById(R.id.iv_poi_choose);
        return cVh;
    }

    @Override
    protected void setLayoutParams(View convertView) {

    }

    @Override
    protected void bindView(View convertView, AbstractViewHolder viewHolder, PoiInfo data, int position) {
        CustomPoiItemViewHolder cVh = (CustomPoiItemViewHolder)viewHolder;
        cVh.mName.setText(data.name);
        cVh.mAddress.setText(data.address);
        // Both branches set visibility because holders are reused: if the selected index is 2,
        // only row 2 shows the icon, and a recycled row that showed it before is hidden again.
        if(getSelectIndex() == position) {
            cVh.mChoose.setVisibility(View.VISIBLE);
        } else {
            cVh.mChoose.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_location;
    }

    private class CustomPoiItemViewHolder extends AbstractViewHolder {
        TextView mName;

        TextView mAddress;

        ImageView mChoose;
    }
}
