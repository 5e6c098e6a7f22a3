/*
 * Looks up an OAID string in three places and stops at the first one that is not empty: the
 * in-memory field, then PolicyStore, then a serialized HashMap in the SDK data cache file
 * "comm/dbs/.duid". A value found only in that file is written back to PolicyStore, so later
 * lookups are answered by PolicyStore. The singleton keeps the value between calls. Read and cast
 * failures are logged and turn into a null result.
 */
package com.mob.secverify.cache;

import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.secverify.log.VerifyLog;
import com.mob.tools.MobLog;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;

public class OaidCache {
    private static OaidCache instance;
    /**
     * Stays null or empty until a lookup succeeds, so each getOaid call retries both stores while
     * nothing has been found.
     */
    private String oaid;

    private OaidCache() {
    }

    public static OaidCache getInstance() {
        if (instance == null) {
            synchronized (OaidCache.class) {
                if (instance == null) {
                    instance = new OaidCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when neither store has a value; nothing is cached in that case, so the next
     * call repeats both reads.
     */
    public String getOaid() {
        if (TextUtils.isEmpty(oaid)) {
            oaid = loadStoredOaid();
            if (TextUtils.isEmpty(oaid)) {
                oaid = readOaidFromMap();
                if (!TextUtils.isEmpty(oaid)) {
                    saveOaid(oaid);
                }
            }
        }
        return oaid;
    }

    private String loadStoredOaid() {
        return PolicyStore.getOaid();
    }

    private void saveOaid(String oaid) {
        PolicyStore.setOaid(oaid);
    }

    /**
     * Expects the file map to hold "deviceInfo" mapped to a map of strings. A value of another
     * type makes the cast fail; the ClassCastException is caught here, logged, and null is
     * returned.
     */
    private String readOaidFromMap() {
        try {
            HashMap<String, Object> cacheMap = readCacheMap();
            if (cacheMap != null) {
                if (!cacheMap.isEmpty()) {
                    HashMap<String, String> deviceInfo = (HashMap<String, String>) cacheMap.get("deviceInfo");
                    if (deviceInfo != null) {
                        if (!deviceInfo.isEmpty()) {
                            return deviceInfo.get("oaid");
                        }
                    }
                }
            }
        } catch (Throwable t) {
            VerifyLog.getInstance().w(t);
        }
        return null;
    }

    private HashMap<String, Object> readCacheMap() {
        HashMap<String, Object> map = null;
        try {
            map = readMapFromFile(ResHelper.getDataCacheFile(MobSDK.getContext(), "comm/dbs/.duid"));
        } catch (Throwable t) {
            VerifyLog.getInstance().w(t);
        }
        return map;
    }

    /**
     * Returns null when the file is missing, is a directory, cannot be read, or does not hold a
     * HashMap.
     */
    private HashMap<String, Object> readMapFromFile(File file) {
        HashMap<String, Object> map = null;
        try {
            if (file.exists() && file.isFile()) {
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                try {
                    fis = new FileInputStream(file);
                    ois = new ObjectInputStream(fis);
                    map = (HashMap) ois.readObject();
                } catch (Throwable t) {
                    MobLog.getInstance().w(t);
                } finally {
                    // Closing the ObjectInputStream also closes the FileInputStream it wraps. The
                    // file stream is closed directly only when the object stream was never built.
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (Throwable e) {
                        }
                    } else if (fis != null) {
                        try {
                            fis.close();
                        } catch (Throwable e) {
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }
        return map;
    }
}
