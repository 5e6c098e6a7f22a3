/*
 * Shows an order summary and lets the player pay it through Alipay or WeChat. The order fields
 * travel as intent extras that show builds. A button tap sends them to YCYGameSDK._prepay, and a
 * successful reply is URL-decoded and parsed with Gson into channel-specific payment data. Alipay
 * runs PayTask on a worker thread and posts its result back through mHandler. WeChat sends a
 * PayReq through IWXAPI and receives the outcome in onResp. Either success path finishes the
 * activity and reports the order through YCYGameSDK._onClientPaySuccess.
 */
package com.seltavan.sdk.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.seltavan.sdk.R;
import com.seltavan.sdk.YCYGameSDK;
import com.seltavan.sdk.callbacks.SDKPrepayCallback;
import com.seltavan.sdk.datas.SDKAlipayPaymentData;
import com.seltavan.sdk.datas.SDKWechatPaymentData;
import com.seltavan.sdk.enums.PaymentChannelType;
import com.seltavan.sdk.utils.CommonUtil;

import java.net.URLDecoder;
import java.util.Map;

public class PaymentActivity extends FragmentActivity implements View.OnClickListener, IWXAPIEventHandler {

    private static final String LOG_TAG = PaymentActivity.class.getSimpleName();

    public static PaymentActivity instance = null;

    /**
     * The Message what value that tags Alipay payment results for mHandler.
     */
    private static final int ALIPAY_SDK_PAY_FLAG = 1;
    private static final int ALIPAY_SDK_AUTH_FLAG = 2;

    /**
     * Read once when the class is initialized. The SDK data must already be set by then, and later
     * changes are not seen.
     */
    private static final String WechatAppId = YCYGameSDK.getSDKData().wechatAppId;

    /**
     * Replaced in onCreate by the launch intent's extras, which may be null.
     */
    private Bundle mExtras = new Bundle();

    private ProgressDialog mProgressDialog;

    private TextView tvProductName;
    private TextView tvOrderAmount;
    private ImageButton btnAlipay;
    private ImageButton btnWechatpay;

    private Button btnClose;

    private IWXAPI iwxapi; //微信api
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    String resultStatus = ((Map<String, String>)msg.obj).get("resultStatus");
                    if (resultStatus != null && resultStatus.equals("9000")) {
                        // finish only schedules the close, so the reporting below still runs.
                        PaymentActivity.this.finish();

                        String cpOrderId = mExtras != null ? mExtras.getString("cpOrderId"):null;
                        String productName = mExtras != null ? mExtras.getString("productName"):null;
                        String productDesc = mExtras != null ? mExtras.getString("productName"):null;
                        // The float amount is truncated to an int; for example, 6.99 becomes 6.
                        int money = mExtras != null ? (int)mExtras.getFloat("money"):null;
                        //支付成功
                        YCYGameSDK._onClientPaySuccess(cpOrderId, productName, productDesc,"alipay", money);
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ycysdk_payment);
        instance = this;

        try {
            // Any exception while reading the extras closes the screen at once.
            mExtras = getIntent().getExtras();
        } catch (Exception exception) {
            finish();
            return;
        }

        // Without extras nothing is wired up, so the buttons get no listeners and iwxapi stays
        // unset.
        if (mExtras == null) {
            finish();
        } else {

            tvProductName = findViewById(R.id.tv_productName);
            tvProductName.setText("商品名称: " + mExtras.getString("productName"));

            tvOrderAmount = findViewById(R.id.tv_orderAmont);
            // Shows the raw float, for example 6.0 for an amount of 6.
            tvOrderAmount.setText("订单金额: ￥"+ mExtras.getFloat("money") + "元");

            btnAlipay = findViewById(R.id.btn_alipay);
            btnAlipay.setOnClickListener(this);

            btnWechatpay = findViewById(R.id.btn_wechatpay);
            btnWechatpay.setOnClickListener(this);

            btnClose = findViewById(R.id.btn_close);
            btnClose.setOnClickListener(this);

         // 通过WXAPIFactory工厂，获取IWXAPI的实例
            iwxapi = WXAPIFactory.createWXAPI(this,WechatAppId , true);

         // 将该app注册到微信
            iwxapi.handleIntent(getIntent(), this);
            // Registration comes after handleIntent, which passes any WeChat data already in the
            // launch intent to onReq or onResp.
            iwxapi.registerApp(WechatAppId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current. handleIntent passes any WeChat response in the new
        // intent to onResp.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points here, so destroying an older
        // instance does not wipe a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 处理按钮点击
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            finish();
        } else if (v.getId() == R.id.btn_alipay) {
            startPrepay(PaymentChannelType.Alipay);
        } else if (v.getId() == R.id.btn_wechatpay) {
            startPrepay(PaymentChannelType.Wechat);
        }

    }

