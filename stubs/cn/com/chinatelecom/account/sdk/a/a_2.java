/*
 * Stand-in for the CT carrier SDK's token request (cn.com.chinatelecom.account.sdk.a.a_2): asks the
 * CT gateway stand-in for a token for an access code, and answers the registered listener.
 */
package cn.com.chinatelecom.account.sdk.a;

import android.content.Context;
import android.widget.TextView;

import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;

import java.util.UUID;

import org.json.JSONObject;

import standin.CarrierGateway;

public class a_2 {
    private static final a_2 instance = new a_2();
    private ResultListener listener;

    public static a_2 a() {
        return instance;
    }

    /**
     * Sets the SDK up for a token request; the flag and the setting have no use with the in-process
     * gateway.
     */
    public void a(Context context, boolean flag, CtSetting setting) {
    }

    public void a(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the pre-fetch's answer, as CtOperator keeps it, and hands the listener, on this thread,
     * {"result":0,"msg":..,"reqId":..,"data":{"accessCode":..,"authCode":token}} for a valid,
     * unexpired code of CtAuth's app, or a non-zero result and no data for any other, as the pre-fetch
     * refuses. The view is not used.
     */
    public void a(Context context, String preFetchAnswer, TextView view) {
        String reqId = UUID.randomUUID().toString();
        String accessCode = null;
        try {
            accessCode = new JSONObject(preFetchAnswer).getJSONObject("data").getString("accessCode");
        } catch (Exception e) {
            // not an answer of the pre-fetch
        }
        String token = CarrierGateway.CTCC.token(CtAuth.getInstance().appId, accessCode);
        if (token == null) {
            listener.onResult("{\"result\":80002,\"msg\":\"access code invalid or expired\",\"reqId\":\"" + reqId + "\"}");
        } else {
            listener.onResult("{\"result\":0,\"msg\":\"success\",\"reqId\":\"" + reqId + "\",\"data\":{\"accessCode\":\""
                    + accessCode + "\",\"authCode\":\"" + token + "\"}}");
        }
    }
}
