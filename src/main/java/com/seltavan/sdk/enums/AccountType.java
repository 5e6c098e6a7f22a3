/*
 * Integer constants for account kinds, 0 to 4; a zero-initialized int field reads as Guset.
 */
package com.seltavan.sdk.enums;

/**
 * 账号类型
 */
public final class AccountType {
    public static final int Guset=0;
    public static final int Account=1;
    public static final int Mobile=2;
    public static final int QQ=3;
    public static final int Wechat=4;
}
