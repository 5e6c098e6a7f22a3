/*
 * Stand-in for com.mob.MobSDK, the foundation the verification code is built on: the running app's
 * context, the privacy consent the game submitted for its user, and the region the app is set to.
 */
package com.mob;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mob.tools.utils.ReflectHelper;

public class MobSDK {

    /**
     * The region the backend addresses are localised to; DEFAULT leaves them as they are.
     */
    public enum Domain {
        DEFAULT, US, JP
    }

    /**
     * The running app, as the process's ActivityThread holds it; null outside an app.
     */
    public static Context getContext() {
        try {
            return (Context) ReflectHelper.invokeStaticMethod(ReflectHelper.importClass("android.app.ActivityThread"),
                    "currentApplication", new Object[0], new Class[0]);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The user's privacy consent: 0 unknown (nothing submitted yet), 1 accepted, -1 refused. It is
     * kept in the app's preferences, so it lasts as long as the app's data.
     */
    public static int isAuth() {
        return getContext().getSharedPreferences("mob_policy", Context.MODE_PRIVATE).getInt("auth", 0);
    }

    /**
     * Nothing forbids this app here.
     */
    public static boolean isForb() {
        return false;
    }

    public static boolean isMob() {
        return true;
    }

    /**
     * The game hands on its user's answer to the privacy policy; the callback may be null.
     */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        getContext().getSharedPreferences("mob_policy", Context.MODE_PRIVATE).edit()
                .putInt("auth", granted ? 1 : -1).apply();
    }

    /**
     * The region named by the app's "Domain" meta-data ("US" or "JP"); DEFAULT without it.
     */
    public static Domain getDomain() {
        try {
            Bundle metaData = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return Domain.valueOf(metaData.getString("Domain"));
        } catch (Throwable t) {
            return Domain.DEFAULT;
        }
    }
}
