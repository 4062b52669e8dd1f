package com.iflytek.voicegameagent.voice;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Feeds a microphone recording made for these checks (src/test/mic/*.wav, 16 kHz mono 16-bit) to
 * every AudioRecord, then silence.
 */
public class Microphone {

    public static void play(String name) throws IOException {
        final ByteBuffer pcm = ByteBuffer.wrap(Files.readAllBytes(Paths.get("src/test/mic", name)))
                .order(ByteOrder.LITTLE_ENDIAN);
        pcm.position(44);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i < offset + size; i++) {
                    data[i] = pcm.remaining() >= 2 ? pcm.getShort() : 0;
                }
                return size;
            }
        });
    }
}
