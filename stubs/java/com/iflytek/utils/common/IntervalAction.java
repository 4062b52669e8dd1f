// Working replacement of the maker's com.iflytek.utils.common.IntervalAction, written for this app.
package com.iflytek.utils.common;

import android.os.SystemClock;

/**
 * Runs the wrapped action at most once per interval: a value given sooner than intervalMillis
 * after the last one that ran is dropped.
 */
public class IntervalAction<T> implements Action<T> {
    private final long intervalMillis;
    private final Action<T> action;
    private long lastRunAt;
    private boolean hasRun;

    public IntervalAction(long intervalMillis, Action<T> action) {
        this.intervalMillis = intervalMillis;
        this.action = action;
    }

    @Override
    public void action(T t) {
        long now = SystemClock.uptimeMillis();
        if (hasRun && now - lastRunAt < intervalMillis) {
            return;
        }
        hasRun = true;
        lastRunAt = now;
        action.action(t);
    }
}
