/*
 * Builds File objects and directory paths under a fixed folder on external storage. BASE_FILE_PATH
 * ends with a separator, so names can be appended directly, and getImagePath adds a per-user
 * pictures folder that is created when missing.
 */
package com.valnerio.helpdesk.utility;

import android.os.Environment;

import com.valnerio.helpdesk.application.EweiDeskInfo;

import java.io.File;

public class EweiCacheFileUtils {

	private static final String BASE_FILE_PATH_NAME = "EweiHelpDesk";
	/**
	 * Computed once, when the class loads, from the external storage directory.
	 */
	public static final String BASE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASE_FILE_PATH_NAME + File.separator;
	
	/**
	 * 创建一个URL文件
	 */
	public static File getURLFile(String url, String cacheFileDir) {
		// The first argument becomes the parent path and the second the child name.
		return new File(url, cacheFileDir);
	}

	/**
	 * 获取URL文件。
	 */
	public static File getURLFile(String fileName) {
		return new File(BASE_FILE_PATH, fileName);
	}
	
	/**
	 * URL文件存否
	 */
	public static boolean haveURLFile(String fileName){
		return getURLFile(fileName).exists();
	}
	
	public static String getImagePath() {
		StringBuilder builder = new StringBuilder();
        builder.append(BASE_FILE_PATH);
        builder.append(EweiDeskInfo.getUserId());
        builder.append(File.separator);
        builder.append("pictures");
        builder.append(File.separator);

        File storageDir = new File(builder.toString());

        if (!storageDir.exists()) {
            // The result of mkdirs is ignored; the path is returned even if the folder could not
            // be created.
            storageDir.mkdirs();
        }

        return builder.toString();
	}
}
