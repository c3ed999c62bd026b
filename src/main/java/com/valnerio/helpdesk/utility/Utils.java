/*
 * Static helpers with no shared state apart from one Random: value and id checks, URL building,
 * app and device info, bitmap decoding and some system services. Most methods catch their own
 * exceptions and fall back to a neutral value ("", 0, false, or a shallow copy), so callers get a
 * result instead of an exception. The URL helpers work as a pair: replaceURL fills the "{...}"
 * slot of a path template, and replaceQuestionURL picks the template before calling it.
 */
package com.valnerio.helpdesk.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiHelpDeskApplication;
import com.valnerio.helpdesk.application.EweiHttpAddress;
import com.valnerio.helpdesk.constants.PatternValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the whole app: string and id checks, device and app info, bitmaps.
 */
public class Utils {
    private static final String TAG = "Utils";
    private static final Random RANDOM = new Random();

    /**
     * Null-safe comparison by string form, so "12" equals the Integer 12; two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        // With one null and one not, a == b is false; with both null it is true. Otherwise both
        // sides are compared as text: "12" equals 12 and 12L, but "1" does not equal 1.0, whose
        // text is "1.0".
        if (a == null || b == null) {
            return a == b;
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }

    public static String getUid() {
        return UUID.randomUUID().toString();
    }

    public static String getMD5Name(String str) {
        if (str == null) {
            str = "";
        }
        try {
            // Each byte is masked to 0–255 and printed as two lowercase hex digits, so this path
            // always gives 32 characters.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            // The fallback is a decimal hash, still the same for the same input but not 32 hex
            // digits.
            return String.valueOf(str.hashCode());
        }
    }

    /**
     * The User-Agent of every request: OS, device model and app version.
     */
    public static String getAndroidSystemInfo(Context context) {
        // Gives, for example, "Android/<release> (<manufacturer>; <model>)
        // <package>/<versionName>"; the version part is empty when getVersion cannot read the
        // package info.
        return String.format("Android/%1$s (%2$s; %3$s) %4$s/%5$s", Build.VERSION.RELEASE, Build.MANUFACTURER,
                Build.MODEL, context.getPackageName(), getVersion(context));
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Meta-data values may be strings, numbers or booleans; String.valueOf turns any of
            // them into text, and a missing key or a lookup that throws gives "".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return "";
    }

    /**
     * Fills the first {placeholder} of a path, e.g. "/api/attachment/{contentUrl}".
     */
    public static String replaceURL(String url, String value) {
        // The regex takes "{", any run of non-"}" characters and "}"; quoteReplacement keeps "$"
        // and "\" in the value literal, so "a$b" becomes "/api/attachment/a$b" instead of
        // throwing. A null value is written as "null".
        return url.replaceFirst("\\{[^}]*\\}", Matcher.quoteReplacement(String.valueOf(value)));
    }

    /**
     * Web path of a help-center entry: forum posts ("questions") and articles have their own pages.
     */
    public static String replaceQuestionURL(String topicType, String id) {
        // Any type other than "questions", null included, gets the article page.
        return replaceURL("questions".equals(topicType) ? EweiHttpAddress.EWEI_QUESTION_URL
                : EweiHttpAddress.EWEI_ARTICLE_URL, id);
    }

    /**
     * Adds http:// to an address typed without a scheme.
     */
    public static String getUrl(String url) {
        if (Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://").matcher(url).find()) {
            return url;
        }
        return "http://" + url;
    }

    public static boolean isURL(String str) {
        return isValidity(str, PatternValue.PATTERN_URL);
    }

    public static boolean isURLDomain(String str) {
        return isValidity(str, PatternValue.PATTERN_DOMAIN);
    }

    public static boolean isEmail(String str) {
        return isValidity(str, PatternValue.PATTERN_EMAIL);
    }

    public static boolean isMobileNO(String str) {
        return isValidity(str, PatternValue.PATTERN_MOBILE);
    }

    public static boolean isTelephone(String str) {
        return isValidity(str, PatternValue.PATTERN_TELEPHONE);
    }

    public static boolean isPassWord(String str) {
        return isValidity(str, PatternValue.PATTERN_PASSWORD);
    }

    public static boolean isNumeric(String str) {
        // Digits only, with no sign or point: "-1", "1.5" and "" all give false.
        return isValidity(str, "\\d+");
    }

