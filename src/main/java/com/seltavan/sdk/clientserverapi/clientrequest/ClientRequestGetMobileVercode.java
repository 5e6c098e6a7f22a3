/*
 * Payload asking for a verification code to be sent to a mobile number for an app.
 */
package com.seltavan.sdk.clientserverapi.clientrequest;

public class ClientRequestGetMobileVercode {

    public static class RequestData extends ClientRequestBase.RequestData {
        public String appId;
        public String mobile;
        /**
         * Left unset, type is 0, which matches no MobileVercodeType constant; Login is 1.
         */
        public int type;
    }

    public static class ResponseData {

    }
}
