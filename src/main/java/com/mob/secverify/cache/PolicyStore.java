package com.mob.secverify.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

/**
 * What the SDK keeps across runs in the app's preferences: the OAID, the privacy-policy text and
 * whether a consent is still to be submitted.
 */
public class PolicyStore {

    private static SharedPreferences preferences() {
        return MobSDK.getContext().getSharedPreferences("secverify_policy", Context.MODE_PRIVATE);
    }

    public static String getOaid() {
        return preferences().getString("oaid", null);
    }

    public static void setOaid(String oaid) {
        preferences().edit().putString("oaid", oaid).apply();
    }

    public static void setPolicyData(String policyData) {
        preferences().edit().putString("policy_data", policyData).apply();
    }

    public static boolean isGrantPending() {
        return preferences().getBoolean("grant_pending", false);
    }

    public static void setGrantPending(boolean grantPending) {
        preferences().edit().putBoolean("grant_pending", grantPending).apply();
    }
}
