package com.mob.secverify.pure.b;

import com.mob.secverify.cache.NetworkUtils;

/**
 * NetworkUtils under the pure verification's names; getOperatorType and getExceptionMessage are
 * NetworkUtils' own.
 */
public class ErrorMessages extends NetworkUtils {

    public static String getString(String name, String defMsg) {
        return getOneKeyLoginText(name, defMsg);
    }

    /**
     * The "Mob-Disable" flags: [0] ctcc, [1] cucc, [2] cmcc.
     */
    public static int[] getOperatorSwitches() {
        return getDisableFlags();
    }
}
