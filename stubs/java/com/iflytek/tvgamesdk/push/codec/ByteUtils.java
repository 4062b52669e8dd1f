/*
 * Working replacement of the maker's SDK class com.iflytek.tvgamesdk.push.codec.ByteUtils (the SDK is
 * not published): md5 for the app, and the frames the push and LAN links share (a 4-byte big-endian
 * length, then that many bytes). Plain Java, also used by the stand-ins.
 */
package com.iflytek.tvgamesdk.push.codec;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class ByteUtils {

    /** Frames longer than this are taken for a broken stream. */
    private static final int MAX_FRAME = 1024 * 1024;

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static int bytesToInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }

    /**
     * Writes one frame in a single write, so frames from several threads do not interleave when
     * callers synchronise on the stream.
     */
    public static void writeFrame(OutputStream out, byte[] body) throws IOException {
        byte[] frame = new byte[4 + body.length];
        System.arraycopy(intToBytes(body.length), 0, frame, 0, 4);
        System.arraycopy(body, 0, frame, 4, body.length);
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    /**
     * Reads one frame; EOFException when the stream ends.
     */
    public static byte[] readFrame(InputStream in) throws IOException {
        DataInputStream dataIn = new DataInputStream(in);
        byte[] head = new byte[4];
        dataIn.readFully(head);
        int length = bytesToInt(head, 0);
        if (length < 0 || length > MAX_FRAME) {
            throw new EOFException("bad frame length " + length);
        }
        byte[] body = new byte[length];
        dataIn.readFully(body);
        return body;
    }
}
