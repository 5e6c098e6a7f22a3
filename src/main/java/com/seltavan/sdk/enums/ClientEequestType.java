/*
 * Integer codes for the seven client request kinds, numbered 0 to 6; each matching MessageType
 * completion code is one higher, e.g. LOGIN 1 and MSG_LOGIN_COMPLETED 2.
 */
package com.seltavan.sdk.enums;

public final class ClientEequestType {
    public static final int INIT = 0;
    public static final int LOGIN = 1;
    public static final int LOGOUT = 2;
    public static final int GETMOBILEVERCODE = 3;
    public static final int SETCHARACTERINFO = 4;
    public static final int PREPAY = 5;
    public static final int SETPASSWORD = 6;
}
