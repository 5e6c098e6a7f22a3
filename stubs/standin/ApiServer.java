// Stand-in for the game SDK's API server, the one SDKClientAuthUtil's encrypted requests go to.
// It speaks that protocol for real: each app has an RSA key pair (the public key is the app's APP_KEY),
// the AES key comes RSA-encrypted in the SecuitryKey header, the sign is the RSA-encrypted MD5 of the
// body JSON, and bodies travel AES-encrypted both ways. Apps, accounts, codes, tokens, roles and orders
// are kept in memory. Runs on 127.0.0.1 on a free port.
package standin;

import com.google.gson.Gson;
import com.seltavan.sdk.YCYGameSDKConfigs;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestGetMobileVercode;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestInit;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestInput;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestLogin;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestLogout;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestPrepay;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestSetCharacterData;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientRequestSetPassword;
import com.seltavan.sdk.clientserverapi.clientrequest.ClientResponseOutput;
import com.seltavan.sdk.datas.SDKAlipayPaymentData;
import com.seltavan.sdk.datas.SDKWechatPaymentData;
import com.seltavan.sdk.enums.AccountType;
import com.seltavan.sdk.enums.LoginType;
import com.seltavan.sdk.enums.MobileVercodeType;
import com.seltavan.sdk.enums.PaymentChannelType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

    public static class Account {
        public String accountId;
        public String account;
        public String mobile;
        public String password;
        public int accountType;
        public boolean isDefaultPassword;
    }

    public final String host;
    /** each app's settings, as init answers them */
    public final Map<String, ClientRequestInit.ResponseData> apps = new ConcurrentHashMap<>();
    /** by account name; a mobile account goes under its number */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** mobile to the code last sent */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** token to accountId */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** by roleId */
    public final Map<String, ClientRequestSetCharacterData.RequestData> roles = new ConcurrentHashMap<>();
    /** the orders made, in order */
    public final List<ClientRequestPrepay.RequestData> prepays = new CopyOnWriteArrayList<>();

    private final Map<String, PrivateKey> keys = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(10000);
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final HttpServer server;

    private static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private ApiServer(HttpServer server) {
        this.server = server;
        host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static ApiServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ApiServer api = new ApiServer(http);
            http.createContext("/", api::handle);
            http.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers an app and returns its APP_KEY (base64 X.509 RSA public key). */
    public String addApp(String appId, String wechatAppId) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            keys.put(appId, pair.getPrivate());
            ClientRequestInit.ResponseData app = new ClientRequestInit.ResponseData();
            app.appId = appId;
            app.appKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
            app.wechatAppId = wechatAppId;
            apps.put(appId, app);
            return app.appKey;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void addAccount(String account, String password) {
        newAccount(account, null, password, AccountType.Account, false);
    }

    private Account newAccount(String account, String mobile, String password, int accountType, boolean isDefaultPassword) {
        Account a = new Account();
        a.accountId = String.valueOf(nextId.incrementAndGet());
        a.account = account;
        a.mobile = mobile;
        a.password = password;
        a.accountType = accountType;
        a.isDefaultPassword = isDefaultPassword;
        accounts.put(account, a);
        return a;
    }

    private void handle(HttpExchange exchange) throws IOException {
        ClientResponseOutput<String> output = new ClientResponseOutput<>();
        try {
            ClientRequestInput input = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), ClientRequestInput.class);
            PrivateKey key = keys.get(input.appId);
            check(key != null, "应用不存在");
            String aesKey = rsaDecrypt(exchange.getRequestHeaders().getFirst("SecuitryKey"), key);
            String body = new String(aes(Cipher.DECRYPT_MODE, aesKey, Base64.getDecoder().decode(input.body)), StandardCharsets.UTF_8);
            check(md5(body).equals(rsaDecrypt(input.sign, key)), "签名错误");
            Object data = answer(exchange.getRequestURI().getPath().substring(1), input.appId, body);
            if (data != null) {
                output.body = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, aesKey, gson.toJson(data).getBytes(StandardCharsets.UTF_8)));
            }
            output.isSuccess = true;
        } catch (Exception e) {
            output.isSuccess = false;
            output.code = 1;
            output.message = e instanceof Refused ? e.getMessage() : "请求无效";
        }
        byte[] bytes = gson.toJson(output).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object answer(String path, String appId, String body) throws Exception {
        switch (path) {
            case YCYGameSDKConfigs.API_INIT:
                return apps.get(appId);
            case YCYGameSDKConfigs.API_GETMOBILEVERCODE: {
                ClientRequestGetMobileVercode.RequestData req = gson.fromJson(body, ClientRequestGetMobileVercode.RequestData.class);
                check(req.type == MobileVercodeType.Login, "验证码类型错误");
                check(req.mobile != null && req.mobile.matches("1[3-9]\\d{9}"), "手机号码格式错误");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(req.mobile, code);
                SmsGateway.send(req.mobile, code);
                return null;
            }
            case YCYGameSDKConfigs.API_LOGIN:
                return login(gson.fromJson(body, ClientRequestLogin.RequestData.class));
            case YCYGameSDKConfigs.API_LOGOUT: {
                final ClientRequestLogout.RequestData req = gson.fromJson(body, ClientRequestLogout.RequestData.class);
                check(tokens.values().removeIf(id -> id.equals(req.accountId)), "未登录");
                return null;
            }
            case YCYGameSDKConfigs.API_SETCHARACTERINFO: {
                ClientRequestSetCharacterData.RequestData req = gson.fromJson(body, ClientRequestSetCharacterData.RequestData.class);
                loggedIn(req.accountId);
                check(!empty(req.roleId), "角色ID不能为空");
                roles.put(req.roleId, req);
                return null;
            }
            case YCYGameSDKConfigs.API_SETPASSWORD: {
                ClientRequestSetPassword.RequestData req = gson.fromJson(body, ClientRequestSetPassword.RequestData.class);
                Account account = loggedIn(req.accountId);
                check(account.isDefaultPassword || account.password.equals(req.oldPassword), "原密码错误");
                check(!empty(req.newPassword), "新密码不能为空");
                account.password = req.newPassword;
                account.isDefaultPassword = false;
                return null;
            }
            case YCYGameSDKConfigs.API_PREPAY:
                return prepay(apps.get(appId), gson.fromJson(body, ClientRequestPrepay.RequestData.class));
            default:
                throw new Refused("接口不存在");
        }
    }

    private ClientRequestLogin.ResponseData login(ClientRequestLogin.RequestData req) {
        check(!empty(req.account), "账号不能为空");
        Account account = accounts.get(req.account);
        boolean isNew = false;
        switch (req.loginType) {
            case LoginType.CacheToken:
            case LoginType.AccountOrMobileWithPassword:
                check(account != null && account.password.equals(req.password), "账号或密码错误");
                break;
            case LoginType.MobileWithVercode:
                check(!empty(req.vercode) && req.vercode.equals(codes.get(req.account)), "验证码错误");
                codes.remove(req.account);
                if (account == null) {
                    account = newAccount(req.account, req.account, new BigInteger(64, random).toString(36), AccountType.Mobile, true);
                    isNew = true;
                }
                break;
            case LoginType.QuickRegister:
                check(account == null, "账号已存在");
                check(!empty(req.password), "密码不能为空");
                account = newAccount(req.account, null, req.password, AccountType.Account, false);
                isNew = true;
                break;
            default:
                throw new Refused("不支持的登录方式");
        }
        ClientRequestLogin.ResponseData res = new ClientRequestLogin.ResponseData();
        res.token = new BigInteger(128, random).toString(16);
        tokens.put(res.token, account.accountId);
        res.accountId = account.accountId;
        res.account = account.account;
        res.mobile = account.mobile;
        res.accountType = account.accountType;
        res.isNewRegister = isNew;
        res.isDefaultPassword = account.isDefaultPassword;
        return res;
    }

    private ClientRequestPrepay.ResponseData prepay(ClientRequestInit.ResponseData app, ClientRequestPrepay.RequestData req) throws Exception {
        loggedIn(req.accountId);
        check(req.money > 0, "金额错误");
        String orderId = String.valueOf(nextId.incrementAndGet());
        Object data;
        if (req.paymentChannelType == PaymentChannelType.Alipay) {
            SDKAlipayPaymentData alipay = new SDKAlipayPaymentData();
            alipay.isSuccess = true;
            alipay.orderInfo = "out_trade_no=" + orderId + "&total_amount=" + req.money + "&subject=" + req.productName;
            data = alipay;
        } else if (req.paymentChannelType == PaymentChannelType.Wechat) {
            SDKWechatPaymentData wechat = new SDKWechatPaymentData();
            wechat.isSuccess = true;
            wechat.appId = app.wechatAppId;
            wechat.partnerId = app.appId;
            wechat.prepayId = orderId;
            wechat.nonceStr = new BigInteger(64, random).toString(16);
            wechat.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            wechat.packageX = "Sign=WXPay";
            wechat.sign = md5(wechat.appId + wechat.partnerId + wechat.prepayId + wechat.nonceStr + wechat.timeStamp + wechat.packageX);
            data = wechat;
        } else {
            throw new Refused("支付方式错误");
        }
        prepays.add(req);
        ClientRequestPrepay.ResponseData res = new ClientRequestPrepay.ResponseData();
        res.endata = URLEncoder.encode(gson.toJson(data), StandardCharsets.UTF_8);
        return res;
    }

    private Account loggedIn(String accountId) {
        check(tokens.containsValue(accountId), "未登录");
        for (Account account : accounts.values()) {
            if (account.accountId.equals(accountId)) {
                return account;
            }
        }
        throw new Refused("账号不存在");
    }

    private static void check(boolean ok, String message) {
        if (!ok) {
            throw new Refused(message);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String rsaDecrypt(String base64, PrivateKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static byte[] aes(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    // hashed from the platform's default bytes, as the client's MD5Encrypt does
    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
    }
}
