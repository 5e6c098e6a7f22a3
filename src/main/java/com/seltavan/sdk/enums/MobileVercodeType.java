/*
 * Verification code purposes; only Login, value 1, is defined, so 0 names none.
 */
package com.seltavan.sdk.enums;

public final class MobileVercodeType {
    public static final int Login = 1;
}
