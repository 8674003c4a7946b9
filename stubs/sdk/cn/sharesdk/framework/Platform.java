/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform. This device has one account per
 * platform, created at the first authorization (stable user id, name, unionid) and kept in memory.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return db.getUserId() != null;
    }

    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /** Signs in with this device's account for the platform and answers the listener. */
    public void authorize() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (db.getUserId() == null) {
                String id = UUID.randomUUID().toString().replace("-", "");
                db.put("userID", id.substring(0, 16));
                db.put("nickname", name + "_" + id.substring(0, 6));
                db.put("unionid", "o" + id.substring(4));
            }
            if (listener != null) listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
        });
    }
}
