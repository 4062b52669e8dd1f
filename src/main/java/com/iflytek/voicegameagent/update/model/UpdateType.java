/*
 * Numeric update kinds 0, 1 and 2, compared against the server-supplied type through getValue.
 */
package com.iflytek.voicegameagent.update.model;

public enum UpdateType {
    NoUpdate(0), SelfUpdate(1), ForceUpdate(2);

    private int type;

    UpdateType(int type) {
        this.type = type;
    }

    public int getValue() {
        return this.type;
    }
}
