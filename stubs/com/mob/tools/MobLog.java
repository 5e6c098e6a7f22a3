/*
 * Stand-in for com.mob.tools.MobLog, the foundation's log: writes to android.util.Log.
 */
package com.mob.tools;

import android.util.Log;

public class MobLog {
    private static final MobLog instance = new MobLog();

    public static MobLog getInstance() {
        return instance;
    }

    public void w(Throwable t) {
        Log.w("MobLog", t);
    }
}
