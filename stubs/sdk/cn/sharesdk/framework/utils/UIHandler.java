/* Stand-in for ShareSDK's cn.sharesdk.framework.utils.UIHandler: the same as m.framework.utils.UIHandler. */
package cn.sharesdk.framework.utils;

import android.os.Handler;

public class UIHandler {

    /** Runs cb with a message whose what is set, on the main looper after delay ms. */
    public static boolean sendEmptyMessageDelayed(int what, long delay, Handler.Callback cb) {
        return m.framework.utils.UIHandler.sendEmptyMessageDelayed(what, delay, cb);
    }
}
