/*
 * Shows engineers near a map position as markers on a Baidu map and as rows in a list, and lets
 * the user open an engineer's details or assign a ticket to one. On resume, a single location fix
 * centres the map. The first fix, and any later map move of at least MAX_MOVE_OFFSET in latitude
 * or longitude, stores the centre in lastLatLngInfo and schedules searchRunnable 600 ms later,
 * cancelling any search still pending. The search result is drawn as markers and loaded into the
 * adapter. Three follow-up requests then fill in online status, ticket counts and chat counts,
 * each updating the adapter from its own callback.
 */
package com.valnerio.helpdesk.ticket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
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
import com.baidu.mapapi.model.LatLng;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.engineer.EngineerDetailActivity;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.EngineerChatCount;
import com.valnerio.helpdesk.entity.EngineerOnlineStatus;
import com.valnerio.helpdesk.entity.EngineerTicketCount;
import com.valnerio.helpdesk.entity.EnginnerListResult;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketTurnActivity;
import com.valnerio.helpdesk.ticket.adapter.TicketEngineerListAdapter;
import com.valnerio.helpdesk.utility.TicketTurnUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TicketHandlerLocationFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMapLoadedCallback {
	
	private static final String TAG = "TicketHandlerLocationFragment";
	
	private LinearLayout mLLEngrList;
	private ImageView mIvChange;
	private ListView mLvEngrList;
	private TicketEngineerListAdapter mEngineerListAdapter;
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	/**
	 * Created once with the fragment, so onResume registers and onPause unregisters the same
	 * listener instance.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	
	private Ticket mTicketInfo;
	/**
	 * Read from the intent; 0, which is also the default when the extra is absent, makes list taps
	 * open engineer details, and any other value makes them offer assignment.
	 */
	private int mConfirm;
	/**
	 * False means the list panel is collapsed to 70dp; onClick flips it with each tap on the
	 * toggle icon.
	 */
	private boolean mExpand = false;
	
	/**
	 * Cleared after the first usable fix and never set back to true, so later fixes, including
	 * those after a pause and resume, neither recentre the map nor trigger a search.
	 */
	private boolean isFirstrequest = true;
	private static final double MAX_MOVE_OFFSET = 0.009999999776482582;	//经度或纬度的偏移达到此值时，视作移动较大，重新拉数据
	private static final double REQUEST_RANGE_OFFSET = 0.024000000208616257;	//请求工程师的范围
	/**
	 * The runnable reads this field when it fires rather than capturing a point, so the newest
	 * stored position is the one searched.
	 */
	private LatLng lastLatLngInfo;	//最近一次请求时的位置，为了做比较
	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
	 * and searchRunnable runs on that thread.
	 */
	private Handler searchHandler = new Handler();
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			// Searches within REQUEST_RANGE_OFFSET of the stored centre, passing the current
			// engineer ID and the literal arguments 1 and 50.
			EngineerService.getInstance().requestRangeEngineer(lastLatLngInfo, REQUEST_RANGE_OFFSET, EweiDeskInfo.getEngineerID(), 1, 50, new EweiCallBack.RequestListener<EnginnerListResult>() {

				@Override
				public void requestInfo(EnginnerListResult result, boolean isRequestSuccess, boolean isLoadAll) {
					// isRequestSuccess is not checked; only a null result leaves the existing
					// markers and list untouched.
					if(result != null) {
						refreshControl(result.enginners);
					}
				}
			});
		}
	};
	
	@Override
	protected int getLayout() {
		return R.layout.fragment_ticket_handler_location;
	}

	@Override
	protected void initView(View v) {
		// A missing ticket_info extra leaves mTicketInfo null, which later selects the
		// return-a-result branch of the assignment dialog.
		mConfirm = getActivity().getIntent().getIntExtra("confirm", 0);
		mTicketInfo = (Ticket) getActivity().getIntent().getSerializableExtra("ticket_info");
		
		mLLEngrList = (LinearLayout) v.findViewById(R.id.ll_thl_engr);
		mIvChange = (ImageView) v.findViewById(R.id.iv_thl_chg);
		mIvChange.setOnClickListener(this);
		
		mLvEngrList = (ListView) v.findViewById(R.id.lv_thl_engr);
		mEngineerListAdapter = new TicketEngineerListAdapter(getActivity(), false);
		mLvEngrList.setAdapter(mEngineerListAdapter);
		mLvEngrList.setOnItemClickListener(this);
		
		mMapView = (MapView) v.findViewById(R.id.mv_thl_map);
		mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapStatusChangeListener(this);
        mBaiduMap.setOnMapLoadedCallback(this);

        //定位
        mLocClient = new LocationClient(getActivity().getApplicationContext());
	}

	@Override
	protected void getData() {
		
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed search so it cannot run after the fragment is destroyed.
        searchHandler.removeCallbacks(searchRunnable);
        // 退出时销毁定位
        if (mLocClient != null && mLocClient.isStarted()) {
        	mLocClient.stop();
        	mLocClient = null;
        }
        if(mBaiduMap != null) {
        	mBaiduMap.clear();
        }
        if(mMapView != null) {
        	mMapView.onDestroy();
        }
    }

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Example: collapsed (mExpand false) becomes 280dp with the down icon, and the next tap
		// restores 70dp with the up icon.
		if(v.getId() == R.id.iv_thl_chg) {
			if(mExpand) {
				LinearLayout.LayoutParams parm = (LinearLayout.LayoutParams) mLLEngrList.getLayoutParams();
				parm.height = Utils.convertDpToPx(getActivity(), 70);
				mLLEngrList.setLayoutParams(parm);
				mIvChange.setImageResource(R.mipmap.ditu_shangla);
			} else {
				LinearLayout.LayoutParams parm = (LinearLayout.LayoutParams) mLLEngrList.getLayoutParams();
				parm.height = Utils.convertDpToPx(getActivity(), 280);
				mLLEngrList.setLayoutParams(parm);
				mIvChange.setImageResource(R.mipmap.ditu_xiala);
			}
			// Flipped after the resize so that the next tap takes the opposite branch.
			mExpand = !mExpand;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		final Engineer engineer = (Engineer) mEngineerListAdapter.getItem(position);
		// Outside confirm mode, a tap always opens the detail screen for the tapped row.
		if(engineer == null || mConfirm == 0) {
			Intent intent = new Intent(getActivity(),EngineerDetailActivity.class);
			intent.putExtra("engineer_info", engineer);
			startActivity(intent);
		} else {
			showHandlerDialog(engineer);
		}
		NBSActionInstrumentation.onItemClickExit();
	}
	
	private void showHandlerDialog(final Engineer engineer) {
		// With no default service desk, the title line becomes "-" followed by the user name.
		String serviceName = engineer.defaultServiceDesk!= null ? engineer.defaultServiceDesk.name : "";
		serviceName +="-"+engineer.getUserName();
		new ComAlertDialog(getActivity()).setTitleName("将工单分派给："+"\n"+serviceName)
				.setConfirmClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						// Without a ticket, the chosen engineer and desk go back to whoever
						// started the host activity with type 2, and the activity closes. With a
						// ticket, the assignment screen is started for result code 12, and that
						// result is delivered to the host activity, not to this fragment.
						if(mTicketInfo == null ) {
							Intent intent = new Intent();
							intent.putExtra("engineer", engineer);
							intent.putExtra("svcdesk", engineer.defaultServiceDesk);
							intent.putExtra("type", 2);
							getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();
						}else{
							Intent intent = new Intent(getActivity(), TicketTurnActivity.class);
							intent.putExtra("ticket_turn_info", TicketTurnUtils.setData(mTicketInfo, engineer,engineer.defaultServiceDesk));
							intent.putExtra("ticket_turn_type", "assign");
							getActivity().startActivityForResult(intent, 12);
						}
						NBSActionInstrumentation.onClickEventExit();
					}
				}).show();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Returning early here leaves isFirstrequest set, so a later fix, such as the one
			// after the next resume, can still centre the map.
			if (location == null || location.getLocType() == BDLocation.TypeServerError) {
				return;
			}
			if (isFirstrequest) {
				LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(point).zoom(16.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                if (isFirstrequest) {
                    isFirstrequest = false;
                    // Because lastLatLngInfo now equals this point, a status-change finish that
                    // lands on it sees a near-zero offset and does not schedule a second search.
                    requestRangeEngineer(point);
                }
            }
		}
		
	}
	
	@Override
	public void onResume() {
		// Visibility and the MapView lifecycle calls mirror onPause, which hides and pauses the
		// map.
		mMapView.setVisibility(View.VISIBLE);
		mMapView.onResume();
		super.onResume();
		// With a scan span of 0, each start yields one fix, so every resume asks for a fresh
		// position.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(0);// 设置发起定位请求的间隔时间0表示只定位一次
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.disableCache(true);// 禁止启用缓存定位
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onPause() {
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.onPause();
		super.onPause();
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
	}
	
	@Override
	public boolean canScrollVertically(int dir) {
		return false;
	}

	@Override
	public void onMapStatusChange(MapStatus arg0) {
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus arg0) {
		// Only moves past the threshold reach requestRangeEngineer; smaller pans and zooms keep
		// the current markers.
		if(calculateOffset(arg0.target)) {
			requestRangeEngineer(arg0.target);
		}
	}
	
	/**
	 * Returns true when no search has been made yet. Otherwise each axis is compared on its own,
	 * not by straight-line distance. Example: last centre (30.000, 120.000) and target (30.005,
	 * 120.012) give a latitude change of 0.005, below the threshold, and a longitude change of
	 * 0.012, at or above it, so the result is true.
	 */
	private boolean calculateOffset(LatLng target) {
		if(lastLatLngInfo == null) {
			return true;
		}
		double distance = Math.abs(target.latitude - lastLatLngInfo.latitude);
		double longitude = Math.abs(target.longitude - lastLatLngInfo.longitude);
		
		return distance >= MAX_MOVE_OFFSET || longitude >= MAX_MOVE_OFFSET;
	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {
	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
	}

	@Override
	public void onMapLoaded() {
	}
	
	private void markLocation(Bitmap bitmap,Engineer engineer) {
		// LatLng takes latitude first, so axisY is used as latitude and axisX as longitude.
		LatLng ll = new LatLng(engineer.axisY,engineer.axisX);
		// 构建Marker图标
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions option = new MarkerOptions().position(ll).icon(bitmapDescriptor).animateType(MarkerOptions.MarkerAnimateType.grow);
		Bundle bundle = new Bundle();
		bundle.putSerializable("engineer", engineer);
		// The engineer travels with the marker in its extra-info bundle under the key "engineer".
		option.extraInfo(bundle);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
		// The bitmap is recycled here, so callers must not reuse it after this call.
		bitmap.recycle();
	}

	/**
	 * 将view转换成Bitmap对象
	 */
	private Bitmap getViewBitmap(View view) {
		// UNSPECIFIED measure specs let the inflated, unattached view take its content size, and
		// laying it out at the origin gives the drawing cache those dimensions.
		view.setDrawingCacheEnabled(true);
		// 如果不手动调用measure&&layout，无法绘制view
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return Bitmap.createBitmap(view.getDrawingCache());
	}

	private void refreshControl(List<Engineer> list) {
        // Clearing first removes the markers of the previous search before the new set is drawn.
        mBaiduMap.clear();
		for(Engineer engineer : list) {
			// While the host activity is gone or finishing, markers are skipped to avoid inflating
			// without a context, but the adapter and follow-up requests still receive the list.
			if(getActivity() == null || getActivity().isFinishing()) {
				continue;
			}
			View viewMarker = LayoutInflater.from(getActivity()).inflate(R.layout.map_marker, null);
			((TextView)viewMarker.findViewById(R.id.tv_map_marker)).setText(engineer.getUserName());
			Bitmap bitmap = getViewBitmap(viewMarker);
			markLocation(bitmap,engineer);
		}
		mEngineerListAdapter.addList(list);
        getUserOnline(list);
        countTicketByEngineerIds(list);
        countChatByEngineerIds(list);
	}
	
	private void requestRangeEngineer(LatLng point) {
		if(point == null) {
			return;
		}
		// Stored before posting, so a search already queued will use this newer point when it
		// fires.
		lastLatLngInfo = point;
		
		// Debounces map moves. Example: calls at 0 ms and 400 ms cancel the first post, and one
		// search for the second point runs at about 1000 ms.
		searchHandler.removeCallbacks(searchRunnable);
		searchHandler.postDelayed(searchRunnable, 600);
	}
	
	private void getUserOnline(List<Engineer> list) {
		// Online status is keyed by user id, whereas the two count requests use engineer id.
		// Entries without a user are skipped, so the id list can be shorter than the engineer
		// list, or empty.
		List<Integer> userIds = new ArrayList<Integer>();
		for(Engineer engineer : list) {
			if(engineer != null && engineer.user != null) {
				userIds.add(engineer.user.id);
			}
		}
		EngineerService.getInstance().listOnlineByUserIds(userIds, new EweiCallBack.RequestListener<List<EngineerOnlineStatus>>() {

			@Override
			public void requestInfo(List<EngineerOnlineStatus> result, boolean isRequestSuccess, boolean isLoadAll) {
				// A null or empty reply keeps whatever online state the adapter already shows.
				if(result == null || result.isEmpty()) {
					return;
				}
				mEngineerListAdapter.updateOnline(result);
			}

		});
	}
	
	/**统计工程师任务量*/
	private void countTicketByEngineerIds(List<Engineer> list) {
		List<Integer> engrIds = new ArrayList<Integer>();
		for(Engineer engineer : list) {
			// Engineers with a null id are left out of the count request.
			if(engineer != null && engineer.id != null) {
				engrIds.add(engineer.id);
			}
		}
		EngineerService.getInstance().countTicketByEngineerIds(engrIds, new EweiCallBack.RequestListener<List<EngineerTicketCount>>() {

			@Override
			public void requestInfo(List<EngineerTicketCount> result, boolean isRequestSuccess, boolean isLoadAll) {
				// A null or empty reply leaves the adapter's ticket counts unchanged.
				if(result == null || result.isEmpty()) {
					return;
				}
				mEngineerListAdapter.updateCountTicket(result);
			}
			
		});
	}
	
	/**统计工程师聊天数*/
	private void countChatByEngineerIds(List<Engineer> list) {
		List<Integer> engrIds = new ArrayList<Integer>();
		for(Engineer engineer : list) {
			if(engineer != null && engineer.id != null) {
				engrIds.add(engineer.id);
			}
		}
		EngineerService.getInstance().countChatByEngineerIds(engrIds, new EweiCallBack.RequestListener<List<EngineerChatCount>>() {

			@Override
			public void requestInfo(List<EngineerChatCount> result, boolean isRequestSuccess, boolean isLoadAll) {
				// A null or empty reply leaves the adapter's chat counts unchanged.
				if(result == null || result.isEmpty()) {
					return;
				}
				mEngineerListAdapter.updateCountChat(result);
			}
			
		});
	}

}
