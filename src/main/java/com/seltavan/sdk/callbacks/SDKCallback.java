/*
 * Interface for login results carrying cpId, user id, account and token, plus logout.
 */
package com.seltavan.sdk.callbacks;

public interface SDKCallback {
    public void loginFinish(int cpId, String userId, String account, String token,boolean bLogin);
    public void logout();
}
