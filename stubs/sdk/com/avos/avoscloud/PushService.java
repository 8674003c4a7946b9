/* Stand-in for LeanCloud's com.avos.avoscloud.PushService: subscribed channels are recorded. */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subscribing only records the channel, unlike LeanCloud, which also registers the installation
 * for the channel with its push service.
 */
public class PushService {
    /** Channel -> activity opened for its pushes. */
    public static final Map<String, Class<? extends Activity>> CHANNELS = new ConcurrentHashMap<String, Class<? extends Activity>>();
    public static Class<? extends Activity> defaultPushCallback;

    public static void setDefaultPushCallback(Context ctx, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }

    public static void subscribe(Context ctx, String channel, Class<? extends Activity> cls) {
        CHANNELS.put(channel, cls);
    }
}
