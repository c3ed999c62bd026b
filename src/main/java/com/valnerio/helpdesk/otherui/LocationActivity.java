/*
 * Lets the user pick a place on a Baidu map and hands it back to the activity that started this
 * one. The location client centres the map on the device position, and three things load nearby
 * places into the list with its first row selected: each location fix, each user drag of the map,
 * and each place returned from the search screen. Each of these also re-marks the map. Tapping
 * send needs a selected row. It stores that place in the launching intent, saves a map snapshot to
 * a file and finishes with RESULT_OK, carrying both. The shared state is cityInfo, the adapter's
 * selection and the gesture reason recorded between change-start and change-finish callbacks.
 */
package com.valnerio.helpdesk.otherui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.otherui.adapter.LocationPoiListAdapter;
import com.valnerio.helpdesk.utility.TempFileManager;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

@NBSInstrumented
public class LocationActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        BaiduMap.OnMapStatusChangeListener {
    public NBSTraceUnit _nbs_trace;
    //返回
    private LinearLayout mLLBack;
    //标题
    private TextView mTvTitle;

    private TextView mTvSend;

    private MapView mMapView;
    private BaiduMap mBaiduMap;


    /**
     * City name from the latest location fix; it stays null until the first fix arrives and is
     * passed unchanged to the search screen as the "city" extra.
     */
    private String cityInfo;


    /** 定位周边POI */
    private ImageView mMyPos;
    private ListView mPois;
    private LocationPoiListAdapter mPoiListAdapter;
    /**
     * Place last chosen on the search screen; it starts as an empty PoiInfo and is replaced only
     * in onActivityResult.
     */
    private PoiInfo mPoiInfo = new PoiInfo();
    private ImageView mIvSearch;

