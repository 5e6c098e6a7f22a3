/*
 * Stand-in for com.mob.tools.utils.DeviceHelper: the device's system services, the app's
 * permissions, the SIM's IMSI and the process's ActivityThread, read through the given context.
 */
package com.mob.tools.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.telephony.TelephonyManager;

public class DeviceHelper {
    private static DeviceHelper instance;
    private final Context context;

    private DeviceHelper(Context context) {
        this.context = context;
    }

    public static synchronized DeviceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceHelper(context);
        }
        return instance;
    }

    /**
     * The process's android.app.ActivityThread, or null when it can't be reached.
     */
    public static Object currentActivityThread() {
        try {
            return ReflectHelper.invokeStaticMethod(ReflectHelper.importClass("android.app.ActivityThread"),
                    "currentActivityThread", new Object[0], new Class[0]);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The system service of that name, or null when the context can't give it.
     */
    public Object getSystemServiceSafe(String name) {
        try {
            return context.getSystemService(name);
        } catch (Throwable t) {
            return null;
        }
    }

    public boolean checkPermission(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The SIM's subscriber id; null without READ_PHONE_STATE or when the device refuses it.
     */
    public String getIMSI() {
        try {
            if (checkPermission("android.permission.READ_PHONE_STATE")) {
                return ((TelephonyManager) getSystemServiceSafe(Context.TELEPHONY_SERVICE)).getSubscriberId();
            }
        } catch (Throwable t) {
            // refused by the device
        }
        return null;
    }
}
