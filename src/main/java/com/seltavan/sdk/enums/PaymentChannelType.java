/*
 * Payment channel codes: Alipay is 1 and Wechat is 2, so 0 names neither.
 */
package com.seltavan.sdk.enums;

public final class PaymentChannelType {
    public static final int Alipay=1;
    public static final int Wechat=2;
}
