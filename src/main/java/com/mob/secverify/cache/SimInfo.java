/*
 * Static helpers that read SIM and subscription data through DeviceHelper and reflection.
 * getSubscriberId and getIccid both need API 22 or higher and mobile data switched on. They walk
 * getActiveSubscriptions and use the first subscription that isDataSim accepts; isDataSim matches
 * the subscription's MCC and MNC against NetworkUtils.getOperatorCode. isIccidChanged compares the
 * current ICCID with the one stored in an AccessCode. Failures are logged and turned into an empty
 * string, null, 0 or false, so callers get no exceptions.
 */
package com.mob.secverify.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.log.VerifyLog;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.ReflectHelper;

import java.util.List;

public class SimInfo {
    /**
     * Captured once when the class is initialized. A context set in MobSDK after SimInfo is first
     * used is not seen by these helpers.
     */
    private static Context context = MobSDK.getContext();
    private static DeviceHelper deviceHelper;

    static {
        deviceHelper = DeviceHelper.getInstance(context);
    }

    /**
     * Gives false both when the permission is missing and when the check itself throws.
     */
    public static boolean hasPermission(String permission) {
        boolean permit = false;
        try {
            permit = deviceHelper.checkPermission(permission);
        } catch (Throwable t) {
            VerifyLog.getInstance().d(t);
        }
        return permit;
    }

