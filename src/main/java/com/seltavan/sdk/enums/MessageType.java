/*
 * Integer codes for SDK messages: 0 is a test message and 1 to 7 each signal that one request kind
 * completed.
 */
package com.seltavan.sdk.enums;

/**
 * sdk 消息类型
 */
public final class MessageType {
    public static final int MSG_TEST = 0;

    /**
     * Each completion code equals its ClientEequestType code plus one, e.g. PREPAY 5 gives
     * MSG_PREPAY_COMPLETED 6.
     */
    public static final int MSG_INIT_COMPLETED = 1;
    public static final int MSG_LOGIN_COMPLETED = 2;
    public static final int MSG_LOGOUT_COMPLETED = 3;
    public static final int MSG_GETMOBILEVERCODE_COMPLETED = 4;
    public static final int MSG_SETCHARACTERINFO_COMPLETED = 5;
    public static final int MSG_PREPAY_COMPLETED = 6;
    public static final int MSG_SETPASSWORD_COMPLETED = 7;
}
