/*
 * Applies hot-fix patches at startup. init builds a PatchManager tied to the app version, loads
 * the patches it already holds, and then asks the server for the newest patch version. If the
 * server's version code is higher than the one stored in shared preferences, the patch is
 * downloaded to a fixed cache file, added, and its version recorded. The downloaded file is then
 * deleted. The singleton keeps the PatchManager that the download callback uses, so init must
 * succeed before any callback fires.
 */
package com.valnerio.helpdesk.application;

import android.content.Context;

import com.alipay.euler.andfix.patch.PatchManager;
import com.valnerio.helpdesk.entity.VersionInfo;
import com.valnerio.helpdesk.service.AdminService;
import com.valnerio.helpdesk.service.DownloadService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.EweiCacheFileUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.Utils;

import java.io.File;
import java.io.IOException;

/**
 * 热修复管理
 */
public class EweiAndfixManager {
    public static final String TAG = EweiAndfixManager.class.getSimpleName();
    private static EweiAndfixManager instance;
    private PatchManager patchManager = null;
    /**
     * One fixed path serves every download, so each new patch lands in the same file, and that
     * file is deleted after addPatch is tried.
     */
    private static final String PATCH_FILENAME = EweiCacheFileUtils.BASE_FILE_PATH + "ewei.apatch";
    /**
     * Holds the version code of the last patch that was added successfully.
     */
    private static final String EWEIANDFIX_SHAREDPREFS_KEY = "andfix_key";

    private EweiAndfixManager() {

    }

    public static synchronized EweiAndfixManager getInstance() {

        if (instance == null) {
            instance = new EweiAndfixManager();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        // With a null context nothing is set up: patchManager stays null and no update check runs.
        if (context == null) {
            return;
        }
        patchManager = new PatchManager(context);
        patchManager.init(Utils.getVersion(context));
        // Loading comes before the server check, so patches added on earlier runs take effect now,
        // whatever the network result.
        patchManager.loadPatch();
        checkPatchInfo();
    }

    /**
     * 检查补丁更新
     */
    private void checkPatchInfo() {
        // Default -1 means no patch yet. For example, a server version 3 is greater than -1, so it
        // downloads. Once 3 is stored, a later report of 3 is skipped.
        final int patchVersionCode = (Integer) EweiDeskInfo.getmSharedPrefs().getParam(EWEIANDFIX_SHAREDPREFS_KEY, -1);
        AdminService.getInstance().checkUpdatePatch(new EweiCallBack.RequestListener<VersionInfo>() {
            @Override
            public void requestInfo(VersionInfo data, boolean isSuccess, boolean isNotChange) {
                // isNotChange is not consulted; only success, non-null data and a strictly greater
                // version code trigger a download.
                if (isSuccess && data != null && data.versionCode > patchVersionCode) {
                    downLoadAndAndPath(data.url, data.versionCode);
                }
            }
        });
    }

    /**
     * 下载后添加补丁
     *
     * @param patchUrl    补丁路径
     * @param versionCode 补丁版本号
     */
    private void downLoadAndAndPath(String patchUrl, final int versionCode) {
        // Without an SD card the check ends quietly and the stored version stays unchanged, so the
        // next init tries again.
        if (!Utils.checkSDCard()) {
            return;
        }
        final File apatchFile = new File(PATCH_FILENAME);
        DownloadService.getInstance().startDownload(patchUrl, apatchFile, new DownloadService.DownloadCallBack() {
            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onLoadEnd(boolean isComplete) {
                // An incomplete download adds nothing and records no version.
                if (isComplete) {
                    try {
                        patchManager.addPatch(PATCH_FILENAME);
                        // The version is stored only after addPatch returns. On IOException it
                        // stays at the old value, so the next startup downloads the patch again.
                        EweiDeskInfo.getmSharedPrefs().setParam(EWEIANDFIX_SHAREDPREFS_KEY, versionCode);
                    } catch (IOException e) {
                        LogUtils.e(TAG, e.getMessage());
                    } finally {
                        // Runs whether or not adding succeeded, so the downloaded file never stays
                        // on disk after a completed download.
                        if (apatchFile.exists()) {
                            apatchFile.delete();
                        }
                    }
                }
            }
        });
    }

}
