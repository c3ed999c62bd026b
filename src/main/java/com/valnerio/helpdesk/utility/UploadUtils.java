/*
 * Uploads a local file to Qiniu cloud storage under a generated or caller-given key, optionally
 * shrinking an image first, and reports the outcome through IUploadInterface. Builder.upload
 * checks its inputs, registers an UploadInfo in the map under the key and hands the file to the
 * shared UploadManager. On completion it posts a message, with what set to 0 on success or 1 on
 * failure, to a main-looper Handler, which finds the entry by key. On success with isSave set,
 * saveAttachment records the file on the server before the callback; the other outcomes call back
 * at once, and each outcome removes the map entry.
 */
package com.valnerio.helpdesk.utility;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.service.ConfigService;
import com.valnerio.helpdesk.service.DownloadService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadUtils {
    private final static String TAG = UploadUtils.class.getSimpleName();

    /**
     * Static, so one manager is built lazily by getmULManager and shared by every UploadUtils
     * instance.
     */
    private static UploadManager mULManager;

    //上传信息队列（key是 Message obj）
    private HashMap<String, UploadInfo> uploadInfoHashMap = new HashMap<String, UploadInfo>();

    private BaseActivity context;

    public UploadUtils(BaseActivity context) {
        this.context = context;

        // upload later reads the token through EweiDeskInfo.getQiniuToken() each time it is
        // called.
        ConfigService.getInstance().requestQiniuToken();
    }

    public Builder creatBuilder(String filePath, String fileName, String fileType, boolean isSave, IUploadInterface uInterface) {
        return new Builder(filePath, fileName, fileType, isSave, uInterface);
    }

    /**
     * Bound to the main looper so callbacks and map changes run on the UI thread; msg.obj carries
     * the storage key used to look up the entry.
     */
    private Handler msgHnadler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String key = msg.obj.toString();
            final UploadInfo uploadInfo = uploadInfoHashMap.get(key);

            if (msg.what == 0) {
                // The entry stays in the map until the save request answers and saveAttachment
                // removes it.
                if (uploadInfo.isSave) {
                    saveAttachment(key, uploadInfo);
                    LogUtils.i(TAG, "上传成功");
                } else {
                    uploadInfo.iUploadInterface.uploadResult(true, key, false, null);
                    uploadInfoHashMap.remove(key);
                }
            }
            if (msg.what == 1) {
                LogUtils.i(TAG, "上传失败");
                uploadInfo.iUploadInterface.uploadResult(false, key, false, null);
                uploadInfoHashMap.remove(key);
            }
        }
    };

    /**
     * 保存附加文件至服务器
     */
    private void saveAttachment(final String key, final UploadInfo uploadInfo) {
        Attachment attachment = new Attachment();
        // The storage key itself, not a full URL, is stored as contentUrl.
        attachment.contentUrl = key;

        if (TextUtils.isEmpty(uploadInfo.fileName)) {
            // The generated name is written back into the UploadInfo, so the MIME lookup below and
            // the saved attachment both use it.
            uploadInfo.fileName = Utils.getUid();
        }
        if (TextUtils.isEmpty(uploadInfo.fileType)) {
            String type = FileUtil.getMimeType(uploadInfo.fileName, context);
            attachment.contentType = type;
        } else {
            attachment.contentType = uploadInfo.fileType;
        }

        attachment.fileName = uploadInfo.fileName;
        // After compression, file points at the temp image, so this is the compressed size.
        attachment.size = FileUtil.getFileOrFilesSize(uploadInfo.file);

        DownloadService.getInstance().saveAttachment(attachment, new EweiCallBack.RequestListener<Attachment>() {

            @Override
            public void requestInfo(Attachment attachment, boolean success, boolean isCache) {
                // The upload already succeeded, so both branches pass isSuccess true and differ
                // only in isSave and the id.
                if (attachment != null) {
                    LogUtils.i(TAG, "保存成功");
                    uploadInfo.iUploadInterface.uploadResult(true, key, true, attachment.id);
                } else {
                    LogUtils.i(TAG, "保存失败");
                    uploadInfo.iUploadInterface.uploadResult(true, key, false, null);
                }
                uploadInfoHashMap.remove(key);
            }
        });
    }

    public class Builder {
        UploadInfo uploadInfo;
        boolean isCompression;

        public Builder(String filePath, String fileName, String fileType, boolean isSave, IUploadInterface uInterface) {
            uploadInfo = new UploadInfo(filePath, fileName, fileType, isSave, uInterface);
        }

        /**
         * Only the four-argument upload applies this flag; upload(boolean) clears it first.
         */
        public Builder compression(boolean isCompression) {
            this.isCompression = isCompression;
            return this;
        }

        /**
         * Shows the loading dialog and uses a random key, with no progress or cancellation
         * handler.
         */
        public void upload() {
            upload(null, true, null, null);
        }

        public void upload(boolean showLoading) {
            isCompression = false;
            upload(null, showLoading, null, null);
        }

        public void upload(String keyStr, boolean showLoading, UpProgressHandler uPHandler, UpCancellationSignal cancellationSignalHandler) {
            // Returns without calling back when the path, the file type or the callback is
            // missing, so the caller hears nothing.
            if (TextUtils.isEmpty(uploadInfo.file) || TextUtils.isEmpty(uploadInfo.fileType) || uploadInfo.iUploadInterface == null) {
                return;
            }

            // A null or empty keyStr gets a fresh Utils.getUid() value; keyStr "abc" is used as
            // the key unchanged.
            String uid = TextUtils.isEmpty(keyStr) ? Utils.getUid() : keyStr;
            if (isCompression) {
                // The image is decoded with 320 and 240 passed as bounds and saved as a temp file
                // named by the key; if saving fails the upload stops silently.
                Bitmap filePathBitmap = Utils.getSmallBitmap(uploadInfo.file, 320, 240);
                String filePathStr = TempFileManager.saveImageFile(context, uid, filePathBitmap);
                if (TextUtils.isEmpty(filePathStr)) {
                    return;
                }
                uploadInfo.file = filePathStr;
            }
            // If the key is already registered, the earlier entry is kept and its callback
            // receives this result.
            if (!uploadInfoHashMap.containsKey(uid)) {
                uploadInfoHashMap.put(uid, uploadInfo);
            }
            if (showLoading) {
                context.showLoadingDialog("上传中...");
            }

            getmULManager().put(uploadInfo.file, uid, EweiDeskInfo.getQiniuToken(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            // The dialog is hidden even when showLoading was false.
                            context.hideLoadingDialog();
                            final Message msg = new Message();
                            msg.what = info.isOK() ? 0 : 1;
                            msg.obj = key;
                            msgHnadler.sendMessage(msg);
                            LogUtils.i(TAG, "上传..." + info.isOK() + ",info:" + info.statusCode);
                        }
                    }, new UploadOptions(null, uploadInfo.fileType, false,
                            uPHandler, cancellationSignalHandler));
        }
    }

    private static UploadManager getmULManager() {
        if (mULManager == null) {
            // Files over 1024*1024 bytes go up in 512 KiB chunks, so a 3 MiB file takes 6 chunks;
            // timeouts are 30 and 60 seconds against a fixed upload host.
            mULManager = new UploadManager(new Configuration.Builder()
                    .chunkSize(512 * 1024)
                    .putThreshhold(1024 * 1024)
                    .connectTimeout(30)
                    .responseTimeout(60).zone(new FixedZone(new String[]{"upload.qiniup.com"}))
                    .build());
        }
        return mULManager;
    }

    /**
     * file and fileName change after creation: compression replaces the path and saveAttachment
     * may fill in a blank name.
     */
    private class UploadInfo {
        public String file;
        public String fileName;
        public String fileType;
        public boolean isSave = false;
        public IUploadInterface iUploadInterface;

        public UploadInfo(String filePath, String fileName, String fileType, boolean isSave, IUploadInterface uInterface) {
            this.file = filePath;
            this.fileName = fileName;
            this.fileType = fileType;
            this.isSave = isSave;
            this.iUploadInterface = uInterface;
        }
    }

    public interface IUploadInterface {
        /**
         * fileUrl is the storage key; saveAttId is passed only when the server save returned an
         * attachment.
         */
        public abstract void uploadResult(boolean isSuccess, String fileUrl, boolean isSave, Integer saveAttId); //通知文件是否上传成功
    }
}
