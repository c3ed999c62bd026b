/*
 * Resolves branding image resources from integer meta-data entries in the application manifest,
 * falling back to built-in resources when an entry is absent. Each public getter reads one key
 * through getMetaData and treats 0 as not set.
 */
package com.valnerio.helpdesk.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valnerio.helpdesk.R;

public class OemUtils {

    private static final String TAG = OemUtils.class.getSimpleName();

    private static final String OEM_LAUNCHER_STR = "OEM_LAUNCHER";
    private static final String OEM_LOGO_STR = "OEM_LOGO";
    private static final String OEM_COPYRIGHT_STR = "OEM_COPYRIGHT";

    /*
     * 获取启动页logo
     */
    public static int getSplashLogo(Context context) {
        int splashLogoResId = getMetaData(context, OEM_LOGO_STR);
        if (splashLogoResId == 0) {
            return  R.mipmap.denglu_logo;
        }else{
            return splashLogoResId;
        }
    }

    /*
     * 获取桌面图标
     */
    public static int getLauncher(Context context) {
        int  launcherResId = getMetaData(context, OEM_LAUNCHER_STR);
        if (launcherResId == 0) {
            return  R.mipmap.ic_launcher;
        }else{
            return launcherResId;
        }
    }

    /*
     * 获取copyright图片
     */
    public static int getCopyright(Context context) {
        int  copyrightResId = getMetaData(context, OEM_COPYRIGHT_STR);
        if (copyrightResId == 0) {
            return  R.mipmap.ewei_copyright;
        }else{
            return copyrightResId;
        }
    }


    /**
     * Returns 0 when the key is missing, since Bundle.getInt defaults to 0. It also returns 0 when
     * the lookup throws, including when the application declares no meta-data and metaData is
     * null.
     */
    private static int getMetaData(Context context, String key) {
        int result = 0;
        try {
            ApplicationInfo appInfo = null;
            appInfo = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);

            result = appInfo.metaData.getInt(key);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return result;
    }
}
