package com.mob.secverify.core;

import com.mob.secverify.exception.VerifyException;

/**
 * The outcome of a request to the verification backend.
 */
public interface InternalCallback<T> {
    void onSuccess(T result);

    void onFailure(VerifyException exception);
}
