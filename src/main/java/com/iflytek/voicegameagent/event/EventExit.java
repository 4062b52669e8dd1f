/*
 * Posts exit notices on a dedicated EventBus, separate from the default bus.
 */
package com.iflytek.voicegameagent.event;

import de.greenrobot.event.EventBus;

/**
 * 【退出】
 */
public class EventExit {
    public static EventBus exitEventBus = new EventBus();

    public static void post() {
        exitEventBus.post(new EventExit());
    }
}
