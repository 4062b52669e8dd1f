package com.iflytek.voicegameagent.event;

/**
 * 频道切换事件
 */
public class EventChannelChange {
}
