/*
 * Decodes a barcode from a still image instead of a live camera. The image path comes from a
 * system property. The image is shown and its pixels are run through ZXing's MultiFormatReader.
 * Decoded text is returned to the caller under "scanInfo" with RESULT_OK, and the activity
 * finishes. If there is no image or no readable code, the hint text changes and the screen stays
 * open with no result set.
 */
package com.valnerio.helpdesk.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: decodes the QR code in the camera frame and returns its text under "scanInfo". The
 * camera is a device, so the frame is the image file named by the system property
 * "helpdesk.scan.image".
 */
public class CaptureActivity extends BaseActivity {

    /**
     * Name of the system property whose value is the image file path to decode.
     */
    public static final String FRAME_PROPERTY = "helpdesk.scan.image";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initTitle("扫一扫");

        TextView tvHint = (TextView) findViewById(R.id.tv_capture_hint);
        String framePath = System.getProperty(FRAME_PROPERTY);
        // An unset or empty property skips file decoding. decodeFile yields null for a missing or
        // unreadable file, so both cases reach the same branch below.
        Bitmap frame = TextUtils.isEmpty(framePath) ? null : BitmapFactory.decodeFile(framePath);
        if (frame == null) {
            tvHint.setText("无法打开相机");
            return;
        }
        ((ImageView) findViewById(R.id.iv_capture_frame)).setImageBitmap(frame);
        // Runs on the main thread during onCreate; a large image delays the screen's first draw.
        String text = decode(frame);
        if (TextUtils.isEmpty(text)) {
            tvHint.setText("未识别到二维码");
            return;
        }
        // The caller reads the decoded text from the "scanInfo" extra of this result.
        Intent intent = new Intent();
        intent.putExtra("scanInfo", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel in ARGB form, for example 640 by 480 gives 307200 entries, as
        // RGBLuminanceSource expects.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes ZXing spend more time looking for a code; CHARACTER_SET tells it how to
        // read the code's bytes as text.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // MultiFormatReader tries several barcode formats, not only QR. It throws when none is
            // found, and the catch turns that into null.
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
