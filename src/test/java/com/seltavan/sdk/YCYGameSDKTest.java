/*
 * Drives the SDK's public entry points under Robolectric against an ApiServer started for each
 * test, and checks three things: what the game callback receives, what lands in SharedPreferences
 * and what the server records. setUp points YCYGameSDKConfigs.API_HOST at the server, registers
 * app 1001 and the account alice/pass1, then calls YCYGameSDK.init. It then polls until the SDK
 * data carries the server's app key, so each test begins only after init has settled. The events
 * list gathers every loginFinish and logout the SDKCallback gets. The login and sendCode helpers
 * make one request each and poll until the Cb records an outcome, and tearDown stops the server.
 */
package com.seltavan.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.seltavan.sdk.activities.LoginActivity;
import com.seltavan.sdk.callbacks.SDKCallback;
import com.seltavan.sdk.callbacks.SDKGetMobileVercodeCallback;
import com.seltavan.sdk.callbacks.SDKLoginCallback;
import com.seltavan.sdk.callbacks.SDKSetPasswordCallback;
import com.seltavan.sdk.clientserverapi.SDKClientAuthUtil;
import com.seltavan.sdk.datas.SDKData;
import com.seltavan.sdk.enums.LoginType;
import com.seltavan.sdk.enums.MobileVercodeType;
import com.seltavan.sdk.utils.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.SmsGateway;

@RunWith(RobolectricTestRunner.class)
public class YCYGameSDKTest {
    /**
     * APP is the app id registered on the server in setUp, and MOBILE is a number that
     * CommonUtil.isMobileNO accepts, as the last test shows.
     */
    private static final String APP = "1001", MOBILE = "13800138000";
    /**
     * Holds one string per SDKCallback event, in delivery order: "cpId account bLogin" for each
     * loginFinish and "logout" for logout. It starts empty in every test because JUnit creates a
     * new instance per test method.
     */
    private final List<String> events = new ArrayList<>();
    private ApiServer server;
    /**
     * This is the key server.addApp returned for APP; init is given it, and setUp waits until
     * SDKData reports the same value.
     */
    private String appKey;
    private Activity activity;

