/*
 * Stand-in for the CM carrier SDK: pre-fetches a masked number and an access code, and exchanges the
 * code for a token, through the CM gateway stand-in, for the app it was set up with. Answers come on
 * the calling thread.
 */
package cn.com.chinamobile.account;

import android.content.Context;

import standin.CarrierGateway;

public class CmAuth {
    private static final CmAuth instance = new CmAuth();
    private Context context;
    private String appId;

    public static CmAuth getInstance() {
        return instance;
    }

    /**
     * The key has no use with the in-process gateway.
     */
    public void init(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * {"result":0,"msg":..,"data":{"securityPhone":masked,"accessCode":..,"expireAt":ms}}, or a
     * non-zero result when the gateway refuses.
     */
    public void preFetch(CmListener listener) {
        CarrierGateway.AccessCode code = CarrierGateway.CMCC.preFetch(context, appId);
        if (code == null) {
            listener.onResult("{\"result\":10001,\"msg\":\"no line number for this app\"}");
        } else {
            listener.onResult("{\"result\":0,\"msg\":\"success\",\"data\":{\"securityPhone\":\"" + code.maskedNumber()
                    + "\",\"accessCode\":\"" + code.code + "\",\"expireAt\":" + code.expireAt + "}}");
        }
    }

    /**
     * {"result":0,"msg":..,"data":{"token":..}} for a valid, unexpired code, or a non-zero result.
     */
    public void token(String accessCode, CmListener listener) {
        String token = CarrierGateway.CMCC.token(appId, accessCode);
        if (token == null) {
            listener.onResult("{\"result\":10002,\"msg\":\"access code invalid or expired\"}");
        } else {
            listener.onResult("{\"result\":0,\"msg\":\"success\",\"data\":{\"token\":\"" + token + "\"}}");
        }
    }
}
