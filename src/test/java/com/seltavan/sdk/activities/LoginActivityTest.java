package com.seltavan.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final LoginActivity a = open();

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private Fragment shown(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        assertEquals(0xFFE6A23C, ((TextView) a.findViewById(R.id.tv_quickLogin)).getCurrentTextColor());
        assertEquals(0xFF606266, ((TextView) a.findViewById(R.id.tv_accountLogin)).getCurrentTextColor());
        click(R.id.btn_close);
        assertTrue(a.isFinishing());
        assertTrue(shown(open()) instanceof QuickRegisterFragment);
    }

    @Test
    public void emptyFieldsAndMalformedMobileAreRefusedAndNothingIsSent() {
        type("1380013800", "");
        click(R.id.btn_getVcode);
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        assertLoginRefused("请输入正确的手机及验证码");
        for (int tab : new int[] {R.id.tab_accountLogin, R.id.tab_quickLogin}) {
            click(tab);
            type("", "secret");
            assertLoginRefused("账号格式错误");
            type("player", "");
            assertLoginRefused("密码格式错误");
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void accountLoginClosesTheLoginScreen() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            YCYGameSDKConfigs.API_HOST = server.host;
            YCYGameSDK.init(a, "1001", server.addApp("1001", "wx1"), new SDKCallback() {
                public void loginFinish(int cpId, String userId, String account, String token, boolean bLogin) {
                }

                public void logout() {
                }
            });
            server.addAccount("player", "secret");
            click(R.id.tab_accountLogin);
            type("player", "secret");
            click(R.id.btn_login);
            for (int i = 0; i < 200 && !a.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(a.isFinishing());
        } finally {
            server.stop();
        }
    }
}
