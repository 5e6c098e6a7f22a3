/*
 * Stand-in for com.mob.tools.network.NetworkHelper: makes a request address a legal http one.
 */
package com.mob.tools.network;

import android.text.TextUtils;

public class NetworkHelper {

    /**
     * An address without a scheme gets "http://"; null, empty and http(s) addresses stay as they are.
     */
    public static String checkHttpRequestUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return "http://" + url;
    }
}
