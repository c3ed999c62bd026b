/*
 * Hosts the main screen after login: a four-page ViewPager kept in step with a bottom RadioGroup,
 * a left drawer with the signed-in engineer's profile, and a title bar with search, notifications
 * and an add menu. onCreate starts a batch of asynchronous requests (permissions, user, license,
 * provider info, notify log, chat seat state, logo) whose callbacks update views and static state
 * held in EweiDeskInfo, EweiAssetInfo and EweiPermission. It binds WebSocketService, and after a
 * handshake, type 1002 EventBus events drive subscription to provider and service-desk channels.
 * Signals from other screens arrive through onEvent, and results of launched screens come back
 * through numbered request codes in onActivityResult.
 */
package com.valnerio.helpdesk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.valnerio.helpdesk.application.EweiAssetInfo;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiProviderLicenseCheck;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.asset.AssetManageActivity;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.adapter.BaseFragmentPageAdapter;
import com.valnerio.helpdesk.cache.CustomFieldCache;
import com.valnerio.helpdesk.chat.ChatHandle;
import com.valnerio.helpdesk.chat.ChatSeatSetActivity;
import com.valnerio.helpdesk.client.ClientGroupPropertiesActivity;
import com.valnerio.helpdesk.client.ClientPropertiesActivity;
import com.valnerio.helpdesk.engineer.EngineerPropertiesActivity;
import com.valnerio.helpdesk.engineer.ServiceDeskPropertiesActivity;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.NotifyLogResult;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.Permission;
import com.valnerio.helpdesk.entity.ProviderInfo;
import com.valnerio.helpdesk.entity.ProviderLicense;
import com.valnerio.helpdesk.entity.ProviderLogoInfo;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.UserOnline;
import com.valnerio.helpdesk.entity.VersionInfo;
import com.valnerio.helpdesk.entity.asset.AssetTokenResult;
import com.valnerio.helpdesk.globalnotify.GlobalNotifyActivity;
import com.valnerio.helpdesk.globalnotify.GlobalSearchActivity;
import com.valnerio.helpdesk.login.RegisterActivationActivity;
import com.valnerio.helpdesk.otherui.UpdateDomainActivity;
import com.valnerio.helpdesk.personal.MineAccountActivity;
import com.valnerio.helpdesk.personal.MineEnterpriseInfoActivity;
import com.valnerio.helpdesk.personal.MineFeedbackActivity;
import com.valnerio.helpdesk.personal.MinePersonalDataActivity;
import com.valnerio.helpdesk.personal.MineSetupActivity;
import com.valnerio.helpdesk.push.MyPushManager;
import com.valnerio.helpdesk.push.NotificationUtils;
import com.valnerio.helpdesk.scan.CaptureActivity;
import com.valnerio.helpdesk.service.AccountService;
import com.valnerio.helpdesk.service.AdminService;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.ChatService;
import com.valnerio.helpdesk.service.ConfigService;
import com.valnerio.helpdesk.service.DownloadService;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.OtherService;
import com.valnerio.helpdesk.service.ProviderService;
import com.valnerio.helpdesk.service.WebSocketService;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.NewTicketActivity;
import com.valnerio.helpdesk.ticket.batch.BatchTicketActivity;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.valnerio.helpdesk.utility.AssetUtils;
import com.valnerio.helpdesk.utility.FileUtil;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.PermissionUtils;
import com.valnerio.helpdesk.utility.PicUtil;
import com.valnerio.helpdesk.utility.SharedPreferencesUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.utility.sqlitedao.NotifyLogDao;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.valnerio.helpdesk.widget.servicecatalog.ServiceCatalogWindow;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is both the click listener for the drawer, title bar and popup rows (onClick) and
 * the bottom navigation listener (onCheckedChanged). It stays registered on EventBus from the
 * start of onCreate to the end of onDestroy.
 */
