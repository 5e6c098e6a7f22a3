package com.seltavan.sdk.callbacks;

/**
 * <p>注销游戏回调接口。如果需要注销前,向用户多一次是否退出的验证，请实现此接口<p/>
 */
public interface SDKExitCallback {
    /**
     * 用户在询问是否注销的窗口中做出选择，isSure 为 true 表示选择“是”
     */
    void onExit(boolean isSure);
}
