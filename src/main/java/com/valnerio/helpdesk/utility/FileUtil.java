/*
 * Measures files and directory trees, formats byte counts, resolves MIME types and file-type
 * icons, and writes streams or HTTP download bodies to disk. The three public size methods share
 * one path. A directory is summed recursively by getFileSizes and a plain file is measured by
 * getFileSize. Any exception during either leaves the size at 0. That count is then returned as a
 * raw long, a double in a chosen unit, or a text with a unit suffix. The writeFile methods and
 * writeFile2Disk copy their input in 1024-byte chunks; the first two report success as a boolean,
 * while writeFile2Disk reports through an optional callback.
 */
package com.valnerio.helpdesk.utility;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.service.DownloadService;
import com.valnerio.helpdesk.utility.sqlitedao.MimeTypeDao;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Response;

@NBSInstrumented
public class FileUtil {
    /**
     * Log tag for messages sent through LogUtils by the methods of this class.
     */
    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * 获取文件或文件夹大小
     *
     * @param fileOrDir 文件或文件夹路径
     * @return 文件字节大小
     */
    public static long getFileOrFilesSize(String fileOrDir) {
        File file = new File(fileOrDir);
        long fileSize = 0;
        // The size stays 0 when the path is missing or when measuring throws, so a result of 0 can
        // mean either an empty file or a failure.
        try {
            if (file.isDirectory()) {
                fileSize = getFileSizes(file);
            } else {
                fileSize = getFileSize(file);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            Log.e("获取文件大小", "获取失败!");
        }
        return fileSize;
    }

    /**
     * 获取文件或文件夹大小
     *
     * @param fileOrDir 文件或文件夹路径
     * @param sizeType  文件大小类型
     * @return 指定格式的文件字节大小
     */
    public static double getFileOrFilesSize(String fileOrDir, int sizeType) {
        // Measures the same way as the single-argument overload, then converts through
        // formetFileSize(long, int), so an unrecognised sizeType yields 0.0.
        File file = new File(fileOrDir);
        long fileSize = 0;
        try {
            if (file.isDirectory()) {
                fileSize = getFileSizes(file);
            } else {
                fileSize = getFileSize(file);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            Log.e("获取文件大小", "获取失败!");
        }
        return formetFileSize(fileSize, sizeType);
    }
    /**
     * 获取文件或文件夹大小
     *
     * @param fileOrDir 文件或文件夹路径
     * @return 友好型文件大小（带B、Kb、Mb、GB结尾的文本）
     */
    public static String getAutoFileOrFilesSize(String fileOrDir) {
        // Measures the same way as the other overloads, then renders through formetFileSize(long),
        // e.g. 1536 bytes gives "1.50KB".
        File file = new File(fileOrDir);
        long fileSize = 0;
        try {
            if (file.isDirectory()) {
                fileSize = getFileSizes(file);
            } else {
                fileSize = getFileSize(file);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            Log.e("获取文件大小", "获取失败!");
        }
        return formetFileSize(fileSize);
    }

    /**
     * 获取文件指定文件的大小
     *
     * @param file 文件
     * @return 文件大小
     * @throws Exception
     */
    private static long getFileSize(File file) throws Exception {
        // The byte count is FileInputStream.available() on a freshly opened stream. A missing file
        // is logged and counted as 0 instead of throwing, while a failure to open an existing file
        // propagates to the caller.
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 获取文件夹大小
     *
     * @param file File类型
     * @return 文件夹的字节大小
     * @throws Exception
     */
    private static long getFileSizes(File file) throws Exception {
        // Sums sizes depth-first: subdirectories recurse and files go through getFileSize, so an
        // empty directory contributes 0. Any exception anywhere in the walk ends it and reaches
        // the public caller, which then reports 0 rather than a partial sum.
        long size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFileSizes(fileList[i]);
            } else {
                size = size + getFileSize(fileList[i]);
            }
        }
        return size;
    }

    /**
     * 字节数转换为合适单位的文本
     *
     * @param fileS 文件字节大小
     * @return 带B、Kb、Mb、GB结尾的文本
     */
    private static String formetFileSize(long fileS) {
        // Picks the largest unit the value reaches in 1024-based steps: below 1024 is bytes, below
        // 1048576 (1024²) is KB, below 1073741824 (1024³) is MB, and anything larger is GB. The
        // pattern "#.00" always prints two decimals, so 512 gives "512.00B" and 1536 gives
        // 1536/1024 = 1.5 → "1.50KB"; zero is special-cased to "0B". Here the decimal separator
        // follows the device locale.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * Unit selectors accepted by getFileOrFilesSize(String, int); any value outside 1..4 falls to
     * the default branch and the conversion returns 0.
     */
    private static final int SIZETYPE_B = 1;//获取文件大小单位为B的double值
    private static final int SIZETYPE_KB = 2;//获取文件大小单位为KB的double值
    private static final int SIZETYPE_MB = 3;//获取文件大小单位为MB的double值
    private static final int SIZETYPE_GB = 4;//获取文件大小单位为GB的double值

    /**
     * 字节数转换为合适单位的数值
     *
     * @param fileS   文件字节大小
     * @param sizeType 转换单位
     * @return 文件某一确定单位的数值
     */
    private static double formetFileSize(long fileS, int sizeType) {
        // The value is rounded to two decimals by formatting and parsing back; Double.valueOf
        // expects a '.' separator, so the format uses it whatever the device's locale.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        double fileSizeLong = 0;
        // Example: 3145728 bytes with SIZETYPE_MB gives 3145728/1048576 = 3.0, formatted as "3.00"
        // and parsed back to 3.0. 1000 bytes with SIZETYPE_KB gives 0.9765625, formatted as ".98"
        // and parsed as 0.98.
        switch (sizeType) {
            case SIZETYPE_B:
                fileSizeLong = Double.valueOf(df.format((double) fileS));
                break;
            case SIZETYPE_KB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
                break;
            case SIZETYPE_MB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
                break;
            case SIZETYPE_GB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
                break;
            default:
                break;
        }
        return fileSizeLong;
    }

    /**
     * Returns the text after the last '/', e.g. "/sdcard/a/b.png" gives "b.png". With no '/'
     * present, lastIndexOf is -1, so substring starts at 0 and the whole string comes back.
     */
    public static String getFileName(String path) {

        return  path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Returns the MIME type that MimeTypeMap knows for the lower-cased text after the last dot,
     * e.g. "Report.PDF" → "pdf" → "application/pdf". Null comes back in several cases: a null
     * name, a name with no dot, a name whose only dot is its first character such as ".nomedia",
     * or an extension MimeTypeMap does not know.
     */
    public static String getMimeTypeFileSuffix(final String fileName) {
        if (fileName == null) {
            return null;
        }
        String fileSuffix = null;
        // Look for a dot delimiter in the fileName
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex > 0) {
            // Get the suffix following the delimiter
            fileSuffix = fileName.substring(dotIndex + 1);
            if (fileSuffix != null) {
                // Convert the suffix to lowercase
                fileSuffix = fileSuffix.toLowerCase();
                // Look up a MimeTypeMap for a valid mimetype for the suffix
                fileSuffix = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileSuffix);
            }
        }
        return fileSuffix;
    }

    /**
     * Looks the extension up in the app's own MIME table through MimeTypeDao first, closing the
     * database right after the single query. Only on API level 22 (LOLLIPOP_MR1) and above does an
     * empty result fall back to MimeTypeMap; on older devices the database answer is returned as
     * it is, possibly null. The extension comes from getExtName, so a name without a dot is looked
     * up whole.
     */
    public static String getMimeType(String fileName, Context context) {
        String type = null;
        String fileEndingName = getExtName(fileName);
        MimeTypeDao mimeTypeDao = new MimeTypeDao(context);
        type = mimeTypeDao.getMimeType(fileEndingName);
        mimeTypeDao.closeDataBase();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {

            //if not get from database, get from getMimeTypeFromExtension.
            if (TextUtils.isEmpty(type) && !TextUtils.isEmpty(fileEndingName)) {

                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileEndingName);
            }
        }

        return type;
    }

    /**
     * Decodes only the image header (inJustDecodeBounds), so no pixel buffer is allocated; the
     * returned array is {width, height} as written into options by the decode.
     */
    public static int[] getImageWidthAndHeight(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(imagePath, options);
        return new int[]{options.outWidth, options.outHeight};
    }


    /**
     * Returns the same path on every call, built from the directory given by
     * EweiFilePathUtils.getFilePath() plus a fixed file name.
     */
    public static String getUpDateApk() {
        return EweiFilePathUtils.getFilePath() + File.separator + "ewei_new_version.apk";
    }

    /**
     * 递归函数删除文件夹下的文件和文件夹
     *
     * @param dir File
     * @return boolean
     */
    public static boolean deleteDir(File dir) {
        // Deletes the children first because File.delete() fails on a non-empty directory. The
        // result is only that of the final delete of dir, so a child that could not be removed
        // makes it false. A null, missing or non-directory argument returns false without deleting
        // anything.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    deleteDir(file);
                }
            }
            return dir.delete();
        }
        return false;
    }

    /**
     * 将下载文件写入本地，如果文件存在则覆盖原文件
     *
     * @param name 文件名（相对路径）
     * @param is   下载的文件流
     */
    public static boolean writeFile(String name, InputStream is) {
        // The target directory EweiCacheFileUtils.BASE_FILE_PATH is created together with its
        // parents when missing.
        File fileParrt = new File(EweiCacheFileUtils.BASE_FILE_PATH);
        if (!fileParrt.exists()) {
            fileParrt.mkdirs();
        }
        File file = new File(fileParrt, name);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                LogUtils.e(TAG, e.toString());
            }
        }

        try {
            // Opening a FileOutputStream truncates an existing file, which is how an existing file
            // gets overwritten; an exception while opening returns false.
            FileOutputStream fos = new FileOutputStream(file);
            byte[] btArr = new byte[1024];
            int num = 0;
            try {
                // Copies until read returns -1 or 0. After a full copy the caller's stream is
                // closed here too. On a read or write error the partial file is deleted and false
                // is returned.
                while ((num = is.read(btArr)) > 0) {
                    fos.write(btArr, 0, num);
                }
                fos.flush();
                fos.close();
                is.close();
            } catch (IOException e) {
                LogUtils.e(TAG, e.toString());
                if (file.exists()) {
                    file.delete();
                }
                return false;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            return false;
        }

        return true;
    }

    /**
     * 把响应流写入指定路径的文件中
     *
     * @param path               写入文件的路径
     * @param name               文件名
     * @param inputStream        输入流
     */

    public static boolean writeFile(String path, String name, InputStream inputStream) {
        // Unlike the single-name overload, this writes into the given path, and an existing file
        // is deleted and recreated before writing.
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File file = new File(fileDir, name);
        try {
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();               //如果原来就存在，先删除再生成
                file.createNewFile();
            }
        } catch (IOException e) {
            LogUtils.e("writeFile", e.toString());
        }
        try {
            // A FileNotFoundException here, for example when the file could not be created,
            // returns false. Copy errors delete the partial file and also return false, while a
            // full copy closes both streams and returns true.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int line = 0;
            try {
                while ((line = inputStream.read(bytes)) > 0) {
                    fileOutputStream.write(bytes, 0, line);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
            } catch (IOException e) {
                LogUtils.e("writeFile", e.toString());
                if (file.exists()) {
                    file.delete();
                }
                return false;
            }
        } catch (FileNotFoundException e) {
            LogUtils.e("writeFile", e.toString());
            return false;
        }
        return true;
    }


    /**
     * 写文件到硬盘上
     *
     * @param response
     * @param writePath
     * @param callBack  可以为空（当不需要监听文件下载状态变化的时候）
     */
    public static void writeFile2Disk(Response<ResponseBody> response, File writePath, DownloadService.DownloadCallBack callBack) {
        // A null response still ends the callback cycle with onLoadEnd(false), so a listener
        // learns the download ended even when there is nothing to read.
        if (response == null) {
            if (callBack != null) {
                callBack.onLoadEnd(false);
            }
            return;
        }
        InputStream is = null;
        OutputStream fileOutputStream = null;
        is = response.body().byteStream();
        long fileSizeDownloaded = 0;   //已经下载好的大小
        // OkHttp's contentLength() is -1 when the length is unknown, and that value is passed
        // unchanged to onLoading.
        long fileSize = response.body().contentLength();   //全文件大小
        boolean success = true;
        try {
            fileOutputStream = new FileOutputStream(writePath);
            byte[] btArr = new byte[1024];
            int len = 0;
            long time = System.currentTimeMillis();
            while ((len = is.read(btArr)) != -1) {
                fileOutputStream.write(btArr, 0, len);
                fileSizeDownloaded += len;
                // Progress is reported at most about once per second, because the timer is reset
                // each time more than 1000 ms have passed since the last report. A download that
                // finishes within the first second therefore never calls onLoading.
                if (System.currentTimeMillis() - time > 1000) {
                    time = System.currentTimeMillis();
                    LogUtils.d("httpCallBack", "当前进度:" + fileSizeDownloaded);
                    if (callBack != null) {
                        callBack.onLoading(fileSizeDownloaded, fileSize);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.d("httpCallBack", "下载文件出错:" + e.toString());
            success = false;
        } finally {
            // Both streams are closed here whatever happened. onLoadEnd runs last, with success
            // false if any read or write threw.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, e.toString());
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, e.toString());
                }
            }

            if (callBack != null) {
                callBack.onLoadEnd(success);
            }
        }
    }

    /**
     * Reads the stream to its end into memory and decodes all the bytes as UTF-8 at once, so
     * multi-byte characters split across 4096-byte reads stay intact. The stream is left open for
     * the caller.
     */
    public static String inputStream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        String utf = "UTF-8";
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return out.toString(utf);
    }

    /**
     * Case-sensitive suffix test that returns on the first match, so "a.PNG" does not match an
     * ending "png"; a null or empty name returns false.
     */
    public static boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
        if(TextUtils.isEmpty(checkItsEnd))
            return false;
        for (String aEnd : fileEndings) {
            if (checkItsEnd.endsWith(aEnd))
                return true;
        }
        return false;
    }

    /**
     * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz". A name without a dot comes
     * back whole, because lastIndexOf gives -1 and substring starts at 0.
     */
    public static String getExtName(String fileName){
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    /**
     * Tests the configured ending arrays in a fixed order and uses the icon of the first array
     * that matches, so an ending listed in two arrays gets the earlier icon. A name that matches
     * none gets R.mipmap.fujian. Each branch reads its array resource again.
     */
    public static void setFileImage(Context context, String fileName, ImageView imageView) {

        if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(
                R.array.ewei_fileEndingImage))) {
            imageView.setImageResource(R.mipmap.file_image);
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(
                R.array.ewei_fileEndingText))) {
            imageView.setImageResource(R.mipmap.file_txt);
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(
                R.array.ewei_fileEndingRAR))) {
            imageView.setImageResource(R.mipmap.file_rar);
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(
                R.array.ewei_fileEndingPdf))) {
            imageView.setImageResource(R.mipmap.file_pdf);
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(
                R.array.ewei_fileEndingPPT))) {
            imageView.setImageResource(R.mipmap.file_ppt);
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(
                R.array.ewei_fileEndingRP))) {
            imageView.setImageResource(R.mipmap.file_rp);
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(
                R.array.ewei_fileEndingWord))) {
            imageView.setImageResource(R.mipmap.file_word);
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(
                R.array.ewei_fileEndingExcel))) {
            imageView.setImageResource(R.mipmap.file_xls);
        } else if (checkEndsWithInStringArray(fileName, context.getResources().getStringArray(
                R.array.ewei_fileEndingMedia))) {
                imageView.setImageResource(R.mipmap.file_mp4);
        } else {
            imageView.setImageResource(R.mipmap.fujian);
        }
    }
}
