/*
 * Gates features behind Android runtime permissions through EasyPermissions: each public method
 * pairs one feature with its permission set and its own request code, and all of them go through
 * check. That call either reports the permissions as already held or starts the system request, so
 * a false result means the caller should stop and resume from the activity's permission callbacks,
 * matching on the code.
 */
package com.valnerio.helpdesk.utility;

import android.Manifest;
import android.app.Activity;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Each check returns true when the permissions are held; otherwise it asks for them and returns
 * false, and the activity's onPermissionsGranted gets the request code below.
 */
public class PermissionUtils {
    /**
     * The request code comes back unchanged in the activity's permission callbacks and is the only
     * way to tell which check started a request, so each value here must differ from the others.
     */
    private static final int RC_BASE_WRITE = 1301;
    private static final int RC_CAMERA = 1302;
    private static final int RC_AUDIO = 1303;
    private static final int RC_PHONE_STATE = 1304;
    private static final int RC_CALL = 1305;
    private static final int RC_LOCATION = 1306;
    private static final int RC_VIDEO = 13021;

    /**
     * hasPermissions is true only when every listed permission is held; if even one is missing,
     * the whole set goes to requestPermissions under the one code and false is returned at once,
     * before the user has answered.
     */
    private static boolean check(Activity activity, int requestCode, String... perms) {
        if (EasyPermissions.hasPermissions(activity, perms)) {
            return true;
        }
        EasyPermissions.requestPermissions(activity, requestCode, perms);
        return false;
    }

    public static boolean checkBaseWritePermission(Activity activity) {
        return check(activity, RC_BASE_WRITE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkCameraPermission(Activity activity) {
        return check(activity, RC_CAMERA, Manifest.permission.CAMERA);
    }

    public static boolean checkVideoPermission(Activity activity) {
        return check(activity, RC_VIDEO,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkAudioPermission(Activity activity) {
        return check(activity, RC_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkPhoneStatePermission(Activity activity) {
        return check(activity, RC_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean checkCallPermission(Activity activity) {
        return check(activity, RC_CALL, Manifest.permission.CALL_PHONE);
    }

    public static boolean checkLocationPermission(Activity activity) {
        return check(activity, RC_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
