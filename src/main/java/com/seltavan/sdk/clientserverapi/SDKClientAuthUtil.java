/*
 * Sends signed, encrypted JSON requests to a server endpoint and decodes its encrypted replies.
 * The request object becomes JSON, and the MD5 hex digest of that JSON is RSA-encrypted with the
 * configured public key and sent as the sign. The JSON itself is AES-encrypted under a fresh
 * random key, and that key is RSA-encrypted into a header. ClientAuthRequest posts on the calling
 * thread, while ClientAuthRequestAsync posts on a new thread. Both parse the reply envelope,
 * AES-decrypt its body with the same per-request key and deserialize it into the caller's class
 * before calling back.
 */
package com.seltavan.sdk.clientserverapi;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltavan.sdk.YCYGameSDKConfigs;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestBase;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestInput;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientResponseOutput;
import com.seltavan.sdk.enums.ClientEequestType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SDKClientAuthUtil {

    /**
     * HttpPost uses this for both the connect and read timeouts, so each phase of a stalled
     * request can block for up to 10 seconds.
     */
    private static final int TIMEOUT_IN_MILLIS = 10000;

    /**
     * Shared by all callers; only MD5Encrypt uses this field and sStringBuilder, and its
     * synchronized modifier keeps concurrent requests from mixing their digests.
     */
    private static MessageDigest sMd5MessageDigest;
    private static StringBuilder sStringBuilder;
    /**
     * Its output becomes AES key material in AESGenKey, so it needs a cryptographic generator
     * rather than java.util.Random.
     */
    private static final SecureRandom sSecureRandom = new SecureRandom();
    /**
     * 62 characters (10 digits, 26 upper and 26 lower case letters); AESGenKey picks each one by
     * index from nextInt(62).
     */
    private static final String AES_KEY_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    static {
        try
        {
            sMd5MessageDigest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
        }

        sStringBuilder = new StringBuilder();

    }

    private static Gson gson = new Gson();

    /**
     * Joins the configured host with the endpoint path for the request type. An unrecognized type
     * yields an empty string, so new URL("") throws in HttpPost and the caller sees a failed
     * request.
     */
    private static String GetRequestUrl(int clientEequestType) {
        String baseUrl = YCYGameSDKConfigs.API_HOST;

        String url = "";
        switch (clientEequestType) {
            case ClientEequestType.INIT:
                url = baseUrl + YCYGameSDKConfigs.API_INIT;
                break;
            case ClientEequestType.LOGIN:
                url = baseUrl + YCYGameSDKConfigs.API_LOGIN;
                break;
            case ClientEequestType.LOGOUT:
                url = baseUrl + YCYGameSDKConfigs.API_LOGOUT;
                break;
            case ClientEequestType.GETMOBILEVERCODE:
                url = baseUrl + YCYGameSDKConfigs.API_GETMOBILEVERCODE;
                break;
            case ClientEequestType.SETCHARACTERINFO:
                url = baseUrl + YCYGameSDKConfigs.API_SETCHARACTERINFO;
                break;
            case ClientEequestType.PREPAY:
                url = baseUrl + YCYGameSDKConfigs.API_PREPAY;
                break;
            case ClientEequestType.SETPASSWORD:
                url = baseUrl + YCYGameSDKConfigs.API_SETPASSWORD;
                break;
            default:
                break;
        }

        return url;
    }

    /**
     * isRequestSuccess is true only when the reply arrived and was decoded. The server's own
     * isSuccess, code and message are copied into responseData, so a true here can still carry a
     * server-side error. On failure responseData is null.
     */
    public interface HttpPostCallback<T> {
        void onRequestComplete(boolean isRequestSuccess, ClientResponseOutput<T> responseData);
    }

    public static <T> void ClientAuthRequestAsync(int clientEequestType, ClientRequestBase.RequestData requestData, final Class<T> responseBodyClass, final HttpPostCallback<T> callBack) {
        String jsonData = gson.toJson(requestData);
        // The digest is 32 hex characters of the plain JSON, so it fits easily within the RSA
        // input limit.
        final String jsonDataMD5 = MD5Encrypt(jsonData);
        final String jsonDataMD5RSAEncrypt = RSAEncrypt(jsonDataMD5, YCYGameSDKConfigs.APP_KEY);

        // A new key for every call; the callback closure keeps it because the server encrypts its
        // reply body under the same key.
        final String aesKey = AESGenKey();
        final String jsonDataAESEncrypt = AESEncrypt(jsonData, aesKey);
        final String aesKeyRSAEncrypt = RSAEncrypt(aesKey, YCYGameSDKConfigs.APP_KEY);

        ClientRequestInput clientRequestInput = new ClientRequestInput();
        clientRequestInput.appId = YCYGameSDKConfigs.APP_ID;
        // Milliseconds since the epoch.
        clientRequestInput.timestamp = System.currentTimeMillis();
        clientRequestInput.sign = jsonDataMD5RSAEncrypt;
        clientRequestInput.body = jsonDataAESEncrypt;

        String dataStr = gson.toJson(clientRequestInput);

        HashMap<String, String> headerMap = new HashMap<>();
        // The header name is sent exactly as written, so it must match what the server reads.
        headerMap.put("SecuitryKey", aesKeyRSAEncrypt);

        HttpPostAsync(GetRequestUrl(clientEequestType), dataStr, headerMap, new HttpPostCallbackInternal() {
            @Override
            public void onRequestComplete(boolean isRequestSuccess, String httpResponseStr) {
                // Set just before the callback runs, so an exception thrown inside the caller's
                // callback is not answered by a second, failing callback.
                boolean delivered = false;
                try
                {
                    if(isRequestSuccess){
                        Type strResponseType = new TypeToken<ClientResponseOutput<String>>(){}.getType();
                        ClientResponseOutput<String> strClientResponseOutput = gson.fromJson(httpResponseStr, strResponseType);
                        // A missing body makes AESDecrypt return null, and Gson's fromJson of a
                        // null string returns null, so responseOutput.body is then null.
                        String strBody = AESDecrypt(strClientResponseOutput.body, aesKey);

                        ClientResponseOutput<T> responseOutput = new ClientResponseOutput<>();
                        responseOutput.isSuccess = strClientResponseOutput.isSuccess;
                        responseOutput.code = strClientResponseOutput.code;
                        responseOutput.message = strClientResponseOutput.message;
                        responseOutput.body = gson.fromJson(strBody, responseBodyClass);
                        delivered = true;
                        callBack.onRequestComplete(true, responseOutput);
                    }else {
                        delivered = true;
                        callBack.onRequestComplete(false, null);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    if (!delivered) {
                        callBack.onRequestComplete(false, null);
                    }
                }
            }
        });
    }

    /**
     * The network call runs on the calling thread, and the callback fires before this method
     * returns. Android forbids network use on the main thread, so call this from a worker thread.
     */
    public static <T> void ClientAuthRequest(int clientEequestType, ClientRequestBase.RequestData requestData, final Class<T> responseBodyClass, final HttpPostCallback<T> callBack) {
        String jsonData = gson.toJson(requestData);
        final String jsonDataMD5 = MD5Encrypt(jsonData);
        final String jsonDataMD5RSAEncrypt = RSAEncrypt(jsonDataMD5, YCYGameSDKConfigs.APP_KEY);

        final String aesKey = AESGenKey();
        final String jsonDataAESEncrypt = AESEncrypt(jsonData, aesKey);
        final String aesKeyRSAEncrypt = RSAEncrypt(aesKey, YCYGameSDKConfigs.APP_KEY);

        ClientRequestInput clientRequestInput = new ClientRequestInput();
        clientRequestInput.appId = YCYGameSDKConfigs.APP_ID;
        clientRequestInput.timestamp = System.currentTimeMillis();
        clientRequestInput.sign = jsonDataMD5RSAEncrypt;
        clientRequestInput.body = jsonDataAESEncrypt;

        String dataStr = gson.toJson(clientRequestInput);

        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("SecuitryKey", aesKeyRSAEncrypt);

        String httpResponseStr = HttpPost(GetRequestUrl(clientEequestType), dataStr, headerMap);
        // HttpPost returns null for any exception, which includes HTTP error statuses, because
        // HttpURLConnection.getInputStream throws for codes of 400 and above.
        if(httpResponseStr == null) {
            callBack.onRequestComplete(false, null);
        }else {
            boolean delivered = false;
            try {
                Type strResponseType = new TypeToken<ClientResponseOutput<String>>(){}.getType();
                ClientResponseOutput<String> strClientResponseOutput = gson.fromJson(httpResponseStr, strResponseType);
                String strBody = AESDecrypt(strClientResponseOutput.body, aesKey);

                ClientResponseOutput<T> responseOutput = new ClientResponseOutput<>();
                responseOutput.isSuccess = strClientResponseOutput.isSuccess;
                responseOutput.code = strClientResponseOutput.code;
                responseOutput.message = strClientResponseOutput.message;
                responseOutput.body = gson.fromJson(strBody, responseBodyClass);
                delivered = true;
                callBack.onRequestComplete(true, responseOutput);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (!delivered) {
                    callBack.onRequestComplete(false, null);
                }
            }
        }
    }

    private interface HttpPostCallbackInternal {
        void onRequestComplete(boolean isRequestSuccess, String responseData);
    }

    /**
     * Each call starts its own thread, and the internal callback, and so the caller's callback,
     * runs on that background thread rather than the UI thread.
     */
    private static void HttpPostAsync(final String url, final String dataStr, final HashMap<String, String> headerMap, final HttpPostCallbackInternal callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpPost(url, dataStr, headerMap);
                    if(callBack != null) {
                        if(result == null) {
                            callBack.onRequestComplete(false, null);
                        } else {
                            callBack.onRequestComplete(true, result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onRequestComplete(false, null);
                }
            }
        }).start();
    }

    /**
     * Returns the concatenated reply body, an empty string for an empty body, or null if any step
     * throws. The caller relies on null alone to mean failure.
     */
    private static String HttpPost(String url, String dataStr, HashMap<String, String> headerMap) {
        String result = "";
        boolean isSuccess = true;
        PrintWriter out = null;
        BufferedReader in = null;
        try
        {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();

            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("charset", "utf-8");

            // These headers are set after the defaults above, so a key with the same name replaces
            // the default value.
            for (String key : headerMap.keySet()) {
                conn.setRequestProperty(key, headerMap.get(key));
            }

            // 设置是否向HttpURLConnection输出，设置是否从httpUrlConnection读入，此外发送post请求必须设置这两个
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // Both timeouts must be set before the streams are opened, because opening the streams
            // starts the connection.
            conn.setReadTimeout(TIMEOUT_IN_MILLIS);
            conn.setConnectTimeout(TIMEOUT_IN_MILLIS);

            // 发送请求
            if(dataStr != null && !dataStr.trim().equals("")){
                // Runs only when the payload is not blank; a blank payload sends the POST with no
                // body.
                out = new PrintWriter(conn.getOutputStream());
                out.print(dataStr);
                // flush输出流的缓冲
                out.flush();
            }

            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null)
            {
                // readLine strips line terminators, so a reply of several lines is joined without
                // separators; this suits compact JSON.
                result += line;
            }
        }
        catch (Exception e)
        {
            isSuccess = false;
            e.printStackTrace();
        }
        // 使用finally块来关闭输出流、输入流
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }

        if(isSuccess)
        {
            return result;
        }
        else
        {
            return null;
        }
    }

    /**
     * Any failure yields an empty string, which the caller still sends. PKCS1 padding caps the
     * input at the key size minus 11 bytes, for example 245 bytes for a 2048-bit key, and the
     * 32-character digest and 16-character AES key both fit.
     */
    private static String RSAEncrypt(String str, String publickey) {
        String enStr = "";
        try {
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, RSAGetPublicKey(publickey));
            byte[] rsaInputData = str.getBytes("utf-8");
            byte[] enRsaData = cipher.doFinal(rsaInputData);
            // NO_WRAP keeps the output on one line; the default flags insert line breaks every 76
            // characters, which would break the header value.
            enStr = Base64.encodeToString(enRsaData, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return enStr;
        }
    }

    /**
     * The key string must be Base64 of a DER X.509 SubjectPublicKeyInfo, with no PEM header or
     * footer lines around it.
     */
    private static PublicKey RSAGetPublicKey(String key) throws Exception {
        byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Null input and any cipher error both return an empty string, so callers cannot tell a failed
     * encryption from empty output.
     */
    private static String AESEncrypt(String str, String key) {
        String enStr = "";

        if (str == null || key == null) {
            return enStr;
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); // 创建密码器
            // The AES key length in bytes must be 16, 24 or 32. AESGenKey gives 16 ASCII
            // characters, which encode to 16 UTF-8 bytes, so AES-128 is used.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES")); // 初始化
            byte[] aesInputData = str.getBytes("utf-8");
            byte[] enAesData = cipher.doFinal(aesInputData);
            enStr = Base64.encodeToString(enAesData, Base64.NO_WRAP);
        } catch (Exception e) {
        } finally {
            return enStr;
        }
    }

    /**
     * Unlike AESEncrypt, failures propagate as exceptions, and both request methods catch them and
     * report a failed request.
     */
    private static String AESDecrypt(String str, String key) throws Exception {
        if (str == null || key == null) {
            return null;
        }

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); // 创建密码器
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES")); // 初始化
        byte[] base64Data = Base64.decode(str, Base64.NO_WRAP);
        byte[] result = cipher.doFinal(base64Data);
        return new String(result, "utf-8");
    }

    private static String AESGenKey() {
        // 16 random letters and digits (about 95 bits), whose bytes form the 128-bit AES key
        StringBuilder key = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            key.append(AES_KEY_CHARS.charAt(sSecureRandom.nextInt(AES_KEY_CHARS.length())));
        }
        return key.toString();
    }

    /**
     * Hex-encodes the 16-byte digest into exactly 32 characters. s.getBytes() uses the platform
     * default charset, which is UTF-8 on Android.
     */
    private static synchronized String MD5Encrypt(String s) {
        sMd5MessageDigest.reset();
        sMd5MessageDigest.update(s.getBytes());
        byte[] result = sMd5MessageDigest.digest();
        sStringBuilder.setLength(0);
        for (int i = 0; i < result.length; i++) {
            // Java bytes are signed, so masking maps for example -1 to 255, which becomes "ff"
            // instead of a negative value.
            int val = result[i] & 255;
            // Pads single-digit values, so 0x0a becomes "0a" rather than "a" and every byte takes
            // two characters.
            if (val < 16) {
                sStringBuilder.append('0');
            }
            sStringBuilder.append(Integer.toHexString(val));
        }
        return sStringBuilder.toString();
    }
}
