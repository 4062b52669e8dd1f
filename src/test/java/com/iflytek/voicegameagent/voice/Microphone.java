package com.iflytek.voicegameagent.voice;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Random;

/**
 * Feeds microphone samples made here (16 kHz mono 16-bit) to every AudioRecord: "voice" is 1.5 s
 * of voiced syllables (a 150 Hz voice with harmonics, four syllables a second), "silence" is faint
 * noise; after the voice, silence follows.
 */
public class Microphone {

    public static void play(final String name) {
        final Random noise = new Random(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int n = 0;

            @Override
            public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i < offset + size; i++, n++) {
                    double t = n / 16000.0;
                    double sample = noise.nextGaussian() * 20;
                    if (name.startsWith("voice") && t < 1.5) {
                        double syllable = Math.max(0, Math.sin(Math.PI * 4 * t));
                        for (int h = 1; h <= 4; h++) {
                            sample += 6000 / h * syllable * Math.sin(2 * Math.PI * 150 * h * t);
                        }
                    }
                    data[i] = (short) sample;
                }
                return size;
            }
        });
    }
}
