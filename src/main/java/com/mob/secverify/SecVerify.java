package com.mob.secverify;

import com.mob.secverify.pure.OperationCallback;
import com.mob.secverify.pure.core.PureVerifyImpl;
import com.mob.secverify.pure.entity.VerifyResult;
import com.mob.secverify.pure.exception.VerifyException;

/**
 * The game's entry to one-tap verification of the device's line.
 */
public class SecVerify {
    private static PureVerifyImpl verifyImpl;

    /**
     * Verifies the line and hands the masked number and token, or the failure, to the callback.
     */
    public static void verify(final VerifyCallback callback) {
        synchronized (SecVerify.class) {
            if (verifyImpl == null) {
                verifyImpl = new PureVerifyImpl();
            }
        }
        verifyImpl.verify(new OperationCallback<VerifyResult>() {
            @Override
            public void onComplete(VerifyResult result) {
                callback.onComplete(result);
            }

            @Override
            public void onFailure(VerifyException exception) {
                callback.onFailure(exception);
            }
        });
    }
}
