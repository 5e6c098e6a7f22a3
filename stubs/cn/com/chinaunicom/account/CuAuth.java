/*
 * Stand-in for the CU carrier SDK: set up once with the app's context, it pre-fetches a masked number
 * and an access code, and exchanges the code for a token, through the CU gateway stand-in. Answers
 * come on the calling thread.
 */
package cn.com.chinaunicom.account;

import android.content.Context;

import java.util.UUID;

import standin.CarrierGateway;

public class CuAuth {
    private static final CuAuth instance = new CuAuth();
    private Context context;

    public static CuAuth getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * {"seq":..,"code":0,"status":0,"msg":..,"data":{"mobile":masked,"accessCode":..,"expireAt":ms}};
     * a refusal has code 1 and its reason in status. The secret has no use with the in-process
     * gateway.
     */
    public void preFetch(String appId, String appSecret, CuListener listener) {
        String seq = UUID.randomUUID().toString();
        CarrierGateway.AccessCode code = CarrierGateway.CUCC.preFetch(context, appId);
        if (code == null) {
            listener.onResult("{\"seq\":\"" + seq + "\",\"code\":1,\"status\":20001,\"msg\":\"no line number for this app\"}");
        } else {
            listener.onResult("{\"seq\":\"" + seq + "\",\"code\":0,\"status\":0,\"msg\":\"success\",\"data\":{\"mobile\":\""
                    + code.maskedNumber() + "\",\"accessCode\":\"" + code.code + "\",\"expireAt\":" + code.expireAt + "}}");
        }
    }

    /**
     * {"seq":..,"code":0,"status":0,"msg":..,"data":{"token":..}} for a valid, unexpired code; a
     * refusal has code 1 and its reason in status.
     */
    public void token(String appId, String appSecret, String accessCode, CuListener listener) {
        String seq = UUID.randomUUID().toString();
        String token = CarrierGateway.CUCC.token(appId, accessCode);
        if (token == null) {
            listener.onResult("{\"seq\":\"" + seq + "\",\"code\":1,\"status\":20002,\"msg\":\"access code invalid or expired\"}");
        } else {
            listener.onResult("{\"seq\":\"" + seq + "\",\"code\":0,\"status\":0,\"msg\":\"success\",\"data\":{\"token\":\"" + token + "\"}}");
        }
    }
}
