/*
 * Envelope wrapping one request: signature, app id, timestamp and body text.
 */
package com.seltavan.sdk.clientserverapi.clientrequest;

/**
 * SDK客户端请求服务端的统一输入参数格式
 */
public class ClientRequestInput {

    public String sign;
    public String appId;
    public long timestamp;
    public String body;
}
