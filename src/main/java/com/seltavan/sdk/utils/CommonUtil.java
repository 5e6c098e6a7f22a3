/*
 * Static helpers for starting an activity from any kind of context and for checking a mainland
 * mobile number.
 */
package com.seltavan.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Has no state; both methods are static.
 */
public class CommonUtil {

    /**
     * 启动Activity，context 不是 Activity 时需要新建任务栈
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity, such as the
            // application, requires FLAG_ACTIVITY_NEW_TASK; otherwise Android refuses the start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 是否为11位的大陆手机号码
     */
    public static boolean isMobileNO(String mobiles) {
        // The whole string must match: "13812345678" passes, while "12812345678" (second digit 2)
        // and any 12-digit string fail. A null argument throws NullPointerException.
        return mobiles.matches("1[3-9]\\d{9}");
    }
}
