/*
 * Gathers stateless static helpers that the SDK uses to read the device and network state. Most of
 * them read the application context from MobSDK.getContext(). SIM state and operator checks use
 * TelephonyManager, and connectivity checks use ConnectivityManager, partly through reflection.
 * Other helpers look up localized strings by resource name, rewrite request URLs for the SDK's
 * region domain, read opt-out flags from manifest meta-data, find the foreground Activity through
 * ActivityThread records, and build log text from maps and exceptions.
 */
package com.mob.secverify.cache;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.log.VerifyLog;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.ReflectHelper;
import com.mob.tools.utils.ResHelper;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;

public class NetworkUtils {

    //获取运营商编码
    public static String getOperatorCode() {
        // Stays empty unless the SIM is ready and mobile data is on; the operator method is called
        // by a name that decodeHex builds at runtime.
        String operator = "";
        if (isSimReady() && isMobileDataEnabled(MobSDK.getContext())) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) MobSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                operator = (String) ReflectHelper.invokeInstanceMethod(telephonyManager, decodeHex("67657453696D4F70657261746F72"));
            } catch (Throwable throwable) {
                // Any reflection failure is logged at debug level, and the empty string is
                // returned.
                operator = "";
                VerifyLog.getInstance().d(throwable, "[SecVerify] ==>%s", "Get op code err");
            }
        }
        return operator;
    }

    //获取运营商类型
    public static int getOperatorType() {
        // Result codes: -1 means no ready SIM or a failed read, -2 means mobile data is off, 0
        // means an unrecognized operator code, and 1 to 3 are the groups that getOperatorName
        // turns into names.
        int type = -1;
        if (isSimReady()) {
            if (!isMobileDataEnabled(MobSDK.getContext())) {
                type = -2;
                return type;
            }
            try {
                TelephonyManager telephonyManager = (TelephonyManager) MobSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                String operator = (String) ReflectHelper.invokeInstanceMethod(telephonyManager, decodeHex("67657453696D4F70657261746F72"));
                // The codes are compared as exact strings, so "46007" yields 1, and a null or
                // empty operator yields 0.
                if ("46001".equals(operator)
                        || "46006".equals(operator)
                        || "46009".equals(operator)) {
                    type = 2;
                } else if ("46000".equals(operator)
                        || "46002".equals(operator)
                        || "46004".equals(operator)
                        || "46007".equals(operator)) {
                    type = 1;
                } else if ("46003".equals(operator)
                        || "46005".equals(operator)
                        || "46011".equals(operator)) {
                    type = 3;
                } else {
                    type = 0;
                }

            } catch (Throwable throwable) {
                type = -1;
                VerifyLog.getInstance().d(throwable, "[SecVerify][%s][%s] ==>%s", "Util", "isMobileDataEnabled", "Check mobile data encountered exception");
            }
        }
        return type;
    }

    /**
     * Converts each pair of uppercase hex digits into one byte. For example "4A" gives 4*16+10 =
     * 74. A trailing odd character is dropped because the array length is length/2. The bytes are
     * decoded with the platform default charset.
     */
    private static String decodeHex(String s) {
        char[] chars = s.toCharArray();
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) (("0123456789ABCDEF".indexOf(chars[2 * i]) * 16 + "0123456789ABCDEF"
                    .indexOf(chars[2 * i + 1])) & 0xff);
        }
        return new String(bytes);
    }

    //获取运营商名称
    public static String getOperatorName() {
        String name;
        // Calls getOperatorType afresh each time, so the name reflects SIM and data state at the
        // moment of the call; 0 and any unlisted value give "UNKNOWN".
        switch (getOperatorType()) {
            case 1:
                name = "CMCC";
                break;
            case 2:
                name = "CUCC";
                break;
            case 3:
                name = "CTCC";
                break;
            case -1:
                name = "NOSIM";
                break;
            case -2:
                name = "CELLULAR_DISABLED";
                break;
            default:
                name = "UNKNOWN";
                break;
        }
        return name;
    }

    //是否可读取运营商信息
    public static boolean isSimReady() {
        TelephonyManager telephonyManager = (TelephonyManager) MobSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Returns true only in SIM_STATE_READY; absent, locked or unknown states all count as not
        // ready.
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }


    public static boolean isMobileDataEnabled(Context context) {
        boolean isOpened = false;
        try {
            // Reads the mobile-data switch through a non-public ConnectivityManager method; any
            // reflection or invoke failure is logged and reported as false.
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);

            isOpened = (Boolean) method.invoke(context.getSystemService(Context.CONNECTIVITY_SERVICE));
        } catch (Throwable throwable) {
            VerifyLog.getInstance().d(throwable, "[SecVerify][%s][%s] ==>%s", "Util", "isMobileDataEnabled", "Check mobile data encountered exception");
            isOpened = false;
        }
        return isOpened;
    }

    public static String getErrorMessage(int code, String defMsg) {
        String result = defMsg;

        // Looks up a string resource named from the code; for example, code 5 looks for
        // "sec_verify_error_msg_5", and defMsg is returned when no such resource exists.
        int resId = ResHelper.getStringRes(MobSDK.getContext(), "sec_verify_error_msg_" + code);
        if (resId > 0) {
            result = MobSDK.getContext().getString(resId);
        }

        return result;
    }

    public static String getOneKeyLoginText(String loginScene, String defMsg) {
        String result = defMsg;

        // Works the same way, with the scene name appended to the resource name and the lookup
        // done through ResourceHelper.
        int resId = ResourceHelper.getStringRes(MobSDK.getContext(),
                "sec_verify_page_one_key_login_" + loginScene);
        if (resId > 0) {
            result = ResourceHelper.getString(resId);
        }

        return result;
    }

    /**
     * Returns "" when e or its cause is null; otherwise it returns the cause's message, which may
     * itself be null.
     */
    public static String getCauseMessage(VerifyException e) {
        String message = "";
        if (e != null) {
            Throwable cause = e.getCause();
            if (cause != null) {
                message = cause.getMessage();
            }
        }
        return message;
    }

    /**
     * 对http请求url按region进行本地化处理
     */
    public static String formatHttpUrl(String url) {
        // URLs without an http or https scheme go straight to checkHttpRequestUrl. URLs with a
        // scheme get a region label in front of the host only when the SDK domain is US or JP.
        if (!TextUtils.isEmpty(url)) {
            url = url.trim();
            //验证协议
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                //检测为合法的http请求
                url = NetworkHelper.checkHttpRequestUrl(url);
                return url;
            }

            String region = "";
            switch (MobSDK.getDomain()) {
                case US:
                    region = "us";
                    break;
                case JP:
                    region = "jp";
                    break;
                default:
                    break;
            }

            if (TextUtils.isEmpty(region)) {
                url = NetworkHelper.checkHttpRequestUrl(url);
            } else {
                int ind = url.indexOf("://");
                String prefix = url.substring(0, ind + 3);
                String postfix = url.substring(ind + 3);
                url = prefix + region + "." + postfix;

                //检测为合法的http请求
                url = NetworkHelper.checkHttpRequestUrl(url);
            }
        } else {
            // Null or empty input is also passed to checkHttpRequestUrl, which decides the result.
            url = NetworkHelper.checkHttpRequestUrl(url);
        }
        return url;
    }

    public static boolean isKnownErrorCode(int errCode) {
        // Only these three exact codes count as known.
        return errCode == 4119311 ||
                errCode == 4119310 || errCode == 5119310;
    }

    /**
     * Builds a bracketed, space-separated list, so {a=1, b=null} becomes "[ a:1 b: ]". A null map
     * gives "", and any error while iterating also gives "".
     */
    public static String mapToString(Map map) {
        String str = "";
        try {
            if (map == null) {
                str = "";
            } else {
                str += "[";
                for (Object o : map.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    if (value == null) {
                        value = "";
                    }
                    str += (" " + key + ":" + value);
                }
                str += " ]";
            }
        } catch (Throwable e) {
            VerifyLog.getInstance().d(e, "[SecVerify][%s][%s] ==>%s", "Utils", "map2String", "Convert map to String error");
            str = "";
        }
        return str;
    }

    /**
     * Walks ActivityThread's mActivities records by reflection. It first returns the first record
     * that is not paused, then the first that is not stopped, and otherwise returns null.
     * Iteration order follows the map's own order.
     */
    public static Activity getCurrentActivity() {
        try {
            /**
             * 获取ActivityThread当中ActivityClientRecord 的paused
             */
            Object activityThread = DeviceHelper.currentActivityThread();
            Map<Object, Object> activityRecords = (Map<Object, Object>) ReflectHelper.getInstanceField(activityThread, "mActivities");
            for (Object activityRecord : activityRecords.values()) {
                Boolean paused = (Boolean) ReflectHelper.getInstanceField(activityRecord, "paused");
                // Unboxing a null field throws, which the catch turns into a null result.
                if (!paused) {
                    return (Activity) ReflectHelper.getInstanceField(activityRecord, "activity");
                }
            }

            /**
             * 在上面获取当前前台的Activity失败的情况下
             * 遍历所有的Activity，寻找不是stoped状态的页面
             */
            for (Object activityRecord : activityRecords.values()) {
                Boolean stop = (Boolean) ReflectHelper.getInstanceField(activityRecord, "stopped");
                if (!stop) {
                    return (Activity) ReflectHelper.getInstanceField(activityRecord, "activity");
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    //是否有网络
    public static boolean isNetworkAvailable(Context context) {
        boolean isNetOn = false;
        // Requires both an active network and isAvailable(); any transport type counts.
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            isNetOn = true;
        }

        return isNetOn;
    }

    //获取wifi连接状态
    public static boolean isWifiConnected(Context context) {
        boolean isConnected = false;
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            // True only when the active network is both available and of Wi-Fi type.
            isConnected = activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }

        return isConnected;
    }

    /**
     * Returns null when no connectivity service is available; callers treat null as having no
     * network.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }

        return manager.getActiveNetworkInfo();
    }

    /**
     * The array positions are fixed, and each flag is set by a case-insensitive substring match on
     * the "Mob-Disable" meta-data value. For example "CMCC,cucc" gives [0,1,1]. Missing meta-data
     * or a failed package lookup leaves all three at 0.
     */
    public static int[] getDisableFlags() {
        int[] flags = new int[3];
        ApplicationInfo appInfo = null;
        try {
            appInfo = MobSDK.getContext().getPackageManager().getPackageInfo(MobSDK.getContext().getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
        } catch (Throwable t) {
        }
        if (null != appInfo) {
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                String disableStr = metaData.getString("Mob-Disable");
                if (!TextUtils.isEmpty(disableStr)) {
                    if (disableStr.toLowerCase().contains("ctcc")) {
                        flags[0] = 1;
                    }
                    if (disableStr.toLowerCase().contains("cucc")) {
                        flags[1] = 1;
                    }
                    if (disableStr.toLowerCase().contains("cmcc")) {
                        flags[2] = 1;
                    }
                }
            }
        }
        return flags;
    }

    /**
     * Joins the exception and cause messages. Message "fail" with cause "timeout" gives "fail
     * :\n\t timeout", and with no cause it gives "fail :\n\t ". An empty message returns the cause
     * message alone, which may be "" or null.
     */
    public static String getExceptionMessage(VerifyException e) {
        String defMsg = "";
        String causeMsg = "";
        if (e != null) {
            defMsg = e.getMessage();
            Throwable throwable = e.getCause();
            if (throwable != null) {
                causeMsg = throwable.getMessage();
            }
        }
        if (!TextUtils.isEmpty(defMsg)) {
            return defMsg + " :\n\t " + causeMsg;
        }

        return causeMsg;
    }

    // 获取局域网ip
    public static String getPrivateIp() {
        // Scans every interface and keeps overwriting the result, so the last non-loopback IPv4
        // address found wins. It returns "" when none is found or when listing the interfaces
        // throws SocketException.
        String primaryIP = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet
                        .hasMoreElements(); ) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress()
                            && ip instanceof Inet4Address) {
                        primaryIP = ip.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "Utils", "getPrivateIp", ex.toString());
        }
        return primaryIP;
    }

}
