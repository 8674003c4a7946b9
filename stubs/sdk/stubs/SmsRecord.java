/*
 * Stand-in shared by two stand-ins: the SMS codes that the LeanCloud SMS stand-in
 * (com.avos.avoscloud.AVOSCloud) issues per phone, and that the app-server stand-in
 * (stubs/server) checks at signup and lottery phone registration. It plays the phone
 * network: a code "sent" to a number is kept here, and the last one per number is valid.
 */
package stubs;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SmsRecord {

    private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private SmsRecord() {
    }

    /** Issues a new 6-digit code for the phone and keeps it as the valid one. */
    public static String issue(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, code);
        return code;
    }

    /** The last code sent to the phone, as the phone's inbox shows it; null if none. */
    public static String lastCode(String phone) {
        return CODES.get(phone);
    }

    /** True when the code is the one last issued for that phone. */
    public static boolean verify(String phone, String code) {
        return code != null && code.equals(CODES.get(phone));
    }
}
