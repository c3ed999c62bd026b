// Stand-in for the Baidu search SDK (not to be had here): searches the places that the system property
// helpdesk.places names ("name,lat,lng[,address]" entries split by ";"; none when it is absent) for those
// whose name or address holds the keyword, in pages of ten from page 0, and answers the listener at once.
// The city is not known, so it narrows nothing.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static final int PAGE_CAPACITY = 10;
    private OnGetPoiSearchResultListener mListener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        String setting = System.getProperty("helpdesk.places");
        String[] entries = setting == null ? new String[0] : setting.split(";");
        for (int i = 0; i < entries.length; i++) {
            String[] parts = entries[i].split(",", 4);
            PoiInfo poi = new PoiInfo();
            poi.uid = "place-" + i;
            poi.name = parts[0].trim();
            poi.location = new LatLng(Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim()));
            poi.address = parts.length > 3 ? parts[3].trim() : poi.name;
            if (option.mKeyword != null && (poi.name.contains(option.mKeyword) || poi.address.contains(option.mKeyword))) {
                found.add(poi);
            }
        }
        int from = Math.max(0, option.mPageNum) * PAGE_CAPACITY;
        List<PoiInfo> page = found.subList(Math.min(from, found.size()), Math.min(from + PAGE_CAPACITY, found.size()));
        if (mListener != null) {
            mListener.onGetPoiResult(new PoiResult(page.isEmpty() ? null : new ArrayList<PoiInfo>(page)));
        }
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
