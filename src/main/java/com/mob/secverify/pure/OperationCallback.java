package com.mob.secverify.pure;

import com.mob.secverify.pure.exception.VerifyException;

/**
 * The outcome of a pure verification operation.
 */
public interface OperationCallback<T> {
    void onComplete(T result);

    void onFailure(VerifyException exception);
}
