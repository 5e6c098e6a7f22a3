package com.mob.secverify.pure.core.ope;

import android.content.Context;

import com.mob.MobSDK;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;

import java.util.HashMap;

/**
 * A carrier's one-tap verification, set up from the carrier's section of the backend's config
 * ("clientId", "clientSecret").
 */
public abstract class BaseOperator {
    protected Context context;
    protected String clientId;
    protected String clientSecret;

    public BaseOperator(HashMap<String, Object> config) {
        context = MobSDK.getContext();
        clientId = (String) config.get("clientId");
        clientSecret = (String) config.get("clientSecret");
    }

    /**
     * Pre-fetches the masked number and an access code.
     */
    public abstract void preVerify(InternalCallback<PreVerifyResult> callback);

    /**
     * Gets the carrier's token for the line.
     */
    public abstract void verify(InternalCallback<VerifyResult> callback);
}
