package com.seltavan.sdk.callbacks;

/**
 * Callback for setting a password, with the same start-then-finish order as login.
 */
public interface SDKSetPasswordCallback {
    /**
     * 请求开始时执行，需要将界面设置为不可交互，并启动进度条
     */
    void startSetPassword();
    /**
     * 设置密码结果回调
     * @param isSetPasswordSuccess 设置密码成功还是失败
     * @param errMsg 错误消息
     */
    void finishSetPassword(Boolean isSetPasswordSuccess, String errMsg);
}
