/*
 * Exercises LoginActivity's tabs and input checks under Robolectric, and its account and
 * quick-register logins against an ApiServer. Each test gets a freshly built screen in a. click
 * performs a view click and then idles the main looper, so fragment transactions and posted work
 * finish before any assertion. Input checks are read from the latest toast, and the absence of any
 * dialog is taken as no request being sent. Tests that need the server start it through serve,
 * which also inits the SDK on it, and stop it in a finally block.
 */
package com.seltavan.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.seltavan.sdk.R;
import com.seltavan.sdk.YCYGameSDK;
import com.seltavan.sdk.YCYGameSDKConfigs;
import com.seltavan.sdk.activities.fragments.Login.AccountLoginFragment;
import com.seltavan.sdk.activities.fragments.Login.MobileLoginFragment;
import com.seltavan.sdk.activities.fragments.Login.QuickRegisterFragment;
import com.seltavan.sdk.callbacks.SDKCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The screen is built at field initialisation, so each test method gets its own, since JUnit
     * creates a new instance per test.
     */
    private final LoginActivity a = open();

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private Fragment shown(LoginActivity activity) {
        // Returns the fragment currently in the content_layout container, which is the one the
        // selected tab placed there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        // Idling makes the click's effects, such as a fragment replacement, visible to the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The same two view ids are used on every tab: et_mobile takes the number or account, et_vcode
     * the code or password.
     */
    private void type(String account, String password) {
        ((EditText) a.findViewById(R.id.et_mobile)).setText(account);
        ((EditText) a.findViewById(R.id.et_vcode)).setText(password);
    }

    private void assertLoginRefused(String text) {
        click(R.id.btn_login);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsShowTheirFragmentAndTheLastOneOpensNextTime() {
        assertTrue(shown(a) instanceof MobileLoginFragment);
        click(R.id.tab_accountLogin);
        assertTrue(shown(a) instanceof AccountLoginFragment);
        click(R.id.tab_quickLogin);
        assertTrue(shown(a) instanceof QuickRegisterFragment);
        // After switching, the quick tab's label shows the highlight colour and the account tab's
        // label the plain one.
        assertEquals(0xFFE6A23C, ((TextView) a.findViewById(R.id.tv_quickLogin)).getCurrentTextColor());
        assertEquals(0xFF606266, ((TextView) a.findViewById(R.id.tv_accountLogin)).getCurrentTextColor());
        click(R.id.btn_close);
        assertTrue(a.isFinishing());
        // A newly built LoginActivity opens on the last tab chosen, so that choice outlives the
        // closed screen.
        assertTrue(shown(open()) instanceof QuickRegisterFragment);
    }

    @Test
    public void emptyFieldsAndMalformedMobileAreRefusedAndNothingIsSent() {
        // A 10-digit number fails the mobile format check when a code is requested.
        type("1380013800", "");
        click(R.id.btn_getVcode);
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        // With the code field empty, the login button is refused as well.
        assertLoginRefused("请输入正确的手机及验证码");
        // Both password-based tabs apply the same empty-account and empty-password checks, with
        // the same toasts.
        for (int tab : new int[] {R.id.tab_accountLogin, R.id.tab_quickLogin}) {
            click(tab);
            type("", "secret");
            assertLoginRefused("账号格式错误");
            type("player", "");
            assertLoginRefused("密码格式错误");
        }
        // No dialog was shown at any point, which this test takes to mean no request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Starts the API server with the account player/secret, inits the SDK on it and keeps each loginFinish. */
    private ApiServer serve(final List<String> logins) {
        ApiServer server = ApiServer.start();
        YCYGameSDKConfigs.API_HOST = server.host;
        // init gets the key the server returned for app 1001. Every loginFinish is recorded as
        // "account bLogin".
        YCYGameSDK.init(a, "1001", server.addApp("1001", "wx1"), new SDKCallback() {
            public void loginFinish(int cpId, String userId, String account, String token, boolean bLogin) {
                logins.add(account + " " + bLogin);
            }

            public void logout() {
            }
        });
        server.addAccount("player", "secret");
        return server;
    }

    /**
     * Polls up to 200 rounds of 50 ms with looper idling, then fails with "timed out" if the
     * condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void accountLoginClosesTheLoginScreen() throws Exception {
        ApiServer server = serve(new ArrayList<String>());
        try {
            click(R.id.tab_accountLogin);
            type("player", "secret");
            click(R.id.btn_login);
            // Success is observed only through the screen finishing itself.
            await(a::isFinishing);
        } finally {
            server.stop();
        }
    }

    @Test
    public void quickRegisterLogsTheNewAccountInAndRefusesATakenOne() throws Exception {
        List<String> logins = new ArrayList<>();
        ApiServer server = serve(logins);
        try {
            click(R.id.tab_quickLogin);
            // player already exists, so registering it must fail. The expected result is one
            // loginFinish with a null account and false, the stored password unchanged and the
            // screen still open.
            type("player", "other");
            click(R.id.btn_login);
            await(() -> logins.size() == 1);
            assertEquals("null false", logins.get(0));
            assertEquals("secret", server.accounts.get("player").password);
            assertFalse(a.isFinishing());

            // A fresh name registers, logs in and closes the screen, and the server keeps the
            // password that was given.
            type("newcomer", "pw1");
            click(R.id.btn_login);
            await(a::isFinishing);
            assertEquals("newcomer true", logins.get(1));
            assertEquals("pw1", server.accounts.get("newcomer").password);
        } finally {
            server.stop();
        }
    }
}
