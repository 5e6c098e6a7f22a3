/*
 * Drives the SDK end to end inside one JUnit test under Robolectric. Both SDK clients are pointed
 * at the local servers, and the policy consent is given. Then init runs, the test polls until
 * init's answer has landed, and the login screen that login asks for is built and its mobile tab
 * read. The order is needed: hosts and consent come before init, and init's answer comes before
 * login.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mob.MobSDK;
import com.mob.secverify.core.SecVerifyCore;
import com.seltavan.sdk.R;
import com.seltavan.sdk.YCYGameSDK;
import com.seltavan.sdk.YCYGameSDKConfigs;
import com.seltavan.sdk.activities.LoginActivity;
import com.seltavan.sdk.callbacks.SDKCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;
import standin.VerifyBackend;

/**
 * The host game's part, run under Robolectric: starts the stand-in servers on 127.0.0.1, points the SDK at them,
 * gives the verification privacy consent, calls YCYGameSDK.init, then opens the login screen with YCYGameSDK.login.
 * Run: mvn test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() throws Exception {
        ApiServer api = ApiServer.start();
        VerifyBackend backend = VerifyBackend.start();
        try {
            // Both hosts are set before any SDK call. SecVerifyCore.request builds every URL from
            // SERVER_HOST at the moment of the call.
            YCYGameSDKConfigs.API_HOST = api.host;
            SecVerifyCore.SERVER_HOST = backend.host;
            // Registers app "10001" with the server and keeps the key it answers; init must be
            // given that same id and key.
            String appKey = api.addApp("10001", "wx-example-app");

            // the game asks its player and hands the answer to the verification SDK
            MobSDK.submitPolicyGrantResult(true, null);

            // A bare Activity, taken through its setup lifecycle, stands for the game's screen
            // that init and login are given.
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            YCYGameSDK.init(game, "10001", appKey, new SDKCallback() {
                @Override
                public void loginFinish(int cpId, String userId, String account, String token, boolean bLogin) {
                    System.out.println("game: loginFinish " + bLogin + " account=" + account);
                }

                @Override
                public void logout() {
                    System.out.println("game: logout");
                }
            });
            // init answers asynchronously. Each round sleeps 100 ms and then idles the main looper
            // so queued main-thread work runs. It stops once wechatAppId is set, or after 100
            // rounds (about 10 s); in that case the printout shows null.
            for (int i = 0; i < 100 && YCYGameSDK.getSDKData().wechatAppId == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("init answered: appId=" + YCYGameSDK.getSDKData().appId
                    + " wechatAppId=" + YCYGameSDK.getSDKData().wechatAppId);

            YCYGameSDK.login(game);
            // Robolectric records started activities rather than launching them. So the Intent
            // that login fired is read from the game's shadow, and LoginActivity is built from it
            // by hand.
            Intent started = shadowOf(game).getNextStartedActivity();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
            // Reading the tab's text shows that the login layout was inflated.
            TextView tab = login.findViewById(R.id.tv_mobileLogin);
            System.out.println("screen shown: " + login.getClass().getSimpleName()
                    + ", tab \"" + tab.getText() + "\"");
        } finally {
            // Both servers are stopped whether or not a step above threw.
            api.stop();
            backend.stop();
        }
    }
}