    /**
     * Returns "" when mobile data is off, when there are no active subscriptions, or when no
     * subscription matches the current operator code. getIMSI is used as a fallback only when an
     * exception is thrown or the API level is below 22.
     */
    public static String getSubscriberId() {
        String subscriberId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {//5.1以上
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) deviceHelper.getSystemServiceSafe(Context.CONNECTIVITY_SERVICE);
                boolean dataEnabled = isMobileDataEnabled(connectivityManager);
                if (dataEnabled) {
                    List<SubscriptionInfo> subInfos = getActiveSubscriptions();
                    if (subInfos != null && !subInfos.isEmpty()) {
                        for (SubscriptionInfo subscription : subInfos) {
                            // The sub id is looked up for every subscription before the match
                            // test, but it is used only for the one that matches.
                            int subId = getSubId(subscription);
                            if (isDataSim(subscription)) {
                                subscriberId = getImsiBySubId(subId);
                                break;
                            }
                        }
                    }
                } else {
                    VerifyLog.getInstance().d("[SecVerify] ==>%s", "Data network OFF");
                }
            } catch (Throwable throwable) {
                VerifyLog.getInstance().d(throwable, "[SecVerify] ==>%s", throwable.getMessage());
                // The fallback reads the default IMSI, which may belong to a different SIM than
                // the data SIM on a dual-SIM device.
                subscriberId = deviceHelper.getIMSI();
            }
        } else {
            VerifyLog.getInstance().d("[SecVerify] ==>%s", "API level < 22");
            subscriberId = deviceHelper.getIMSI();
        }
        return subscriberId;
    }

    /**
     * Follows the same selection as getSubscriberId but has no fallback: every failure path leaves
     * the result as "".
     */
    public static String getIccid() {
        String iccid = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {//5.1以上
                ConnectivityManager connectivityManager = (ConnectivityManager) deviceHelper.getSystemServiceSafe(Context.CONNECTIVITY_SERVICE);
                boolean dataEnabled = isMobileDataEnabled(connectivityManager);
                if (dataEnabled) {
                    List<SubscriptionInfo> subInfos = getActiveSubscriptions();
                    if (subInfos != null && !subInfos.isEmpty()) {
                        for (SubscriptionInfo subscription : subInfos) {
                            // The return value is discarded, so this call only adds a log line for
                            // each subscription.
                            getSubId(subscription);
                            if (isDataSim(subscription)) {
                                iccid = subscription.getIccId();
                                break;
                            }
                        }
                    }
                } else {
                    VerifyLog.getInstance().d("[SecVerify] ==>%s", "Data network OFF");
                }
            } else {
                VerifyLog.getInstance().d("[SecVerify] ==>%s", "API level < 22");
            }
        } catch (Throwable throwable) {
            VerifyLog.getInstance().d(throwable);
        }
        VerifyLog.getInstance().d("[SecVerify] ==>%s", "iccid: " + iccid);
        return iccid;
    }

    /**
     * Returns null below API 22, without READ_PHONE_STATE, or when the lookup throws. A null list
     * from the SubscriptionManager itself is passed through, so callers must check for both null
     * and empty.
     */
    @SuppressLint("MissingPermission")
    public static List<SubscriptionInfo> getActiveSubscriptions() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {//5.1以上
                SubscriptionManager subscriptionManager = (SubscriptionManager) deviceHelper.getSystemServiceSafe(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                if (hasPermission("android.permission.READ_PHONE_STATE")) {
                    return subscriptionManager.getActiveSubscriptionInfoList();
                }
            }
        } catch (Throwable throwable) {
            VerifyLog.getInstance().d(throwable);
        }

        return null;
    }

    public static int getSubId(SubscriptionInfo subscription) {
        int subId = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {//5.1以上
                if (subscription != null) {
                    int slotId = subscription.getSimSlotIndex();
                    // Calls the static SubscriptionManager.getSubId(int) through reflection, keyed
                    // by the slot index, and keeps only the first id. A null or empty array throws
                    // here, the exception is caught, and the result stays 0.
                    int[] subIds = (int[]) ReflectHelper.invokeStaticMethod(ReflectHelper.importClass("android.telephony.SubscriptionManager"), "getSubId", new Object[]{slotId}, new Class[]{int.class});
                    subId = subIds[0];
                }
            }
        } catch (Throwable throwable) {
            VerifyLog.getInstance().d(throwable);
        }
        VerifyLog.getInstance().d("[SecVerify] ==>%s", "subId: " + subId + " >>> " + subscription);
        return subId;
    }

    /**
     * Not only an empty ICCID but also a stored value that differs gives true. If the current
     * ICCID is non-empty and ac is null, the NullPointerException is caught and the result is
     * false.
     */
    public static boolean isIccidChanged(AccessCode ac) {
        boolean isIccidChanged = false;
        try {
            String curIccid = SimInfo.getIccid();
            // an empty current ICCID also counts as changed
            if (!TextUtils.isEmpty(curIccid) && curIccid.equals(ac.getIccid())) {
                return isIccidChanged;
            }
            isIccidChanged = true;
        } catch (Throwable t) {
            VerifyLog.getInstance().d(t, "[SecVerify] ==>%s");
        }
        return isIccidChanged;
    }

    public static boolean isDataSim(SubscriptionInfo subscription) {
        boolean isDataSub = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {//5.1以上
                if (subscription != null) {
                    int mcc = subscription.getMcc();
                    int mnc = subscription.getMnc();
                    String operatorCode = "";
                    // Pads a single-digit MNC to two digits so the code matches the operator
                    // string. For example, MCC 310 with MNC 5 gives "31005", and with MNC 260 it
                    // gives "310260".
                    if (mnc < 10) {
                        operatorCode = mcc + "" + 0 + mnc;
                    } else {
                        operatorCode = mcc + "" + mnc;
                    }
                    String curOperatorCode = NetworkUtils.getOperatorCode();
                    // If getOperatorCode returns null, equals throws; the exception is caught and
                    // the subscription counts as not the data SIM.
                    isDataSub = curOperatorCode.equals(operatorCode);
                }
            }
        } catch (Throwable throwable) {
            VerifyLog.getInstance().d(throwable);
        }
        VerifyLog.getInstance().d("[SecVerify] ==>%s", "isDataSim: " + isDataSub);
        return isDataSub;
    }

    /**
     * Picks the getSubscriberId overload by API level: the int form above LOLLIPOP and the long
     * form on LOLLIPOP itself. Returns "" without READ_PHONE_STATE or on failure; the reflective
     * call may also yield null.
     */
    private static String getImsiBySubId(int subId) {
        try {
            boolean permit = deviceHelper.checkPermission("android.permission.READ_PHONE_STATE");
            if (permit) {
                TelephonyManager telephonyManager = (TelephonyManager) deviceHelper.getSystemServiceSafe(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    return (String) ReflectHelper.invokeInstanceMethod(telephonyManager, "getSubscriberId", new Object[]{subId}, new Class[]{int.class});
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    return (String) ReflectHelper.invokeInstanceMethod(telephonyManager, "getSubscriberId", new Object[]{Long.valueOf(subId)}, new Class[]{long.class});
                } else {
                    return deviceHelper.getIMSI();
                }
            }
        } catch (Throwable t) {
            VerifyLog.getInstance().d(t, "[SecVerify] ==>%s", t.getMessage());
        }
        return "";
    }

    private static boolean isMobileDataEnabled(ConnectivityManager connectivityManager) {
        boolean enabled = false;
        try {
            // Reads the result of ConnectivityManager.getMobileDataEnabled through reflection. Any
            // failure, including a null manager or a null result that cannot be unboxed, leaves
            // the value false.
            enabled = (Boolean) ReflectHelper.invokeInstanceMethod(connectivityManager, "getMobileDataEnabled");
            VerifyLog.getInstance().d("[SecVerify] ==>%s", "data is on ---------" + enabled);
        } catch (Throwable t) {
            VerifyLog.getInstance().d(t, "[SecVerify] ==>%s", "data is on ----reflect error-----");
        }
        return enabled;
    }
}
