/*
 * Runs PaymentActivity's Alipay and WeChat paths under Robolectric against an ApiServer, with the
 * test instance acting as both SDKCallback and SDKLoginCallback. setUp inits the SDK and waits
 * until the WeChat app id is known. login signs player in. pay calls YCYGameSDK.pay, builds the
 * screen from the started Intent and wraps its iwxapi in a proxy that records the PayReq. It then
 * clicks a pay button and waits for the dialog to close. assertOrder compares the first prepay the
 * server received with the fixed arguments given to pay, and paidLog searches for the SDK's
 * pay-success log line.
 */
package com.seltavan.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.seltavan.sdk.R;
import com.seltavan.sdk.YCYGameSDK;
import com.seltavan.sdk.YCYGameSDKConfigs;
import com.seltavan.sdk.callbacks.SDKCallback;
import com.seltavan.sdk.callbacks.SDKLoginCallback;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestPrepay;
import com.seltavan.sdk.enums.LoginType;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest implements SDKCallback, SDKLoginCallback {

    /** PayTask can't be shadowed (Robolectric can't instrument it): this only notes the orderInfo on its way in. */
    public static class NotingScreen extends PaymentActivity {
        String orderInfo;

        @Override
        protected void alipay(String orderInfo) {
            // The order info is recorded before delegating, so it is kept whatever PayTask then
            // does.
            this.orderInfo = orderInfo;
            super.alipay(orderInfo);
        }
    }

    private ApiServer server;
    /**
     * Set from loginFinish's bLogin; login() polls until it becomes true.
     */
    private boolean loggedIn;
    /**
     * Holds the PayReq captured by the iwxapi proxy; it stays null while no request has been sent.
     */
    private PayReq sent;

    public void loginFinish(int cpId, String userId, String account, String token, boolean bLogin) { loggedIn = bLogin; }
    public void logout() {}
    public void startLogin() {}
    public void finishLogin(Boolean isLoginSuccess, String errMsg) {}

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        YCYGameSDKConfigs.API_HOST = server.host;
        String appKey = server.addApp("1001", "wx1001");
        server.addAccount("player", "secret");
        // PaymentActivity reads the wechat app id when its class loads: init first
        YCYGameSDK.init(Robolectric.buildActivity(Activity.class).setup().get(), "1001", appKey, this);
        // The WeChat app id is polled rather than read once, so the screen class loads only after
        // init has stored it.
        until(() -> "wx1001".equals(YCYGameSDK.getSDKData().wechatAppId));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login() throws Exception {
        YCYGameSDK._login(LoginType.AccountOrMobileWithPassword, "", "player", "secret", "", this);
        until(() -> loggedIn);
    }

    private <T extends PaymentActivity> T pay(Class<T> screenClass, int button) throws Exception {
        // Amounts 6 and 10 and the string arguments reappear in assertOrder in the same order:
        // money, rate, product name, uid, role, server, level, vip level, cp order id and expand.
        YCYGameSDK.pay(RuntimeEnvironment.getApplication(), 6f, 10f, "Gems", "u1", "r1", "s1", "9", "2", "cp-1", "x");
        // pay is given the application context, so the started Intent is read from the
        // application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        T screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        // iwxapi is private to PaymentActivity, so it is replaced by reflection after setup has
        // created it.
        Field field = PaymentActivity.class.getDeclaredField("iwxapi");
        field.setAccessible(true);
        final Object iwxapi = field.get(screen);
        // The proxy notes the argument of any sendReq call as the PayReq and forwards every call
        // to the original object.
        field.set(screen, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) sent = (PayReq) args[0];
            return method.invoke(iwxapi, args);
        }));
        screen.findViewById(button).performClick();
        // The pay click is expected to show a dialog, and the helper returns once that dialog is
        // no longer showing.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    private void assertOrder(int channel) {
        // Only the first prepay the server recorded is compared, as one space-joined string.
        ClientRequestPrepay.RequestData o = server.prepays.get(0);
        assertEquals(channel + " 6.0 10.0 Gems u1 r1 s1 9 2 cp-1 x", o.paymentChannelType + " " + o.money + " " + o.rate + " "
                + o.productName + " " + o.uid + " " + o.roleId + " " + o.serverId + " " + o.level + " " + o.vipLevel + " " + o.cpOrderId + " " + o.cpExpand);
    }

    /**
     * Checks after each 20 ms sleep and never fails by itself: after at most 500 rounds (about 10
     * s) it idles once more and returns, so a timeout shows up in the caller's assertions.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Thread.sleep(20);
            if (done.getAsBoolean()) break;
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String paidLog() {
        // Returns the first message logged under the YCYGameSDK tag that starts with "pay
        // success", or null if there is none.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YCYGameSDK")) {
            if (item.msg.startsWith("pay success")) return item.msg;
        }
        return null;
    }

    @Test
    public void alipayHandsTheServersOrderToPayTaskAndStaysOpenUnpaid() throws Exception {
        login();
        NotingScreen screen = pay(NotingScreen.class, R.id.btn_alipay);
        assertOrder(1);
        // The order string must carry a numeric trade number, amount 6.0 and subject Gems; on
        // failure the message argument shows the actual string.
        assertTrue(screen.orderInfo, screen.orderInfo.matches("out_trade_no=\\d+&total_amount=6.0&subject=Gems"));
        // PayTask answers unpaid here (no pay app): let its thread's answer reach the screen
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Thread-")) t.join(10000);
        // Runs whatever the PayTask thread posted back to the main thread, after which an unpaid
        // screen must still be open and no payment logged.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertNull(paidLog());
    }

    @Test
    public void wechatSendsTheServersOrderAndClosesOnlyWhenPaid() throws Exception {
        login();
        PaymentActivity screen = pay(PaymentActivity.class, R.id.btn_wechatpay);
        // The screen shows the product name after a fixed label, and the amount text includes 6.0.
        assertEquals("商品名称: Gems", ((TextView) screen.findViewById(R.id.tv_productName)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_orderAmont)).getText().toString().contains("6.0"));
        assertOrder(2);
        assertTrue(sent.checkArgs());
        // The request carries the app's WeChat id, 1001 as partnerId and the package value
        // Sign=WXPay.
        assertEquals("wx1001 1001 Sign=WXPay", sent.appId + " " + sent.partnerId + " " + sent.packageValue);

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // onResp is called directly: a user cancel neither closes the screen nor logs a payment.
        screen.onResp(resp);
        assertFalse(screen.isFinishing());
        assertNull(paidLog());

        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // Only ERR_OK closes the screen and writes the expected pay-success line.
        screen.onResp(resp);
        assertTrue(screen.isFinishing());
        assertEquals("pay success: cp-1 Gems Gems wechat 6", paidLog());
    }

    @Test
    public void refusedPrepayLeavesTheScreenOpen() throws Exception {
        // No login comes first here: the server records no prepay, no PayReq is sent and the
        // screen stays open.
        PaymentActivity screen = pay(PaymentActivity.class, R.id.btn_wechatpay);
        assertTrue(server.prepays.isEmpty());
        assertNull(sent);
        assertFalse(screen.isFinishing());
    }
}
