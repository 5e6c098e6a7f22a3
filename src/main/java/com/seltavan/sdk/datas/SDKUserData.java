/*
 * Holds the account id and name of the logged-in user, copied from a login response. The
 * no-argument constructor gives the logged-out state, with both fields null.
 */
package com.seltavan.sdk.datas;

import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestLogin;

/**
 * 当前登录的用户，未登录时各字段为 null
 */
public class SDKUserData {

    /**
     * Public so that YCYGameSDK can read it directly when building requests; the account name is
     * reachable only through its getter.
     */
    public String accountId;
    private String account;

    public SDKUserData() {
    }

    public SDKUserData(ClientRequestLogin.ResponseData responseData) {
        accountId = responseData.accountId;
        account = responseData.account;
    }

    public String getAccount() {
        return account;
    }
}
