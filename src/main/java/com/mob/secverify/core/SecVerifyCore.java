package com.mob.secverify.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mob.secverify.cache.NetworkUtils;
import com.mob.secverify.exception.VerifyErr;
import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.log.VerifyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the verification backend: the app's verification config ("cmccLogin", "cuccLogin",
 * "ctccLogin", each with "clientId" and "clientSecret"), kept once fetched; and holds the operator
 * of the current verification.
 */
public class SecVerifyCore {
    /**
     * The verification backend's address, a setting (e.g. "http://127.0.0.1:8080/").
     */
    public static String SERVER_HOST = "http://secverify.invalid/";

    private static final SecVerifyCore instance = new SecVerifyCore();
    private volatile HashMap<String, Object> config;
    private volatile String operator;

    public static SecVerifyCore getInstance() {
        return instance;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * Fetches the config on a thread of its own and calls back there.
     */
    public void init(InternalCallback<HashMap<String, Object>> callback) {
        fetchConfig(callback);
    }

    /**
     * The kept config, on the calling thread; fetched as init does when none is kept or refresh is
     * true.
     */
    public void getConfig(Boolean refresh, InternalCallback<HashMap<String, Object>> callback) {
        HashMap<String, Object> kept = config;
        if (kept != null && !Boolean.TRUE.equals(refresh)) {
            callback.onSuccess(kept);
        } else {
            fetchConfig(callback);
        }
    }

    private void fetchConfig(final InternalCallback<HashMap<String, Object>> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> fetched;
                try {
                    Map<String, HashMap<String, Object>> sections = new Gson().fromJson(request("config", null),
                            new TypeToken<Map<String, HashMap<String, Object>>>() {
                            }.getType());
                    fetched = new HashMap<String, Object>(sections);
                } catch (Throwable t) {
                    VerifyLog.getInstance().w(t, "[SecVerify][%s][%s] ==>%s", "Core", "getConfig", "Fetch config error");
                    callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, t));
                    return;
                }
                config = fetched;
                callback.onSuccess(fetched);
            }
        }).start();
    }

    /**
     * A GET (body null) or a JSON POST to the backend; answers the response body.
     */
    static String request(String path, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(NetworkUtils.formatHttpUrl(SERVER_HOST + path)).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + path);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                answer.write(buf, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
