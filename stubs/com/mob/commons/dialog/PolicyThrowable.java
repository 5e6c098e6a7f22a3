/*
 * Stand-in for com.mob.commons.dialog.PolicyThrowable: the failure handed on while the user has not
 * accepted the privacy policy.
 */
package com.mob.commons.dialog;

public class PolicyThrowable extends Throwable {

    public PolicyThrowable() {
        super("The privacy policy has not been accepted");
    }
}
