/*
 * Robolectric tests that drive the verification SDK against a backend started fresh for each test.
 * The helpers shape the emulated device (SIM state, operator, mobile data, line number), replace
 * the app's metadata, and poll the main looper until a condition holds. The tests cover the
 * one-tap button on LoginActivity, results for each carrier, pre-fetch, the signal monitor,
 * failure codes, the exception mapper and tracker codes, the cache helpers, policy statuses and
 * logging. Tests that need the backend to accept verification first submit privacy consent.
 */
package com.mob.secverify;

import static android.telephony.TelephonyManager.SIM_STATE_ABSENT;
import static android.telephony.TelephonyManager.SIM_STATE_READY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.mob.MobSDK;
import com.mob.commons.dialog.PolicyThrowable;
import com.mob.secverify.cache.NetworkSignalMonitor;
import com.mob.secverify.cache.NetworkUtils;
import com.mob.secverify.cache.OaidCache;
import com.mob.secverify.cache.PolicyStore;
import com.mob.secverify.cache.SimInfo;
import com.mob.secverify.cache.VerifyTracker;
import com.mob.secverify.core.SecVerifyCore;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyErr;
import com.mob.secverify.log.VerifyLog;
import com.mob.secverify.pure.OperationCallback;
import com.mob.secverify.pure.b.VerifyExceptionMapper;
import com.mob.secverify.pure.core.PureVerifyImpl;
import com.mob.secverify.pure.core.ope.ctcc.util.AccessCodeStore;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.exception.VerifyException;
import com.mob.secverify.pure.util.OperatorHolder;
import com.mob.tools.utils.ResHelper;
import com.seltavan.sdk.R;
import com.seltavan.sdk.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;

import standin.VerifyBackend;

@RunWith(RobolectricTestRunner.class)
public class SecVerifyTest {
    /**
     * The Robolectric application, used to reach system services and their shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private VerifyBackend backend;
    /**
     * Set from the SDK callbacks; await polls it until it is non-null.
     */
    private Object answer;

    @Before
    public void setUp() {
        // Each test gets a new backend, and SERVER_HOST is pointed at it so the SDK's requests
        // land there; tearDown stops it.
        backend = VerifyBackend.start();
        SecVerifyCore.SERVER_HOST = backend.host;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Grants READ_PHONE_STATE and makes subscription 1 the default data subscription, backed by
     * the same TelephonyManager. It sets the SIM and network operator to the same code (for
     * example "46000") and sets the data switch. The line number 13812345678 is what the tests
     * expect back masked as "138****5678".
     */
    private void device(int simState, String operator, boolean mobileData) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager manager = app.getSystemService(TelephonyManager.class);
        ShadowTelephonyManager tm = shadowOf(manager);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        tm.setTelephonyManagerForSubscriptionId(1, manager);
        tm.setSimState(simState);
        tm.setSimOperator(operator);
        tm.setNetworkOperator(operator);
        tm.setDataEnabled(mobileData);
        tm.setLine1Number("13812345678");
    }

    /**
     * Replaces the whole metadata bundle, so each call drops keys set earlier. For example,
     * setting "Domain" removes a previous "Mob-Disable", and a null value clears that key.
     */
    private void metaData(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = bundle;
    }

    /**
     * Makes up to 1000 rounds. Each round runs the tasks posted to the main looper, such as
     * handler messages, then sleeps 10 ms, which gives roughly ten seconds. The condition is
     * checked once more after the loop, so success in the last round still passes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The result is either a VerifyResult or an exception. onOtherLogin and onUserCanceled leave
     * answer null, so either of those ends the wait with a timeout.
     */
    private Object verify() throws InterruptedException {
        answer = null;
        SecVerify.verify(new VerifyCallback() {
            public void onOtherLogin() {
            }

            public void onUserCanceled() {
            }

            public void onComplete(VerifyResult result) {
                answer = result;
            }

            public void onFailure(com.mob.secverify.exception.VerifyException exception) {
                answer = exception;
            }
        });
        await(() -> answer != null);
        return answer;
    }

