/*
 * Integer codes for login methods, 0 to 4, where 0 is CacheToken, so an unset int reads as that
 * method.
 */
package com.seltavan.sdk.enums;

/**
 * 登录类型
 */
public final class LoginType {
    public static final int CacheToken=0;
    public static final int AccountOrMobileWithPassword=1;
    public static final int MobileWithVercode=2;
    public static final int MobileQuick=3;
    public static final int QuickRegister=4;
}
