/*
 * Checked exception carrying an int code beside its message; the code is 0 unless set or
 * inherited.
 */
package com.mob.secverify.exception;

/**
 * A failure with its code. Wrapping another VerifyException keeps that one's code.
 */
public class VerifyException extends Exception {
    private int code;

    public VerifyException(VerifyErr err) {
        this(err.getCode(), err.getMessage());
    }

    public VerifyException(VerifyErr err, Throwable cause) {
        this(err.getCode(), err.getMessage(), cause);
    }

    public VerifyException(Throwable cause) {
        super(cause);
        // Only a wrapped VerifyException passes on its code. Any other cause, or null, leaves the
        // code at 0; an IOException, for example, gives 0.
        if (cause instanceof VerifyException) {
            code = ((VerifyException) cause).getCode();
        }
    }

    public VerifyException(int code, String message) {
        super(message);
        this.code = code;
    }

    public VerifyException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