    /** what a screen's callback is told */
    static class Cb implements SDKLoginCallback, SDKGetMobileVercodeCallback, SDKSetPasswordCallback {
        /**
         * started is set by whichever start method the SDK calls. ok stays null until a finish
         * method reports an outcome, so ok != null is the completion signal the helpers poll for.
         */
        boolean started;
        Boolean ok;
        public void startLogin() { started = true; }
        public void start() { started = true; }
        public void startSetPassword() { started = true; }
        /**
         * finishLogin and finishSetPassword take a boxed Boolean, so a null success value would
         * leave ok null and the polling await would fail after its timeout.
         */
        public void finishLogin(Boolean s, String m) { ok = s; }
        public void finish(boolean s, String m) { ok = s; }
        public void finishSetPassword(Boolean s, String m) { ok = s; }
    }

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // The SDK's API host is pointed at this server before init is called; setUp overwrites the
        // static field again for every test.
        YCYGameSDKConfigs.API_HOST = server.host;
        appKey = server.addApp(APP, "wx1001");
        // Gives the app an oe channel on the server side, which initKeepsTheAppSettings expects
        // init to copy into SDKData.oeChannel.
        server.apps.get(APP).oeAppChannel = "oe7";
        server.addAccount("alice", "pass1");
        // This is a plain started Activity, used as the context for init and as the parent from
        // which login and logout start their screen or dialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YCYGameSDK.init(activity, APP, appKey, new SDKCallback() {
            public void loginFinish(int cpId, String userId, String account, String token, boolean bLogin) {
                events.add(cpId + " " + account + " " + bLogin);
            }
            public void logout() { events.add("logout"); }
        });
        // SDKData.appKey is polled, with main-looper idling between checks, rather than read once;
        // tests therefore start only after it matches the server's key.
        await(() -> appKey.equals(YCYGameSDK.getSDKData().appKey));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), and idles the main looper each round so
     * posted callbacks run. The final assertTrue fails the test if the condition never became
     * true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; the tests below read the Login0, Login1 and Login2 files to
     * see what the SDK's login code saved.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static Cb login(int type, String account, String password, String code) throws Exception {
        Cb cb = new Cb();
        // The helper returns the Cb even when the login failed, leaving the check of ok to the
        // caller; it only waits until some finish method has run.
        YCYGameSDK._login(type, "", account, password, code, cb);
        await(() -> cb.ok != null);
        return cb;
    }

    private static Cb sendCode(String mobile) throws Exception {
        Cb cb = new Cb();
        // Requests a Login-type code for the given number; the code the server sends can be read
        // back through SmsGateway.lastCode.
        YCYGameSDK._getMobileVercode(MobileVercodeType.Login, mobile, cb);
        await(() -> cb.ok != null);
        return cb;
    }

    @Test
    public void initKeepsTheAppSettings() {
        SDKData data = YCYGameSDK.getSDKData();
        assertEquals(APP, data.appId);
        assertEquals("wx1001", data.wechatAppId);
        assertEquals("oe7", data.oeChannel);
    }

    @Test
    public void accountLoginKeepsAndSavesTheUser() throws Exception {
        Cb cb = login(LoginType.AccountOrMobileWithPassword, "alice", "pass1", "");
        assertTrue(cb.started && cb.ok);
        assertEquals("alice", YCYGameSDK.getSDKUserData().getAccount());
        // Exactly one loginFinish is expected, carrying cpId 1001, the account and true.
        assertEquals(List.of("1001 alice true"), events);
        // After a password login the password sits in the Login1 preferences and the account in
        // Login0.
        assertEquals("pass1", prefs("Login1").getString("password", null));
        assertEquals("alice", prefs("Login0").getString("account", null));
    }

    @Test
    public void codeLoginTakesTheTextedCode() throws Exception {
        Cb code = sendCode(MOBILE);
        assertTrue(code.started && code.ok);
        // The code passed is whatever SmsGateway last recorded for MOBILE, so the test does not
        // depend on how codes are generated.
        assertTrue(login(LoginType.MobileWithVercode, MOBILE, "", SmsGateway.lastCode(MOBILE)).ok);
        assertEquals(MOBILE, YCYGameSDK.getSDKUserData().getAccount());
        // A code login keeps its account under Login2.
        assertEquals(MOBILE, prefs("Login2").getString("account", null));
    }

    @Test
    public void loginScreenLogsInWithTheSavedAccountAndCloses() throws Exception {
        // commit writes synchronously, so the saved account is in place before login opens the
        // screen.
        prefs("Login0").edit().putString("account", "alice").putString("password", "pass1").commit();
        YCYGameSDK.setIsAutoLogin(true);
        YCYGameSDK.login(activity);
        // Robolectric does not launch started activities by itself, so the Intent that
        // login(activity) started is used to build LoginActivity here.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        await(screen::isFinishing);
        // The auto-login flag is expected to be cleared once the automatic login has run.
        assertFalse(YCYGameSDK.getIsAutoLogin());
        assertEquals(List.of("1001 alice true"), events);
    }

    @Test
    public void logoutAsksFirstThenEndsTheSession() throws Exception {
        login(LoginType.AccountOrMobileWithPassword, "alice", "pass1", "");
        List<Boolean> answers = new ArrayList<>();
        // Each logout call shows a confirmation dialog, and answers records each value handed
        // back.
        YCYGameSDK.logout(activity, answers::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Declining leaves the session intact: the account is still set and answers received
        // false.
        assertEquals("alice", YCYGameSDK.getSDKUserData().getAccount());
        YCYGameSDK.logout(activity, answers::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming ends it: the callback's logout fires, the SDK user data loses its account and
        // the server holds no tokens.
        await(() -> events.contains("logout"));
        assertEquals(List.of(false, true), answers);
        assertNull(YCYGameSDK.getSDKUserData().getAccount());
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void characterDataReachesTheServer() throws Exception {
        login(LoginType.AccountOrMobileWithPassword, "alice", "pass1", "");
        YCYGameSDK.setCharacterData("r1", "Hero", "10", "1700000000", "s1", "S1");
        await(() -> server.roles.containsKey("r1"));
        assertEquals("Hero", server.roles.get("r1").roleName);
        // The role is tied to the logged-in account's server-side id, which is why the login comes
        // first.
        assertEquals(server.accounts.get("alice").accountId, server.roles.get("r1").accountId);
    }

    @Test
    public void setPasswordChangesIt() throws Exception {
        login(LoginType.AccountOrMobileWithPassword, "alice", "pass1", "");
        Cb cb = new Cb();
        YCYGameSDK._setPassword("pass1", "pass2", cb);
        await(() -> cb.ok != null);
        assertTrue(cb.started && cb.ok);
        // A second login with the new password succeeding shows the server now holds pass2.
        assertTrue(login(LoginType.AccountOrMobileWithPassword, "alice", "pass2", "").ok);
    }

    @Test
    public void wrongPasswordFailsAndSavesNothing() throws Exception {
        assertFalse(login(LoginType.AccountOrMobileWithPassword, "alice", "nope", "").ok);
        // A failed login still reaches the game callback, with a null account and false.
        assertEquals(List.of("1001 null false"), events);
        assertFalse(prefs("Login1").contains("account"));
    }

    @Test
    public void codeLoginRefusesAWrongOrMissingCode() throws Exception {
        assertTrue(sendCode(MOBILE).ok);
        // Picks a six-digit code that must differ from the one sent: 000000, unless that was the
        // real code, in which case 000001.
        String wrong = SmsGateway.lastCode(MOBILE).equals("000000") ? "000001" : "000000";
        assertFalse(login(LoginType.MobileWithVercode, MOBILE, "", wrong).ok);
        // An empty code, and then the right code sent for a different number, must each be
        // refused.
        assertFalse(login(LoginType.MobileWithVercode, MOBILE, "", "").ok);
        assertFalse(login(LoginType.MobileWithVercode, "13900139000", "", SmsGateway.lastCode(MOBILE)).ok);
    }

    @Test
    public void aRequestSignedWithAnotherAppsKeyIsRefused() throws Exception {
        // Replaces the static key with the one registered for app 1002 while the SDK data still
        // names app 1001; the login must then fail, and the callback reports it.
        YCYGameSDKConfigs.APP_KEY = server.addApp("1002", "wx1002");
        assertFalse(login(LoginType.AccountOrMobileWithPassword, "alice", "pass1", "").ok);
        assertEquals(List.of("1001 null false"), events);
    }

    @Test
    public void sessionKeysAreSixteenCharactersDrawnFromMoreThanTheDigits() throws Exception {
        // AESGenKey is private, so it is reached by reflection and invoked with a null target as a
        // static method.
        Method genKey = SDKClientAuthUtil.class.getDeclaredMethod("AESGenKey");
        genKey.setAccessible(true);
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            String key = (String) genKey.invoke(null);
            // Each key must encode to exactly 16 UTF-8 bytes, so a key containing any non-ASCII
            // character would also fail here.
            assertEquals(16, key.getBytes("utf-8").length);
            keys.append(key);
        }
        // Across 20 keys (320 characters) at least one character must be a non-digit, so a
        // digits-only generator fails this.
        assertFalse(keys.toString().matches("[0-9]*"));
    }

    @Test
    public void isMobileNOTakesElevenDigitMainlandNumbers() {
        assertTrue(CommonUtil.isMobileNO("13800138000"));
        assertTrue(CommonUtil.isMobileNO("19912345678"));
        // A second digit of 2 is rejected; the next three cases are 10 digits, 12 digits and a
        // trailing letter.
        assertFalse(CommonUtil.isMobileNO("12800138000"));
        assertFalse(CommonUtil.isMobileNO("1380013800"));
        assertFalse(CommonUtil.isMobileNO("138001380001"));
        assertFalse(CommonUtil.isMobileNO("1380013800a"));
    }
}
