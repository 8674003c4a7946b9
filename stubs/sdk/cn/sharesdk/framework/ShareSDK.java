/* Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: one Platform per name in this process. */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new ConcurrentHashMap<String, Platform>();
    static Context context;

    /**
     * Only keeps the context; ShareSDK's initSDK also loads its settings.
     */
    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Platform getPlatform(Context ctx, String name) {
        return PLATFORMS.computeIfAbsent(name, Platform::new);
    }
}
