/*
 * Builds File locations for images in an "image" folder, either on external storage or in the
 * app's private files directory, and writes Bitmaps into the private folder as JPEG. Each save
 * method returns the written file's path, or "" when the bitmap is null or writing throws.
 */
package com.valnerio.helpdesk.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TempFileManager {
	private static final String IMAGE_SUBPATH = "/image/";

	public static File createCameraFile(String fileName) {
		File imageFile = null;
		String strPath = Environment.getExternalStorageDirectory()+IMAGE_SUBPATH;
		File parent = new File(strPath);
		if (!parent.exists()) {
			// mkdir creates only this one folder level, and the File returned is not created on
			// disk here.
			parent.mkdir();
		}
		imageFile = new File(parent, fileName);
		return imageFile;
	}

	public static File createImageFile(Context context, String fileName) {
		File imageFile = null;
		String strPath = context.getFilesDir().getAbsolutePath() + IMAGE_SUBPATH;
		File parent = new File(strPath);
		if (!parent.exists()) {
			parent.mkdir();
		}
		imageFile = new File(parent, fileName);
		return imageFile;
	}

	/**
	 * quality is passed straight to Bitmap.compress as the JPEG quality, from 0 to 100. Any
	 * existing file with the same name is overwritten.
	 */
	public static String saveImageFileCompress(Context context, String fileName, int quality, Bitmap bitmap){
		if (bitmap == null) return "";
		String strRet = "";
		File imageFile = createImageFile(context, fileName);

		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(imageFile);
			boolean isCompress = bitmap.compress(Bitmap.CompressFormat.JPEG,
					quality, outputStream);
			if (isCompress) {
				outputStream.flush();
				outputStream.close();
			}
			strRet = imageFile.getPath();
		} catch (IOException e) {
			LogUtils.e("saveImageFileCompress", e.toString());
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					LogUtils.e("saveImageFileCompress", e.toString());
				}
			}
		}
		return strRet;
	}
	public static String saveImageFile(Context context, String fileName, Bitmap bitmap){
		// Uses a fixed JPEG quality of 50.
		return saveImageFileCompress(context, fileName, 50, bitmap);
	}

	public static String saveMapFile(Context context, Bitmap bitmap){
		if (bitmap == null) return "";
		String strRet = "";
		// The file name is the current epoch milliseconds followed by ".jpg", and it is compressed
		// at quality 80.
		File imageFile = createImageFile(context, String.valueOf(System.currentTimeMillis()) + ".jpg");

		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(imageFile);
			boolean isCompress = bitmap
					.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
			if (isCompress) {
				outputStream.flush();
				outputStream.close();
			}
			strRet = imageFile.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return strRet;
	}
}
