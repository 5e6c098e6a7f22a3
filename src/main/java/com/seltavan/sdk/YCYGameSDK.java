/*
 * Connects a game to a backend account service through static methods. init stores the app
 * credentials and sends an init request with device data. The login, payment and user-centre
 * screens call the underscore methods, which tell their callback that work has started, fill a
 * request object and send it asynchronously. Every response is posted to a main-thread Handler as
 * what = request type + 1, with an array of callback, request and response. The handler swaps the
 * shared static state (mSDKData, mSDKUserData) and calls the callbacks. init must run first,
 * because mContext, mSDKCallback and YCYGameSDKConfigs.APP_ID are set there and read by every
 * later call.
 */
package com.seltavan.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.seltavan.sdk.activities.LoginActivity;
import com.seltavan.sdk.activities.ManagmentActivity;
import com.seltavan.sdk.activities.PaymentActivity;
import com.seltavan.sdk.callbacks.SDKCallback;
import com.seltavan.sdk.callbacks.SDKExitCallback;
import com.seltavan.sdk.callbacks.SDKGetMobileVercodeCallback;
import com.seltavan.sdk.callbacks.SDKLoginCallback;
import com.seltavan.sdk.callbacks.SDKPrepayCallback;
import com.seltavan.sdk.callbacks.SDKSetPasswordCallback;
import com.seltavan.sdk.clientserverapi.SDKClientAuthUtil;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestBase;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestDeviceBase;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestGetMobileVercode;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestInit;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestLogin;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestLogout;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestPrepay;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestSetCharacterData;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestSetPassword;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientResponseOutput;
import com.seltavan.sdk.datas.SDKData;
import com.seltavan.sdk.datas.SDKUserData;
import com.seltavan.sdk.enums.ClientEequestType;
import com.seltavan.sdk.enums.MessageType;

import java.util.TimeZone;

/**
 * SDK入口：游戏调用 init、login、pay、showManagment、logout、setCharacterData，界面调用以下划线开头的方法
 */
public class YCYGameSDK {

    /**
     * Tag for the Log.d lines that report init, logout, character and payment results.
     */
    private static final String LOG_TAG = YCYGameSDK.class.getSimpleName();

    /**
     * Application context taken in init; setDeviceData and saveLogin dereference it, so calling
     * them before init throws NullPointerException.
     */
    private static Context mContext;
    /**
     * The game's callback from init; it is told about every login result and every completed
     * logout.
     */
    private static SDKCallback mSDKCallback;
    /**
     * Starts as an empty SDKData and is replaced as a whole only when an init response succeeds.
     */
    private static SDKData mSDKData = new SDKData();
    /**
     * The logged-in user: replaced on a successful login and reset to an empty object on logout.
     * Its accountId is sent in the logout, character, password and prepay requests, and is null
     * while nobody is logged in.
     */
    private static SDKUserData mSDKUserData = new SDKUserData();
    /**
     * Only stored and returned through getIsAutoLogin and setIsAutoLogin; nothing else here reads
     * it.
     */
    private static boolean isAutoLogin = false;

