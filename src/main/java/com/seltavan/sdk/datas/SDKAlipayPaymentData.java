/*
 * Result of an Alipay payment step: success flag, message and order info string.
 */
package com.seltavan.sdk.datas;

public class SDKAlipayPaymentData {

    public boolean isSuccess;
    public String message;
    public String orderInfo;
}
