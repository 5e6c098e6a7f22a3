/*
 * Keeps one shared record of the phone's latest cellular signal strength and answers questions
 * about the current mobile network type and the Wi-Fi signal level. startListening registers a
 * PhoneStateListener on a TelephonyManager and then runs a Looper on the calling thread. Each
 * signal callback goes through updateSignalStrength, which stores a reading chosen by network
 * type. getNetworkTypeName starts that listener on a new thread the first time it runs with no
 * context and no manager. getSignalStrength and getWifiSignalLevel read the cached values and
 * adjust them using NetworkUtils connectivity checks. The context and manager set by
 * startListening are shared by all of these methods.
 */
package com.mob.secverify.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import com.mob.MobSDK;
import com.mob.secverify.log.VerifyLog;
import com.mob.tools.utils.DeviceHelper;

import java.lang.reflect.Method;
import java.util.List;

public class NetworkSignalMonitor {

    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile NetworkSignalMonitor instance = null;
    private Context context;
    private static DeviceHelper deviceHelper = DeviceHelper.getInstance(MobSDK.getContext());

    /**
     * Holds the last reading from updateSignalStrength; it is -1 before any reading and after a
     * failed reflective read. It is volatile because the listener thread writes it while other
     * threads call getSignalStrength.
     */
    private volatile int signalStrength = -1;
    private volatile String operatorCode = "";
    /**
     * Holds the last Wi-Fi level as a decimal string; "0" means not connected or unreadable.
     */
    private String wifiSignal = "0";


    /**
     * Stays null until startListening resolves it; on API 24 and above it may be replaced by a
     * manager bound to the data SIM's subscription.
     */
    private TelephonyManager telephonyManager = null;

