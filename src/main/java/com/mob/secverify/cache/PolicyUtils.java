/*
 * Turns MobSDK's privacy-authorization state into a local status code, uses it to decide whether
 * to request policy data through PolicyRequester, and submits a pending grant that PolicyStore
 * records. Each method is static and shares state only through PolicyStore.
 */
package com.mob.secverify.cache;

import com.mob.MobSDK;
import com.mob.secverify.core.InternalCallback;
import com.mob.secverify.core.PolicyRequester;
import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.log.VerifyLog;

public class PolicyUtils {

    /**
     * Maps MobSDK.isAuth() to a status: 0 (unknown) gives 1, 1 (accepted) and 2 (not required)
     * give 0, and any other value gives 2. A throwable leaves the result at 0.
     */
    public static int getPolicyStatus() {
        int result = 0;
        try {
            switch (MobSDK.isAuth()) {
                case 0:
                    VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "PolicyUtils", "privacy service", " unknow status");
                    result = 1;
                    break;
                case 1:
                    VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "PolicyUtils", "privacy service", " accepted");
                    result = 0;
                    break;
                case 2:
                    VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "PolicyUtils", "privacy service", " dont need be accepted");
                    result = 0;
                    break;
                default:
                    VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "PolicyUtils", "privacy service", " not accepted");
                    result = 2;
                    break;
            }
        } catch (Throwable e) {
            VerifyLog.getInstance().w(e, "[SecVerify][%s][%s] ==>%s", "PolicyUtils", "privacy service", e.getMessage());
        }
        return result;
    }

    public static void checkAndRequestPolicy() {
        // Stored policy data is cleared first, so no earlier policy remains even when the status
        // blocks a new request.
        PolicyStore.setPolicyData(null);
        // Statuses 0 and 1 send a request; only status 2 skips it.
        if (getPolicyStatus() < 2) {
            PolicyRequester policyRequester = new PolicyRequester();
            policyRequester.requestPolicy(true, new InternalCallback<String>() {

                @Override
                public void onSuccess(String res) {
                    handleResult(res);
                }

                @Override
                public void onFailure(VerifyException e) {
                }

                public void handleResult(String res) {
                }
            });
        }
    }

    public static void submitPolicyGrant() {
        // The grant is submitted before the pending flag is cleared, and the flag is cleared only
        // when it was set, so a call with nothing pending does nothing.
        if (PolicyStore.isGrantPending()) {
            MobSDK.submitPolicyGrantResult(true, null);
            PolicyStore.setGrantPending(false);
        }
    }
}
