/* Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in account of a platform. */
package cn.sharesdk.framework;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformDb {
    /**
     * In memory here; ShareSDK's PlatformDb keeps it across restarts.
     */
    private final Map<String, String> values = new ConcurrentHashMap<String, String>();

    void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }
}
