package com.seltavan.sdk.callbacks;

/**
 * 获取手机验证码回调接口
 */
public interface SDKGetMobileVercodeCallback{
    /**
     * 请求开始时执行，需要将界面设置为不可交互，并启动进度条
     */
    void start();
    /**
     * 请求结束时执行回调
     * @param isGetVercodeSuccess 是否成功获取了验证码
     * @param errMsg 错误消息
     */
    void finish (boolean isGetVercodeSuccess, String errMsg);
}
