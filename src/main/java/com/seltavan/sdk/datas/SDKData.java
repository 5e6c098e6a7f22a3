/*
 * Configuration held by the SDK: app id and key plus WeChat, tracking and other platform
 * identifiers.
 */
package com.seltavan.sdk.datas;

public class SDKData {

    public String appId;
    public String appKey;
    public String wechatAppId;
    public String trackingAppKey;
    public String trackingChannelId;
    public String oeAppId;
    public String oeChannel;
}
