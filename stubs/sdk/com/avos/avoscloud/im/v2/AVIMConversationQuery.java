/* Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMConversationQuery, over the in-memory conversations. */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Matches conversations held in this process's memory instead of querying LeanCloud's servers, and
 * returns every record that meets all the equality and contains-all conditions.
 */
public class AVIMConversationQuery {
    private final AVIMClient client;
    private final Map<String, Object> equalTo = new HashMap<String, Object>();
    private final Map<String, Collection<?>> containsAll = new HashMap<String, Collection<?>>();

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public AVIMConversationQuery whereContainsAll(String key, Collection<?> values) {
        containsAll.put(key, values);
        return this;
    }

    /** "m" is the member list, "attr.x" the attribute x. */
    private static Object field(AVIMConversation.Record r, String key) {
        if ("m".equals(key)) return r.members;
        // Any other key gives null here, so an equality test on it matches only null.
        return key.startsWith("attr.") ? r.attributes.get(key.substring(5)) : null;
    }

    public void findInBackground(final AVIMConversationQueryCallback cb) {
        AVIMClient.post(() -> {
            List<AVIMConversation> found = new ArrayList<AVIMConversation>();
            for (AVIMConversation.Record r : AVIMConversation.RECORDS.values()) {
                boolean match = true;
                for (Map.Entry<String, Object> e : equalTo.entrySet()) {
                    Object v = field(r, e.getKey());
                    match &= v == null ? e.getValue() == null : v.equals(e.getValue());
                }
                for (Map.Entry<String, Collection<?>> e : containsAll.entrySet()) {
                    Object v = field(r, e.getKey());
                    match &= v instanceof Collection && ((Collection<?>) v).containsAll(e.getValue());
                }
                if (match) found.add(new AVIMConversation(client, r.id));
            }
            cb.done(found, null);
        });
    }
}
