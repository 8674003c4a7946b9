/* Stand-in for LeanCloud's com.avos.avoscloud.AVAnalytics: events are recorded in memory. */
package com.avos.avoscloud;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AVAnalytics {
    /** Event ids in the order they were recorded. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

    public static void onEvent(Context ctx, String eventId) {
        EVENTS.add(eventId);
    }
}
