/*
 * Wraps CmAuth for one-tap verification. The constructor initialises it with the config's client
 * id and secret. preVerify pre-fetches the masked number and an access code. verify runs a fresh
 * pre-fetch and then trades that code for a token. The two steps share state through the
 * securityPhone and accessCode fields: the pre-fetch writes them and the token step reads them
 * back.
 */
package com.mob.secverify.pure.core.ope.cm;

import cn.com.chinamobile.account.CmAuth;
import cn.com.chinamobile.account.CmListener;

import com.mob.secverify.log.VerifyLog;
import com.mob.secverify.pure.core.ope.BaseOperator;
import com.mob.secverify.pure.core.ope.InternalCallback;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;
import com.mob.secverify.pure.exception.VerifyErr;
import com.mob.secverify.pure.exception.VerifyException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CMCC 移动运营商操作实现类
 */
public class CmOperator extends BaseOperator {

    /**
     * Written only by a successful pre-fetch; a failed one leaves the previous values in place.
     */
    private String securityPhone;
    private String accessCode;

    public CmOperator(HashMap<String, Object> config) {
        super(config);

        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "CmImpl", "init", "clientId: " + clientId);
        // A key missing from the config gives null, which is passed to CmAuth as it is.
        CmAuth.getInstance().init(context, clientId, clientSecret);
    }

    @Override
    public void preVerify(final InternalCallback<PreVerifyResult> callback) {
        // The CM SDK answers on the calling thread.
        CmAuth.getInstance().preFetch(new CmListener() {
            @Override
            public void onResult(String s) {
                try {
                    // String.valueOf turns a null answer into the text "null". That does not parse
                    // as an object, so it ends in the JSONException branch rather than a
                    // NullPointerException.
                    JSONObject resObj = new JSONObject(String.valueOf(s));
                    VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "CmImpl", "preVerify", "result: " + resObj.optInt("result"));
                    // Only result 0 succeeds. A missing result defaults to -1 here, yet the log
                    // above shows it as 0. So {"msg":"x"} logs 0 but fails, with the raw answer as
                    // the cause.
                    if (resObj.optInt("result", -1) == 0) {
                        // These getters throw when data, securityPhone or accessCode is missing. A
                        // result of 0 without them is therefore reported as an access-code
                        // failure.
                        JSONObject dataObj = resObj.getJSONObject("data");
                        securityPhone = dataObj.getString("securityPhone");
                        accessCode = dataObj.getString("accessCode");
                        callback.onSuccess(new PreVerifyResult(securityPhone, "CMCC"));
                    } else {
                        callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR, new Throwable(s)));
                    }
                } catch (JSONException e) {
                    callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR, e));
                }
            }
        });
    }

    /**
     * Pre-fetches a fresh code, then exchanges it for the token. A pre-fetch failure goes straight
     * to the verify callback.
     */
    @Override
    public void verify(final InternalCallback<VerifyResult> callback) {
        preVerify(new InternalCallback<PreVerifyResult>() {
            @Override
            public void onSuccess(PreVerifyResult result) {
                // Uses the accessCode field that the pre-fetch just completed has written.
                CmAuth.getInstance().token(accessCode, new CmListener() {
                    @Override
                    public void onResult(String s) {
                        try {
                            JSONObject resObj = new JSONObject(String.valueOf(s));
                            VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "CmImpl", "verify", "result: " + resObj.optInt("result"));
                            if (resObj.optInt("result", -1) == 0) {
                                String token = resObj.getJSONObject("data").getString("token");
                                // The number comes from the field set by the same pre-fetch, not
                                // from result.
                                callback.onSuccess(new VerifyResult(securityPhone, token, "CMCC"));
                            } else {
                                // Any result other than 0, including a missing one, fails with the
                                // token error wrapping the raw answer.
                                callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR, new Throwable(s)));
                            }
                        } catch (JSONException e) {
                            callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR, e));
                        }
                    }
                });
            }

            @Override
            public void onFailure(VerifyException exception) {
                // The pre-fetch failure is passed on unchanged, so it carries the access-code
                // error rather than the token one.
                callback.onFailure(exception);
            }
        });
    }

}
