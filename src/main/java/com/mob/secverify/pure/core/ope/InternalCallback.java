package com.mob.secverify.pure.core.ope;

import com.mob.secverify.pure.exception.VerifyException;

/**
 * The outcome of a carrier operation.
 */
public interface InternalCallback<T> {
    void onSuccess(T result);

    void onFailure(VerifyException exception);
}
