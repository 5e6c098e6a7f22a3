package com.mob.secverify.datatype;

import com.mob.secverify.log.VerifyLog;

import org.json.JSONObject;

/**
 * CTCC's pre-fetch answer, e.g.
 * {"result":0,"msg":"success","reqId":"..","data":{"securityPhone":"138****5678","accessCode":"..","expireAt":1700000000000}};
 * result 0 is success, expireAt is in ms since the epoch. An answer that does not parse is a failure.
 */
public class AccessCodeCtcc extends AccessCode {

    public AccessCodeCtcc(String resp) {
        this.resp = resp;
        try {
            JSONObject json = new JSONObject(resp);
            JSONObject data = json.optJSONObject("data");
            success = json.optInt("result", -1) == 0 && data != null;
            if (data != null) {
                securityPhone = data.optString("securityPhone");
                expireAt = data.optLong("expireAt");
            }
        } catch (Throwable t) {
            VerifyLog.getInstance().d(t, "[SecVerify] ==>%s", "Parse ctcc access code error");
        }
    }
}
