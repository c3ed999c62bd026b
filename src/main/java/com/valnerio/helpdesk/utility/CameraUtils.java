/*
 * Starts camera, image-picker, video-picker and recording activities for a BaseActivity. It uses
 * fixed request codes: 410 for a photo, 420 for either image pick, 431 for a video pick and 430
 * for recording, and results come back to that activity under these codes. chooseCamera stores the
 * target file in tempFile and mCameraFile, which getmCameraFile and the instance scannerScanFile
 * read afterwards. The picker launches pass a select mode, a byte-size cap and a count cap as
 * extras.
 */
package com.valnerio.helpdesk.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.constants.MineValue;
import com.valnerio.helpdesk.otherui.CameraVideoActivity;
import com.valnerio.helpdesk.otherui.PickerActivity;

import java.io.File;

/**
 * 相机、相册和录像
 */
public class CameraUtils {
    private static final String TAG = CameraUtils.class.getSimpleName();
    private File tempFile;
    private BaseActivity baseActivity;
    private String mCameraFile;

    public CameraUtils(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * 照片
     */
    public void chooseCamera() {
        // Returns without launching anything when the permission check fails.
        if (!PermissionUtils.checkCameraPermission(baseActivity)) {
            return;
        }
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        //为照片命名为时间戳
        String name = String.valueOf(System.currentTimeMillis()) + ".jpg";
        tempFile = new File(EweiFilePathUtils.getImgPath(), name);
        // getUriForFile throws if no FileProvider with this package-name-plus-".fileprovider"
        // authority is configured; a content URI lets the camera app write to the private file.
        Uri uri = FileProvider.getUriForFile(baseActivity, baseActivity.getPackageName() + ".fileprovider", tempFile);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        //读取上次设置相机参数值
        String fileKey = Utils.getMD5Name("quality_parameter_image" + EweiDeskInfo.getUserId());
        MineValue.QualityParameter qualityParameter = EweiDeskInfo.getmSharedPrefs().getObject(fileKey, MineValue.QualityParameter.class);
        if (qualityParameter == null) {
            qualityParameter = MineValue.QualityParameter.MEDIUM;
        }
        switch (qualityParameter) {
            case HIGH:
                //相机质量
                getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1f);
                break;
            case MEDIUM:
                getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.9f);
                break;
            case LOW:
                getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.85f);
                break;
            default:
                //相机质量
                getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.9f);
                break;
        }

        // Saved before launching so getmCameraFile can report where the camera was told to write.
        mCameraFile = tempFile.getPath();
        baseActivity.startActivityForResult(getImageByCamera, 410);
    }

    /**
     * 单选照片
     */
    public void chooseSingleImage() {
        Intent intent = new Intent(baseActivity, PickerActivity.class);
        intent.putExtra("select_mode", 100);
        // 20971520 bytes is 20 × 1024 × 1024, a 20 MiB cap per selection.
        intent.putExtra("max_select_size", 20971520L);
        intent.putExtra("max_select_count", 1);
        baseActivity.startActivityForResult(intent, 420);
    }

    /**
     * 多选照片
     */
    public void chooseLocalImage() {
        Intent intent = new Intent(baseActivity, PickerActivity.class);
        intent.putExtra("select_mode", 100);
        intent.putExtra("max_select_size", 20971520L);
        // The same as the single pick except that up to 9 images are allowed; both return under
        // request code 420.
        intent.putExtra("max_select_count", 9);
        baseActivity.startActivityForResult(intent, 420);
    }

    /**
     * 单选视频
     */
    public void chooseLocalVideo() {
        Intent intent = new Intent(baseActivity, PickerActivity.class);
        intent.putExtra("select_mode", 102);
        // 52428800 bytes is 50 × 1024 × 1024, a 50 MiB cap for the one video.
        intent.putExtra("max_select_size", 52428800L);
        intent.putExtra("max_select_count", 1);
        baseActivity.startActivityForResult(intent, 431);
    }

    /**
     * 录像
     */
    public void chooseVideo() {
        if (!PermissionUtils.checkVideoPermission(baseActivity)) {
            return;
        }
        Intent intent = new Intent(baseActivity, CameraVideoActivity.class);
        baseActivity.startActivityForResult(intent, 430);
    }

    /**
     * @return file path
     */
    public String getmCameraFile() {
        return mCameraFile;
    }

    /*通知相册更新 */
    public void scannerScanFile() {
        try {
            // insertImage copies the file into the MediaStore images; a failure is only logged, so
            // the scan broadcast below still runs.
            MediaStore.Images.Media.insertImage(baseActivity.getContentResolver(),
                    tempFile.getAbsolutePath(),
                    tempFile.getName(),
                    tempFile.getName());
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }

        baseActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mCameraFile)));
    }

    /*通知相册更新 */
    public static void scannerScanFile(Context context, String filePath) {
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    filePath,
                    FileUtil.getFileName(filePath),
                    FileUtil.getFileName(filePath));
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }

        // Static form for any path, with title and description both taken from
        // FileUtil.getFileName.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
    }
}
