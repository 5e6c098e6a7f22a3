/*
 * Wraps CuAuth for one-tap verification in the same two steps as the other operators. preVerify
 * pre-fetches the masked number and an access code into the fields. verify runs a fresh pre-fetch
 * and then exchanges the stored code for a token. Unlike CmOperator, init is given only the
 * context, and the client id and secret travel with every preFetch and token call. Success is
 * judged by "code", and the number is read from "mobile".
 */
package com.mob.secverify.pure.core.ope.cucc;

import cn.com.chinaunicom.account.CuAuth;
import cn.com.chinaunicom.account.CuListener;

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
 * CUCC 联通运营商操作实现类
 */
public class CuOperator extends BaseOperator {

    /**
     * Written only by a successful pre-fetch and read by verify's token step; a failure leaves the
     * old values.
     */
    private String securityPhone;
    private String accessCode;

    public CuOperator(HashMap<String, Object> config) {
        super(config);

        // Only the client id is logged; the secret is not.
        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "CuImpl", "init", "clientId: " + clientId);
        // CuAuthHelper set the SDK up before the config was known; this operator's context replaces that one.
        CuAuth.getInstance().init(context);
    }

    @Override
    public void preVerify(final InternalCallback<PreVerifyResult> callback) {
        // The CU SDK answers on the calling thread. A code other than 0 is a refusal, with its
        // reason in status.
        CuAuth.getInstance().preFetch(clientId, clientSecret, new CuListener() {
            @Override
            public void onResult(String s) {
                try {
                    // A null answer becomes the text "null", which fails to parse as an object and
                    // lands in the JSONException branch.
                    JSONObject resObj = new JSONObject(String.valueOf(s));
                    // Only status is logged; the outcome is decided by code on the next line.
                    VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "CuImpl", "preVerify", "status: " + resObj.optInt("status"));
                    // A missing code defaults to -1. An answer holding only status, e.g.
                    // {"status":200}, is therefore a failure wrapping the raw text.
                    if (resObj.optInt("code", -1) == 0) {
                        JSONObject dataObj = resObj.getJSONObject("data");
                        // The masked number comes from "mobile" in this answer and is kept under
                        // securityPhone for verify.
                        securityPhone = dataObj.getString("mobile");
                        accessCode = dataObj.getString("accessCode");
                        callback.onSuccess(new PreVerifyResult(securityPhone, "CUCC"));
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
                // The credentials go with the token call too, alongside the accessCode that the
                // pre-fetch just stored.
                CuAuth.getInstance().token(clientId, clientSecret, accessCode, new CuListener() {
                    @Override
                    public void onResult(String s) {
                        try {
                            JSONObject resObj = new JSONObject(String.valueOf(s));
                            VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "CuImpl", "verify", "status: " + resObj.optInt("status"));
                            // The same rule as the pre-fetch: only code 0 succeeds, and a missing
                            // code counts as -1.
                            if (resObj.optInt("code", -1) == 0) {
                                String token = resObj.getJSONObject("data").getString("token");
                                // securityPhone is the field set by this pass's pre-fetch, tagged
                                // with the "CUCC" operator.
                                callback.onSuccess(new VerifyResult(securityPhone, token, "CUCC"));
                            } else {
                                // Any other code fails with the token error, wrapping the raw
                                // answer.
                                callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR, new Throwable(s)));
                            }
                        } catch (JSONException e) {
                            // Unparsable JSON, or a success lacking data or token, ends here as a
                            // token failure.
                            callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR, e));
                        }
                    }
                });
            }

            @Override
            public void onFailure(VerifyException exception) {
                // The pre-fetch failure is passed on unchanged, so it keeps the access-code error
                // rather than the token one.
                callback.onFailure(exception);
            }
        });
    }

}
