/* Stand-in for LeanCloud's com.avos.avoscloud.AVAnalytics: there is no analytics service here, so events are dropped. */
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {
    public static void onEvent(Context ctx, String eventId) {
    }
}
