/* Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMReservedMessageType. */
package com.avos.avoscloud.im.v2;

public enum AVIMReservedMessageType {
    /**
     * Only text here; LeanCloud also reserves image, audio, video, location and file types.
     */
    TextMessageType(-1);

    private final int type;

    AVIMReservedMessageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static AVIMReservedMessageType getAVIMReservedMessageType(int type) {
        for (AVIMReservedMessageType t : values()) {
            if (t.type == type) return t;
        }
        return null;
    }
}
