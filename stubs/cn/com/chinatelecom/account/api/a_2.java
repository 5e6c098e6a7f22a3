/*
 * Stand-in for the CT carrier SDK's pre-fetch (cn.com.chinatelecom.account.api.a_2): asks the CT
 * gateway stand-in for a masked number and an access code for the app CtAuth was set up with.
 */
package cn.com.chinatelecom.account.api;

import cn.com.chinatelecom.account.sdk.CtAuth;

import java.util.UUID;

import standin.CarrierGateway;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    /**
     * Hands the callback, on this thread, {"result":0,"msg":..,"reqId":..,"data":{"securityPhone":
     * masked,"accessCode":..,"expireAt":ms}}, or a non-zero result and no data when the gateway refuses.
     * The setting may be null.
     */
    public void a(CtSetting setting, c_2 callback) {
        CtAuth auth = CtAuth.getInstance();
        String reqId = UUID.randomUUID().toString();
        CarrierGateway.AccessCode code = CarrierGateway.CTCC.preFetch(auth.context, auth.appId);
        if (code == null) {
            callback.a("{\"result\":80001,\"msg\":\"no line number for this app\",\"reqId\":\"" + reqId + "\"}");
        } else {
            callback.a("{\"result\":0,\"msg\":\"success\",\"reqId\":\"" + reqId + "\",\"data\":{\"securityPhone\":\""
                    + code.maskedNumber() + "\",\"accessCode\":\"" + code.code + "\",\"expireAt\":" + code.expireAt + "}}");
        }
    }
}
