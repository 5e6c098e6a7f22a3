/*
 * Result of a WeChat payment step: success flag, message and signed order fields such as prepay
 * id, nonce, timestamp and partner id.
 */
package com.seltavan.sdk.datas;

public class SDKWechatPaymentData {

    public boolean isSuccess;
    public String message;
    public String sign;
    public String packageX;
    public String nonceStr;
    public String timeStamp;
    public String partnerId;
    public String prepayId;
    public String appId;
}
