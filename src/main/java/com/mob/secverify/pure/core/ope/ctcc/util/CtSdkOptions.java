package com.mob.secverify.pure.core.ope.ctcc.util;

import cn.com.chinatelecom.account.api.CtSetting;

/**
 * The settings CtOperator hands the CT SDK for its token requests.
 */
public class CtSdkOptions {
    private static final CtSetting setting = new CtSetting();

    public static CtSetting get() {
        return setting;
    }
}
