/*
 * Writes and reads JSON strings as files under a cache directory scoped to the current user name
 * and, when a host is set, to the MD5 of that host. writeToCache, getCache and deleteCache first
 * check Utils.checkSDCard and a non-empty directory key. If either check fails, they do nothing or
 * return an empty string. getMD5Name hashes an object's Gson JSON so the same object gives the
 * same name each time.
 */
package com.valnerio.helpdesk.utility;

import android.text.TextUtils;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 缓存数据管理本地读写操作
 */
public class CacheUtils {

    private static final String TAG = "CacheUtils";
    private static final String CACHE_PATH = "cachedata";

    /**
     * 缓存数据用md5命名
     *
     * @param json 输入string json
     * @param name 缓存文件名
     * @param path 缓存目录
     */
    public static void writeToCache(String json, String name, String path) {
        if (!Utils.checkSDCard()
                || TextUtils.isEmpty(path)
                || TextUtils.isEmpty(json)) {
            return;
        }

        // The directory key is turned into a full path by getPath(String) before writing.
        String cachePath = getPath(path);
        InputStream inputStream = null;

        try {
            inputStream = new ByteArrayInputStream(json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The boolean from FileUtil.writeFile only decides whether success is logged; a failed
        // write is silent to the caller.
        if (inputStream != null &&
                FileUtil.writeFile(cachePath, name, inputStream))
            LogUtils.i(TAG, path + ":写入缓存成功 ");
    }

    /**
     * 通过文件夹名称去缓存数据用md5的文件名称为空
     *
     * @param path path  json文件缓存路径
     *
     * @return 返回json字符
     */
    public static String getCache(String path) {
        // Gson serializes null as the text "null", so this reads the file named from the MD5 of
        // that text.
        return getCache(CacheUtils.getMD5Name(null), path);
    }

    /**
     * 获取缓存数据
     *
     * @param json     传参，为了要一个用hashcode生成的动态名称，可用对象名字
     * @param cacheDir json文件缓存路径（如uplang）
     * @return 读取缓存json文件
     */
    public static String getCache(String json, String cacheDir) {
        FileInputStream input = null;
        String cacheJson = "";

        if (!Utils.checkSDCard()
                || TextUtils.isEmpty(cacheDir)) {
            return "";
        }
        // getCache hands the name to EweiCacheFileUtils.getURLFile rather than building the File
        // itself, and skips reading when that returns null.
        File file = EweiCacheFileUtils.getURLFile(getPath(cacheDir), json);

        try {
            if (file != null) {
                input = new FileInputStream(file);
                cacheJson = FileUtil.inputStream2String(input);
            }
        } catch (IOException e) {
            // 读取失败时返回空字符串
        }
        return cacheJson;
    }

    /**
     * 删除缓存文件
     *
     * @param fileNameMd5 缓存的json文件名称
     * @param path        json文件缓存路径（如uplang）
     */
    public static void deleteCache(String fileNameMd5, String path) {
        if (!Utils.checkSDCard()
                || TextUtils.isEmpty(path)) {
            return;
        }
        String cachePath = getPath(path);
        // Unlike getCache, the given name is used directly as the file name inside the cache
        // directory.
        File file = new File(cachePath, fileNameMd5);
        if (file.exists()) {
            file.delete();
            LogUtils.i(TAG, "deleteCache: 删除！");
        }
    }

    /**
     * 获取缓存文件路径
     *
     * @return 返回缓存文件路径
     */
    public static String getPath() {
        StringBuffer buffer = new StringBuffer(EweiCacheFileUtils.BASE_FILE_PATH);
        buffer.append(CACHE_PATH);
        buffer.append(File.separator);
        // The user name is appended as-is. A host adds one more level named by its MD5, so
        // different hosts for the same user get separate directories.
        buffer.append(EweiDeskInfo.getmUserName());
        if (!TextUtils.isEmpty(EweiDeskInfo.getmHost())) {
            buffer.append(File.separator);
            buffer.append(Utils.getMD5Name(EweiDeskInfo.getmHost()));
        }

        return buffer.toString();
    }

    /**
     * 获取json Cache路径
     *
     * @param key key
     * @return 返回JsonCache路径
     */
    private static String getPath(String key) {
        // Every ".json" in the key is removed, and the rest is appended straight after getPath()
        // with no separator added here.
        return getPath() + key.replace(".json", "");
    }

    /**
     * 获取对象json的MD5名称
     *
     * @param obj 输入对象
     * @return String md5格式名称
     */
    public static String getMD5Name(Object obj) {
        Gson gson = GsonUtils.getGsonUtils();
        // Objects that serialize to the same JSON get the same name.
        return Utils.getMD5Name(gson.toJson(obj));
    }
}