@NBSInstrumented
public class MainActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Process-wide flag: set true in onCreate and false in onDestroy, and read through
     * isHasMainActivity(), so code elsewhere can tell whether an instance of this screen currently
     * exists.
     */
    private static boolean isHasMainActivity = false;
    public NBSTraceUnit _nbs_trace;
    //左侧布局
    private DrawerLayout drawerLayout;
    private RelativeLayout mainLeftDrawerLayout;
    /**
     * Created lazily, either by getNotifyLog or by the clear-cache dialog. It can still be null at
     * teardown, for example when the notify toggle was already set and no clear was done, which is
     * why onDestroy checks it before closing the database.
     */
    private NotifyLogDao notifyLogDao;//缓存
    //导航栏
    private RadioButton mRBHomePage, mRBChatPage, mRBWorkOrder, mRBClient;
    private RoundedImageView mRivHead, mRivTitleHead;
    private TextView mTvName, mTvRole, mTvServiceDesk, mTvCompanyName, mTvTitleName;
    private LinearLayout mLLSeats, mLLEnterpriseInfo, mLLnoEnterpriseInfo, mLLBinginfo;
    private TextView mTvBinginfoMsg;
    private RelativeLayout mRlGlobal;
    private ImageView mIvHeadToggle, mIvGlobalToggle, mIvActionAdd, mIvSeatOnline, mIvUpdatePoint;
    private TextView mTvSeatNum;
    /**
     * Engineer id read once in onCreate before initControl and before the requests; getUserInfo
     * and getUserPermissions both pass it, so it must be set before either runs.
     */
    private String mEngrId;
    /**
     * Download address set by showUpdateDialog and read later by checkPermissionAndDownload. That
     * read can happen after a trip to the install-permission settings screen, so the address is
     * kept in a field rather than passed along.
     */
    private String versionInfoUrl;
    /**
     * Built once, on first need, in checkPermissionAndDownload. onResume treats "this dialog is
     * showing" as a sign that a download is waiting on the install permission, and retries it.
     */
    private ComAlertDialog checkDownloadDialog;//下载检测是否要打开安装位置来源
    /**
     * Last provider info returned by requestEnterpriseInfo. It is handed to
     * MineEnterpriseInfoActivity as an extra and stays null until that request returns a non-null
     * result.
     */
    private ProviderInfo piData;

    /**
     * Built lazily by getmAddPop. It is dismissed on any pager scroll-state change, in onPause,
     * and after a creation item has been handled.
     */
    private PopupWindow mAddPop;//加号pop
    private ComAlertDialog mComDialog;

    /**
     * Index of the selected pager page, written in onPageSelected and starting at 0. onEvent reads
     * it so that no red dot is put on the chat tab while page 1 is on screen.
     */
    private int nowPage;//当前页

    //聊天座席设置
    private boolean chatSeatSet;
    //ViewPage
    private ViewPager mViewPager;
    //首页
    private final HomePageFragment mHomePageFragment = HomePageFragment.newInstance();
    //聊天
    private final ChatOnlineFragment mChatOnlineFragment = new ChatOnlineFragment();
    //工单
    private final TicketViewFragment mTicketViewFragment = new TicketViewFragment();
    //管理
    private final ManageFragment mManageFragment = new ManageFragment();

    //onHandShakeSuccess 判断是否握手连接
    private boolean onHandShakeSuccess = false;

    //网络变化监听
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        // Registered in onCreate for connectivity changes and unregistered in onDestroy. It posts
        // only while page 0 is shown: an event of type 1003 whose obj is false when Utils.haveNet
        // reports a network and true when it does not.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (Utils.haveNet(MainActivity.this)) {
                    //有网
                    LogUtils.i("onReceive", "onReceive: 有网");
                    if (mViewPager.getCurrentItem() == 0) {
                        EventBusNotify eventBusNotify = new EventBusNotify();
                        eventBusNotify.type = 1003;
                        eventBusNotify.obj = false;
                        EventBus.getDefault().post(eventBusNotify);
                    }
                } else {
                    //没网
                    LogUtils.i("onReceive", "onReceive: 没网");
                    if (mViewPager.getCurrentItem() == 0) {
                        EventBusNotify eventBusNotify = new EventBusNotify();
                        eventBusNotify.type = 1003;
                        eventBusNotify.obj = true;
                        EventBus.getDefault().post(eventBusNotify);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Registered before any request starts, so events that the callbacks post (1002, 5001,
        // 5002) reach onEvent. It is unregistered as the last step of onDestroy.
        EventBus.getDefault().register(this);
        isHasMainActivity = true;
        setContentView(R.layout.activity_main);
        // The first-login flag is cleared before the dialog is shown, so the subdomain dialog
        // appears once for that login even if this activity is created again.
        if (EweiDeskInfo.isFirstLogin()) {
            EweiDeskInfo.setIsFirstLogin(false);
            showUpdateSubdomainDialog(EweiDeskInfo.getmHost());
        }

        mEngrId = EweiDeskInfo.getEngineerID();
        // Must run before the requests below, because their callbacks write to the views it looks
        // up. It also fills the drawer from any user info already held, so the drawer is not blank
        // while getUserInfo is in flight.
        initControl();

        //获取用户权限
        getUserPermissions();
        // Runs even when permissions are already cached. Its callback posts type 1002, so a
        // WebSocket subscription is attempted as soon as user info exists.
        getUserInfo();

        //获取证书信息
        requestProviderLicense();

        //获取企业信息
        requestProviderInfo();

        //初始化导航
        initViewPager();

        //查询是否有通知信息
        getNotifyLog();

        //获取七牛token
        ConfigService.getInstance().requestQiniuToken();
        // The OEM config is requested only when none is held yet. The token request above runs on
        // every creation.
        if (EweiDeskInfo.getOemConfig() == null) {
            ConfigService.getInstance().requestOEMConfig();
        }
        //开启定位
        if (EweiDeskInfo.isOpenLoction()) {
            // Location starts here only when the setting is on and the permission is already
            // granted. Otherwise a later grant with code 1306 reaches onPermissionsGranted, which
            // starts it.
            if (PermissionUtils.checkLocationPermission(this)) {
                startLocClient();
            }
        }
        //连接websocket
        startWebSocket();
        //获取聊天坐席信息
        getChatSeatSet();
        //获取企业logo和别名
        requestProviderLogo();
        //缓存自定义字段
        CustomFieldCache.init();
        //注册网络变化监听
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver reads mViewPager, which initViewPager has set by this point. This matters
        // because a connectivity broadcast can be delivered soon after registration.
        registerReceiver(myNetReceiver, mFilter);
        //启动推送
        runPush();
        //处理推送要打开的页面
        checkPushFlag();
        //预加载服务目录
        new ServiceCatalogWindow(this, true);
        //检查存储权限
        PermissionUtils.checkBaseWritePermission(this);
        //取消所有通知
        NotificationUtils.clearNftIdList(this);
        // Closes the trace opened at the top of onCreate. The other lifecycle overrides at the end
        // of the class wrap their super calls the same way.
        NBSTraceEngine.exitMethod();
    }

    /**
     * 检查推送标志，执行打开对应页面操作
     */
    private void checkPushFlag() {
        // Both values come from storage on the application context. Flag 1 opens the notification
        // list. Flag 2 opens a ticket only when a nonzero id was stored. Each branch resets the
        // flag to 0 before launching, so the target opens once. Example: flag 2 with id 0 launches
        // nothing and leaves the flag at 2.
        int pushFlag = EweiDeskInfo.getTicketPushFlag(getApplicationContext());
        int ticketId = EweiDeskInfo.getTicketId(getApplicationContext());
        if (pushFlag == 1) {
            EweiDeskInfo.setTicketPushFlag(getApplicationContext(), 0);
            Intent intent = new Intent();
            intent.setClass(this, GlobalNotifyActivity.class);
            startActivity(intent);
        } else if (pushFlag == 2 && ticketId != 0) {
            EweiDeskInfo.setTicketPushFlag(getApplicationContext(), 0);
            Intent intent = new Intent();
            // TicketActivity receives the id as a String under "ticketId", so the int is converted
            // here.
            intent.putExtra("ticketId", String.valueOf(ticketId));
            intent.setClass(this, TicketActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 获取证书信息
     */
    private void requestProviderLicense() {
        // The loading dialog is hidden in the callback whatever the outcome. checkAssetPermissions
        // and loginForAppAsset each show and hide their own dialog after this one.
        showLoadingDialog("");
        ProviderService.getInstance().getProviderLicense(new EweiCallBack.RequestListener<ProviderLicense>() {
            @Override
            public void requestInfo(ProviderLicense providerLicense, boolean isSuccess, boolean isCache) {
                hideLoadingDialog();
                // A null license skips every check. A non-null one runs the license check, starts
                // the asset login chain, and may open activation and post the trial event.
                if (providerLicense != null) {
                    //检查是否证书异常
                    EweiProviderLicenseCheck.licenceIsRight(providerLicense);
                    //检查是否有资产管理权限
                    checkAssetPermissions(providerLicense);

                    // An incomplete provider profile opens activation with code 91. In
                    // onActivityResult, a RESULT_OK without is_provider_complete set to true logs
                    // the user out; with it set, user, enterprise and license info are all
                    // refreshed.
                    if (!providerLicense.isInfoCompleted) {
                        Intent accountIntent = new Intent(MainActivity.this, RegisterActivationActivity.class);
                        startActivityForResult(accountIntent, 91);
                    }
                    //试用版通知
                    if (EweiProviderLicenseCheck.isTrial()) {
                        EventBusNotify eventBusNotify = new EventBusNotify();
                        eventBusNotify.type = 30018;
                        EventBus.getDefault().post(eventBusNotify);
                    }
                }
            }
        });
    }

    /**
     * 判断是否企业有权限-》获取验证域名-》登录获取token等信息
     *
     * @param providerLicense
     */
    private void checkAssetPermissions(ProviderLicense providerLicense) {
        // Chain: the license grants asset management, so the provider-level flag is set, the asset
        // domain is fetched and, if non-empty, stored with the asset client reset, and then the
        // asset login runs with the license rootDomain. The login runs even when the domain
        // request fails or returns empty, using the asset URL already configured.
        if (EweiProviderLicenseCheck.isHasAsset(providerLicense)) {
            EweiAssetInfo.setIsHasPermissionsForProvider(true);
            showLoadingDialog("");
            ConfigService.getInstance().getAssetDomain(new EweiCallBack.RequestListener<String>() {
                @Override
                public void requestInfo(String s, boolean isSuccess, boolean isCache) {
                    hideLoadingDialog();
                    if (isSuccess && !TextUtils.isEmpty(s)) {
                        EweiSettingConfig.setmAssetUrl(s);
                        // Runs after the new URL is stored, so the asset client is reset only once
                        // the new value is in place.
                        BaseService.resetAssetRetrofit();
                    }
                    loginForAppAsset(providerLicense.rootDomain);
                }
            });
        }
    }

    /**
     * 登录资产设备获取token
     */
    private void loginForAppAsset(String rootDomain) {
        showLoadingDialog("");
        AssetService.getInstance().loginForApp(rootDomain, new EweiCallBack.RequestListener<AssetTokenResult>() {
            @Override
            public void requestInfo(AssetTokenResult assetTokenResult, boolean isSuccess, boolean isCache) {
                hideLoadingDialog();
                // The token is stored and the user-level flag is set only when the returned user's
                // functional string contains "asset_management". contains is a substring test, so
                // "a,asset_management,b" passes. On any other result, neither value is changed.
                if (assetTokenResult != null && assetTokenResult.user != null
                        && !TextUtils.isEmpty(assetTokenResult.user.functional)
                        && assetTokenResult.user.functional.contains("asset_management")) {
                    EweiAssetInfo.setAssetToken(MainActivity.this, assetTokenResult._token);
                    EweiAssetInfo.setIsHasPermissionsForUser(true);
                }
            }
        });
    }

    /**
     * 左侧布局滑动
     */
    public void openLeftLayout() {
        // Toggles the drawer: closes it when open, otherwise opens it. The title-bar avatar click
        // calls this.
        if (drawerLayout.isDrawerOpen(mainLeftDrawerLayout)) {
            drawerLayout.closeDrawer(mainLeftDrawerLayout);
        } else {
            drawerLayout.openDrawer(mainLeftDrawerLayout);
        }
    }


    /**
     * Exposes the process-wide flag kept by onCreate and onDestroy.
     */
    public static boolean isHasMainActivity() {
        return isHasMainActivity;
    }

    @Override
    protected void onDestroy() {
        // Teardown undoes onCreate: close the cache DB, stop location, clear the custom field
        // cache, reset the handshake flag, unbind the WebSocket service, drop the shared service
        // reference, unregister the receiver, and unregister from EventBus.
        super.onDestroy();
        isHasMainActivity = false;
        if (notifyLogDao != null) {
            notifyLogDao.closeDataBase();
        }
        //销毁定位服务
        stopLocClient();
        CustomFieldCache.clearCache();
        onHandShakeSuccess = false;
        // unbindService throws IllegalArgumentException when this connection is not bound. The
        // exception is logged so the rest of teardown still runs.
        try {
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            LogUtils.e("WebSocketService", e.toString());
        }
        // Clearing the shared reference means later null checks, in reStartWebSocket and
        // requestLogout, no longer find the service bound by this instance.
        EweiDeskInfo.setWsService(null);
        unregisterReceiver(myNetReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 事件回调
     *
     * @param eb
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify eb) {
        // Runs on the main thread (ThreadMode.MAIN), so events posted from network or socket
        // callbacks can update views directly.
        switch (eb.type) {
            // All five types set the red-dot chat icon, but only when the chat page is not
            // current. onPageSelected case 1 puts back the plain icon when the user opens chat.
            case 3008:
            case 3009:
            case 30010:
            case 30013:
            case 30020:
                //更新聊天图标
                if (mRBChatPage != null) {
                    if (nowPage != 1) {
                        mRBChatPage.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_chat_hongdian_drawble), null, null);
                    }
                }
                break;
            // 5001 and 5002 are posted by getNotifyLog depending on whether the log result is
            // empty.
            case 5001://全局操作显示
                mIvGlobalToggle.setVisibility(View.VISIBLE);
                break;
            case 5002://全局操作隐藏
                mIvGlobalToggle.setVisibility(View.GONE);
                break;
            // 1005 reconnects the existing service, or rebinds when none is held.
            case 1005:
                reStartWebSocket();
                break;
            // 1002 is posted by the getUserInfo callback, by the requestProviderInfo callback and
            // by the handshake listener. Subscribing needs a provider id, user info and a
            // handshake. createLongConn then clears the handshake flag, so of several 1002 events
            // after one handshake, only the first subscribes.
            case 1002://创建订阅
                if (!TextUtils.isEmpty(EweiDeskInfo.getProviderID()) && EweiDeskInfo.getUserInfo() != null) {
                    if (onHandShakeSuccess) {
                        createLongConn();
                    }
                }
                break;
            case 1006:
                //查询全局消息情况
                Boolean isReset = (Boolean) eb.obj;
                if (isReset) {
                    // The stored fetch time (a millisecond string) is parsed and the gap is
                    // counted in whole minutes by integer division. Example: last 1,000,000, now
                    // 1,290,000 gives 290,000 / 60,000 = 4, so no fetch; at 1,300,000 the result
                    // is 5, so getNotifyLog runs. getNotifyLog still returns early if the toggle
                    // is already on.
                    long lastGetTime = Long.valueOf(EweiDeskInfo.getmNotifyLogTime());
                    long nowGetTime = System.currentTimeMillis();
                    long err = (nowGetTime - lastGetTime) / 60000;
                    if (err >= 5) {//五分钟时,查询全局显示标志
                        getNotifyLog();
                    }
                    //清空所有推送
                    NotificationUtils.clearNftIdList(this);
                }
                break;
            // Moving the pager triggers onPageSelected, which syncs the radio button, the title
            // bar and the seat state.
            case 30021:
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绑定websocket服务
     */
    private void startWebSocket() {
        // The push URL is reset before binding. BIND_AUTO_CREATE creates the service if it is not
        // running, and onServiceConnected then connects it and attaches the listener.
        EweiSettingConfig.reSetEweiPushUrl();
        Intent startWebSocket = new Intent(this, WebSocketService.class);
        bindService(startWebSocket, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 重新连接websocket
     */
    private void reStartWebSocket() {
        // A held service is simply reconnected. Without one, the connection is unbound and bound
        // again. Any exception from these calls is logged and not rethrown.
        LogUtils.i("WebSocketService", "reStartWebSocket");
        try {
            if (EweiDeskInfo.getWsService() != null) {
                EweiDeskInfo.getWsService().connect();
            } else {
                unbindService(mServiceConnection);
                startWebSocket();
            }
        } catch (Exception e) {
            LogUtils.e("WebSocketService", e.toString());
        }
    }

    /**
     * 创建订阅者
     */
    private void createLongConn() {
        // Precondition: a service is held in EweiDeskInfo, which holds after a handshake reported
        // by that service. The flag is cleared first, so no further 1002 events subscribe until
        // the next handshake. Example topics: provider "42" gives "/provider/42", and desk id 7
        // gives "/provider/42/serviceDesk/7". Every topic shares the ChatHandle handler.
        onHandShakeSuccess = false;
        //订阅企业
        String conversationUser = "/provider/{providerId}".replace("{providerId}", EweiDeskInfo.getProviderID());
        EweiDeskInfo.getWsService().addSubscribeHandler(conversationUser, ChatHandle.getInstance().getHandler());
        //订阅该账号服务组
        Engineer engineer = EweiDeskInfo.getUserInfo();
        // A user with no service desks, or a null list, gets only the provider-wide subscription.
        if (engineer != null && engineer.serviceDesks != null && engineer.serviceDesks.size() > 0) {
            for (ServiceDesk serviceDesk : engineer.serviceDesks) {
                String conversationServiceDesk = "/provider/{providerId}/serviceDesk/{servicedeskId}"
                        .replace("{providerId}", EweiDeskInfo.getProviderID())
                        .replace("{servicedeskId}", String.valueOf(serviceDesk.id));
                EweiDeskInfo.getWsService().addSubscribeHandler(conversationServiceDesk, ChatHandle.getInstance().getHandler());
            }
        }
    }

    /**
     * The binder is cast to WebSocketService.LocalBinder, so the service has to run in this
     * process. It is stored globally, connected, and then given the listener that reports
     * handshakes.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            EweiDeskInfo.setWsService(((WebSocketService.LocalBinder) service).getService());
            EweiDeskInfo.getWsService().connect();
            EweiDeskInfo.getWsService().setWebSocketListener(mainWebSocketListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * The flag must be set before 1002 is posted: onEvent checks it when handling 1002 and
     * subscribes only if it is true. Type 1001 is posted first, and this class does not handle it.
     */
    private WebSocketService.WebSocketListener mainWebSocketListener = new WebSocketService.WebSocketListener() {
        @Override
        public void onHandShakeSuccess() {
            onHandShakeSuccess = true;
            EventBusNotify eb = new EventBusNotify();
            eb.type = 1001;
            EventBus.getDefault().post(eb);
            EventBusNotify eb1 = new EventBusNotify();
            eb1.type = 1002;
            EventBus.getDefault().post(eb1);
        }
    };

    /**
     * 启动推送并上报应用活跃
     */
    private void runPush() {
        // Push starts and app activity is reported only with phone-state permission. Without it, a
        // later grant with code 1304 calls runPush again.
        if (PermissionUtils.checkPhoneStatePermission(this)) {
            MyPushManager.getInstance(getApplicationContext()).runPush();
            AccountService.getInstance().sendAppActive(true, null);
        }
    }

    /**
     * 获取当前登录用户信息,更新用户信息
     */
    private void getUserInfo() {
        // The result is stored only when engineer.user is non-null, and updateUserInfo reads
        // engineer.user fields, so that check also protects it. For a creator, the enterprise item
        // is shown and the enterprise info is fetched; for anyone else, it is hidden.
        EngineerService.getInstance().getEngineerInfo(false, mEngrId, "", new EweiCallBack.RequestListener<Engineer>() {
            @Override
            public void requestInfo(Engineer engineer, boolean isSuccess, boolean isCache) {
                if (engineer != null) {
                    if (engineer.user != null) {
                        EweiDeskInfo.setUserInfo(engineer);
                        EventBusNotify eb = new EventBusNotify();
                        eb.type = 1002;
                        EventBus.getDefault().post(eb);
                        // 更新UI信息
                        updateUserInfo(engineer);
                        //判断是否创建者
                        if (engineer.isCreator) {
                            mLLEnterpriseInfo.setVisibility(View.VISIBLE);
                            requestEnterpriseInfo();
                        } else {
                            mLLEnterpriseInfo.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * 查询 通知 缓存数据，用来更新通知界面
     */
    private void getNotifyLog() {
        // No request is sent while the toggle is already on, so once the dot is shown, nothing is
        // fetched until the toggle goes back to false. The largest cached id goes with the
        // request. A successful reply stamps the fetch time used by event 1006, then posts 5001
        // for a non-empty result or 5002 for an empty one.
        if (EweiDeskInfo.isNotifyToggle()) {
            return;
        }
        if (notifyLogDao == null) {
            notifyLogDao = new NotifyLogDao(this);
        }
        Integer lastId = notifyLogDao.getMaxId();

        //获取第一条数据，判断是否显示小红点
        Page page = new Page(1, 1);
        OtherService.getInstance().getNotifyLog(page, lastId, new EweiCallBack.RequestListener<NotifyLogResult>() {
            @Override
            public void requestInfo(NotifyLogResult notifyLogResult, boolean isSuccess, boolean isCache) {
                if (isSuccess) {
                    EweiDeskInfo.setmNotifyLogTime(System.currentTimeMillis() + "");
                    if (!notifyLogResult.empty) {
                        EweiDeskInfo.setNotifyToggle(true);
                        EventBusNotify eb = new EventBusNotify();
                        eb.type = 5001;
                        EventBus.getDefault().post(eb);
                    } else {
                        EweiDeskInfo.setNotifyToggle(false);
                        EventBusNotify eb = new EventBusNotify();
                        eb.type = 5002;
                        EventBus.getDefault().post(eb);
                    }
                }
            }
        });
    }

    /**
     * 更新域名弹框
     */
    private void showUpdateSubdomainDialog(String subdomain) {
        // Window attributes are changed after show(). The width is the display width minus 160
        // pixels, for example 1080 gives 920. The change button reads the current host at click
        // time and passes it as "subdomain"; it does not reuse the parameter shown in the text.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final View inflate = getLayoutInflater().inflate(R.layout.dialog_update_subdomain, null);
        alertDialog.setView(inflate);
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_clearedittext_bk);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = Utils.getDisplayWidth(this) - 160;
        alertDialog.getWindow().setAttributes(params);

        ((TextView) inflate.findViewById(R.id.tv_us_domain)).setText(subdomain);
        inflate.findViewById(R.id.tv_us_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                String domain = EweiDeskInfo.getmHost();
                Intent intent = new Intent(MainActivity.this, UpdateDomainActivity.class);
                intent.putExtra("subdomain", domain);
                MainActivity.this.startActivity(intent);
                alertDialog.cancel();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        inflate.findViewById(R.id.tv_us_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                alertDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing the activity, so this
        // activity and its WebSocket binding stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }
        return false;
    }

    /**
     * Looks up every view and wires this activity as the listener for the drawer rows, the title
     * bar and the seat bar. The last step fills the drawer from cached user info, which
     * updateUserInfo skips when it is null.
     */
    private void initControl() {
        //界面导航
        RadioGroup mRG = (RadioGroup) findViewById(R.id.rg_main_rg);
        mRBHomePage = (RadioButton) findViewById(R.id.rb_main_home);
        mRBChatPage = (RadioButton) findViewById(R.id.rb_main_chat);
        mRBWorkOrder = (RadioButton) findViewById(R.id.rb_main_workorder);
        mRBClient = (RadioButton) findViewById(R.id.rb_main_manage);
        //导航数据
        mRG.setOnCheckedChangeListener(this);
        //左侧布局
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        mainLeftDrawerLayout = (RelativeLayout) findViewById(R.id.main_left_drawer_layout);
        mRivHead = (RoundedImageView) findViewById(R.id.riv_mine_head);
        mTvName = (TextView) findViewById(R.id.tv_mine_name);
        mTvRole = (TextView) findViewById(R.id.tv_mine_role);
        mTvServiceDesk = (TextView) findViewById(R.id.tv_mine_service_desk);
        mTvCompanyName = (TextView) findViewById(R.id.tv_mine_company_name);

        RelativeLayout mRLHead = (RelativeLayout) findViewById(R.id.rl_main_head);
        LinearLayout mLLFeedback = (LinearLayout) findViewById(R.id.minefragment_minefeedback);
        LinearLayout mLLMinepersonaldata = (LinearLayout) findViewById(R.id.minefragment_minepersonaldata);
        //企业信息
        mLLEnterpriseInfo = (LinearLayout) findViewById(R.id.minefragment_enterpriseinfo);
        RelativeLayout mRLSetup = (RelativeLayout) findViewById(R.id.minefragment_minesetup);
        mIvUpdatePoint = (ImageView) findViewById(R.id.iv_main_set_update_point);
        mLLnoEnterpriseInfo = (LinearLayout) findViewById(R.id.minefragment_enterpriseinfo_no);
        //账号管理
        LinearLayout mLLAccount = (LinearLayout) findViewById(R.id.minefragment_account);
        mLLBinginfo = (LinearLayout) findViewById(R.id.minefragment_binginfo_no);
        mTvBinginfoMsg = (TextView) findViewById(R.id.minefragment_binginfo_msg);

        LinearLayout mLLOut = (LinearLayout) findViewById(R.id.minefragment_out);
        // Hidden until getUserInfo reports that the user is a creator.
        mLLEnterpriseInfo.setVisibility(View.GONE);
        //数据事件绑定
        mRLHead.setOnClickListener(this);
        mLLOut.setOnClickListener(this);
        mLLFeedback.setOnClickListener(this);
        mLLMinepersonaldata.setOnClickListener(this);
        mLLEnterpriseInfo.setOnClickListener(this);
        mRLSetup.setOnClickListener(this);
        mLLAccount.setOnClickListener(this);
        mLLBinginfo.setOnClickListener(this);

        //标题栏
        mRivTitleHead = (RoundedImageView) findViewById(R.id.mian_title_head_img);//标题头像
        mTvTitleName = (TextView) findViewById(R.id.mian_title_name);//标题名称
        mIvHeadToggle = (ImageView) findViewById(R.id.mian_title_head_img_toggle);//头像提醒小点
        ImageView mIvGlobalSearch = (ImageView) findViewById(R.id.mian_title_global_search);//查询
        ImageView mIvGlobalNotify = (ImageView) findViewById(R.id.mian_title_global_notify);//全局
        mIvGlobalToggle = (ImageView) findViewById(R.id.mian_title_global_toggle);//全局通知小点
        //长按消息方法，清除缓存
        mIvGlobalNotify.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showClearNotify();
                return false;
            }
        });
        mIvActionAdd = (ImageView) findViewById(R.id.mian_title_add);
        mRivTitleHead.setOnClickListener(this);
        mIvGlobalSearch.setOnClickListener(this);
        mIvGlobalNotify.setOnClickListener(this);
        mIvActionAdd.setOnClickListener(this);
        mRlGlobal = (RelativeLayout) findViewById(R.id.mian_title_global);
        //聊天
        mIvSeatOnline = (ImageView) findViewById(R.id.iv_chat_seats_img);
        mLLSeats = (LinearLayout) findViewById(R.id.ll_chat_seats);
        mTvSeatNum = (TextView) findViewById(R.id.tv_chat_seats_num);
        mLLSeats.setOnClickListener(this);
        //版本
        TextView mTvVersionInfo = (TextView) this.findViewById(R.id.minefragment_version_information);
        // The version label appears only in debug configuration. It joins the app version with the
        // configured version name, followed by the type name in parentheses.
        if (EweiSettingConfig.isDebug()) {
            mTvVersionInfo.setVisibility(View.VISIBLE);
            mTvVersionInfo.setText(String.format("当前版本：V%1$s(%2$s)", Utils.getVersion(this) + EweiSettingConfig.getVersionName(), EweiSettingConfig.getTypeName()));
        }

        updateUserInfo(EweiDeskInfo.getUserInfo());
    }

    /**
     * 长按清除缓存操作事件
     */
    private void showClearNotify() {
        // Confirming creates the DAO if it does not exist yet, clears the cached log entries,
        // closes the dialog and shows a toast. Cancel only closes the dialog.
        final ComAlertDialog comAlertDialog = new ComAlertDialog(this);
        comAlertDialog.setConfirmText("确定").setCancelText("取消").setTitleName("是否清除通知缓存？");
        comAlertDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (notifyLogDao == null) {
                    notifyLogDao = new NotifyLogDao(MainActivity.this);
                }
                notifyLogDao.clearNotifyLog();
                comAlertDialog.dismiss();
                showToast("清除成功");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        comAlertDialog.show();
    }

    /**
     * The head dot is hidden first and shown again only when a binding prompt is visible and the
     * per-engineer first-show preference is still true. Email is checked before phone, so an
     * unverified email wins even when the phone is also unverified. requestEnterpriseInfo can show
     * the same dot independently.
     */
    private void updateUserInfo(Engineer engineer) {
        if (engineer == null) return;
        mIvHeadToggle.setVisibility(View.GONE);
        PicUtil.loadHeadPhoto(mRivHead, engineer.getPhotoUrl());
        PicUtil.loadHeadPhoto(mRivTitleHead, engineer.getPhotoUrl());
        mTvTitleName.setText(engineer.user.name);
        mTvName.setText(engineer.user.name);
        if (engineer.role != null && !TextUtils.isEmpty(engineer.role.name)) {
            mTvRole.setText(engineer.role.name);
        }
        if (engineer.defaultServiceDesk != null && !TextUtils.isEmpty(engineer.defaultServiceDesk.name)) {
            mTvServiceDesk.setText(Utils.chgServiceDeskName(engineer.defaultServiceDesk.name));
        }
        SharedPreferencesUtils sharedPreferencesUtils = EweiDeskInfo.getmSharedPrefs();
        String pref_key = "isFirstShowAccountAndProvider" + EweiDeskInfo.getEngineerID();
        // The key is per engineer, for example id "15" gives "isFirstShowAccountAndProvider15". It
        // defaults to true when absent and is set to false when the account, binding or enterprise
        // item is opened.
        Boolean isFirstAccountAndProvider = (Boolean) sharedPreferencesUtils.getParam(pref_key, true);
        boolean showBingInfo = false;
        if (!engineer.user.getEmailExamined()) {
            showBingInfo = true;
            mLLBinginfo.setVisibility(View.VISIBLE);
            mTvBinginfoMsg.setText("未绑定邮箱");
        } else if (!engineer.user.getMobilePhoneExamined()) {
            showBingInfo = true;
            mLLBinginfo.setVisibility(View.VISIBLE);
            mTvBinginfoMsg.setText("未绑定手机");
        } else {
            mLLBinginfo.setVisibility(View.GONE);
        }

        if (showBingInfo && isFirstAccountAndProvider) {
            mIvHeadToggle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built once. Rows are hidden according to permissions and license at first build only, so
     * later permission changes do not affect an existing popup. Width is display width × 282 /
     * 720, multiplying first: 1080 × 282 = 304,560, and 304,560 / 720 = 423. The scan row is never
     * hidden.
     */
    public PopupWindow getmAddPop() {
        if (mAddPop == null) {
            mAddPop = new PopupWindow(this);
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindow_mian_add, null);
            mAddPop.setContentView(view);
            mAddPop.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            mAddPop.setWidth(Utils.getDisplayWidth(this) * 282 / 720);
            mAddPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mAddPop.update();
            mAddPop.setFocusable(true);
            mAddPop.setOutsideTouchable(true);
            //扫码
            LinearLayout mLLScan, mLLNewClientGroup, mLLNewClient, mLLNewTicket, mLLNewEngineer, mLLNewEngineerGroup, mLLBatchTicket;
            mLLScan = (LinearLayout) view.findViewById(R.id.main_pop_add_scan);
            mLLNewClientGroup = (LinearLayout) view.findViewById(R.id.main_pop_add_clientgroup);
            mLLNewClient = (LinearLayout) view.findViewById(R.id.main_pop_add_client);
            mLLNewTicket = (LinearLayout) view.findViewById(R.id.main_pop_add_ticket);
            mLLNewEngineer = (LinearLayout) view.findViewById(R.id.main_pop_add_engineer);
            mLLNewEngineerGroup = (LinearLayout) view.findViewById(R.id.main_pop_add_engineergroup);
            mLLBatchTicket = (LinearLayout) view.findViewById(R.id.main_pop_add_batch_ticket);
            //判断权限显示
            if (!EweiPermission.isHasPermission("ticket_create")) {
                mLLNewTicket.setVisibility(View.GONE);
            }
            // Batch ticket creation needs both the permission and the license feature. The
            // permission keys, including "engieer_create", must match those used in onClick.
            if (!EweiPermission.isHasPermission(EweiPermission.TICKET_BATCH_CREATE) || !EweiProviderLicenseCheck.isHasBatchCreateTicket()) {
                mLLBatchTicket.setVisibility(View.GONE);
            }
            if (!EweiPermission.isHasPermission("engieer_create")) {
                mLLNewEngineer.setVisibility(View.GONE);
            }
            if (!EweiPermission.isHasPermission("service_desk_create")) {
                mLLNewEngineerGroup.setVisibility(View.GONE);
            }
            if (!EweiPermission.isHasPermission("customer_group_create")) {
                mLLNewClientGroup.setVisibility(View.GONE);
            }
            if (!EweiPermission.isHasPermission("customer_create")) {
                mLLNewClient.setVisibility(View.GONE);
            }
            //事件
            mLLScan.setOnClickListener(this);
            mLLNewClientGroup.setOnClickListener(this);
            mLLNewClient.setOnClickListener(this);
            mLLNewTicket.setOnClickListener(this);
            mLLNewEngineer.setOnClickListener(this);
            mLLNewEngineerGroup.setOnClickListener(this);
            mLLBatchTicket.setOnClickListener(this);
        }
        return mAddPop;
    }

    /**
     * 初始化碎片页面
     */
    private void initViewPager() {
        // The order of addFragment fixes the page indexes used in onCheckedChanged,
        // onPageSelected, the receiver and event 30021: 0 home, 1 chat, 2 tickets, 3 manage.
        BaseFragmentPageAdapter baseFragmentPageAdapter = new BaseFragmentPageAdapter(getSupportFragmentManager());
        baseFragmentPageAdapter.addFragment(mHomePageFragment);
        baseFragmentPageAdapter.addFragment(mChatOnlineFragment);
        baseFragmentPageAdapter.addFragment(mTicketViewFragment);
        baseFragmentPageAdapter.addFragment(mManageFragment);

        mViewPager = (ViewPager) findViewById(R.id.vp_main_navi_bar);
        mViewPager.setAdapter(baseFragmentPageAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking a radio button here calls onCheckedChanged, which asks the pager for
                // the page it is already on. The pager is already on that item, so this does not
                // set off a repeat of the same selection.
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                nowPage = position;
                switch (position) {
                    case 0:
                        mRBHomePage.setChecked(true);
                        // The global search and notify group is shown on pages 0, 2 and 3 and
                        // hidden on page 1. The seat bar is shown on page 1 only, and never under
                        // a trial license.
                        if (mRlGlobal.getVisibility() == View.GONE) {
                            mRlGlobal.setVisibility(View.VISIBLE);
                        }
                        if (mLLSeats.getVisibility() == View.VISIBLE) {
                            mLLSeats.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        if (mRlGlobal.getVisibility() == View.VISIBLE)
                            mRlGlobal.setVisibility(View.GONE);
                        if (mLLSeats.getVisibility() == View.GONE) {
                            if (!EweiProviderLicenseCheck.isTrial()) {
                                mLLSeats.setVisibility(View.VISIBLE);
                            }
                        }
                        //切换聊天座席页面时，重新获取座席状态
                        getChatSeatSet();
                        mRBChatPage.setChecked(true);
                        mRBChatPage.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_chat_drawble), null, null);
                        break;
                    case 2:
                        if (mRlGlobal.getVisibility() == View.GONE) {
                            mRlGlobal.setVisibility(View.VISIBLE);
                        }

                        if (mLLSeats.getVisibility() == View.VISIBLE) {
                            mLLSeats.setVisibility(View.GONE);
                        }
                        mRBWorkOrder.setChecked(true);
                        break;
                    case 3:
                        if (mRlGlobal.getVisibility() == View.GONE)
                            mRlGlobal.setVisibility(View.VISIBLE);
                        if (mLLSeats.getVisibility() == View.VISIBLE) {
                            mLLSeats.setVisibility(View.GONE);
                        }
                        mRBClient.setChecked(true);
                        break;
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any change in scroll state, including the start of a drag, dismisses the add
                // popup so it does not float over another page.
                if (mAddPop != null && mAddPop.isShowing()) {
                    mAddPop.dismiss();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Returning here with the install-permission prompt still open, for example after visiting
        // settings, rechecks the permission and starts the download if it is now granted.
        if (checkDownloadDialog != null && checkDownloadDialog.isShowing()) {
            checkPermissionAndDownload();
        }
    }

    @Override
    protected void onPause() {
        // The popup is dismissed before the activity pauses, so it is not left attached while the
        // activity is in the background.
        addPopDismiss();
        super.onPause();
    }

    private void addPopDismiss() {
        if (mAddPop != null && mAddPop.isShowing()) {
            mAddPop.dismiss();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Codes from the PermissionUtils checks: 1302 opens the scanner with code 440, 1306 starts
        // location when the setting is on, and 1304 calls runPush again.
        super.onPermissionsGranted(requestCode, perms);
        switch (requestCode) {
            case 1302://相机权限
                Intent mainIntent = new Intent(this, CaptureActivity.class);
                startActivityForResult(mainIntent, 440);
                break;
            case 1306://定位权限
                if (EweiDeskInfo.isOpenLoction()) {
                    startLocClient();
                }
                break;
            case 1304://手机状态权限
                runPush();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each early return below calls the exit hook itself, so every path through onClick closes
        // the enter hook exactly once.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.mian_title_global_search://全局查询
                startActivity(new Intent(this, GlobalSearchActivity.class));
                break;
            case R.id.mian_title_global_notify://全局通知
                startActivity(new Intent(this, GlobalNotifyActivity.class));
                break;
            case R.id.mian_title_head_img:
                openLeftLayout();
                break;
            case R.id.mian_title_add:
                //显示或隐藏添加菜单
                if (getmAddPop().isShowing()) {
                    getmAddPop().dismiss();
                } else {
                    getmAddPop().showAsDropDown(mIvActionAdd);
                }
                break;
            case R.id.main_pop_add_scan:
                if (PermissionUtils.checkCameraPermission(MainActivity.this)) {
                    Intent scanIntent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(scanIntent, 440);
                }
                break;
            case R.id.main_pop_add_ticket:
                if (EweiSettingConfig.isDebug()) {
                }
                // Each creation row follows the same steps: without permission, show a toast and
                // return with the popup left open. Otherwise open the screen only when
                // checkLicenceRight returns false, then dismiss the popup.
                if (!EweiPermission.isHasPermission("ticket_create")) {
                    showToast("无新建工单权限");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (!EweiProviderLicenseCheck.checkLicenceRight(this)) {
                    Intent createTicket = new Intent(this, NewTicketActivity.class);
                    startActivity(createTicket);
                }
                addPopDismiss();
                break;
            case R.id.main_pop_add_batch_ticket:
                if (!EweiPermission.isHasPermission(EweiPermission.TICKET_BATCH_CREATE)) {
                    showToast("无批量派单权限");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (!EweiProviderLicenseCheck.checkLicenceRight(this)) {
                    startActivity(new Intent(this, BatchTicketActivity.class));
                }
                addPopDismiss();
                break;
            case R.id.main_pop_add_engineer:
                if (EweiSettingConfig.isDebug()) {
                }
                if (!EweiPermission.isHasPermission("engieer_create")) {
                    showToast("无新建客服权限");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (!EweiProviderLicenseCheck.checkLicenceRight(this)) {
                    Intent createTicket = new Intent(this, EngineerPropertiesActivity.class);
                    startActivity(createTicket);
                }
                addPopDismiss();
                break;
            case R.id.main_pop_add_engineergroup:
                if (EweiSettingConfig.isDebug()) {
                }
                if (!EweiPermission.isHasPermission("service_desk_create")) {
                    showToast("无新建客服组权限");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (!EweiProviderLicenseCheck.checkLicenceRight(this)) {
                    Intent createTicket = new Intent(this, ServiceDeskPropertiesActivity.class);
                    startActivity(createTicket);
                }
                addPopDismiss();
                break;
            case R.id.main_pop_add_client:
                if (EweiSettingConfig.isDebug()) {
                }
                if (!EweiPermission.isHasPermission("customer_create")) {
                    showToast("无新建客户权限");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (!EweiProviderLicenseCheck.checkLicenceRight(this)) {
                    Intent createTicket = new Intent(this, ClientPropertiesActivity.class);
                    startActivity(createTicket);
                }
                addPopDismiss();
                break;
            case R.id.main_pop_add_clientgroup:
                if (EweiSettingConfig.isDebug()) {
                }
                if (!EweiPermission.isHasPermission("customer_group_create")) {
                    showToast("无新建客户组权限");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (!EweiProviderLicenseCheck.checkLicenceRight(this)) {
                    Intent createTicket = new Intent(this, ClientGroupPropertiesActivity.class);
                    startActivity(createTicket);
                }
                addPopDismiss();
                break;
            // Both the drawer header and the personal-data row use code 1011, whose result reloads
            // user info.
            case R.id.rl_main_head://个人信息
            case R.id.minefragment_minepersonaldata://个人信息
                startActivityForResult(new Intent(this, MinePersonalDataActivity.class), 1011);
                break;
            case R.id.minefragment_account://账号管理
            // Hides the dot and stores false under the per-engineer key, so updateUserInfo and
            // requestEnterpriseInfo no longer show it for this engineer.
            case R.id.minefragment_binginfo_no://绑定
                mIvHeadToggle.setVisibility(View.GONE);
                SharedPreferencesUtils sharedPreferencesUtils1 = EweiDeskInfo.getmSharedPrefs();
                sharedPreferencesUtils1.setParam("isFirstShowAccountAndProvider" + EweiDeskInfo.getEngineerID(), false);
                startActivityForResult(new Intent(this, MineAccountActivity.class), 1011);
                break;
            case R.id.minefragment_enterpriseinfo: //企业信息
                mIvHeadToggle.setVisibility(View.GONE);
                SharedPreferencesUtils sharedPreferencesUtils = EweiDeskInfo.getmSharedPrefs();
                sharedPreferencesUtils.setParam("isFirstShowAccountAndProvider" + EweiDeskInfo.getEngineerID(), false);
                Intent mi = new Intent(this, MineEnterpriseInfoActivity.class);
                // piData is null until requestEnterpriseInfo has returned info, and it is passed
                // as it is.
                mi.putExtra("ProviderInfo", piData);
                startActivityForResult(mi, 1014);
                break;

            case R.id.minefragment_minefeedback:
                //意见反馈
                startActivity(new Intent(this, MineFeedbackActivity.class));
                break;
            case R.id.minefragment_minesetup://设置
                Intent i = new Intent(this, MineSetupActivity.class);
                // Passes the dot's View visibility constant (VISIBLE or GONE), not a boolean,
                // under "is_need_update".
                i.putExtra("is_need_update", mIvUpdatePoint.getVisibility());
                startActivity(i);
                break;
            case R.id.minefragment_out://退出
                logout();
                break;
            case R.id.ll_chat_seats://聊天坐席
                Intent intent = new Intent();
                // Sends the current seat state. The result under code 21 carries the new state
                // under the same key.
                intent.putExtra("chat_info_seat_set", chatSeatSet);
                intent.setClass(this, ChatSeatSetActivity.class);
                startActivityForResult(intent, 21);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and super.onActivityResult is called only in that
        // case too.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 21://改变坐席状态
                    // The new seat state defaults to false when the extra is missing, and
                    // setChatSeat redraws the seat bar.
                    chatSeatSet = data.getBooleanExtra("chat_info_seat_set", false);
                    setChatSeat();
                    break;
                case 440:
                    //扫码结果
                    String scanInfo = data.getStringExtra("scanInfo");
                    if (!TextUtils.isEmpty(scanInfo)) {
                        checkScanResult(scanInfo);
                    }
                    break;
                case 91:
                    // A null data or a missing extra counts as incomplete and logs the user out.
                    // Completion refreshes user, enterprise and license info, which can reach code
                    // 91 again if the license still reports the info as incomplete.
                    boolean isProviderComplete = data != null && data.getBooleanExtra("is_provider_complete", false);
                    if (!isProviderComplete) {
                        requestLogout();
                    } else {
                        //请求个人信息
                        getUserInfo();
                        //请求企业信息
                        requestEnterpriseInfo();
                        //刷新证书信息
                        requestProviderLicense();
                    }
                    break;
                case 1011:
                    getUserInfo();
                    break;
                case 1014:
                    //企业信息编辑
                    requestEnterpriseInfo();
                    break;
                // Code 1307 comes back from the install-permission settings screen.
                // checkPermissionAndDownload checks the permission again before downloading.
                case 1307:
                    //安装APP
                    checkPermissionAndDownload();
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 扫描结果处理
     *
     * @param url
     */
    private void checkScanResult(String url) {
        // Decision tree: text that is not a URL is shown in a dialog; a URL that is not an asset
        // URL is opened externally; an asset URL from another provider is also opened externally;
        // for this provider, asset permission is required, then a non-empty uuid opens
        // AssetManageActivity, otherwise an error toast is shown.
        if (Utils.isURL(url)) {
            if (AssetUtils.isAssetUrl(url)) {//资产
                if (!Utils.equals(AssetUtils.getAssetProviderId(url), (EweiDeskInfo.getProviderID()))) {//不同企业id
                    openUrl(url);
                } else {
                    if (!EweiAssetInfo.isHasAssetPermissions()) {
                        showToast("授权失败");
                        return;
                    }
                    String uuid = AssetUtils.getAssetUuid(url);
                    if (!TextUtils.isEmpty(uuid)) {
                        Intent intent = new Intent(this, AssetManageActivity.class);
                        intent.putExtra("intent_asset_uuid", uuid);
                        startActivity(intent);
                    } else {
                        showToast("参数错误");
                    }
                }
            } else {
                openUrl(url);
            }
        } else {
            // The shared dialog is reused: its title is set to the scanned text and its cancel
            // button is hidden.
            getmComDialog().setTitleName(url).hideCancelText().show();
        }
    }

    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK makes the external viewer open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 退出的时候提示弹框
     */
    private void logout() {
        // The confirmation sheet has one item, and choosing it runs requestLogout. Touching
        // outside the sheet or pressing back cancels it.
        new ActionSheetDialog(this).builder()
                .setCanceledOnTouchOutside(true).setCancelable(true).setTitle("退出当前账号将清除本账号所有缓存信息")
                .addSheetItem("退出登录", ActionSheetDialog.SheetItemColor.Orange,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                requestLogout();
                            }
                        }).show();
    }

    /**
     * 获取LOGO和别名
     */
    private void requestProviderLogo() {
        // Stores provider name, alias and logo under fixed preference keys. Nothing is stored when
        // the response is null.
        ProviderService.getInstance().getProviderLogo(new EweiCallBack.RequestListener<ProviderLogoInfo>() {
            @Override
            public void requestInfo(ProviderLogoInfo providerLogoInfo, boolean isSuccess, boolean isCache) {
                if (providerLogoInfo != null) {
                    EweiDeskInfo.getmSharedPrefs().setParam("provider_info_name", providerLogoInfo.provider_name);
                    EweiDeskInfo.getmSharedPrefs().setParam("provider_name", providerLogoInfo.name);
                    EweiDeskInfo.getmSharedPrefs().setParam("provider_logo", providerLogoInfo.provider_logo);
                }
            }
        });
    }

    /**
     * 登出，清除token等信息
     */
    private void requestLogout() {
        // Location, the WebSocket service (only if one is held) and push are stopped before the
        // server call. The callback runs whatever the result: it removes the saved password,
        // returns to login, clears the location flag and removes both tokens.
        showLoadingDialog(null);
        stopLocClient();
        if (EweiDeskInfo.getWsService() != null) {
            Intent service = new Intent(MainActivity.this, WebSocketService.class);
            stopService(service);
        }
        MyPushManager.getInstance(getApplicationContext()).stopPush();
        AccountService.getInstance().requestLogout(new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object o, boolean isSuccess, boolean isCache) {
                hideLoadingDialog();
                EweiDeskInfo.getmSharedPrefs().remove("user_pwd");
                EweiDeskInfo.getDeskApplication().finishAllToLoginActivity();
                EweiDeskInfo.clearIsOpenLoction();
                EweiDeskInfo.removeToken();
                EweiAssetInfo.removeToken(MainActivity.this);
            }
        });
    }

    /**
     * 获取聊天坐席信息
     */
    private void getChatSeatSet() {
        ChatService.getInstance().getAppOnline(new EweiCallBack.RequestListener<UserOnline>() {
            @Override
            public void requestInfo(UserOnline userOnline, boolean isSuccess, boolean isCache) {
                // A failed request or a null body counts as offline, so the seat bar shows offline
                // rather than a stale online state.
                chatSeatSet = isSuccess && userOnline != null && userOnline.appOnline;
                setChatSeat();
            }
        });
    }

    /**
     * 设置当前坐席状态
     */
    private void setChatSeat() {
        // Redraws the seat bar from chatSeatSet with a separate icon, label and colour for each
        // state. getChatSeatSet and result code 21 call it.
        if (!chatSeatSet) {
            mIvSeatOnline.setImageResource(R.mipmap.chat_shimang);
            mTvSeatNum.setText("坐席离线");
            mTvSeatNum.setTextColor(getResources().getColor(R.color.et_hint_color));
        } else {
            mIvSeatOnline.setImageResource(R.mipmap.gongdan_xuanzhong);
            mTvSeatNum.setText("坐席在线");
            mTvSeatNum.setTextColor(getResources().getColor(R.color.text_button));
        }
    }

    /**
     * 获取用户相关权限
     */
    private void getUserPermissions() {
        //检查是否拿到用户权限，没有从新获取
        if (EweiPermission.isHasPermission()) {
            return;
        }
        // Reached only when no permissions are held. A null or empty permission list stores
        // nothing, so the next onCreate requests them again.
        showLoadingDialog("");
        ConfigService.getInstance().getUserPermissions(true, mEngrId, new EweiCallBack.RequestListener<Permission>() {
            @Override
            public void requestInfo(Permission permission, boolean isSuccess, boolean isCache) {
                hideLoadingDialog();
                if (permission != null) {
                    if (permission.permission != null && !permission.permission.isEmpty()) {
                        EweiPermission.setPermission(permission);
                    }
                }
            }
        });
    }

    //检测app更新
    private void checkUpdateVersion() {
        // Compares integer version codes. Example: local 40 and server 41 show the dialog and the
        // settings dot; 41 against 41, or a newer local code, hides the dot.
        AdminService.getInstance().checkUpdateVersion(new EweiCallBack.RequestListener<VersionInfo>() {
            @Override
            public void requestInfo(VersionInfo info, boolean isSuccess, boolean isCache) {
                if (info != null) {
                    int localVersion = Utils.getVersionCode(MainActivity.this);
                    if (localVersion < info.versionCode) {
                        showUpdateDialog(info);
                        mIvUpdatePoint.setVisibility(View.VISIBLE);
                    } else {
                        mIvUpdatePoint.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isHasInstallPermissionWithO() {
        // API 26 and up only. checkPermissionAndDownload calls it only after its SDK check.
        return getPackageManager().canRequestPackageInstalls();
    }

    /**
     * 开启安装未知来源权限
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // Opens the system screen for this package, for example "package:com.valnerio.helpdesk",
        // and expects code 1307 back.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        this.startActivityForResult(intent, 1307);
    }

    /**
     * 获取企业信息
     */
    private void requestEnterpriseInfo() {
        // Stores any non-null info. The missing-info notice is hidden only when the name, contact
        // phone, contact name and phone are all non-empty; a null response counts as incomplete.
        // While incomplete, the head dot is shown if the per-engineer first-show preference is
        // still true.
        ProviderService.getInstance().getProviderInfo(new EweiCallBack.RequestListener<ProviderInfo>() {
            @Override
            public void requestInfo(ProviderInfo providerInfo, boolean isSuccess, boolean isCache) {
                if (null != providerInfo) {
                    piData = providerInfo;
                    EweiDeskInfo.setProvider(piData);
                }
                if (providerInfo != null && !TextUtils.isEmpty(piData.name) && !TextUtils.isEmpty(piData.contactPhone)
                        && !TextUtils.isEmpty(piData.contactName) && !TextUtils.isEmpty(piData.phone)) {
                    mLLnoEnterpriseInfo.setVisibility(View.GONE);
                } else {
                    mLLnoEnterpriseInfo.setVisibility(View.VISIBLE);
                    //判断提醒可提醒
                    Boolean isFirstAccountAndProvider = (Boolean) EweiDeskInfo.getmSharedPrefs().getParam("isFirstShowAccountAndProvider" + EweiDeskInfo.getEngineerID(), true);
                    if (isFirstAccountAndProvider) {
                        mIvHeadToggle.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 获取组织信息
     */
    private void requestProviderInfo() {
        // Calls the same endpoint as requestEnterpriseInfo but only stores the provider, sets the
        // company name when one is present, and posts 1002 so a pending subscription can be
        // retried.
        ProviderService.getInstance().getProviderInfo(new EweiCallBack.RequestListener<ProviderInfo>() {
            @Override
            public void requestInfo(ProviderInfo providerInfo, boolean isSuccess, boolean isCache) {
                if (providerInfo != null) {
                    EweiDeskInfo.setProvider(providerInfo);
                    //企业名称
                    if (!TextUtils.isEmpty(providerInfo.name)) {
                        mTvCompanyName.setText(providerInfo.name);
                    }
                    EventBusNotify eb = new EventBusNotify();
                    eb.type = 1002;
                    EventBus.getDefault().post(eb);
                }
            }
        });
    }

    /**
     * Created once, with confirm set to dismiss. checkScanResult reuses it for non-URL scan text.
     */
    public ComAlertDialog getmComDialog() {
        if (mComDialog == null) {
            this.mComDialog = new ComAlertDialog(this);
            mComDialog.setConfirmClickDismiss();
        }
        return mComDialog;
    }

    /**
     * Width is the display width minus 120 pixels. A forced update hides cancel and makes the
     * dialog non-cancelable. The URL is saved in a field because the download can be restarted
     * later from onResume or from result code 1307.
     */
    private void showUpdateDialog(VersionInfo info) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final View inflate = getLayoutInflater().inflate(R.layout.dialog_main_update, null);
        alertDialog.setView(inflate);
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_clearedittext_bk);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = Utils.getDisplayWidth(this) - 120;
        alertDialog.getWindow().setAttributes(params);
        TextView tv_title = (TextView) inflate.findViewById(R.id.tv_cf_update_title);
        TextView tv_description = (TextView) inflate.findViewById(R.id.tv_cf_update_description);
        tv_title.setText("最新版本：" + info.versionName);
        tv_description.setText(info.description);
        final TextView tv_cancel = (TextView) inflate.findViewById(R.id.tv_cf_update_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                alertDialog.cancel();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        TextView tv_ok = (TextView) inflate.findViewById(R.id.tv_cf_update_ok);
        if (info.forcedUpdate) {
            tv_cancel.setVisibility(View.GONE);
            alertDialog.setCancelable(false);
        }
        versionInfoUrl = info.url;
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // Exceptions thrown while starting the download are caught: the loading dialog is
                // hidden and an error toast is shown. The update dialog closes either way.
                try {
                    checkPermissionAndDownload();
                } catch (Exception e) {
                    hideLoadingDialog();
                    ToastUtils.showToast("下载错误，请稍后再试。");
                }
                alertDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 检测是否需要开启未知来源位置
     */
    private void checkPermissionAndDownload() {
        // On API 26 and up without install permission, the prompt is built once, shown unless it
        // is already showing, and the method returns. The download resumes later through code 1307
        // or onResume. Below API 26, it downloads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isHasInstallPermissionWithO()) {
                if (checkDownloadDialog == null) {
                    checkDownloadDialog = new ComAlertDialog(MainActivity.this).setTitleName("请前往系统安全设置，允许安装未知来源的应用。");
                    checkDownloadDialog.setConfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            startInstallPermissionSettingActivity();
                            checkDownloadDialog.hide();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
                if (!checkDownloadDialog.isShowing()) {
                    checkDownloadDialog.show();
                }
                return;
            }
        }
        downloadNewAPK(versionInfoUrl);
    }

    /**
     * 下载新版本
     *
     * @param url
     */
    private void downloadNewAPK(String url) {
        // The permission prompt is closed first. Without external storage, nothing is downloaded.
        // Any existing file at the update path is deleted before the download writes into it.
        if (checkDownloadDialog != null && checkDownloadDialog.isShowing()) {
            checkDownloadDialog.dismiss();
        }
        if (!Utils.checkSDCard()) {
            showToast(R.string.no_sdcoard_text);
            return;
        }
        final File newApk = new File(FileUtil.getUpDateApk());
        if (newApk.exists()) {
            newApk.delete();
        }
        showLoadingDialog("正在下载更新包，请稍后...");
        DownloadService.getInstance().startDownload(url.trim(), newApk, new DownloadService.DownloadCallBack() {
            @Override
            public void onLoading(long current, long total) {
                // Doubles avoid integer division: 2,500,000 of 10,000,000 gives 0.25 × 100 = 25. A
                // total of 0 gives NaN (cast to 0) or infinity (cast to Integer.MAX_VALUE). The
                // main-looper handler makes sure the text update runs on the main thread.
                double schedule = current;
                double all = total;
                final int num = (int) (schedule / all * 100);
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // msg.what carries the percentage, and "%%" prints a literal percent sign
                        // after it.
                        setLoadingText(String.format("当前进度：%1$d%%", msg.what));
                    }
                };
                handler.sendEmptyMessage(num);
            }

            @Override
            public void onLoadEnd(boolean result) {
                // On success the downloaded file is installed through Utils; otherwise a network
                // error toast is shown.
                hideLoadingDialog();
                if (result) {
                    Utils.noSdcardInstallApk(getApplicationContext(), newApk);
                } else {
                    ToastUtils.showToast(R.string.network_errer);
                }
            }
        });
    }

    /**
     * Maps each radio id to its page index. setCurrentItem then fires onPageSelected, which
     * updates the title bar and seat state for that page.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_main_home:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.rb_main_chat:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.rb_main_workorder:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.rb_main_manage:
                mViewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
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
        // Start and stop are reported to the application state monitor before the super calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
