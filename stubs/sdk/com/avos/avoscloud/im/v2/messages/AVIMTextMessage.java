/* Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.messages.AVIMTextMessage. */
package com.avos.avoscloud.im.v2.messages;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class AVIMTextMessage extends AVIMTypedMessage {
    private String text;

    public AVIMTextMessage() {
        super(AVIMReservedMessageType.TextMessageType.getType());
    }

    public String getText() {
        return text;
    }

    /** The content is the typed message as JSON, as on the wire. */
    public void setText(String text) {
        this.text = text;
        JSONObject json = new JSONObject();
        json.put("_lctype", getMessageType());
        json.put("_lctext", text);
        setContent(json.toJSONString());
    }
}
