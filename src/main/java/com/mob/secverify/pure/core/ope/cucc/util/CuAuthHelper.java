package com.mob.secverify.pure.core.ope.cucc.util;

import android.content.Context;

import cn.com.chinaunicom.account.CuAuth;

/**
 * Sets the CU SDK up with the app's context when the verification starts, before any operator
 * config is known.
 */
public class CuAuthHelper {
    private static CuAuthHelper instance;
    private final Context context;

    private CuAuthHelper(Context context) {
        this.context = context;
    }

    public static synchronized CuAuthHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CuAuthHelper(context);
        }
        return instance;
    }

    public void init() {
        CuAuth.getInstance().init(context);
    }
}
