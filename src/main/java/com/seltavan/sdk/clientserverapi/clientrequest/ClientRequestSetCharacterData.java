/*
 * Payload reporting an account's game role: id, name, level, creation time and server; every value
 * is a string, so level and time keep whatever format the caller sends.
 */
package com.seltavan.sdk.clientserverapi.clientrequest;

/**
 * 设置角色信息
 */
public class ClientRequestSetCharacterData {

    public static class RequestData extends ClientRequestBase.RequestData {
        public String appId;
        public String accountId;
        public String roleId;
        public String roleName;
        public String roleLevel;
        public String roleCreateTime;
        public String serverId;
        public String serverName;
    }

    public static class ResponseData {

    }
}
