/*
 * Shows the about screen with the installed version, a logo and a product name, plus an update
 * button that starts hidden. Pressing the button first checks, on Android 8.0 and later, that the
 * app may install unknown apps, and sends the user to system settings if not. It then downloads
 * the APK from mURL with DownloadService, shows the progress in the loading dialog and installs
 * the file on success. checkUpdateVersion fills mURL and sets the button's state from the server's
 * version info. The lifecycle overrides only report events to the tracing library around the super
 * calls.
 */
package com.valnerio.helpdesk.personal;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.OEMConfig;
import com.valnerio.helpdesk.entity.VersionInfo;
import com.valnerio.helpdesk.service.AdminService;
import com.valnerio.helpdesk.service.DownloadService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.CopyRightUtils;
import com.valnerio.helpdesk.utility.FileUtil;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.OemUtils;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;

@NBSInstrumented
public class MineCheckUpdateActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;

    private Button mBtnUpdate;
    private ImageView mIvLogo;
    private TextView mTvUpdateName;
    private TextView mTvCurVer;

    /**
     * Download address of the newer APK; stays null until checkUpdateVersion sees a higher server
     * versionCode.
     */
    private String mURL;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_check_update);
        initControl();
        // The button shows once checkUpdateVersion has the server's answer.
        mBtnUpdate.setVisibility(View.GONE);
        checkUpdateVersion();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("关于我们");
        mTvCurVer = (TextView) findViewById(R.id.tv_mine_cu_curversion);
        // Prefixes the installed version name with V, so "1.2.3" shows as "V1.2.3".
        mTvCurVer.setText(String.format("V%1$s", Utils.getVersion(this)));

        mTvUpdateName = (TextView) findViewById(R.id.tv_mine_cu_name);
        mTvUpdateName.setText("百世云服务平台");
        mBtnUpdate = (Button) findViewById(R.id.btn_mine_cu_update);
        mBtnUpdate.setOnClickListener(this);
        mIvLogo = findViewById(R.id.tv_mine_cu_logo);
        // The default splash logo is set first; the OEM branch below may replace it.
        mIvLogo.setImageResource(OemUtils.getSplashLogo(this));

        // OEM replacement: the JSON stored under "oem_config" is parsed into OEMConfig, and only a
        // non-null config with open set applies the stored "provider_logo" and "provider_name".
        if (Utils.equals("best", "publicVersion")) {
            // 公版
            String openJson = EweiDeskInfo.getmSharedPrefs().getParam("oem_config", "").toString();
            // A missing key yields the empty default, which skips parsing and keeps the default
            // logo and name.
            if (!TextUtils.isEmpty(openJson)) {
                OEMConfig openConfig = GsonUtils.parsingHttpToT(openJson, OEMConfig.class);
                if (openConfig != null && openConfig.open) {
                    // 开启替换
                    String name = (String) EweiDeskInfo.getmSharedPrefs().getParam("provider_logo", "");
                    String text = (String) EweiDeskInfo.getmSharedPrefs().getParam("provider_name", "");
                    PicUtil.loadImage(mIvLogo, OemUtils.getSplashLogo(this),
                            name, false);

                    mTvUpdateName.setText(text);
                }
            }
        }

        CopyRightUtils.getInstance(this).showCopyRight();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.btn_mine_cu_update) {
            // Any exception from the permission check or the download start is caught here,
            // including url.trim() on a still-null mURL. The loading dialog is hidden in case it
            // was already shown.
            try {
                checkPermissionAndDownload();
            } catch (Exception e) {
                hideLoadingDialog();
                ToastUtils.showToast("下载错误，请稍后再试。");
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void checkPermissionAndDownload() {
        // Below Android 8.0 there is no per-app install permission, so the download starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isHasInstallPermissionWithO()) {
                // The dialog has only a confirm action, and that action only opens settings. It
                // does not start the download, so the download needs a separate later call.
                ComAlertDialog dialog = new ComAlertDialog(this).hideCancelText().setTitleName("请允许未知应用安装权限开启");
                dialog.setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        startInstallPermissionSettingActivity();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                dialog.show();
            } else {
                downloadNewAPK(mURL);
            }
        } else {
            downloadNewAPK(mURL);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isHasInstallPermissionWithO() {
        // True once the user has allowed this app to install unknown apps.
        return getPackageManager().canRequestPackageInstalls();
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {

        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // Opens the system screen where the user grants the unknown-sources permission.
        startActivityForResult(intent, 1307);
    }

    private void downloadNewAPK(String url) {
        // Without external storage the user gets a toast and nothing is downloaded.
        if (!Utils.checkSDCard()) {
            // 无 SD卡
            showToast(R.string.no_sdcoard_text);
            return;
        }

        // Any earlier file at the fixed update path is removed, so the download writes a fresh
        // file.
        final File newAPK = new File(FileUtil.getUpDateApk());
        if (newAPK.exists()) {
            newAPK.delete();
        }

        // The dialog stays open until onLoadEnd, or until onClick's catch closes it.
        showLoadingDialog("正在下载更新包，请稍后...");
        DownloadService.getInstance().startDownload(url.trim(), newAPK, new DownloadService.DownloadCallBack() {
            @Override
            public void onLoading(long curLen, long end) {
                // Converts bytes to a percent, e.g. curLen 512 of end 2048 gives 25.0, shown as
                // "当前进度：25%". With end 0 the division gives Infinity or NaN, which the int cast
                // turns into Integer.MAX_VALUE or 0.
                double p = curLen;
                p /= end;
                p *= 100;
                // A Handler on the main looper makes setLoadingText run on the UI thread, whatever
                // thread reports progress. The percentage travels in msg.what.
                Handler progress = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        setLoadingText(String.format("当前进度：%1$d%%", msg.what));
                    }
                };

                progress.sendEmptyMessage((int) p);
            }

            @Override
            public void onLoadEnd(boolean success) {
                // The dialog is closed on both outcomes; the downloaded file is installed only on
                // success.
                hideLoadingDialog();
                if (success) {
                    // 下载成功之后安装。
                    Utils.noSdcardInstallApk(getApplicationContext(), newAPK);
                } else {
                    // 下载失败
                    ToastUtils.showToast(R.string.network_errer);
                }
            }
        });
    }


    private void checkUpdateVersion() {
        AdminService.getInstance().checkUpdateVersion(new EweiCallBack.RequestListener<VersionInfo>() {
            @Override
            public void requestInfo(VersionInfo obj, boolean True, boolean isCache) {
                // A null result leaves the button and labels unchanged.
                if (obj != null) {
                    mBtnUpdate.setVisibility(View.VISIBLE);
                    // Compares version codes, e.g. installed 41 and server 42 enables "立即更新" with
                    // the server's URL. An equal or higher installed code disables the button as
                    // already latest.
                    if (Utils.getVersionCode(MineCheckUpdateActivity.this) < obj.versionCode) {
                        mURL = obj.url;
                        // The version label now shows the server's versionName in place of the
                        // installed one.
                        mTvCurVer.setText(String.format("V%1$s", obj.versionName));
                        mBtnUpdate.setText("立即更新");
                        mBtnUpdate.setEnabled(true);
                        mBtnUpdate.setBackgroundResource(R.drawable.selector_btn_confirm_bg);
                    } else {
                        mBtnUpdate.setText("当前是最新版本");
                        mBtnUpdate.setEnabled(false);
                        mBtnUpdate.setEnabled(false);
                        mBtnUpdate.setBackgroundResource(R.drawable.selector_btn_cancel_bg);
                    }
                }
            }
        });

    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    protected void onPostResume() {
        NBSAppInstrumentation.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    /**
     * onRestart wraps super between the tracing begin and end calls; the other lifecycle hooks
     * report once, before super.
     */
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
