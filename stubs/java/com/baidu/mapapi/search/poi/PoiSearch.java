// Stand-in for the Baidu search SDK (not to be had here): there is no place data
// to search, so every search answers at once that nothing was found.
package com.baidu.mapapi.search.poi;

public class PoiSearch {
    private OnGetPoiSearchResultListener mListener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (mListener != null) {
            mListener.onGetPoiResult(new PoiResult(null));
        }
        return true;
    }
}
