/* Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMTypedMessage. */
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessage extends AVIMMessage {
    private final int messageType;

    protected AVIMTypedMessage(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    protected void setContent(String content) {
        this.content = content;
    }
}
