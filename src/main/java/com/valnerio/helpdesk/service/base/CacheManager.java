/*
 * Stores response text as files under the app cache directory, in a "http_cache" folder. Each
 * entry is one file named by its key; encryptMD5 is offered to build keys. All access goes through
 * the single instance, and its three methods are synchronized, so a read and a write on it never
 * overlap.
 */
package com.valnerio.helpdesk.service.base;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.utility.FileUtil;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * The responses of cached requests, one file per key (the MD5 of the url and its cache key) in the
 * app's cache folder.
 */
public class CacheManager {
    public static final String TAG = "CacheManager";
    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static CacheManager mInstance;

    public static synchronized CacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new CacheManager();
        }
        return mInstance;
    }

    public static String encryptMD5(String str) {
        return Utils.getMD5Name(str);
    }

    private File getDir() {
        // Resolved on each call from the application context, so a cleared folder is located the
        // same way next time.
        return new File(EweiDeskInfo.getDeskApplication().getCacheDir(), "http_cache");
    }

    /** The stored text, or "" when there is none. */
    public synchronized String getCache(String key) {
        File file = new File(getDir(), key);
        if (!file.exists()) {
            // A missing file and a failed read both give "", so callers cannot tell them apart
            // from an empty stored value.
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            String cache = FileUtil.inputStream2String(in);
            in.close();
            return cache;
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            return "";
        }
    }

    public synchronized void putCache(String key, String value) {
        try {
            // A null value is written as an empty file, which a later getCache also reads back as
            // "".
            FileUtil.writeFile(getDir().getPath(), key, new ByteArrayInputStream(value == null ? new byte[0] : value.getBytes("UTF-8")));
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    public synchronized void removeAllCache() {
        // Deletes the whole cache folder and every entry in it at once.
        FileUtil.deleteDir(getDir());
    }
}
