/*
 * Stand-in for com.mob.commons.ForbThrowable: the failure handed on when the app is forbidden to use
 * the verification service.
 */
package com.mob.commons;

public class ForbThrowable extends Throwable {

    public ForbThrowable() {
        super("This app is forbidden to use the service");
    }
}
