/*
 * Recognizes asset links by matching the whole string against PatternValue.PATTERN_ASSET_URL, and
 * reads the providerId and uuid query parameters from a link through URLParser. The two extractors
 * do not call isAssetUrl themselves. An UnsupportedEncodingException while parsing is logged and
 * turned into an empty string.
 */
package com.valnerio.helpdesk.utility;

import android.text.TextUtils;

import com.valnerio.helpdesk.constants.PatternValue;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 资源Util
 */
public class AssetUtils {

    private static final String TAG = "AssetUtils";
    // 云管provider标识
    private static final String PARAMETER_PROVIDER = "providerId";
    // 云管资源UUID标识
    private static final String PARAMETER_UUID = "uuid";

    /**
     * 识别是否为资源链接
     *
     * @param value URL标识符
     * @return 返回是否为资源链接
     */
    public static boolean isAssetUrl(final String value) {

        if (TextUtils.isEmpty(value))
            return false;

        String patternUri = PatternValue.PATTERN_ASSET_URL;
        // The pattern is compiled again on every call. matches() needs the entire value to fit the
        // pattern, not just a substring.
        Pattern pattern = Pattern.compile(patternUri);

        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    /**
     * 根据资源链接提取对应的provideId
     *
     * @param value      资源对应的url
     * @return providerId 返回获取到的providerId
     */
    public static String getAssetProviderId(final String value) {
        try {
            URLParser urlParser = URLParser.fromURL(value).compile();
            // Whatever getParameter returns for an absent parameter is passed through unchanged;
            // the empty-string fallback below covers only the encoding exception.
            return urlParser.getParameter(PARAMETER_PROVIDER);
        } catch (UnsupportedEncodingException e) {
            LogUtils.i(TAG, e.toString());
        }
        return "";
    }

    /**
     * 根据资源链接提取对应的uuid
     *
     * @param value      资源对应的url
     * @return uuid 返回获取到的uuid
     */
    public static String getAssetUuid(final String value) {
        try {
            URLParser urlParser = URLParser.fromURL(value).compile();
            return urlParser.getParameter(PARAMETER_UUID);
        } catch (UnsupportedEncodingException e) {
            LogUtils.i(TAG, e.toString());
        }
        return "";
    }
}
