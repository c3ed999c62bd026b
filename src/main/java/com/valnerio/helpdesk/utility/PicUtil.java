package com.valnerio.helpdesk.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.constants.MineValue;

import java.io.InputStream;
import java.net.URL;

/**
 * Pictures: server attachments shown through Glide, local images scaled and compressed for upload.
 */
public class PicUtil {
    private static final String TAG = "PicUtil";

    /** The download address of an attachment; full URLs are kept as they are. */
    private static String getAttachmentUrl(String contentUrl) {
        if (contentUrl.startsWith("http://") || contentUrl.startsWith("https://")) {
            return contentUrl;
        }
        return EweiDeskInfo.getmHost() + Utils.replaceURL("/api/attachment/{contentUrl}", contentUrl);
    }

    /** A user's avatar; without a photo the default head. */
    public static void loadHeadPhoto(ImageView imageView, String contentUrl) {
        loadImage(imageView, R.mipmap.head, contentUrl, false);
    }

    /**
     * An attachment picture with a placeholder. A video has no frame Glide can decode from the
     * server, so it keeps the placeholder.
     */
    public static void loadImage(ImageView imageView, int placeholder, String contentUrl, boolean isVideo) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(contentUrl) || isVideo) {
            imageView.setImageResource(placeholder);
            return;
        }
        Glide.with(imageView.getContext()).load(getAttachmentUrl(contentUrl)).placeholder(placeholder)
                .error(placeholder).dontAnimate().into(imageView);
    }

    /**
     * Writes the picture as "<key>.jpg" in the app's image folder and returns its path: an original
     * in full, otherwise scaled down and compressed at the quality chosen in the settings.
     */
    public static String compression(Context context, String localUrl, String key, boolean isOriginal, boolean formPhoto) {
        if (isOriginal) {
            return TempFileManager.saveImageFileCompress(context, key + ".jpg", 100, BitmapFactory.decodeFile(localUrl));
        }
        MineValue.QualityParameter parameter = EweiDeskInfo.getmSharedPrefs().getObject(
                Utils.getMD5Name("quality_parameter_image" + EweiDeskInfo.getUserId()), MineValue.QualityParameter.class);
        int quality = 80;
        if (parameter == MineValue.QualityParameter.LOW) {
            quality = 60;
        } else if (parameter == MineValue.QualityParameter.HIGH) {
            quality = 95;
        }
        return TempFileManager.saveImageFileCompress(context, key + ".jpg", quality,
                Utils.getSmallBitmap(localUrl, 720, 1280));
    }

    /** Downloads a picture into the app's picture folder; false when that fails. */
    public static boolean saveBitmapToFile(String fileName, String url) {
        try {
            InputStream in = new URL(url).openStream();
            return FileUtil.writeFile(EweiFilePathUtils.getImgPath(), fileName, in);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            return false;
        }
    }

    public static Bitmap getVideoThumbnail(String path, int width, int height) {
        return Utils.getVideoThumbnail(path, width, height, MediaStore.Images.Thumbnails.MICRO_KIND);
    }

    public static Bitmap getBitmapToFile(String path, int width, int height) {
        return Utils.getSmallBitmap(path, width, height);
    }
}
