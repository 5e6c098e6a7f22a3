package com.mob.secverify.cache;

import com.mob.MobSDK;
import com.mob.tools.utils.ResHelper;

/**
 * The foundation's resource look-up (ResHelper), with the text of a string resource of the running
 * app.
 */
public class ResourceHelper extends ResHelper {

    public static String getString(int resId) {
        return MobSDK.getContext().getString(resId);
    }
}
