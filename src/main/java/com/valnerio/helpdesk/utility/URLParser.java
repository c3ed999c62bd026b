/*
 * Collects the query parameters of a URL into a decoded map; compile must run before getParameter,
 * which otherwise finds nothing.
 */
package com.valnerio.helpdesk.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析链接中的查询参数（"?" 之后，包括 "#/" 路由中的部分）
 */
public class URLParser {

    private final String mUrl;
    private final Map<String, String> mParameters = new HashMap<>();

    private URLParser(String url) {
        mUrl = url;
    }

    public static URLParser fromURL(String url) {
        return new URLParser(url);
    }

    public URLParser compile() throws UnsupportedEncodingException {
        int start = mUrl == null ? -1 : mUrl.indexOf('?');
        if (start >= 0) {
            // Splitting on "&" or on a "#...?" run merges a hash route's own query into the same
            // map: "a?x=1#/p?y=2" gives x=1 and y=2.
            for (String pair : mUrl.substring(start + 1).split("&|#[^?]*\\?")) {
                int i = pair.indexOf('=');
                // Pairs with no "=" or an empty name are skipped.
                if (i > 0) {
                    mParameters.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return this;
    }

    public String getParameter(String name) {
        return mParameters.get(name);
    }
}
