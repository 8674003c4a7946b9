/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare. With no share UI, show() shares to
 * the platform set (SinaWeibo, the first of the grid, when none is), records the share and
 * completes through the callback.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OnekeyShare {
    /** The parameters of every share made, in order. */
    public static final List<HashMap<String, Object>> SHARED = new CopyOnWriteArrayList<HashMap<String, Object>>();

    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private PlatformActionListener callback;

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setPlatform(String platform) {
        params.put("platform", platform);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(final Context ctx) {
        final String name = params.containsKey("platform") ? (String) params.get("platform") : SinaWeibo.NAME;
        new Handler(Looper.getMainLooper()).post(() -> {
            Platform platform = ShareSDK.getPlatform(ctx, name);
            HashMap<String, Object> shared = new HashMap<String, Object>(params);
            shared.put("platform", name);
            SHARED.add(shared);
            if (callback != null) callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
        });
    }
}
