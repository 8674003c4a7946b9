/* Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMMessageManager: the handlers called on receipt. */
package com.avos.avoscloud.im.v2;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class AVIMMessageManager {
    private static final Map<Class<? extends AVIMMessage>, Set<AVIMTypedMessageHandler<?>>> HANDLERS =
            new ConcurrentHashMap<Class<? extends AVIMMessage>, Set<AVIMTypedMessageHandler<?>>>();

    public static void registerMessageHandler(Class<? extends AVIMMessage> cls, AVIMTypedMessageHandler<?> handler) {
        HANDLERS.computeIfAbsent(cls, c -> new CopyOnWriteArraySet<AVIMTypedMessageHandler<?>>()).add(handler);
    }

    public static void unregisterMessageHandler(Class<? extends AVIMMessage> cls, AVIMTypedMessageHandler<?> handler) {
        Set<AVIMTypedMessageHandler<?>> set = HANDLERS.get(cls);
        if (set != null) set.remove(handler);
    }

    /**
     * Only onMessage is ever called: no receipts are dispatched, so onMessageReceipt never runs,
     * unlike LeanCloud.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        if (!(message instanceof AVIMTypedMessage)) return;
        for (Map.Entry<Class<? extends AVIMMessage>, Set<AVIMTypedMessageHandler<?>>> e : HANDLERS.entrySet()) {
            if (!e.getKey().isInstance(message)) continue;
            for (AVIMTypedMessageHandler h : e.getValue()) {
                h.onMessage((AVIMTypedMessage) message, conversation, client);
            }
        }
    }
}
