/*
 * Holds process-wide session state in static fields: token, host, user and engineer IDs, provider
 * and user info, OEM config, feature flags, and the application and WebSocket service references.
 * Most getters keep a memory copy. When that copy is empty or null they fill it from one shared
 * SharedPreferencesUtils instance ("EHD_SPU") or from a CacheUtils file. Setters update memory and
 * persist. Changing the token or host resets BaseService's Retrofit client so the next request
 * uses the new value. setDeskApplication must run before the no-argument getmSharedPrefs or
 * getResources, because both build from the stored application.
 */
package com.valnerio.helpdesk.application;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.OEMConfig;
import com.valnerio.helpdesk.entity.ProviderInfo;
import com.valnerio.helpdesk.service.WebSocketService;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.utility.CacheUtils;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.SharedPreferencesUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class EweiDeskInfo {

    /**
     * Source of the context used to build the preferences and resources objects.
     */
    private static EweiHelpDeskApplication mEweiHelpDeskApplication;
    private static String mToken;
    private static String mHost;
    private static String mNotifyLogTime;

    /**
     * 用户名
     */
    private static String mUserName;

    /**
     * 用户ID
     */
    private static String userId;

    /**
     * 工程师Id
     */
    private static String engineerID;

    /**
     * 是否第一次进入应用
     */
    private static boolean isFirstLogin;

    private static String qiniuToken;

    /**
     * Created once; whichever getmSharedPrefs overload runs first decides the context it is built
     * with.
     */
    private static SharedPreferencesUtils mSharedPrefs;

    /**
     * 全局Resources
     */
    private static Resources resources;

    private static WebSocketService wsService;

    private static OEMConfig oemConfig;

    public static WebSocketService getWsService() {
        return wsService;
    }

    public static void setWsService(WebSocketService wsService) {
        EweiDeskInfo.wsService = wsService;
    }

    public static String getmNotifyLogTime() {
        if (TextUtils.isEmpty(mNotifyLogTime)) {
            // Defaults to "0" when no notification time has been saved.
            mNotifyLogTime = (String) getmSharedPrefs().getParam("ewei_notify_time", "0");
        }
        return mNotifyLogTime;
    }

    public static void setmNotifyLogTime(String lastNotifyLogTime) {
        mNotifyLogTime = lastNotifyLogTime;
        getmSharedPrefs().setParam("ewei_notify_time", mNotifyLogTime);
    }

    /**
     * 标志是否有通知公告
     */
    private static Boolean isHasNewNotifyLog;

    public static boolean isNotifyToggle() {
        // A null Boolean means not loaded yet. The cache file is read once, and a missing or
        // unparsable value becomes false.
        if (isHasNewNotifyLog == null) {
            String mNotifyToggle = CacheUtils.getCache("isHasNewNotifyLog", "/isHasNewNotifyLog");
            if (!TextUtils.isEmpty(mNotifyToggle)) {
                isHasNewNotifyLog = GsonUtils.parsingHttpToT(mNotifyToggle,
                        Boolean.class);
            }
            if (isHasNewNotifyLog == null) {
                isHasNewNotifyLog = false;
            }
        }
        return isHasNewNotifyLog;
    }

    public static void setNotifyToggle(boolean hasNewNotifyLog) {

        // The memory value changes first, then it is written as JSON to the "/isHasNewNotifyLog"
        // cache file so it survives restarts.
        isHasNewNotifyLog = hasNewNotifyLog;
        Gson gson = GsonUtils.getGsonUtils();
        CacheUtils.writeToCache(!(gson instanceof Gson) ? gson.toJson(isHasNewNotifyLog)
                : NBSGsonInstrumentation.toJson(gson, isHasNewNotifyLog), "isHasNewNotifyLog", "/isHasNewNotifyLog");
    }

    /**
     * 获取Application
     *
     * @return
     */
    public static EweiHelpDeskApplication getDeskApplication() {
        return mEweiHelpDeskApplication;
    }

    /**
     * 设置Application
     *
     * @param application
     */
    public static void setDeskApplication(EweiHelpDeskApplication application) {

        // The application is stored before the toast setup runs.
        mEweiHelpDeskApplication = application;
        // 设置全局Toast
        ToastUtils.initToast();
    }

    private static Boolean isOpenLoction;

    public static boolean isOpenLoction() {

        if (isOpenLoction == null) {
            // The cache key includes the user ID, so each user keeps a separate setting. With
            // nothing stored, location defaults to on.
            String mCompany = CacheUtils.getCache("isopenloction" + getUserId(), "/isopenloction");
            if (!TextUtils.isEmpty(mCompany)) {
                isOpenLoction = GsonUtils.parsingHttpToT(mCompany,
                        Boolean.class);
            }
            if (isOpenLoction == null) {
                isOpenLoction = true;
            }
        }
        return isOpenLoction;
    }

    public static void clearIsOpenLoction() {
        // Resetting to null makes the next isOpenLoction reload from cache, for example under a
        // different user ID.
        isOpenLoction = null;
    }

    public static String getOemPhoto() {
        // Returns the photo URL only when a config exists, its open flag is true and it has a
        // photo; otherwise null.
        if (oemConfig != null && oemConfig.open && oemConfig.photo != null)
            return oemConfig.photo.contentUrl;
        return null;
    }

    public static OEMConfig getOemConfig() {
        return oemConfig;
    }

    public static void setOemConfig(OEMConfig config) {
        oemConfig = config;
    }

    /**
     * 设置是否开启定位
     *
     * @param isOpenLoction
     */
    public static void setIsOpenLoction(boolean isOpenLoction) {

        EweiDeskInfo.isOpenLoction = isOpenLoction;
        Gson gson = GsonUtils.getGsonUtils();
        Boolean open = isOpenLoction;
        CacheUtils.writeToCache(!(gson instanceof Gson) ? gson.toJson(open)
                : NBSGsonInstrumentation.toJson(gson, open), "isopenloction" + getUserId(), "/isopenloction");
    }

    private static ProviderInfo providerInfo;

    public static String getProviderID() {

        if (providerInfo == null) {
            providerInfo = getProviderInfo();
        }

        // Falls back to "0" when no provider is in memory or preferences.
        return providerInfo != null ? String.valueOf(providerInfo.id) : "0";
    }

    public static ProviderInfo getProviderInfo() {
        // Only a non-null result is cached, so a missing provider is looked up in preferences on
        // every call.
        if (providerInfo == null)
            providerInfo = getmSharedPrefs().getObject("provider_info", ProviderInfo.class);
        return providerInfo;
    }

    public static void setProvider(ProviderInfo provider) {

        providerInfo = provider;
        getmSharedPrefs().setObject("provider_info", provider);
    }

    public static String getmToken() {
        if (TextUtils.isEmpty(mToken)) {
            mToken = (String) getmSharedPrefs().getParam("user_token", "");
        }
        return mToken;
    }

    public static void setmToken(String token) {

        mToken = token;
        getmSharedPrefs().setParam("user_token", token);
        // The reset comes after the token is stored, so a rebuilt client can see the new token.
        BaseService.resetRetrofit();
    }

    public static void removeToken() {

        mToken = "";
        // Unlike setmToken, removal does not reset the Retrofit client.
        getmSharedPrefs().remove("user_token");
    }

    public static String getmHost() {

        if (TextUtils.isEmpty(mHost)) {
            mHost = (String) getmSharedPrefs().getParam("provider_domain", "");
        }
        if (!mHost.contains("http://") && !mHost.contains("https://")) {
            mHost = mHost.contains(EweiSettingConfig.getSuffix()) ? "https://" + mHost : "http://" + mHost;
        }
        return mHost;
    }

    public static void changeHost() {
        mHost = getmHost().replace("http://", "https://");
        BaseService.resetRetrofit();
        getmSharedPrefs().setParam("provider_domain", mHost);
    }

    public static void setmHost(String splitHost) {
        if (!TextUtils.isEmpty(splitHost)) {
            // Applies the same scheme rule as getmHost before saving. Null or empty input changes
            // nothing.
            if (!splitHost.contains("http://") && !splitHost.contains("https://")) {
                splitHost = splitHost.contains(EweiSettingConfig.getSuffix()) ? "https://" + splitHost : "http://" + splitHost;
            }
            mHost = splitHost;
            BaseService.resetRetrofit();
            getmSharedPrefs().setParam("provider_domain", splitHost);
        }
    }

    /**
     * 直接保存域名，不补全协议前缀
     *
     * @param splitHost 域名
     */
    public static void setEnterHost(String splitHost) {
        if (!TextUtils.isEmpty(splitHost)) {
            // Unlike setmHost, the value is saved exactly as given.
            mHost = splitHost;
            BaseService.resetRetrofit();
            getmSharedPrefs().setParam("provider_domain", splitHost);
        }
    }

    public static String getmUserName() {
        if (TextUtils.isEmpty(mUserName)) {
            mUserName = (String) getmSharedPrefs().getParam("user_name", "");
        }
        return mUserName;
    }

    public static int getTicketPushFlag(Context context){
        // The stored value is cast to Integer and defaults to 0 when absent; the same holds for
        // getTicketId.
        return (Integer)getmSharedPrefs(context).getParam("ticket_push_flag",0);
    }

    public static void setTicketPushFlag(Context context,int flag){
        getmSharedPrefs(context).setParam("ticket_push_flag",flag);
    }

    public static int getTicketId(Context context){
        return (Integer)getmSharedPrefs(context).getParam("ticket_push_id",0);
    }

    public static void setTicketId(Context context,int ticketId){
        getmSharedPrefs(context).setParam("ticket_push_id",ticketId);
    }

    public static void setmUserName(String splitUserName) {

        // Empty names are ignored; clearUserName is the way to erase the stored name.
        if (!TextUtils.isEmpty(splitUserName)) {
            mUserName = splitUserName;
            getmSharedPrefs().setParam("user_name", splitUserName);
        }
    }

    public static void clearUserName() {
        mUserName = "";
        getmSharedPrefs().remove("user_name");
    }

    public static String getUserId() {
        // 只获取一次
        if (TextUtils.isEmpty(userId)) {
            // Uses the stored value's string form, or "0" when absent. Once set, the memory copy
            // is kept for the process.
            userId = getmSharedPrefs().getParam("user_id", "0").toString();
        }
        return userId;
    }

    public static void setUserId(String splitUserId) {
        if (!TextUtils.isEmpty(splitUserId)) {
            userId = splitUserId;
            getmSharedPrefs().setParam("user_id", splitUserId);
        }
    }

    public static String getEngineerID() {
        // 只获取一次
        if (TextUtils.isEmpty(engineerID)) {
            // Same lazy rule as getUserId, under key "engineer_id" with default "0".
            engineerID = getmSharedPrefs().getParam("engineer_id", "0").toString();
        }
        return engineerID;
    }

    public static void setEngineerID(String id) {
        if (!TextUtils.isEmpty(id)) {
            engineerID = id;
            getmSharedPrefs().setParam("engineer_id", id);
        }
    }

    private static Engineer userInfo;

    public static Engineer getUserInfo() {
        if (userInfo == null)
            userInfo = (Engineer) getmSharedPrefs().getObject("user_info", Engineer.class);
        return userInfo;
    }

    public static void setUserInfo(Engineer engineer) {
        if (engineer != null) {
            userInfo = engineer;
            getmSharedPrefs().setObject("user_info", engineer);
            // Saving an engineer also updates the user ID when it carries a user with an id. A
            // null engineer changes nothing.
            if (engineer.user != null && engineer.user.id != null) {
                setUserId(engineer.user.id.toString());
            }
        }
    }

    public static boolean isFirstLogin() {
        // Memory only, so the flag is false at every process start until set.
        return isFirstLogin;
    }

    public static void setIsFirstLogin(boolean isFirstLogin) {
        EweiDeskInfo.isFirstLogin = isFirstLogin;
    }

    public static String getQiniuToken() {
        if (TextUtils.isEmpty(qiniuToken)) {
            qiniuToken = getmSharedPrefs().getParam("qiniu_token", "").toString();
        }
        return qiniuToken;
    }

    public static void setQiniuToken(String splitQiniuToken) {
        // Empty tokens are ignored, so the previous token stays in memory and preferences.
        if (TextUtils.isEmpty(splitQiniuToken)) {
            return;
        }
        qiniuToken = splitQiniuToken;
        getmSharedPrefs().setParam("qiniu_token", splitQiniuToken);
    }

    public static SharedPreferencesUtils getmSharedPrefs() {
        if (mSharedPrefs == null) {
            // Builds from the stored application, so it depends on setDeskApplication having run
            // first.
            mSharedPrefs = new SharedPreferencesUtils(getDeskApplication(), "EHD_SPU");
        }
        return mSharedPrefs;
    }

    public static SharedPreferencesUtils getmSharedPrefs(Context context) {
        // The context matters only on first creation; afterwards the existing instance is returned
        // whatever context is passed.
        if (mSharedPrefs == null) {
            mSharedPrefs = new SharedPreferencesUtils(context, "EHD_SPU");
        }
        return mSharedPrefs;
    }

    public static Resources getResources() {
        if (resources == null) {
            // Read from the application once and then kept for the process.
            resources = getDeskApplication().getResources();
        }
        return resources;
    }

    /**
     * Memory only and not persisted, so it is null after a restart until set again.
     */
    private static String thisTicketId;

    /**
     * 获取当前工单Id
     *
     * @return
     */
    public static String getThisTicketId() {
        return thisTicketId;
    }

    /**
     * 设置当前工单Id
     *
     * @param thisTicketId 当前工单Id
     */
    public static void setThisTicketId(String thisTicketId) {
        EweiDeskInfo.thisTicketId = thisTicketId;
    }

}
