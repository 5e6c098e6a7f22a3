/*
 * Holds the SDK's global settings. The app id and key are empty until they are assigned, and the
 * API host ends in a slash. The fixed endpoint paths have no leading slash, so joining the host
 * and a path gives exactly one separator.
 */
package com.seltavan.sdk;

public class YCYGameSDKConfigs {

    public static String APP_ID = "";

    public static String APP_KEY = "";

    public static String API_HOST = "https://api-host.example/";

    public static final String API_INIT = "api/sdkclient/v1/init";

    public static final String API_LOGIN = "api/sdkclient/v1/login";

    public static final String API_LOGOUT = "api/sdkclient/v1/logout";

    public static final String API_SETCHARACTERINFO = "api/sdkclient/v1/setcharacterdata";

    public static final String API_SETPASSWORD = "api/sdkclient/v1/setpassword";

    public static final String API_GETMOBILEVERCODE = "api/sdkclient/v1/getmobilevercode";

    public static final String API_PREPAY = "api/sdkclient/v1/prepay";

    public static final String API_PAY_ORDER = "api/sdkclient/v1/pay/order";
}
