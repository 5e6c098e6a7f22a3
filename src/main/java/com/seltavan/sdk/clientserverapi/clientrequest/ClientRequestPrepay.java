/*
 * Payment order request with account, product, amount and role details; the reply holds a single
 * string field, endata.
 */
package com.seltavan.sdk.clientserverapi.clientrequest;

public class ClientRequestPrepay {

    public static class RequestData extends ClientRequestBase.RequestData {
        public String who;
        public String appId;
        public String accountId;
        public String uid;
        public String productName;
        /**
         * Left unset, this is 0, which matches neither PaymentChannelType value (Alipay 1, Wechat
         * 2).
         */
        public int paymentChannelType;
        public float rate;
        /**
         * A float keeps about seven significant digits, so an amount such as 0.1 is stored only
         * approximately.
         */
        public float money;
        public String cpOrderId;
        public String cpExpand;
        public String serverId;
        public String roleId;
        public String level;
        public String vipLevel;
        public String context;
    }

    public static class ResponseData {
        public String endata;
    }
}
