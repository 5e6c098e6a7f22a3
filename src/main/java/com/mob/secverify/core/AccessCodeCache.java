package com.mob.secverify.core;

import com.mob.secverify.datatype.AccessCode;

/**
 * The access code of the last successful pre-fetch; null after a failed one.
 */
public class AccessCodeCache {
    private static final AccessCodeCache instance = new AccessCodeCache();
    private volatile AccessCode accessCode;

    public static AccessCodeCache getInstance() {
        return instance;
    }

    public void setAccessCode(AccessCode accessCode) {
        this.accessCode = accessCode;
    }
}
