package com.mob.secverify.core;

import com.google.gson.Gson;
import com.mob.secverify.datatype.VerifyRecord;
import com.mob.secverify.log.VerifyLog;

/**
 * Sends VerifyRecords to the backend's log, off the main thread.
 */
public class CoreReporter {
    private static final CoreReporter instance = new CoreReporter();

    public static CoreReporter getInstance() {
        return instance;
    }

    /**
     * The record is sent as it stands at this call.
     */
    public void report(VerifyRecord record) {
        final String body = new Gson().toJson(record);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SecVerifyCore.request("log", body);
                } catch (Throwable t) {
                    VerifyLog.getInstance().w(t, "[SecVerify][%s][%s] ==>%s", "CoreReporter", "report", "Send record error");
                }
            }
        }).start();
    }
}
