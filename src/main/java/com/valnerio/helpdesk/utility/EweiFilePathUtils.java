/*
 * Resolves the pic, video, audio and file subfolders under a fixed folder on external storage and
 * creates each one the first time its path is asked for. The have* checks build a File for a name
 * inside one of those folders and report whether it exists. Because of this, even a plain
 * existence check creates the folder as a side effect.
 */
package com.valnerio.helpdesk.utility;

import android.os.Environment;

import java.io.File;

public class EweiFilePathUtils {

	private static final String BASE_FILE_PATH_NAME = "EweiHelpFile";
	private static final String BASE_EWEI_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASE_FILE_PATH_NAME;
	private static final String IMG_PATH_NAME = "pic";
	private static final String VIDEO_PATH_NAME = "video";
	private static final String AUDIO_PATH_NAME = "audio";
	private static final String FILE_PATH_NAME = "file";

	/**
	 * 获取图片路径
	 */
	public static String getImgPath(){
		return getPathForName(IMG_PATH_NAME);
	}

	/**
	 * 获取视频路径
	 */
	public static String getVideoPath(){
		return getPathForName(VIDEO_PATH_NAME);
	}

	/**
	 * 获取录音路径
	 */
	public static String getAudioPath(){
		return getPathForName(AUDIO_PATH_NAME);
	}

	/**
	 * 获取附件路径
	 */
	public static String getFilePath(){
		return getPathForName(FILE_PATH_NAME);
	}

	private static String getPathForName(String name){
		// java.io.File drops the trailing separator, so getPath returns the folder without one and
		// callers must add a separator before appending names.
		File audioFile = new File(BASE_EWEI_PATH + File.separator + name + File.separator);
		if (!audioFile.exists()){
			// The result of mkdirs is ignored; the path is returned whether or not creation
			// succeeded.
			audioFile.mkdirs();
		}
		return audioFile.getPath();
	}

	/**
	 * 附件文件存否
	 */
	public static boolean haveAttachmentFile(String fileName){
		// Looks only inside the attachment folder; the name is appended as a child path.
		return getURLFile(getFilePath(), fileName).exists();
	}

	/**
	 * video文件存否
	 */
	public static boolean haveVideoFile(String fileName){
		return getURLFile(getVideoPath(), fileName).exists();
	}

	/**
	 * img文件存否
	 */
	public static boolean haveImgFile(String fileName){
		return new File(getImgPath(), fileName).exists();
	}

	/**
	 * 创建一个URL文件
	 */
	public static File getURLFile(String url, String cacheFileDir) {
		return new File(url, cacheFileDir);
	}
}
