/*
 * Base for the app's activities: each registers with the application when created and unregisters
 * when destroyed, owns one lazily built loading dialog, offers soft-keyboard and toast helpers,
 * sets up a shared title bar through initTitle, and forwards permission results to
 * EasyPermissions. It also keeps a process-wide Baidu location client in static fields:
 * startLocClient builds it once and starts ten-minute updates when location is enabled,
 * MyLocationListenner stores each usable fix in a static PoiInfo and uploads it through
 * AccountService, getmPoiInfo reads that position back, and stopLocClient discards the client so
 * the next start builds a new one. initTitle must run after the content view is set and before the
 * setFinishClick, setMoreClick and setSet helpers, which do nothing while their views are null.
 */
package com.valnerio.helpdesk.base;

import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiHelpDeskApplication;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.service.AccountService;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.loading.CommProgressDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class BaseActivity extends AppCompatActivity implements
        EasyPermissions.PermissionCallbacks {

    private static final String TAG = "BaseActivity";

    /**
     * Title-bar views stay null until initTitle looks them up, and the setter helpers below check
     * for that null.
     */
    protected LinearLayout mLLBack;
    protected TextView mTvTitle;
    protected TextView mTvFinish;
    protected LinearLayout mLLMore;
    protected LinearLayout mLLSet;
    protected ImageView mIvSetIcon;

    /**
     * Created on the first showLoadingDialog call and reused afterwards; onDestroy cancels it and
     * clears the field.
     */
    private CommProgressDialog mLoadingDialog;

    /**
     * Key returned when this activity registers with the application; onDestroy hands it back to
     * remove the same entry.
     */
    private String uidKey;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setWindowStatusBarColor(this);
        // Runs before addActivity so EweiDeskInfo holds the application before anything, including
        // startLocClient, reads it.
        initGlobalObject();
        uidKey = EweiHelpDeskApplication.addActivity(this);
        System.gc();
        long SDFreeSize = Runtime.getRuntime().freeMemory();
        String freeSizeStr = Formatter.formatFileSize(getApplicationContext(), SDFreeSize);
    }

    /**
     * Static, so one client and one listener are shared by every activity in the process and
     * outlive any single activity.
     */
    private static LocationClient mLocClient;
    private static MyLocationListenner mLocationListenner;

    /**
     * Can be called repeatedly: the listener and client are built only when null, and start is
     * called only when location is enabled and the client is not already running.
     */
    public static void startLocClient() {
        if (mLocationListenner == null) {
            mLocationListenner = new MyLocationListenner();
        }
        if (mLocClient == null) {
            mLocClient = new LocationClient(EweiDeskInfo.getDeskApplication());
            mLocClient.registerLocationListener(mLocationListenner);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            // 1000 * 60 * 10 = 600000 ms, so the client asks for a new fix every ten minutes.
            option.setScanSpan(1000 * 60 * 10);
            option.setIsNeedAddress(true);
            option.disableCache(true);
            mLocClient.setLocOption(option);
        }
        // With location disabled the client is still built and configured but not started; a later
        // call after enabling it starts the existing client.
        if (EweiDeskInfo.isOpenLoction() && !mLocClient.isStarted()) {
            mLocClient.start();
        }
    }
    /**
     * Written by the location listener and read by getmPoiInfo; stopLocClient leaves it in place,
     * so the last known position survives a stop.
     */
    private static PoiInfo mPoiInfo;

    public PoiInfo getmPoiInfo() {
        // Returns the stored position only when it and its coordinates exist and Utils.isLocation
        // accepts the latitude and longitude; otherwise null.
        if (mPoiInfo != null && mPoiInfo.location != null && Utils.isLocation(mPoiInfo.location.latitude,mPoiInfo.location.longitude)) {
            return mPoiInfo;
        }
        return null;
    }

    public static void stopLocClient() {
        if (mLocClient != null) {
            // Dropping the references makes the next startLocClient build and register a fresh
            // client and listener.
            mLocClient.stop();
            mLocClient = null;
        }
        if (mLocationListenner != null) {
            mLocationListenner = null;
        }
    }

    @Override
    protected void onDestroy() {
        // hideLoadingDialog cancels nothing while isFinishing() is true, so the dialog is
        // cancelled again below without that check and the reference dropped.
        hideLoadingDialog();
        hideSoftKeyboard();
        super.onDestroy();
        // Removes the entry using the key obtained in onCreate.
        EweiHelpDeskApplication.removeActivity(uidKey);
        if(mLoadingDialog!=null){
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
        System.gc();
     long SDFreeSize = Runtime.getRuntime().freeMemory();
     String freeSizeStr = Formatter.formatFileSize(getApplicationContext(), SDFreeSize);
    }

    private void initGlobalObject() {
        // Only the first activity to get here stores the application; later ones leave the
        // existing value.
        if (EweiDeskInfo.getDeskApplication() == null) {
            EweiDeskInfo.setDeskApplication((EweiHelpDeskApplication) getApplication());
        }
    }

    public void hideSoftKeyboard(IBinder iBinder){
        // A null token is ignored; HIDE_NOT_ALWAYS asks the input method to hide unless it was
        // shown explicitly.
        if(iBinder!=null){
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if(imm!=null){
                imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public boolean hideSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Returns true when there is no input method manager or no field, treating that as nothing
        // to hide; otherwise returns what hideSoftInputFromWindow reports.
        return imm == null || editText == null || imm.hideSoftInputFromWindow(
                editText.getWindowToken(), 0 /* flags */);
    }

    public boolean hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Same as the EditText version but uses whichever view currently has focus, returning true
        // when nothing is focused.
        return imm == null || getCurrentFocus() == null || imm.hideSoftInputFromWindow(
                getCurrentFocus().getWindowToken(), 0 /* flags */);
    }

    public void showLoadingDialog(String strMessage) {
        // A finishing activity gets no dialog.
        if (isFinishing()) {
            return;
        }

        if (mLoadingDialog == null) {
            mLoadingDialog = CommProgressDialog.createDialog(this);
        }

        // An already visible dialog keeps its current text; setLoadingText changes the message
        // while it shows.
        if (mLoadingDialog.isShowing()) {
            return;
        }
       setLoadingText(strMessage);
        mLoadingDialog.show();
        // Touches outside the dialog do not dismiss it.
        mLoadingDialog.setCanceledOnTouchOutside(false);
    }

    public void setLoadingText(String strMessage) {
       CommProgressDialog.setMessage(mLoadingDialog,strMessage);
    }

    /**
     * @param perms       已授权的权限
     */

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only logs the request code and how many permissions were granted.
        LogUtils.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    /**
     * @param perms       被拒绝的权限
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtils.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions lets it call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void hideLoadingDialog() {
        // The dialog object is kept after cancelling so the next showLoadingDialog reuses it.
        if (mLoadingDialog != null && mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.cancel();
        }
    }

    public void showToast(String strTips) {
        ToastUtils.showToast(strTips);
    }

    public void showToast(int resId) {
        ToastUtils.showToast(resId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EweiSettingConfig.isDebug();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EweiSettingConfig.isDebug();
    }

    @Override
    public void onBackPressed() {
        // Back presses that arrive while the activity is already finishing are ignored.
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }

    protected void initTitle(String title) {
        // Shows the title and back button with the finish, more and set areas hidden.
        initTitle(title,"only");
    }

    protected void initTitle(String title, String type) {
        // The lookups need the content view already set; calling this earlier leaves the fields
        // null and setText below throws.
        mTvTitle = findViewById(R.id.tv_common_title);
        mLLBack = findViewById(R.id.ll_common_back);
        mTvFinish = findViewById(R.id.tv_common_finish);
        mLLMore = findViewById(R.id.ll_common_more);
        mLLSet = findViewById(R.id.ll_common_set);
        mIvSetIcon = findViewById(R.id.iv_common_set_icon);

        // A null, empty or unknown type leaves the three optional areas as the layout declares
        // them; for example "set" shows only the set area.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "only":
                    mTvFinish.setVisibility(View.GONE);
                    mLLMore.setVisibility(View.GONE);
                    mLLSet.setVisibility(View.GONE);
                    break;
                case "finish":
                    mTvFinish.setVisibility(View.VISIBLE);
                    mLLMore.setVisibility(View.GONE);
                    mLLSet.setVisibility(View.GONE);
                    break;
                case "more":
                    mTvFinish.setVisibility(View.GONE);
                    mLLMore.setVisibility(View.VISIBLE);
                    mLLSet.setVisibility(View.GONE);
                    break;
                case "set":
                    mTvFinish.setVisibility(View.GONE);
                    mLLSet.setVisibility(View.VISIBLE);
                    mLLMore.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
        mTvTitle.setText(title);
        // The back area finishes the activity; the NBSActionInstrumentation calls around finish
        // report the click to that instrumentation library.
        mLLBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v,this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    protected void setFinishClick(String strText, View.OnClickListener clickListener) {
        // Does nothing before initTitle; a null or empty text falls back to 确定 (confirm).
        if (mTvFinish != null) {
            if (!TextUtils.isEmpty(strText)) {
                mTvFinish.setText(strText);
            } else {
                mTvFinish.setText("确定");
            }
            mTvFinish.setOnClickListener(clickListener);
        }
    }

    protected void setFinishClick(View.OnClickListener clickListener) {
        setFinishClick(null, clickListener);
    }

    protected void setMoreClick(View.OnClickListener clickListener) {
        if (mLLMore != null) {
            mLLMore.setOnClickListener(clickListener);
        }
    }

    protected void setSetInfo(@DrawableRes int resId, View.OnClickListener clickListener) {
        // Sets the icon, then the click listener; each step is skipped while its view is null.
        setSetIcon(resId);
        setSetClick(clickListener);
    }

    protected void setSetClick(View.OnClickListener clickListener) {
        if (mLLSet != null) {
            mLLSet.setOnClickListener(clickListener);
        }
    }

    protected void setSetIcon(@DrawableRes int resId) {
        if (mIvSetIcon != null) {
            mIvSetIcon.setImageResource(resId);
        }
    }


    public boolean isSoftInputShow() {
        // Infers an open keyboard from an active input method and a focused view in this window,
        // rather than measuring the keyboard.
        boolean result = false;
        View v = getWindow().peekDecorView();
        if (null != v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive() && getWindow().getCurrentFocus() != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Receives fixes from the shared location client and turns each usable one into the static
     * PoiInfo and an upload.
     */
    @NBSInstrumented
    private static class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 接收位置的返回，位置回调函数
            LogUtils.i("Location", GsonUtils.getGsonUtils().toJson(location));
            // 定位失败的类型不处理
            if (location == null || location.getLocType() == 0
                    || location.getLocType() == 67
                    || location.getLocType() == 63 || location.getLocType() == 167 || location.getLocType() == 68) {
                // Null locations and the listed location-type codes return here, leaving the last
                // stored position unchanged.
                return;
            }
            if (mPoiInfo == null) {
                mPoiInfo = new PoiInfo();
            }
            Address addr = location.getAddress();
            // Non-empty city, district, street and street number are joined with no separator;
            // city A and district B with no street give "AB".
            StringBuffer sb = new StringBuffer("");
            if (!TextUtils.isEmpty(addr.city)) {
                sb.append(addr.city);
            }
            if (!TextUtils.isEmpty(addr.district)) {
                sb.append(addr.district);
            }
            if (!TextUtils.isEmpty(addr.street)) {
                sb.append(addr.street);
            }
            if (!TextUtils.isEmpty(addr.streetNumber)) {
                sb.append(addr.streetNumber);
            }
            mPoiInfo.address = sb.toString();
            // Each accepted fix replaces the coordinates with a new LatLng, which is then sent
            // through AccountService.sendLocation with a null second argument.
            mPoiInfo.location = new LatLng(location.getLatitude(), location.getLongitude());
            AccountService.getInstance().sendLocation(mPoiInfo.location,null);
        }
    }
}
