package com.seltavan.sdk.callbacks;

/**
 * SDK登陆回调接口
 */
public interface SDKLoginCallback {
    /**
     * 请求开始时执行，需要将界面设置为不可交互，并启动进度条
     */
    void startLogin();
    /**
     * 登陆结果回调
     * @param isLoginSuccess 登陆成功还是失败
     * @param errMsg 错误消息
     */
    void finishLogin(Boolean isLoginSuccess, String errMsg);
}