    /** The first record the backend got from this test with that function name and code. */
    private JsonObject record(String functionName, int code) throws InterruptedException {
        // The search re-scans backend.records on every polling round until a record with that
        // functionName and code is found.
        JsonObject[] found = new JsonObject[1];
        await(() -> {
            for (JsonObject r : backend.records) {
                if (r.get("functionName").getAsString().equals(functionName) && r.get("code").getAsInt() == code) {
                    found[0] = r;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void oneTapButtonEndsInOnComplete() throws Exception {
        // Consent is granted first; without it verification fails with a policy cause, as the
        // consent test shows.
        MobSDK.submitPolicyGrantResult(true, null);
        device(SIM_STATE_READY, "46000", true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_quicklogin).performClick();
        // Waits for a log line under the tag "SecVerify omComplete" as written, then checks that
        // the backend got a "verify" record with code 0 and error false.
        await(() -> !ShadowLog.getLogsForTag("SecVerify omComplete").isEmpty());
        assertFalse(record("verify", 0).get("error").getAsBoolean());
    }

    @Test
    public void eachCarrierHandsOnTheMaskedNumberAndTheBackendsToken() throws Exception {
        MobSDK.submitPolicyGrantResult(true, null);
        // Each pair is an operator code and the operator name expected in the result; the device
        // is reset for each pair. The token must equal the last one the backend issued.
        for (String[] carrier : new String[][]{{"46007", "CMCC"}, {"46009", "CUCC"}, {"46011", "CTCC"}}) {
            device(SIM_STATE_READY, carrier[0], true);
            Object result = verify();
            assertTrue(String.valueOf(result), result instanceof VerifyResult);
            assertEquals("138****5678", ((VerifyResult) result).getSecurityPhone());
            assertEquals(backend.tokens.get(backend.tokens.size() - 1), ((VerifyResult) result).getToken());
            assertEquals(carrier[1], ((VerifyResult) result).getOperator());
        }
        // a saved CT pre-fetch that the gateway does not know is refused, with no data in the answer
        AccessCodeStore.save("{\"result\":0,\"data\":{\"accessCode\":\"unknown\",\"securityPhone\":\"138****5678\",\"expireAt\":"
                + (System.currentTimeMillis() + 600000) + "}}");
        assertEquals(6119169, ((VerifyException) verify()).getCode());
    }

    @Test
    public void preVerifyHandsOnTheMaskedNumberAndTheOperator() throws Exception {
        MobSDK.submitPolicyGrantResult(true, null);
        device(SIM_STATE_READY, "46000", true);
        answer = null;
        // Calls the pre-fetch directly, without going through SecVerify; operator "46000" is
        // expected to come back as "CMCC".
        new PureVerifyImpl().preVerify(new OperationCallback<PreVerifyResult>() {
            public void onComplete(PreVerifyResult result) {
                answer = result;
            }

            public void onFailure(VerifyException exception) {
                answer = exception;
            }
        });
        await(() -> answer != null);
        assertTrue(String.valueOf(answer), answer instanceof PreVerifyResult);
        assertEquals("138****5678", ((PreVerifyResult) answer).getSecurityPhone());
        assertEquals("CMCC", ((PreVerifyResult) answer).getOperator());
    }

    @Test
    public void signalMonitorReportsTheNetworkTypeAndTheLteStrength() throws Exception {
        device(SIM_STATE_READY, "46000", true);
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        NetworkSignalMonitor monitor = NetworkSignalMonitor.getInstance();
        // the first read, on a worker thread before any listening, starts the listener and still answers
        String[] type = new String[1];
        // The read runs on a daemon thread so that a read that never returns cannot keep the JVM
        // alive. await requires both the answer and a listener registered with the shadow.
        Thread reader = new Thread(() -> type[0] = monitor.getNetworkTypeName());
        reader.setDaemon(true);
        reader.start();
        await(() -> type[0] != null && tm.getListener() != null);
        assertEquals("LTE", type[0]);
        // The new strength is pushed to the registered listener. The monitor reports the RSRP of
        // -95, not the RSSI of -65.
        tm.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthLteBuilder.newBuilder().setRssi(-65).setRsrp(-95).setRsrq(-10).setRssnr(10).build())).build());
        assertEquals(-95, monitor.getSignalStrength());
    }

    @Test
    public void unusableDeviceOrCarrierEndsInOnFailure() throws Exception {
        MobSDK.submitPolicyGrantResult(true, null);
        // Each row resets the device and the metadata. Operator "31026" is unsupported outright.
        // "46001" would otherwise be accepted, but Mob-Disable "CUCC" turns it off and yields the
        // same unsupported code.
        Object[][] cases = { // SIM state, operator, mobile data, Mob-Disable, code
                {SIM_STATE_ABSENT, "46000", true, null, VerifyErr.C_NO_SIM},
                {SIM_STATE_READY, "46000", false, null, VerifyErr.C_CELLULAR_DISABLED},
                {SIM_STATE_READY, "31026", true, null, VerifyErr.C_UNSUPPORTED_OPERATOR},
                {SIM_STATE_READY, "46001", true, "CUCC", VerifyErr.C_UNSUPPORTED_OPERATOR}};
        for (Object[] c : cases) {
            device((Integer) c[0], (String) c[1], (Boolean) c[2]);
            // Rows with a null value still replace the bundle, which clears the Mob-Disable of an
            // earlier row.
            metaData("Mob-Disable", (String) c[3]);
            assertEquals(((VerifyErr) c[4]).getCode(), ((VerifyException) verify()).getCode());
        }
    }

    @Test
    public void withoutPrivacyConsentVerifyFailsAndIsReported() throws Exception {
        // With consent refused, the failure's cause is a PolicyThrowable, and the backend must
        // still receive a "preVerify" record with code 6119123.
        MobSDK.submitPolicyGrantResult(false, null);
        device(SIM_STATE_READY, "46000", true);
        assertTrue(((VerifyException) verify()).getCause() instanceof PolicyThrowable);
        record("preVerify", 6119123);
    }

    @Test
    public void mapperCodesPerOperatorAndStage() {
        String[] operators = {"CMCC", "CUCC", "CTCC"};
        // The operator index i is 0 for CMCC, 1 for CUCC and 2 for CTCC. For example, a CUCC
        // access-code error maps to 6119128 in the pre-fetch stage and to 6119168 in the token
        // stage, while the device and config rows give fixed codes. The cause must be the same
        // object after mapping.
        for (int i = 0; i < operators.length; i++) {
            OperatorHolder.getInstance().setOperator(operators[i]);
            Object[][] table = { // cause, pre-fetch code, token code
                    {VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR, 6119127 + i, 6119167 + i},
                    {VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR, 6119125, 6119167 + i},
                    {VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, 6119125, 6119165},
                    {VerifyErr.C_NO_SIM, 6119165, 6119165},
                    {VerifyErr.C_CELLULAR_DISABLED, 6119165, 6119165},
                    {VerifyErr.C_UNSUPPORTED_OPERATOR, 6119165, 6119165},
                    {com.mob.secverify.pure.exception.VerifyErr.C_RESPONSE_DATA_ABNORMAL, 6119125, 6119165}};
            for (Object[] row : table) {
                Throwable cause = new Throwable("carrier answer");
                VerifyException e = new VerifyException((VerifyErr) row[0], cause);
                VerifyException pre = VerifyExceptionMapper.mapPreVerifyException(e);
                assertEquals(row[1], pre.getCode());
                assertSame(cause, pre.getCause());
                assertEquals(row[2], VerifyExceptionMapper.mapTokenVerifyException(e).getCode());
            }
        }
        // With an operator outside the three, the mapper returns null for these operator-specific
        // errors.
        OperatorHolder.getInstance().setOperator("UNKNOWN");
        assertNull(VerifyExceptionMapper.mapPreVerifyException(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR)));
        assertNull(VerifyExceptionMapper.mapTokenVerifyException(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR)));
    }

