/* Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMConversation, stored in memory (see AVIMClient). */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AVIMConversation {
    /** The conversations as the server keeps them. */
    static final class Record {
        final String id;
        final List<String> members;
        final Map<String, Object> attributes;
        final List<AVIMMessage> messages = new CopyOnWriteArrayList<AVIMMessage>();

        Record(String id, List<String> members, Map<String, Object> attributes) {
            this.id = id;
            this.members = new CopyOnWriteArrayList<String>(members);
            this.attributes = attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes);
        }
    }

    static final Map<String, Record> RECORDS = new ConcurrentHashMap<String, Record>();
    private static long lastTimestamp;

    private final AVIMClient client;
    private final String conversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    static String create(List<String> members, Map<String, Object> attributes) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        RECORDS.put(id, new Record(id, members, attributes));
        return id;
    }

    private static synchronized long nextTimestamp() {
        lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        return lastTimestamp;
    }

    public String getConversationId() {
        return conversationId;
    }

    public List<String> getMembers() {
        Record r = RECORDS.get(conversationId);
        return r == null ? new ArrayList<String>() : new ArrayList<String>(r.members);
    }

    /** The latest messages, oldest first. */
    public void queryMessages(int limit, AVIMMessagesQueryCallback cb) {
        queryMessages(null, Long.MAX_VALUE, limit, cb);
    }

    /** The messages sent before the timestamp, at most limit of them, oldest first. */
    public void queryMessages(String msgId, final long timestamp, final int limit, final AVIMMessagesQueryCallback cb) {
        // msgId is ignored in this stub, unlike LeanCloud, which uses it with the timestamp to
        // place the page; here the page is just the last limit messages strictly older than
        // timestamp.
        AVIMClient.post(() -> {
            Record r = RECORDS.get(conversationId);
            if (r == null) {
                cb.done(null, new AVException(4401, "Conversation not found."));
                return;
            }
            List<AVIMMessage> older = new ArrayList<AVIMMessage>();
            for (AVIMMessage m : r.messages) {
                if (m.timestamp < timestamp) older.add(m);
            }
            cb.done(new ArrayList<AVIMMessage>(older.subList(Math.max(0, older.size() - limit), older.size())), null);
        });
    }

    /** Stores the message in the conversation, then hands it to the other members' open clients. */
    public void sendMessage(final AVIMMessage message, final AVIMConversationCallback cb) {
        // No server is involved, unlike LeanCloud: the message is stored in this process and
        // dispatched only to other members whose client in this process is open when the post
        // runs.
        AVIMClient.post(() -> {
            Record r = RECORDS.get(conversationId);
            if (r == null) {
                cb.done(new AVException(4401, "Conversation not found."));
                return;
            }
            message.conversationId = conversationId;
            message.from = client.getClientId();
            message.timestamp = nextTimestamp();
            r.messages.add(message);
            cb.done(null);
            for (final String member : r.members) {
                final AVIMClient other = AVIMClient.find(member);
                if (other != null && !member.equals(message.from)) {
                    AVIMClient.post(() -> {
                        if (other.open) AVIMMessageManager.dispatch(message, new AVIMConversation(other, conversationId), other);
                    });
                }
            }
        });
    }
}
