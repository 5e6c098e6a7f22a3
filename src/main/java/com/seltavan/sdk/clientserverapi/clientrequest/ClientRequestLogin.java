/*
 * Login exchange: the request inherits device fields and adds credentials, and the reply returns
 * account identity, a token and registration and password flags.
 */
package com.seltavan.sdk.clientserverapi.clientrequest;

public class ClientRequestLogin {

    public static class RequestData extends ClientRequestDeviceBase.RequestData  {
        public String appId;
        public String account;
        public String password;
        /**
         * Left unset, loginType is 0, which equals LoginType.CacheToken.
         */
        public int loginType;
        public String vercode;
        public String loginData;
    }

    public static class ResponseData {
        public String accountId;
        public String account;
        public String mobile;
        /**
         * Left unset, accountType is 0, which equals AccountType.Guset.
         */
        public int accountType;
        public String token;
        public boolean isNewRegister;
        public boolean isDefaultPassword;
    }
}
