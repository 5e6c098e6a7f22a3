package com.mob.secverify;

import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;

/**
 * What the game hears back from SecVerify.verify, on the main thread.
 */
public interface VerifyCallback {
    void onOtherLogin();

    void onUserCanceled();

    void onComplete(VerifyResult verifyResult);

    void onFailure(VerifyException exception);
}
