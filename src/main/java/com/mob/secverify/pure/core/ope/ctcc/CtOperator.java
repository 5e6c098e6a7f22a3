/*
 * Implements the CTCC operator on the BaseOperator contract using the telecom SDK. preVerify
 * requests an access code, stores the raw answer in AccessCodeStore and the parsed code in
 * AccessCodeCache, and returns the security phone. verify registers a result listener first, then
 * either reuses a stored code that is not near expiry or gets a new one through preVerify, and
 * builds the token from the listener's answer. securityPhone is shared between these paths and is
 * set before each token request.
 */
package com.mob.secverify.pure.core.ope.ctcc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.c_2;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;

import com.mob.secverify.core.AccessCodeCache;
import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.datatype.AccessCodeCtcc;
import com.mob.secverify.log.VerifyLog;
import com.mob.secverify.pure.core.ope.BaseOperator;
import com.mob.secverify.pure.core.ope.InternalCallback;
import com.mob.secverify.pure.core.ope.ctcc.util.AccessCodeStore;
import com.mob.secverify.pure.core.ope.ctcc.util.CtSdkOptions;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;
import com.mob.secverify.pure.exception.VerifyErr;
import com.mob.secverify.pure.exception.VerifyException;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CTCC 移动运营商操作实现类
 */
public class CtOperator extends BaseOperator {

    /**
     * Read by the verify listener to build the VerifyResult. It is set from the access code just
     * before each token request.
     */
    private String securityPhone;

    /**
     * context, clientId and clientSecret are inherited from BaseOperator, so super(config) must
     * run before CtAuth.init uses them.
     */
    public CtOperator(HashMap<String, Object> config) {
        super(config);

        VerifyLog.getInstance().d("CtImpl", ">>>>> Init CtImpl. [clientId: " + clientId + "]");
        CtAuth.getInstance().init(context, clientId, clientSecret, true);
    }

    @Override
    public void preVerify(final InternalCallback<PreVerifyResult> callback) {
        CtSetting setting = null;
        cn.com.chinatelecom.account.api.a_2.a().a(setting, new c_2() {
            @Override
            public void a(String s) {
                VerifyLog.getInstance().d("CtImpl", "preGetAccessToken", "Obtain access code result: " + s);
                final AccessCode code = new AccessCodeCtcc(s);
                // On the main looper the result is handled at once; otherwise it is posted through
                // UIHandler. Both branches do the same work. On success they save the raw string,
                // cache the parsed code and return its security phone with CTCC. On failure they
                // clear the cache and wrap the response text in an access-code error.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    if (code.isSuccess()) {
                        final PreVerifyResult result = new PreVerifyResult(code.getSecurityPhone(), "CTCC");
                        AccessCodeStore.save(s);
                        AccessCodeCache.getInstance().setAccessCode(code);
                        callback.onSuccess(result);
                    } else {
                        AccessCodeCache.getInstance().setAccessCode(null);
                        callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR, new Throwable(code.getResp())));
                    }
                } else {
                    UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            if (code.isSuccess()) {
                                AccessCodeStore.save(s);
                                AccessCodeCache.getInstance().setAccessCode(code);
                                final PreVerifyResult result = new PreVerifyResult(code.getSecurityPhone(), "CTCC");
                                callback.onSuccess(result);
                            } else {
                                AccessCodeCache.getInstance().setAccessCode(null);
                                callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR, new Throwable(code.getResp())));
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void verify(final InternalCallback<VerifyResult> callback) {
        cn.com.chinatelecom.account.sdk.a.a_2.a().a(context, false, CtSdkOptions.get());
        // The listener is set before a stored or refreshed code is used below. On success the
        // stored code is cleared after the callback, so the next verify starts with a fresh
        // preVerify.
        cn.com.chinatelecom.account.sdk.a.a_2.a().a(new ResultListener() {
            @Override
            public void onResult(String result) {
                VerifyLog.getInstance().d("CtImpl", ">>>>> verify CtImpl. result: " + result);
                try {
                    // String.valueOf turns a null result into "null", which JSONObject rejects, so
                    // it lands in the JSONException branch, as does an answer without a data object.
                    // The token joins both codes: accessCode "abc" and authCode "123" give "abc:123".
                    JSONObject dataObj = new JSONObject(String.valueOf(result)).getJSONObject("data");
                    String token = dataObj.getString("accessCode") + ":" + dataObj.getString("authCode");
                    final VerifyResult verifyResult = new VerifyResult(securityPhone, token, "CTCC");
                    callback.onSuccess(verifyResult);
                    AccessCodeStore.save(null);
                } catch (JSONException e) {
                    callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR, e));
                }
            }
        });
        // An empty store sends the call through refreshAccessCode.
        String accessCode = AccessCodeStore.get();
        if (TextUtils.isEmpty(accessCode)) {
            refreshAccessCode(callback);
        } else {
            AccessCode code = new AccessCodeCtcc(accessCode);
            // A code within 30 seconds of its expiry counts as expired. With expireAt 100000 ms, a
            // time of 75000 ms exceeds 70000 and forces a refresh, while 65000 ms reuses the code.
            if (System.currentTimeMillis() > code.getExpireAt() - 30 * 1000) {
                AccessCodeStore.save(null);
                refreshAccessCode(callback);
            } else {
                securityPhone = code.getSecurityPhone();
                cn.com.chinatelecom.account.sdk.a.a_2.a().a(context, accessCode, (TextView) null);
            }
        }
    }

    /**
     * preVerify saves the new raw code, which this method then reads back from AccessCodeStore. A
     * preVerify failure reaches the verify callback unmapped, and the listener is never reached.
     */
    private void refreshAccessCode(final InternalCallback<VerifyResult> callback) {
        preVerify(new InternalCallback<PreVerifyResult>() {
            @Override
            public void onSuccess(PreVerifyResult result) {
                String accessCode = AccessCodeStore.get();
                AccessCode code = new AccessCodeCtcc(accessCode);
                securityPhone = code.getSecurityPhone();
                cn.com.chinatelecom.account.sdk.a.a_2.a().a(context, accessCode, (TextView) null);
            }

            @Override
            public void onFailure(VerifyException exception) {
                callback.onFailure(exception);
            }
        });
    }

}