    private LocationClient mLocClient;
    /**
     * Registered with mLocClient in initControl and set to null in onDestroy after the client has
     * been stopped.
     */
    private MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Reason code of the map movement in progress, saved when the movement starts so
     * onMapStatusChangeFinish can tell user gestures from moves made by this code.
     */
    private int mMapStatusChangeReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        mLLBack = (LinearLayout) findViewById(R.id.ll_cmn_bss_back);
        mLLBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_cmn_bss_title);
        mTvTitle.setText("位置");
        mIvSearch = (ImageView) findViewById(R.id.iv_cmn_bss_search);
        mIvSearch.setOnClickListener(this);
        mTvSend = (TextView) findViewById(R.id.tv_cmn_bss_send);
        mTvSend.setOnClickListener(this);

        // Starts with no data; rows arrive only from the reverse geocode callback in
        // getPoiInfoList.
        mPoiListAdapter = new LocationPoiListAdapter(this, null);
        mPois = (ListView) findViewById(R.id.lv_bdmap_pois);
        mPois.setAdapter(mPoiListAdapter);
        mPois.setOnItemClickListener(this);
        mMyPos = (ImageView) findViewById(R.id.iv_bdmap_mypos);
        mMyPos.setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.mv_bd_map);
        mBaiduMap = mMapView.getMap();
        // Turns on the device-position layer, so the data passed to setMyLocationData in
        // MyLocationListenner is drawn.
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMapStatusChangeListener(this);
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Fixes come back in bd09ll latitude/longitude, which is the form the LatLng values built
        // from them are placed on this map in.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Address data is requested so that location.getCity() can fill cityInfo.
        option.setIsNeedAddress(true);
        option.disableCache(true);// 禁止启用缓存定位
        mLocClient.setLocOption(option);
        // From here on, each fix is delivered to myListener until onDestroy stops the client.
        mLocClient.start();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ll_cmn_bss_back:
                finish();
                break;
            case R.id.iv_bdmap_mypos:
                // Removes the current marker and turns the device-position layer back on, which a
                // search result turns off. The fresh fix from requestLocation then re-centres the
                // map, reloads the list and re-marks it through onReceiveLocation.
                mBaiduMap.clear();
                mBaiduMap.setMyLocationEnabled(true);
                mLocClient.requestLocation();
                break;
            case R.id.iv_cmn_bss_search: {
                Intent i = new Intent(this, LocationSearchActivity.class);
                i.putExtra("city", cityInfo);
                // Request code 0 is the only code that onActivityResult acts on.
                startActivityForResult(i, 0);
            }
            break;

            case R.id.tv_cmn_bss_send:
                //请求选择位置
                PoiInfo p = mPoiListAdapter.getDataSelected();
                if (p != null) {
                    Bundle b = new Bundle();
                    b.putParcelable("poiinfo", p);
                    // The place is stored in this activity's own launching intent, which
                    // getMapSnapshot later returns with setResult, so the caller receives both
                    // "poiinfo" and "path".
                    getIntent().putExtras(b);
                    getMapSnapshot();
                } else {
                    ToastUtils.showToast(R.string.location_select_addr_tip);
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 处理搜索结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled search, or any other request code, leaves the map and list as they were.
        if (resultCode == RESULT_OK && requestCode == 0) {
            mPoiInfo = (PoiInfo) data.getExtras().getParcelable("poiinfo");
            // The device-position layer is hidden while a searched place is shown; the my-position
            // button turns it back on.
            mBaiduMap.setMyLocationEnabled(false);
            markLocation(mPoiInfo.location);
            // Passing the chosen place makes it the first row and drops its duplicate from the
            // geocode results.
            getPoiInfoList(mPoiInfo.location, mPoiInfo);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取地图快照
     */
    private void getMapSnapshot() {
        // The dialog stays up until the snapshot callback runs.
        showLoadingDialog("保存位置截图中...");
        mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                hideLoadingDialog();
                String path = TempFileManager.saveMapFile(LocationActivity.this, snapshot);
                getIntent().putExtra("path", path);
                // Only the snapshot callback sets a result. Pressing back instead finishes without
                // RESULT_OK.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Earlier selections are cleared first, so only the tapped row ends up selected.
        mPoiListAdapter.cleanSelects();
        mPoiListAdapter.setSelectIndex(position);
        // Only the marker moves; the list is not reloaded. The map move made by markLocation is
        // not a gesture, so onMapStatusChangeFinish ignores it.
        markLocation(((PoiInfo) mPoiListAdapter.getItem(position)).location);
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * 标记位置
     */
    private void markLocation(LatLng point) {
        // clear() removes every overlay, so at most one marker made by markLocation is shown at a
        // time.
        mBaiduMap.clear();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
        // The zoom is fixed at level 15 no matter how far the user had zoomed.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.position_search);
        MarkerOptions option = new MarkerOptions().position(point).icon(bitmap).animateType(MarkerOptions.MarkerAnimateType.grow);
        mBaiduMap.addOverlay(option);
    }

    /**
     * Receives the first fix after start() and each fix asked for by the my-position button. Each
     * fix centres the map, updates the city and reloads the list.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // mMapView is set to null in onDestroy, so a fix arriving after teardown is dropped
            // here.
            if (location == null || mMapView == null)
                return;
            // Accuracy and position come from the fix, but the heading is always the constant 100.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).longitude(location.getLongitude())
                    .latitude(location.getLatitude()).build();

            mBaiduMap.setMyLocationData(locData);
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(15.0f);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            // Overwritten on every fix, so a later search uses the city of the most recent fix.
            cityInfo = location.getCity();
            // With no priority place, the list shows the geocode results in the order returned,
            // with the first one selected.
            getPoiInfoList(ll);
            markLocation(ll);
        }
    }

    /**
     * 地图状态变化完成后触发侦听事件
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Only map moves started by a user gesture reload places, so moves made by setMapStatus in
        // this class do not start another lookup.
        if (mMapStatusChangeReason != REASON_GESTURE) {
            return;
        }
        // target is the new map centre after the drag or pinch ends.
        getPoiInfoList(mapStatus.target);
        markLocation(mapStatus.target);
    }

    @Override
    public void onMapStatusChange(MapStatus status) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {
        // Kept for onMapStatusChangeFinish, which only receives the final status and not the
        // reason.
        mMapStatusChangeReason = reason;
    }

    /**
     * 获取周边POI信息
     */
    private void getPoiInfoList(LatLng ll) {
        getPoiInfoList(ll, null);
    }

    /**
     * 获取周边POI信息
     *
     * @param ll
     * @param info 需要添加(首要)的PoiInfo
     */
    private void getPoiInfoList(LatLng ll, final PoiInfo info) {
        // Each lookup gets its own GeoCoder, which destroys itself in its callback. If lookups
        // overlap, the one that answers last fills the list.
        final GeoCoder poiSearch = GeoCoder.newInstance();
        poiSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                List<PoiInfo> pois = new ArrayList<PoiInfo>();
                // A null or empty result leaves the current list and selection untouched.
                if (result.getPoiList() != null && result.getPoiList().size() > 0) {
                    pois.addAll(result.getPoiList());
                    mPois.smoothScrollToPosition(0);
                    mPoiListAdapter.removeAllData();
                    // Example: results [A, B, C] with info = B give the list [B, A, C] with B
                    // selected. Only the first entry whose uid matches is removed.
                    if (info != null) {
                        mPoiListAdapter.addData(info);
                        for (ListIterator<PoiInfo> iter = pois.listIterator(); iter.hasNext(); ) {
                            if (Utils.equals(iter.next().uid, info.uid)) {
                                iter.remove();
                                break;
                            }
                        }
                    }
                    mPoiListAdapter.addListData(pois);
                    // Row 0 is selected, which is info when one was given; otherwise it is the
                    // first geocode result.
                    mPoiListAdapter.setSelectIndex(0);
                }
                // Runs whether or not any places came back, so each GeoCoder is released after its
                // single answer.
                poiSearch.destroy();

            }
        });
        poiSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The client is stopped before the map is torn down, so no further fixes are delivered to
        // myListener.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;

        myListener = null;
        super.onDestroy();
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
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
