// Stand-in for the carriers' number-verification gateways, kept in-process: a pre-fetch reads the
// device's line number, as the gateway would know it from the network, and issues an access code that
// expires; a token request turns a valid, unexpired code of the same app into a token, once.
package standin;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CarrierGateway {
    public static final CarrierGateway CTCC = new CarrierGateway();
    public static final CarrierGateway CMCC = new CarrierGateway();
    public static final CarrierGateway CUCC = new CarrierGateway();

    /** How long an access code stays valid. */
    public static final long CODE_LIFETIME = 10 * 60 * 1000L;

    public static final class AccessCode {
        public final String code;
        public final String appId;
        public final String number;
        public final long expireAt;

        AccessCode(String appId, String number) {
            this.code = UUID.randomUUID().toString().replace("-", "");
            this.appId = appId;
            this.number = number;
            this.expireAt = System.currentTimeMillis() + CODE_LIFETIME;
        }

        /** 13812345678 shows as 138****5678. */
        public String maskedNumber() {
            return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
        }
    }

    private final Map<String, AccessCode> codes = new HashMap<>();

    /**
     * A new access code for the device's line, or null when the app is not named or the device
     * gives no line number.
     */
    public synchronized AccessCode preFetch(Context context, String appId) {
        String number = null;
        try {
            number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException e) {
            // no permission to read the number
        }
        if (appId == null || appId.isEmpty() || number == null || number.length() < 7) {
            return null;
        }
        AccessCode accessCode = new AccessCode(appId, number);
        codes.put(accessCode.code, accessCode);
        return accessCode;
    }

    /**
     * The token for a code this gateway issued to appId that has not expired; null for any other.
     * A code gives one token.
     */
    public synchronized String token(String appId, String code) {
        AccessCode accessCode = codes.remove(code);
        if (accessCode == null || !accessCode.appId.equals(appId) || System.currentTimeMillis() > accessCode.expireAt) {
            return null;
        }
        return UUID.randomUUID().toString().replace("-", "");
    }
}
