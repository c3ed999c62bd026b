/*
 * Keeps the asset module's token and two permission flags in static fields. The token is cached in
 * memory and read lazily from shared preferences under "asset_token". Setting it also resets the
 * asset Retrofit client so later requests use it.
 */
package com.valnerio.helpdesk.application;

import android.content.Context;
import android.text.TextUtils;

import com.valnerio.helpdesk.service.base.BaseService;

public class EweiAssetInfo {
    private static String mAssetToken;
    /**
     * Both flags live in memory only, start false and are never persisted.
     */
    private static boolean isHasPermissionsForUser;
    private static boolean isHasPermissionsForProvider;

    public static String getAssetToken() {
        // An empty token, including the "" left by removeToken, triggers a fresh read from
        // preferences.
        if (TextUtils.isEmpty(mAssetToken)) {
            mAssetToken = (String) EweiDeskInfo.getmSharedPrefs().getParam("asset_token", "");
        }
        return mAssetToken;
    }

    public static void setAssetToken(Context context, String token) {
        mAssetToken = token;
        // The client is reset before the new token is persisted; the in-memory value it reads is
        // already updated.
        BaseService.resetAssetRetrofit();
        EweiDeskInfo.getmSharedPrefs(context).setParam("asset_token", token);
    }

    public static void removeToken(Context context) {
        mAssetToken = "";
        setIsHasPermissionsForUser(false);
        setIsHasPermissionsForProvider(false);
        // Clearing the token also revokes both permission flags, so isHasAssetPermissions returns
        // false until they are set again.
        EweiDeskInfo.getmSharedPrefs(context).remove("asset_token");
    }

    public static boolean isHasAssetPermissions() {
        // True only when both the user flag and the provider flag are true.
        return isHasPermissionsForUser && isHasPermissionsForProvider;
    }

    public static boolean isIsHasPermissionsForUser() {
        return isHasPermissionsForUser;
    }

    public static void setIsHasPermissionsForUser(boolean isHasPermissionsForUser) {
        EweiAssetInfo.isHasPermissionsForUser = isHasPermissionsForUser;
    }

    public static boolean isIsHasPermissionsForProvider() {
        return isHasPermissionsForProvider;
    }

    public static void setIsHasPermissionsForProvider(boolean isHasPermissionsForProvider) {
        EweiAssetInfo.isHasPermissionsForProvider = isHasPermissionsForProvider;
    }

}