    /**
     * Lazily creates the singleton; the second null check inside the lock stops two racing threads
     * from each building an instance.
     */
    public static NetworkSignalMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkSignalMonitor.class) {
                if (instance == null) {
                    instance = new NetworkSignalMonitor();

                }
            }
        }
        return instance;
    }

    /**
     * 根据SignalStrength更新当前信号强度
     */
    public void updateSignalStrength(SignalStrength signalStrength) {
        // Network types whose reading comes from the reflective getGsmDbm call.
        int[] netType3G = new int[]{
                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_HSUPA
        };

        // Network types whose reading comes from getDbm; 19 is the raw type that
        // getNetworkTypeName labels LTE_CA.
        int[] netType4G = new int[]{
                TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyManager.NETWORK_TYPE_IWLAN,
                19
        };

        if (telephonyManager == null) {
            startListening(MobSDK.getContext());
        }
        try {
            boolean is3G = false;
            // The current type is checked against both lists; a type in neither, such as GPRS,
            // falls to the final branch, which stores getGsmSignalStrength as it is.
            int currentNetType = telephonyManager.getNetworkType();
            int length = netType3G.length;
            for (int i = 0; i < length; i++) {
                if (netType3G[i] == currentNetType) {
                    is3G = true;
                    break;
                }
            }

            boolean is4G = false;
            length = netType4G.length;
            for (int i = 0; i < length; i++) {
                if (netType4G[i] == currentNetType) {
                    is4G = true;
                    break;
                }
            }

            if (is3G) {
                try {
                    // The method is looked up by name at runtime. Any failure, whether the method
                    // is missing or the invoke or unboxing throws, is caught below and stores -1.
                    Method method = signalStrength.getClass().getMethod("getGsmDbm");
                    this.signalStrength = (Integer) method.invoke(signalStrength);
                    VerifyLog.getInstance().w("[SecVerify] ==>%s", this.signalStrength + " getGsmDbm");
                } catch (Exception e) {
                    this.signalStrength = -1;//TelePhony信号
                }
            } else if (is4G) {
                try {
                    Method method = signalStrength.getClass().getMethod("getDbm");
                    this.signalStrength = (Integer) method.invoke(signalStrength);
                    VerifyLog.getInstance().w("[SecVerify] ==>%s", this.signalStrength + " getDbm");
                } catch (Exception e) {
                    this.signalStrength = -1;
                }
            } else {
                //其他网络类型
                this.signalStrength = signalStrength.getGsmSignalStrength();
                VerifyLog.getInstance().w("[SecVerify] ==>%s", this.signalStrength + " default");
            }
        } catch (Throwable e) {
            VerifyLog.getInstance().w(e, "[SecVerify] ==>%s", e.toString());
        }
    }

    @SuppressLint("MissingPermission")
    private String readWifiSignal() {
        try {
            // Before startListening has stored a context, the previous wifiSignal is returned
            // unchanged.
            if (context != null) {
                WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
                if (wifiMgr != null) {
                    WifiInfo info = wifiMgr.getConnectionInfo();
                    // A null BSSID is treated as not associated, and the last value is kept.
                    if (info != null && info.getBSSID() != null) {
                        // calculateSignalLevel scales the RSSI into 100 buckets (0 to 99), so a
                        // mid-strength link might store "57".
                        wifiSignal = String.valueOf(WifiManager.calculateSignalLevel(
                                info.getRssi(), 100));
                    }
                }
            }
            return wifiSignal;
        } catch (Exception e) {
            // On any exception the cached level falls back to "0" before it is returned.
            wifiSignal = "0";
            VerifyLog.getInstance().w(e);
            return wifiSignal;
        }
    }

    /**
     * 开启监听
     */
    @SuppressLint("MissingPermission")
    public void startListening(Context context) {
        try {
            if (context != null) {
                // The looper must exist before the listener is created, because a
                // PhoneStateListener built with no arguments binds to the calling thread's looper.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                PhoneStateListener phoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        super.onSignalStrengthsChanged(signalStrength);
                        updateSignalStrength(signalStrength);
                    }
                };

                // Stored so that readWifiSignal, getSignalStrength and getWifiSignalLevel can use
                // it later.
                this.context = context;

                // Only the first call resolves a manager; later calls register a new listener on
                // the same one.
                if (telephonyManager == null) {
                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The loop picks the first active subscription that SimInfo marks as the
                        // data SIM. If none matches, or the list is null or empty, the default
                        // manager is kept.
                        List<SubscriptionInfo> subscriptionInfoList = SimInfo.getActiveSubscriptions();
                        if (subscriptionInfoList != null && !subscriptionInfoList.isEmpty()) {
                            for (SubscriptionInfo info : subscriptionInfoList) {
                                int subID = SimInfo.getSubId(info);
                                if (SimInfo.isDataSim(info)) {
                                    telephonyManager = telephonyManager.createForSubscriptionId(subID);
                                    break;
                                }
                            }
                        }
                    } else {
                        VerifyLog.getInstance().d("[SecVerify] ==>%s", "API level < 24");
                    }
                }

                //开始监听
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                // loop blocks this thread and dispatches signal callbacks until the looper quits.
                Looper.loop();
            }
        } catch (Exception e) {
            // Exceptions are only logged, so a caller gets no sign that registration failed.
            VerifyLog.getInstance().w(e);
        }
    }

    /**
     * 获取网络类型
     */
    public String getNetworkTypeName() {
        String type;
        // Both fields are null only before any listener setup. Setting context here makes later
        // calls skip this block, so at most one listener thread starts from this path.
        if (telephonyManager == null && context == null) {
            context = MobSDK.getContext();
            // startListening loops on the thread that calls it, so it gets a thread of its own, and
            // this read uses the default manager until that thread has resolved one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startListening(context);
                }
            }).start();
        }
        // Until the listener thread has set telephonyManager, the default manager from the context
        // answers the query.
        TelephonyManager manager = telephonyManager != null ? telephonyManager
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int netType = manager.getNetworkType();
        // Each known constant maps to a fixed label; any value not listed, including types newer
        // than these constants, returns "UNKNOWN".
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                type = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                type = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                type = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                type = "EVDO0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                type = "EVDOA";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                type = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                type = "IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                type = "EVDOB";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                type = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                type = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                type = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                type = "TD_SCDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                type = "EHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                type = "HSPAP";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                type = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
                type = "GSM";
                break;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                type = "IWLAN";
                break;
            case 19://TelephonyManager.NETWORK_TYPE_LTE_CA
                type = "LTE_CA";
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                type = "NR";
                break;
            default:
                type = "UNKNOWN";
        }
        return type;
    }

    /**
     * 获取wifi信号强度
     */
    public String getWifiSignalLevel() {
        try {
            // The cached wifiSignal is overwritten on every call: a fresh reading when Wi-Fi is
            // the active network, otherwise "0".
            boolean isWifi = NetworkUtils.isWifiConnected(context);
            if (isWifi) {
                wifiSignal = readWifiSignal();
            } else {
                wifiSignal = "0";
            }

            return wifiSignal;
        } catch (Exception e) {
            VerifyLog.getInstance().w(e);
            return "0";
        }
    }

    /**
     * 获取当前基站信号强度
     */
    public int getSignalStrength() {
        int result = 0;
        try {
            // With mobile data off, the stored reading is forced to 0. With data on, any positive
            // value is replaced by -1 (for example 15 from getGsmSignalStrength becomes -1, while
            // -85 dBm is kept), so callers only see 0, -1 or a non-positive dBm. Both cases write
            // back to the field. An exception returns 0.
            boolean mobileDataEnabled = NetworkUtils.isMobileDataEnabled(context);
            if (!mobileDataEnabled) {
                signalStrength = 0;
            } else {
                if (signalStrength > 0) {
                    signalStrength = -1;
                }
            }
            result = signalStrength;
        } catch (Exception e) {
            VerifyLog.getInstance().w(e);
        }
        return result;
    }

}
