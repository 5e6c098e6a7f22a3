package com.seltavan.sdk.callbacks;

/**
 * SDK支付回调接口，提交预订单时的回调，出错能及时显示在界面上。
 */
public interface SDKPrepayCallback {
    /**
     * 请求开始时执行，需要将界面设置为不可交互，并启动进度条
     */
    void startPrepay();

    /**
     * 请求结束时执行
     * @param isGetPrepaySuccess 是否成功获取了预订单
     * @param errMsg 错误消息
     */
    void finishPrepay(boolean isGetPrepaySuccess, String errMsg);
}
