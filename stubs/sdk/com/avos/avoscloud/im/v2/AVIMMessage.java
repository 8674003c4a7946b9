/* Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMMessage. */
package com.avos.avoscloud.im.v2;

/**
 * There are no setters here, unlike LeanCloud's AVIMMessage, which has setContent.
 */
public class AVIMMessage {
    String content;
    String conversationId;
    String from;
    long timestamp;

    public String getContent() {
        return content;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getFrom() {
        return from;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
