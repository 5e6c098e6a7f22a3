/*
 * Stand-in for the CT carrier SDK's entry point (cn.com.chinatelecom.account.sdk.CtAuth): keeps the
 * app's context and client id for the SDK's requests.
 */
package cn.com.chinatelecom.account.sdk;

import android.content.Context;

public class CtAuth {
    private static final CtAuth instance = new CtAuth();

    /** Read by the SDK's requests. */
    public Context context;
    public String appId;

    public static CtAuth getInstance() {
        return instance;
    }

    /**
     * The secret and the log flag have no use with the in-process gateway.
     */
    public void init(Context context, String appId, String appSecret, boolean log) {
        this.context = context;
        this.appId = appId;
    }
}