    /**
     * Whether the whole text matches the regex; a regex that does not compile accepts everything.
     */
    public static boolean isValidity(String str, String regex) {
        if (str == null) {
            return false;
        }
        try {
            // matches() needs the whole text to fit, unlike find(), so "abc1" does not pass
            // isNumeric.
            return Pattern.compile(regex).matcher(str).matches();
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            return true;
        }
    }

    /**
     * A real fix: inside the coordinate ranges and not the 0,0 of a failed fix (181/91 mean "off").
     */
    public static boolean isLocation(double latitude, double longitude) {
        // The 1e-6 band treats near-zero readings as the 0,0 of a failed fix: (0, 0) gives false,
        // (0.5, 0) gives true, and latitude 91 fails the range test.
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180
                && !(Math.abs(latitude) < 1e-6 && Math.abs(longitude) < 1e-6);
    }

    /**
     * Service desk names are shown as they are; a missing name shows empty.
     */
    public static String chgServiceDeskName(String name) {
        return name == null ? "" : name;
    }

    /**
     * Display title of a ticket view whose stored title is a system key.
     */
    public static String getTicketViewTitle(String title) {
        if ("VIEW_TITLE_TICKET_NEW".equals(title)) {
            return "待领取的工单";
        } else if ("VIEW_TITLE_TICKET_ASSIGNED_MY".equals(title)) {
            return "我的待处理的工单";
        }
        return title;
    }

    public static String getFormatSize(Long size) {
        // A null size counts as 0. Each pass divides by 1024 up to TB, so 1023 gives "1023B", 1536
        // gives "1.50KB", and sizes past 1024 TB stay in TB with a larger number.
        double s = size == null ? 0 : size;
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int i = 0;
        while (s >= 1024 && i < units.length - 1) {
            s /= 1024;
            i++;
        }
        return i == 0 ? (long) s + units[0] : String.format("%.2f%s", s, units[i]);
    }

    public static int getRandomColor() {
        return Color.rgb(RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256));
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5, which gives
        // 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int convertDpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * A copy of the list and its (Serializable) items.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopyList(List<T> src) {
        if (src == null) {
            return null;
        }
        try {
            // The list is copied into an ArrayList before writing so the copy has a known
            // Serializable type whatever List implementation src is.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(new ArrayList<>(src));
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return (List<T>) in.readObject();
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            // If any item is not Serializable the copy is shallow, and both lists share the same
            // items.
            return new ArrayList<>(src);
        }
    }

    public static Bitmap getSmallBitmap(String path) {
        return getSmallBitmap(path, 480, 800);
    }

    /**
     * Decodes a file scaled down by a power of two to about reqWidth x reqHeight.
     */
    public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the image size into options and returns no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample keeps doubling while both halved sides stay at or above the request: a
        // 4000x3000 image with 720x1280 gives 2 (2000x1500), since 3000/4 = 750 is under 1280.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        if (bitmap == null) {
            return null;
        }
        // extractThumbnail centre-crops the frame to width x height, and OPTIONS_RECYCLE_INPUT
        // frees the full frame once it is cropped.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean haveNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether a process of the given package is running.
     */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                // The process name must equal the package exactly, so a process named
                // "<package>:sub" does not count.
                if (TextUtils.equals(info.processName, packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether this app's process is the one the user sees.
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (TextUtils.equals(info.processName, context.getPackageName())) {
                    // The first process whose name is this package decides; other processes of the
                    // app are not looked at.
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isHasMainActivity(Context context) {
        // The context is not used; the answer comes from the application class alone.
        return EweiHelpDeskApplication.isActivityMainExist();
    }

    /**
     * Opens the system installer on a downloaded apk.
     */
    public static void noSdcardInstallApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority "<package>.fileprovider" must match the provider declared for the app, or
        // getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-activity context, and GRANT_READ_URI lets the
        // installer read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Switches audio playback between the loudspeaker and the earpiece.
     */
    public static void setSpeakerphoneOn(boolean on, Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        // MODE_IN_COMMUNICATION together with speakerphone off sends sound to the earpiece; normal
        // mode with speakerphone on uses the loudspeaker.
        am.setMode(on ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        am.setSpeakerphoneOn(on);
    }

    public static void setWindowStatusBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
    }
}