    /**
     * 请求结果在主线程处理：msg.what 为 MessageType（ClientEequestType + 1），msg.obj 为 {回调, 请求, 结果}
     */
    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Array layout fixed by request(): [0] the callback (null for init, logout and
            // setCharacterData), [1] the request data, [2] the response, which is null when no
            // response arrived.
            Object[] objs = (Object[]) msg.obj;
            ClientResponseOutput<?> output = (ClientResponseOutput<?>) objs[2];
            // A response counts as successful only when isSuccess is exactly TRUE, so a null flag
            // is a failure. With no response at all, the message falls back to the network-error
            // text.
            boolean isSuccess = output != null && Boolean.TRUE.equals(output.isSuccess);
            String message = output != null ? output.message : "网络错误";
            switch (msg.what) {
                case MessageType.MSG_INIT_COMPLETED:
                    // On failure the previous SDKData is kept and only the log line records it. On
                    // success a complete new object is swapped in, so getSDKData never returns a
                    // half-filled one.
                    if (isSuccess) {
                        ClientRequestInit.ResponseData body = (ClientRequestInit.ResponseData) output.body;
                        SDKData sdkData = new SDKData();
                        sdkData.appId = body.appId;
                        sdkData.appKey = body.appKey;
                        sdkData.wechatAppId = body.wechatAppId;
                        sdkData.trackingAppKey = body.trackingAppKey;
                        sdkData.trackingChannelId = body.trackingChannelId;
                        sdkData.oeAppId = body.oeAppId;
                        sdkData.oeChannel = body.oeAppChannel;
                        mSDKData = sdkData;
                    }
                    Log.d(LOG_TAG, "init: " + isSuccess + " " + message);
                    break;
                case MessageType.MSG_LOGIN_COMPLETED:
                    // The body is handed over only on success; loginCompleted takes a null body to
                    // mean failure and then reports the message instead.
                    loginCompleted((SDKLoginCallback) objs[0], (ClientRequestLogin.RequestData) objs[1],
                            isSuccess ? (ClientRequestLogin.ResponseData) output.body : null, message);
                    break;
                case MessageType.MSG_LOGOUT_COMPLETED:
                    Log.d(LOG_TAG, "logout: " + isSuccess + " " + message);
                    // The game is told about the logout whatever the server answered, because
                    // local user data was already cleared in logoutAccount.
                    mSDKCallback.logout();
                    break;
                case MessageType.MSG_GETMOBILEVERCODE_COMPLETED:
                    ((SDKGetMobileVercodeCallback) objs[0]).finish(isSuccess, message);
                    break;
                case MessageType.MSG_SETCHARACTERINFO_COMPLETED:
                    Log.d(LOG_TAG, "setCharacterData: " + isSuccess + " " + message);
                    break;
                case MessageType.MSG_PREPAY_COMPLETED:
                    ((SDKPrepayCallback) objs[0]).finishPrepay(isSuccess,
                            isSuccess ? ((ClientRequestPrepay.ResponseData) output.body).endata : message);
                    break;
                case MessageType.MSG_SETPASSWORD_COMPLETED:
                    ((SDKSetPasswordCallback) objs[0]).finishSetPassword(isSuccess, message);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reports a login result first to the screen callback and then to the game. cpId is parsed
     * from the APP_ID set in init, so a non-numeric app id throws NumberFormatException before
     * either callback runs. On failure the game receives nulls and false.
     */
    private static void loginCompleted(SDKLoginCallback callback, ClientRequestLogin.RequestData requestData, ClientRequestLogin.ResponseData responseData, String message) {
        int cpId = Integer.parseInt(YCYGameSDKConfigs.APP_ID);
        if (responseData == null) {
            callback.finishLogin(false, message);
            mSDKCallback.loginFinish(cpId, null, null, null, false);
            return;
        }
        // The user is replaced before the callbacks run, so code reacting to finishLogin already
        // sees the new accountId.
        mSDKUserData = new SDKUserData(responseData);
        // 保存账号密码，"Login0" 供自动登陆使用
        saveLogin("Login" + requestData.loginType, requestData.account, requestData.password);
        saveLogin("Login0", requestData.account, requestData.password);
        callback.finishLogin(true, message);
        mSDKCallback.loginFinish(cpId, responseData.accountId, responseData.account, responseData.token, true);
        // The login screen is closed only after both callbacks have run, and only if an instance
        // is currently recorded.
        if (LoginActivity.instance != null) {
            LoginActivity.instance.finish();
        }
    }

    /**
     * commit() writes synchronously; here it runs on the main thread, because loginCompleted is
     * called from the handler.
     */
    private static void saveLogin(String name, String account, String password) {
        mContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
                .putString("account", account)
                .putString("password", password)
                .commit();
    }

    /**
     * Sends one request and routes its response back to the main thread. The what value is the
     * request type + 1, which must equal the matching MessageType constant; for example, a LOGIN
     * type of n arrives as n + 1, MSG_LOGIN_COMPLETED. isRequestSuccess is ignored: success is
     * judged from the response itself in the handler.
     */
    private static <T> void request(final int clientEequestType, final ClientRequestBase.RequestData requestData, Class<T> responseBodyClass, final Object callback) {
        SDKClientAuthUtil.ClientAuthRequestAsync(clientEequestType, requestData, responseBodyClass, new SDKClientAuthUtil.HttpPostCallback<T>() {
            @Override
            public void onRequestComplete(boolean isRequestSuccess, ClientResponseOutput<T> responseData) {
                mHandler.obtainMessage(clientEequestType + 1, new Object[]{callback, requestData, responseData}).sendToTarget();
            }
        });
    }

    /**
     * Fills the device fields shared by the init, login and password requests: the Android ID,
     * "Android " plus the release string, the model and the default time-zone ID (for example
     * "Asia/Shanghai"). The vercode and prepay requests do not get these fields.
     */
    private static void setDeviceData(ClientRequestDeviceBase.RequestData data) {
        data.androidid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        data.ryos = "Android " + Build.VERSION.RELEASE;
        data.rydevicetype = Build.MODEL;
        data.tz = TimeZone.getDefault().getID();
    }

    /**
     * 初始化SDK
     */
    public static void init(Activity activity, String appId, String appKey, SDKCallback callback) {
        // The application context is kept rather than the activity, so the static field does not
        // hold on to a screen.
        mContext = activity.getApplicationContext();
        mSDKCallback = callback;
        // The static config is set before the request goes out, because every later request reads
        // APP_ID from it.
        YCYGameSDKConfigs.APP_ID = appId;
        YCYGameSDKConfigs.APP_KEY = appKey;

        ClientRequestInit.RequestData data = new ClientRequestInit.RequestData();
        setDeviceData(data);
        data.appId = appId;
        data.appKey = appKey;
        // No callback is passed, so the handler only stores the returned data and logs the result.
        request(ClientEequestType.INIT, data, ClientRequestInit.ResponseData.class, null);
    }

    /**
     * 打开登陆界面
     */
    public static void login(Context context) {
        LoginActivity.startEntryActivity(context);
    }

    /**
     * 打开支付界面
     */
    public static void pay(Context context, float money, float rate, String productName, String uid, String roleId, String serverId, String level, String vipLevel, String cpOrderId, String cpExpand) {
        new PaymentActivity().show(context, money, rate, productName, uid, roleId, serverId, level, vipLevel, cpOrderId, cpExpand);
    }

    /**
     * 打开用户中心
     */
    public static void showManagment(Context context) {
        ManagmentActivity.startEntryActivity(context);
    }

    /**
     * 注销。传入 callback 时先询问用户是否注销
     */
    public static void logout(Activity activity, final SDKExitCallback callback) {
        // Without a callback, the logout happens at once with no confirmation dialog.
        if (callback == null) {
            logoutAccount();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("确定要注销当前账号吗？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The game learns of the choice before the logout request is sent;
                        // choosing "否" only reports false and keeps the session.
                        callback.onExit(true);
                        logoutAccount();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExit(false);
                    }
                })
                .show();
    }

    /**
     * The accountId is copied into the request before the user is cleared, so the server gets the
     * old account while getSDKUserData already returns an empty user. The game's logout() callback
     * runs only when the response arrives.
     */
    private static void logoutAccount() {
        ClientRequestLogout.RequestData data = new ClientRequestLogout.RequestData();
        data.appId = YCYGameSDKConfigs.APP_ID;
        data.accountId = mSDKUserData.accountId;
        mSDKUserData = new SDKUserData();
        request(ClientEequestType.LOGOUT, data, ClientRequestLogout.ResponseData.class, null);
    }

    /**
     * 上报角色信息
     */
    public static void setCharacterData(String roleId, String roleName, String roleLevel, String roleCreateTime, String serverId, String serverName) {
        ClientRequestSetCharacterData.RequestData data = new ClientRequestSetCharacterData.RequestData();
        data.appId = YCYGameSDKConfigs.APP_ID;
        // This is null when no login has happened yet; the request is still sent.
        data.accountId = mSDKUserData.accountId;
        data.roleId = roleId;
        data.roleName = roleName;
        data.roleLevel = roleLevel;
        data.roleCreateTime = roleCreateTime;
        data.serverId = serverId;
        data.serverName = serverName;
        request(ClientEequestType.SETCHARACTERINFO, data, ClientRequestSetCharacterData.ResponseData.class, null);
    }

    public static void _setPassword(String oldPassword, String newPassword, SDKSetPasswordCallback callback) {
        // The start callback runs synchronously, before any network work, so the screen can show
        // progress. finishSetPassword arrives later on the main thread.
        callback.startSetPassword();
        ClientRequestSetPassword.RequestData data = new ClientRequestSetPassword.RequestData();
        setDeviceData(data);
        data.appId = YCYGameSDKConfigs.APP_ID;
        data.accountId = mSDKUserData.accountId;
        data.oldPassword = oldPassword;
        data.newPassword = newPassword;
        request(ClientEequestType.SETPASSWORD, data, ClientRequestSetPassword.ResponseData.class, callback);
    }

    public static void _login(int loginType, String loginData, String account, String password, String vercode, SDKLoginCallback callback) {
        // The same start-then-finish order applies: startLogin runs now, and finishLogin runs from
        // loginCompleted on the main thread.
        callback.startLogin();
        ClientRequestLogin.RequestData data = new ClientRequestLogin.RequestData();
        setDeviceData(data);
        data.appId = YCYGameSDKConfigs.APP_ID;
        data.loginType = loginType;
        data.loginData = loginData;
        data.account = account;
        data.password = password;
        data.vercode = vercode;
        request(ClientEequestType.LOGIN, data, ClientRequestLogin.ResponseData.class, callback);
    }

    /**
     * Unlike login, this request carries no device fields and no accountId.
     */
    public static void _getMobileVercode(int type, String mobile, SDKGetMobileVercodeCallback callback) {
        callback.start();
        ClientRequestGetMobileVercode.RequestData data = new ClientRequestGetMobileVercode.RequestData();
        data.appId = YCYGameSDKConfigs.APP_ID;
        data.mobile = mobile;
        data.type = type;
        request(ClientEequestType.GETMOBILEVERCODE, data, ClientRequestGetMobileVercode.ResponseData.class, callback);
    }

    /**
     * money and rate are sent unchanged; no conversion between them happens on the client.
     */
    public static void _prepay(int paymentChannelType, String serverId, String uid, String roleId, String level, String vipLevel, float money, float rate, String productName, String cpOrderId, String cpExpand, SDKPrepayCallback callback) {
        callback.startPrepay();
        ClientRequestPrepay.RequestData data = new ClientRequestPrepay.RequestData();
        data.appId = YCYGameSDKConfigs.APP_ID;
        data.accountId = mSDKUserData.accountId;
        data.paymentChannelType = paymentChannelType;
        data.serverId = serverId;
        data.uid = uid;
        data.roleId = roleId;
        data.level = level;
        data.vipLevel = vipLevel;
        data.money = money;
        data.rate = rate;
        data.productName = productName;
        data.cpOrderId = cpOrderId;
        data.cpExpand = cpExpand;
        request(ClientEequestType.PREPAY, data, ClientRequestPrepay.ResponseData.class, callback);
    }

    /**
     * 客户端支付成功，只记录日志
     */
    public static void _onClientPaySuccess(String cpOrderId, String productName, String productDesc, String channel, int money) {
        // Only logs; it sends no request and changes no state.
        Log.d(LOG_TAG, "pay success: " + cpOrderId + " " + productName + " " + productDesc + " " + channel + " " + money);
    }

    public static SDKData getSDKData() {
        return mSDKData;
    }

    public static SDKUserData getSDKUserData() {
        return mSDKUserData;
    }

    public static boolean getIsAutoLogin() {
        return isAutoLogin;
    }

    public static void setIsAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }
}
