/*
 * Adds no behaviour of its own: each constructor forwards its arguments unchanged to the matching
 * parent constructor. A failure can therefore be built from an error object with or without a
 * cause, from a cause alone, or from a code and message.
 */
package com.mob.secverify.pure.exception;

/**
 * The pure verification's name for com.mob.secverify.exception.VerifyException.
 */
public class VerifyException extends com.mob.secverify.exception.VerifyException {

    public VerifyException(com.mob.secverify.exception.VerifyErr err) {
        super(err);
    }

    public VerifyException(com.mob.secverify.exception.VerifyErr err, Throwable cause) {
        super(err, cause);
    }

    public VerifyException(Throwable cause) {
        super(cause);
    }

    public VerifyException(int code, String message) {
        super(code, message);
    }

    public VerifyException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
