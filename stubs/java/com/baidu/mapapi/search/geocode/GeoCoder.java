// Stand-in for the Baidu search SDK (not to be had here): with no place data, the
// reverse geocode of a point answers one place at that point whose name and address are its
// coordinates as text (no place for no point); the listener is called at once.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener mListener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        if (option.mLocation != null) {
            PoiInfo poi = new PoiInfo();
            poi.location = option.mLocation;
            poi.name = String.format(Locale.US, "%.6f %.6f", poi.location.latitude, poi.location.longitude);
            poi.address = poi.name;
            pois.add(poi);
        }
        if (mListener != null) {
            mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(pois));
        }
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
