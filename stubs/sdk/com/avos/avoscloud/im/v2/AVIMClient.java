/*
 * Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMClient. Everything is held in memory
 * in this process: one client per id, so clients of several ids talk to each other here.
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AVIMClient {
    private static final Map<String, AVIMClient> CLIENTS = new ConcurrentHashMap<String, AVIMClient>();
    private final String clientId;
    volatile boolean open;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    /** The one client for this id in this process. */
    public static AVIMClient getInstance(String clientId) {
        return CLIENTS.computeIfAbsent(clientId, AVIMClient::new);
    }

    static AVIMClient find(String clientId) {
        return CLIENTS.get(clientId);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public String getClientId() {
        return clientId;
    }

    public void open(final AVIMClientCallback cb) {
        post(() -> {
            open = true;
            cb.done(this, null);
        });
    }

    public void close(final AVIMClientCallback cb) {
        post(() -> {
            open = false;
            cb.done(this, null);
        });
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /** Creates the conversation; this client is always one of its members. */
    public void createConversation(List<String> members, Map<String, Object> attributes, final AVIMConversationCreatedCallback cb) {
        List<String> m = new ArrayList<String>(members);
        if (!m.contains(clientId)) m.add(clientId);
        final String id = AVIMConversation.create(m, attributes);
        post(() -> cb.done(new AVIMConversation(this, id), null));
    }

    public AVIMConversation getConversation(String conversationId) {
        return new AVIMConversation(this, conversationId);
    }
}
