// Stand-in for the SMS gateway that delivers login codes: instead of texting a phone it prints the code
// and keeps the last one sent to each number, for a test or a person at the console to read.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SmsGateway {

    private static final Map<String, String> sent = new ConcurrentHashMap<>();

    static void send(String mobile, String code) {
        sent.put(mobile, code);
        System.out.println("SMS to " + mobile + ": login code " + code);
    }

    public static String lastCode(String mobile) {
        return sent.get(mobile);
    }
}
