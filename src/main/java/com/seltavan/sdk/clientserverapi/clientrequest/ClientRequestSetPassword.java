/*
 * Payload for setting or changing an account password, with old and new values plus inherited
 * device fields; its reply type carries nothing.
 */
package com.seltavan.sdk.clientserverapi.clientrequest;

/**
 * 设置或者修改密码
 */
public class ClientRequestSetPassword {

    public static class RequestData extends ClientRequestDeviceBase.RequestData {
        public String appId;
        public String accountId;
        public String oldPassword;
        public String newPassword;
    }

    public static class ResponseData {

    }
}
