/*
 * Shows one place read-only: the address text comes from the "location_address" extra, and a
 * marker goes at the coordinates passed as "location_latitude" and "location_longitude" string
 * extras. After jumping to the point it animates to zoom level 16 around it; no location client is
 * used here.
 */
package com.valnerio.helpdesk.otherui;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class LocationShowActivity extends BaseActivity {

    public NBSTraceUnit _nbs_trace;
    private TextView mAddress;
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    /**
     * The empty default is overwritten in onCreate, with null if the extra is missing.
     */
    private String mAddr = "";

    private LatLng mLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_show);
        mAddr = getIntent().getStringExtra("location_address");
        String longitude = getIntent().getStringExtra("location_longitude");
        String latitude = getIntent().getStringExtra("location_latitude");
        // Both strings are parsed as doubles, latitude first. A missing extra makes
        // Double.parseDouble throw NullPointerException, and non-numeric text makes it throw
        // NumberFormatException. Example: "39.9" and "116.4" give LatLng(39.9, 116.4).
        mLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        
        initControl();
        // Must come after initControl, which is where mBaiduMap is assigned.
        markAddress();
        NBSTraceEngine.exitMethod();
    }


    private void initControl() {
        initTitle("位置信息");
        mAddress = (TextView) findViewById(R.id.tv_bdmap_address);
        mAddress.setText(mAddr);
        mMapView = (MapView) findViewById(R.id.mv_bdmap_show);
        mBaiduMap = mMapView.getMap();
    }

    private void markAddress() {
        // The map first jumps to the point without animation, so the marker is placed in view
        // before the zoom animation runs.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatLng);
        mBaiduMap.setMapStatus(u);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.position_search);
        MarkerOptions option = new MarkerOptions().position(mLatLng).icon(bitmap).animateType(MarkerOptions.MarkerAnimateType.grow);
        mBaiduMap.addOverlay(option);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(mLatLng).zoom(16);
        // Animates from the current zoom to level 16, centred on the same point.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @Override
    protected void onDestroy() {
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Cleared so no later call can use the destroyed map view.
        mMapView = null;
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

}