    @Test
    public void trackerCodesPerOperatorAndStepAndInnerCodes() throws Exception {
        String[] operators = {"CMCC", "CUCC", "CTCC"};
        for (int i = 0; i < operators.length; i++) {
            OperatorHolder.getInstance().setOperator(operators[i]);
            // Each stage reports its own base plus the operator index: for example, CTCC gives
            // 6119129 for preVerify, 6119149 for authPageOpend and 6119169 for verify.
            new VerifyTracker().startPreVerify().recordPureVerifyError(null).report();
            new VerifyTracker().startAuthPage().recordPureVerifyError(null).report();
            new VerifyTracker().startVerify().recordPureVerifyError(null).report();
            record("preVerify", 6119127 + i);
            record("authPageOpend", 6119147 + i);
            record("verify", 6119167 + i);
        }
        OperatorHolder.getInstance().setOperator("CMCC");
        // The inner code comes from the JSON in the cause's message. A top-level result is used,
        // "code" is used when it is 3, and "status" is used when code is 1. A nested
        // jsonObject.resultCode is used when result is -1. Non-JSON text or a missing cause falls
        // back to the outer code, 6119167.
        Object[][] inner = { // the carrier's answer (the cause's message), inner code
                {"{\"reqId\":\"r\",\"result\":80001}", 80001},
                {"{\"seq\":\"s\",\"code\":3,\"status\":7}", 3},
                {"{\"seq\":\"s\",\"code\":1,\"status\":7}", 7},
                {"{\"result\":5}", 5},
                {"{\"result\":-1,\"jsonObject\":{\"resultCode\":\"103000\"}}", 103000},
                {"not json", 6119167},
                {null, 6119167}};
        for (Object[] row : inner) {
            // Records are cleared for each row so that the search finds only this row's report.
            backend.records.clear();
            Throwable cause = row[0] == null ? null : new Throwable((String) row[0]);
            new VerifyTracker().startVerify()
                    .recordPureVerifyError(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR, cause))
                    .report();
            assertEquals(row[1], record("verify", 6119167).get("innerCode").getAsInt());
        }
        // With no active network, starting each tracker is enough to send a report: the codes
        // 6119102, 6119122, 6119142 and 6119162 are awaited without any report() call.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new VerifyTracker().startInit();
        new VerifyTracker().startPreVerify();
        new VerifyTracker().startAuthPage();
        new VerifyTracker().startVerify();
        record("init", 6119102);
        record("preVerify", 6119122);
        record("authPageOpend", 6119142);
        record("verify", 6119162);
    }

    @Test
    public void cachePackageCalls() throws Exception {
        device(SIM_STATE_READY, "46000", true);
        // An MNC of "0" counts as the data SIM while the operator is 46000, "11" does not; after
        // switching to 46011, "11" does.
        assertTrue(SimInfo.isDataSim(SubscriptionInfoBuilder.newBuilder().setMcc("460").setMnc("0").buildSubscriptionInfo()));
        assertFalse(SimInfo.isDataSim(SubscriptionInfoBuilder.newBuilder().setMcc("460").setMnc("11").buildSubscriptionInfo()));
        device(SIM_STATE_READY, "46011", true);
        assertTrue(SimInfo.isDataSim(SubscriptionInfoBuilder.newBuilder().setMcc("460").setMnc("11").buildSubscriptionInfo()));

        // The flags follow the order CMCC, CUCC, CTCC, and the names are matched regardless of
        // case: "CMCC,ctcc" gives {1, 0, 1}.
        assertArrayEquals(new int[]{0, 0, 0}, NetworkUtils.getDisableFlags());
        metaData("Mob-Disable", "CMCC,ctcc");
        assertArrayEquals(new int[]{1, 0, 1}, NetworkUtils.getDisableFlags());

        assertEquals("http://127.0.0.1/config", NetworkUtils.formatHttpUrl(" 127.0.0.1/config"));
        assertEquals("https://host/config", NetworkUtils.formatHttpUrl("https://host/config"));
        metaData("Domain", "US");
        assertEquals("https://us.host/config", NetworkUtils.formatHttpUrl("https://host/config"));

        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("a", 1);
        map.put("b", null);
        // Entries print as "key:value" in insertion order, and a null value prints as empty. An
        // empty map gives "[ ]" and a null map gives "".
        assertEquals("[ a:1 b: ]", NetworkUtils.mapToString(map));
        assertEquals("[ ]", NetworkUtils.mapToString(Collections.emptyMap()));
        assertEquals("", NetworkUtils.mapToString(null));

        // the OAID: memory, then PolicyStore, then the foundation's file (copied into PolicyStore)
        HashMap<String, Object> duid = new HashMap<>();
        duid.put("deviceInfo", new HashMap<>(Collections.singletonMap("oaid", "file-oaid")));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(ResHelper.getDataCacheFile(app, "comm/dbs/.duid")))) {
            out.writeObject(duid);
        }
        assertEquals("file-oaid", OaidCache.getInstance().getOaid());
        assertEquals("file-oaid", PolicyStore.getOaid());
        PolicyStore.setOaid("store-oaid");
        assertEquals("file-oaid", OaidCache.getInstance().getOaid());
    }

    @Test
    public void policyStatuses() {
        // Before any submission the status is 1; after a grant it is 0 and after a refusal it is
        // 2. Both PolicyUtils classes must agree at each step.
        Boolean[] consents = {null, true, false};
        int[] statuses = {1, 0, 2};
        for (int i = 0; i < consents.length; i++) {
            if (consents[i] != null) {
                MobSDK.submitPolicyGrantResult(consents[i], null);
            }
            assertEquals(statuses[i], com.mob.secverify.cache.PolicyUtils.getPolicyStatus());
            assertEquals(statuses[i], com.mob.secverify.pure.b.PolicyUtils.checkPrivacyPolicy());
        }
        // A pending grant is submitted to MobSDK, which afterwards reports isAuth 1, and the
        // pending flag is cleared.
        PolicyStore.setGrantPending(true);
        com.mob.secverify.cache.PolicyUtils.submitPolicyGrant();
        assertEquals(1, MobSDK.isAuth());
        assertFalse(PolicyStore.isGrantPending());
    }

    @Test
    public void logNeverThrowsOnAMismatchedFormat() {
        // The format has three %s but only two arguments; the call must neither throw nor lose the
        // text, which must still appear under the tag "SecVerify".
        VerifyLog.getInstance().d(new Throwable(), "[SecVerify][%s][%s] ==>%s", "PureImpl", "Lock error");
        assertTrue(ShadowLog.getLogsForTag("SecVerify").stream().anyMatch(l -> l.msg.contains("Lock error")));
    }
}
