/*
 * Chooses which backend environment the app talks to and builds the service addresses from that
 * choice. The environment code is kept in the shared preferences held by EweiDeskInfo and is
 * reread on every getSettingType call, so getSuffix, getTypeName and isDebug always follow the
 * stored value. The host from EweiDeskInfo decides between the http and https scheme. The push and
 * asset addresses are cached in static fields, and the push address stays fixed until
 * reSetEweiPushUrl clears it.
 */
package com.valnerio.helpdesk.application;

import android.text.TextUtils;

import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.ToastUtils;

/**
 * <p>Description : EWEI域名配置文件 </p>
 */

public class EweiSettingConfig {

    private static final String TAG = EweiSettingConfig.class.getSimpleName();
    /**
     * Mirror of the stored environment code, overwritten each time getSettingType reads the
     * preferences.
     */
    private static int SETTING_TYPE; // 设置的环境

    private static final int SETTING_TYPE_COM = 0; // 服务器生产
    private static final int SETTING_TYPE_ORG = 1; // 服务器测试
    private static final int SETTING_TYPE_DEV = 2; // 服务器开发

    private static final String SETTING_TYPE_COM_STR = "valnerio.com"; // 服务器生产
    private static final String SETTING_TYPE_ORG_STR = "itkeeping.com"; // 服务器测试
    private static final String SETTING_TYPE_DEV_STR = "ewei.dev"; // 服务器开发

    private static final String SETTING_TYPE_KEY = "now_default_setting_type";

    /**
     * Used when nothing is stored yet and when the preferences object is unavailable.
     */
    private static final int NOW_DEFAULT_SETTING_TYPE = SETTING_TYPE_COM;
    private static String mPushCometdUrl; // 推送地址
    private static String mAssetUrl; // 资产地址

    public static boolean isDebug() {
        // Any code other than production counts as debug, including an unrecognised stored value.
        return getSettingType() != SETTING_TYPE_COM;
    }

    /**
     * 切换网络环境
     */
    public static void switchNetwork() {
        // Toggles only between production and test, so a stored development code also switches to
        // production.
        if (getSettingType() == SETTING_TYPE_COM) {
            setSettingType(SETTING_TYPE_ORG);
        } else {
            setSettingType(SETTING_TYPE_COM);
        }
        ToastUtils.showToast(String.format("切换服务环境 %1$s", getTypeName()));
        LogUtils.i(TAG, getSuffix());
    }

    /**
     * 更改后台设置的服务
     * @param type 服务类型
     */
    private static void setSettingType(int type) {
        SETTING_TYPE = type;
        // Persisted immediately, so the choice survives restarts and the next getSettingType read
        // sees it.
        EweiDeskInfo.getmSharedPrefs().setParam(SETTING_TYPE_KEY, SETTING_TYPE);
    }

    /**
     * 获取后台设置的服务
     * @return 当前请求服务类型
     */
    private static int getSettingType() {
        if (EweiDeskInfo.getmSharedPrefs() != null) {
            // A value of -1 marks a key that was never written, and the default is then stored so
            // later reads find a real value. Without preferences nothing is written and production
            // is returned.
            SETTING_TYPE = (int) EweiDeskInfo.getmSharedPrefs().getParam(SETTING_TYPE_KEY, new Integer(-1));
            if (SETTING_TYPE == -1) {
                setSettingType(NOW_DEFAULT_SETTING_TYPE);
            }
            return SETTING_TYPE;
        } else {
            return NOW_DEFAULT_SETTING_TYPE;
        }
    }

    /**
     * 获取当前服务的名字
     * @return 服务名
     */
    public static String getTypeName() {
        String typeName;
        switch (getSettingType()) {
            case SETTING_TYPE_COM:
                typeName = "生产库";
                break;
            case SETTING_TYPE_ORG:
                typeName = "测试库";
                break;
            case SETTING_TYPE_DEV:
                typeName = "开发库";
                break;
            default:
                typeName = "未知";
                break;
        }
        return typeName;
    }

    /**
     * 获取后台设置的域名后缀
     * @return :域名后缀
     */
    public static String getSuffix() {
        String url;
        switch (getSettingType()) {
            case SETTING_TYPE_COM:
                url = SETTING_TYPE_COM_STR;
                break;
            case SETTING_TYPE_ORG:
                url = SETTING_TYPE_ORG_STR;
                break;
            case SETTING_TYPE_DEV:
                url = SETTING_TYPE_DEV_STR;
                break;
            default:
                // An unknown stored code falls back to the production suffix, while getTypeName
                // reports it as unknown.
                url = SETTING_TYPE_COM_STR;
                break;
        }
        return url;
    }

    /**
     * 消息推送地址
     *
     * @return 推送URL
     */
    public static String getEweiPushUrls() {
        if (TextUtils.isEmpty(mPushCometdUrl)) {
            String host = EweiDeskInfo.getmHost();
            if (host.contains("http://")) {
                mPushCometdUrl = "ws://" + String.format("%1$s/cometd", host.replace("http://", ""));
            } else if (host.contains("https://")) {
                mPushCometdUrl = "wss://" + String.format("%1$s/cometd", host.replace("https://", ""));
            } else {
                mPushCometdUrl = "ws://" + String.format("push.%1$s/cometd", getSuffix());
            }
        }
        return mPushCometdUrl;
    }

    /**
     * 重置URL
     */
    public static void reSetEweiPushUrl() {
        mPushCometdUrl = "";
    }

    /**
     * 获取Admin 地址
     * @return admin 地址
     */
    public static String getEweiAdminUrls() {
        return String.format("%1$s://admin.%2$s", getHostScheme(), getSuffix());
    }

    private static String getHostScheme() {
        String host = EweiDeskInfo.getmHost();
        return (host != null && host.contains("https://")) ? "https" : "http";
    }

    /**
     * 资产地址
     *
     * @return VE URL
     */
    public static String getVeHost() {
        return String.format("%1$s://ve.%2$s", getHostScheme(), getSuffix());
    }

    public static String getmAssetUrl() {
        // Falls back to the ve subdomain address until setmAssetUrl stores a non-empty value.
        if (TextUtils.isEmpty(mAssetUrl)) {
            return getVeHost();
        } else {
            return mAssetUrl;
        }
    }

    public static void setmAssetUrl(String mAssetUrl) {
        // An empty argument leaves any previously stored asset address untouched.
        if (TextUtils.isEmpty(mAssetUrl)) {
            return;
        } else {
            // A bare address borrows the scheme of the host. If the host has neither scheme, the
            // address is stored unchanged.
            if (!mAssetUrl.contains("http://") && !mAssetUrl.contains("https://")){
                String host = EweiDeskInfo.getmHost();
                if (host.contains("http://")) {
                    mAssetUrl = "http://" + mAssetUrl;
                } else if (host.contains("https://")) {
                    mAssetUrl = "https://" + mAssetUrl;
                }
            }
        }
        EweiSettingConfig.mAssetUrl = mAssetUrl;
    }

    /**
     * 版本号
     * @return .1
     */
    public static String getVersionName() {
        return ".1";
    }

    public static final int SWITCH_NUM_MAX = 10;
    public static final long SWITCH_TIME_MAX = 2000L;

}
