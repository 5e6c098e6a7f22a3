/*
 * Initialization exchange: the request adds app id and key to the inherited device fields, and the
 * reply returns app, tracking, WeChat and other platform identifiers.
 */
package com.seltavan.sdk.clientserverapi.clientrequest;

public class ClientRequestInit {

    public static class RequestData extends ClientRequestDeviceBase.RequestData{
        public String appId;
        public String appKey;
    }

    public static class ResponseData {
        public String appId;
        public String appKey;
        public String trackingAppKey;
        public String trackingChannelId;
        public String wechatAppId;
        public String oeAppId;
        public String oeAppChannel;
    }
}
