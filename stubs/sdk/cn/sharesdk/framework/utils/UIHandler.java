/* Stand-in for ShareSDK's cn.sharesdk.framework.utils.UIHandler: callbacks run on the main looper. */
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;

public class UIHandler {
    private static Handler handler;

    public static synchronized void prepare() {
        if (handler == null) handler = new Handler(Looper.getMainLooper(), msg -> {
            ((Handler.Callback) msg.obj).handleMessage(msg);
            return true;
        });
    }

    /** Runs cb with a message whose what is set, on the main looper after delay ms. */
    public static boolean sendEmptyMessageDelayed(int what, long delay, Handler.Callback cb) {
        prepare();
        return handler.sendMessageDelayed(handler.obtainMessage(what, cb), delay);
    }
}
