/*
 * Searches for places by keyword within the city passed in the "city" extra and shows paged
 * results. Tapping a result returns it to the caller as a "poiinfo" parcelable with RESULT_OK.
 * mPage is the shared state here: the search button and pull-to-refresh reset it to 1 and
 * load-more increments it. onGetPoiResult reads it to decide whether a page replaces the list or
 * is appended. Emptying the text box clears the list and shows the prompt again. One PoiSearch
 * instance is created in initControl, delivers every answer to this activity and is destroyed in
 * onDestroy.
 */
package com.valnerio.helpdesk.otherui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.otherui.adapter.LocationPoiInfoListAdapter;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.widget.ClearEditText;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

@NBSInstrumented
public class LocationSearchActivity extends BaseActivity implements View.OnClickListener,
        OnGetPoiSearchResultListener, TextWatcher, AdapterView.OnItemClickListener, NetWorkList.OnLoadListener {
    private static final String TAG = LocationSearchActivity.class.getSimpleName();
    public NBSTraceUnit _nbs_trace;
    //返回
    private LinearLayout mLLBack;

    /**
     * The page number counts from 1 here and is converted to the search API's 0-based pageNum when
     * the request is built.
     */
    private int mPage = 1;

    private PoiSearch mPoiSearch = null;
    private ClearEditText mEtSearch;
    private TextView mTvSearchBtn;

    /**
     * Can be null when the map screen had no location fix before opening this one.
     */
    private String mCity;
    private LocationPoiInfoListAdapter mLocationPoiInfoListAdapter;

    private NetWorkList mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        mCity = getIntent().getStringExtra("city");
        mLLBack = (LinearLayout) findViewById(R.id.ll_cmn_bs_back);
        mLLBack.setOnClickListener(this);

        mEtSearch = (ClearEditText) findViewById(R.id.cet_search_key);
        mEtSearch.addTextChangedListener(this);
        mTvSearchBtn = (TextView) findViewById(R.id.tv_search_btn);
        mTvSearchBtn.setOnClickListener(this);

        mLocationPoiInfoListAdapter = new LocationPoiInfoListAdapter(this, null);
        mListView = (NetWorkList) findViewById(R.id.lv_search_bdmap_result);
        mListView.setAdapter(mLocationPoiInfoListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnLoadListener(this);
        mListView.showNoData(3, "请搜索相关地址");

        // All search answers arrive in onGetPoiResult, onGetPoiDetailResult or
        // onGetPoiIndoorResult on this activity.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ll_cmn_bs_back:
                finish();
                break;
            case R.id.tv_search_btn:
                // 新的搜索从第一页开始
                mPage = 1;
                searchCityKey();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    //根据城市名搜索POI
    private void searchCityKey() {
        String key = mEtSearch.getText().toString();
        // An empty keyword sends no request and shows no loading dialog.
        if (TextUtils.isEmpty(key))
            return;
        //搜索
        showLoadingDialog("");
        try {
            mPoiSearch.searchInCity(new PoiCitySearchOption()
                    .city(mCity)
                    .keyword(key)
                    .pageNum(mPage - 1));
        } catch (RuntimeException ex) {
            // A runtime exception from the request is only logged by its message; nothing is
            // retried.
            LogUtils.i(TAG, ex.getMessage());
        }
    }

    /**
     * 获取POI搜索结果，包括searchInCity，searchNearby，searchInBound返回的搜索结果
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        hideLoadingDialog();
        hideSoftKeyboard(mEtSearch);
        mListView.stopLoad();
        List<PoiInfo> pois = result.getAllPoi();
        if (pois != null && pois.size() > 0) {
            mListView.hideNetWork();
            // Later pages are appended. The first page replaces whatever was listed and turns
            // pull-to-load back on, which an exhausted earlier search may have turned off.
            if (mPage > 1) {
                mLocationPoiInfoListAdapter.addMoreData(pois);
            } else {
                mLocationPoiInfoListAdapter.removeAllData();
                mLocationPoiInfoListAdapter.addMoreData(pois);
                mListView.setPullLoadEnable(true);
            }
        } else {
            // An empty later page means there are no more results, so loading more is switched off
            // and the rows already listed are kept. An empty first page shows the not-found
            // message instead.
            if (mPage > 1) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.showNoData(3, "未找到相关地址");
            }
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        hideLoadingDialog();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a fully emptied box resets the list; typing or editing a keyword does not start a
        // search by itself.
        if (TextUtils.isEmpty(mEtSearch.getText().toString())) {
            mLocationPoiInfoListAdapter.removeAllData();
            mLocationPoiInfoListAdapter.upDateData();
            mListView.showNoData(3, "请搜索相关地址");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The row is read through the parent's adapter, so the position is read by the same
        // adapter the list view itself uses.
        PoiInfo pi = (PoiInfo) parent.getAdapter().getItem(position);
        Bundle b = new Bundle();
        b.putParcelable("poiinfo", pi);
        // The launching intent, which still holds the "city" extra, is reused as the result and
        // gains the chosen place.
        Intent data = getIntent();
        data.putExtras(b);
        setResult(RESULT_OK, data);
        finish();
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page with the keyword currently in the box; its results are appended
        // because mPage is then above 1.
        mPage++;
        searchCityKey();
    }

    @Override
    public void onRefresh() {
        // A refresh starts again from page 1, so its results replace the list.
        mPage = 1;
        searchCityKey();
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult result) {
        hideLoadingDialog();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        NBSAppInstrumentation.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the search instance; no results can reach this activity after this point.
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
        super.onDestroy();
    }
}
