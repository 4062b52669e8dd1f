package com.iflytek.voicegamelib.model;

/**
 * One playing card: a colour (suit) and a value; PlayCardView draws it from mipmap
 * "a&lt;color&gt;_&lt;value&gt;".
 */
public class VoiceCard {

    private int color;
    private int value;

    public VoiceCard(int color, int value) {
        this.color = color;
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public int getValue() {
        return value;
    }
}