    /**
     * Reads every order field from the launch extras and sends them to YCYGameSDK._prepay together
     * with the chosen channel. The callback then starts the matching payment.
     */
    protected void startPrepay(final int paymentChannelType) {
        final String serverId = mExtras.getString("serverId");
        final String uid = mExtras.getString("uid");
        final String roleId = mExtras.getString("roleId");
        final String level = mExtras.getString("level");
        final String vipLevel = mExtras.getString("vipLevel");
        float money = mExtras.getFloat("money");
        float rate = mExtras.getFloat("rate");
        final String productName = mExtras.getString("productName");
        final String cpOrderId = mExtras.getString("cpOrderId");
        final String cpExpand = mExtras.getString("cpExpand");

        SDKPrepayCallback callback = new SDKPrepayCallback() {
            @Override
            public void startPrepay() {
                // mProgressDialog is assigned only here, so the dismiss in finishPrepay relies on
                // this callback having run first.
                mProgressDialog = ProgressDialog.show(PaymentActivity.this, "", "");
            }

            @Override
            public void finishPrepay(boolean isSuccess, String endata) {
                // 隐藏ProgressDialog
                mProgressDialog.dismiss();
                // On failure only the dialog is dismissed, and the player stays on this screen.
                if (isSuccess) {
                    if (paymentChannelType == PaymentChannelType.Wechat) {
                        // The reply is URL-decoded with the platform default charset before it is
                        // parsed. For example, %7B%7D becomes {} and + becomes a space.
                        String decodeString = URLDecoder.decode(endata);
                        SDKWechatPaymentData pmData = new Gson().fromJson(decodeString, SDKWechatPaymentData.class);
                        wechatPay(pmData.appId, pmData.partnerId, pmData.prepayId, pmData.nonceStr, pmData.timeStamp, pmData.packageX, pmData.sign);
                    } else if (paymentChannelType == PaymentChannelType.Alipay) {

                        String decodeString = URLDecoder.decode(endata);
                        SDKAlipayPaymentData pmData = new Gson().fromJson(decodeString, SDKAlipayPaymentData.class);
                        // orderInfo from the decoded reply is handed unchanged to the Alipay SDK.
                        alipay(pmData.orderInfo);
                    }


                }

            }
        };
        YCYGameSDK._prepay(paymentChannelType, serverId, uid, roleId, level, vipLevel, money, rate, productName, cpOrderId, cpExpand, callback);
    }

    /**
     * payV2 is a blocking call, so it runs on a new thread. Its result map goes to mHandler under
     * ALIPAY_SDK_PAY_FLAG.
     */
    protected void alipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PaymentActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = ALIPAY_SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Copies the decoded fields into a PayReq and hands it to WeChat through sendReq. The outcome
     * arrives later in onResp, not as a return value.
     */
    protected void wechatPay(String appid, String partnerid, String prepayid,String noncestr, String timestamp, String packageValue,String sign) {

        // 设置参数
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId  = prepayid;
        req.nonceStr  = noncestr;
        req.timeStamp = timestamp;
        req.packageValue = packageValue;
        req.sign = sign;

        iwxapi.sendReq(req);
        // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信

    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK finishes the screen and reports the payment; every other code leaves the
        // screen open.
        Log.d(LOG_TAG, "wechat onResp: "+baseResp.errStr);
        Log.d(LOG_TAG, "wechat onResp: "+"错误码" + baseResp.errCode);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                finish();

                String cpOrderId = mExtras != null ? mExtras.getString("cpOrderId"):null;
                String productName = mExtras != null ? mExtras.getString("productName"):null;
                String productDesc = mExtras != null ? mExtras.getString("productName"):null;
                int money = mExtras != null ? (int)mExtras.getFloat("money"):null;
                //支付成功
                YCYGameSDK._onClientPaySuccess(cpOrderId, productName, productDesc,"wechat", money);

                break;

            default:
                break;
        }

    }



    /**
     * 启动Activity
     *
     * @param bundle extras
     */
    public static void startEntryActivity(Context context, Bundle bundle) {
        // Copies every entry of bundle into the intent extras that onCreate reads back.
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtras(bundle);
        CommonUtil.startActivity(context,intent);
    }

    public void show(Context context, float money, float rate, String productName, String uid, String roleId, String serverId, String level, String vipLevel, String cpOrderId, String cpExpand)
    {
        if(context != null){
            // These keys must match the ones read in onCreate, startPrepay, mHandler and onResp.
            // productName is both shown on screen and sent with the prepay request.
            Bundle bundle = new Bundle();
            bundle.putFloat("money", money);
            bundle.putFloat("rate", rate);
            bundle.putString("productName", productName);
            bundle.putString("uid", uid);
            bundle.putString("roleId", roleId);
            bundle.putString("serverId", serverId);
            bundle.putString("level", level);
            bundle.putString("vipLevel", vipLevel);
            bundle.putString("cpOrderId", cpOrderId);
            bundle.putString("cpExpand", cpExpand);
            startEntryActivity(context, bundle);
        }
    }



    public void close(View view)
    {
        finish();
    }


    /**
     * Back presses are ignored, so the screen closes only through the close button, close or a
     * completed payment.
     */
    @Override
    public void onBackPressed() {
    }
}
