/*
 * Working replacement of the maker's SDK class com.iflytek.tvgamesdk.push.PushMessage (the SDK is not
 * published): a type and a text. In a frame (ByteUtils) the body is the 4-byte type, then the text
 * in UTF-8. Plain Java, also used by the stand-ins.
 */
package com.iflytek.tvgamesdk.push;

import com.iflytek.tvgamesdk.push.codec.ByteUtils;

import java.nio.charset.Charset;

public class PushMessage {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final int type;
    private final String message;

    public PushMessage(int type, String message) {
        this.type = type;
        this.message = message == null ? "" : message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public byte[] toFrameBody() {
        byte[] text = message.getBytes(UTF_8);
        byte[] body = new byte[4 + text.length];
        System.arraycopy(ByteUtils.intToBytes(type), 0, body, 0, 4);
        System.arraycopy(text, 0, body, 4, text.length);
        return body;
    }

    public static PushMessage fromFrameBody(byte[] body) {
        return new PushMessage(ByteUtils.bytesToInt(body, 0), new String(body, 4, body.length - 4, UTF_8));
    }

    @Override
    public String toString() {
        return "PushMessage{type=" + type + ", message=" + message + "}";
    }
}
