/*
 * Logout payload naming only the app and account; it carries no device fields, and its reply type
 * holds nothing.
 */
package com.seltavan.sdk.clientserverapi.clientrequest;

public class ClientRequestLogout {

    public static class RequestData extends ClientRequestBase.RequestData {
        public String appId;
        public String accountId;
    }

    public static class ResponseData {

    }
}
