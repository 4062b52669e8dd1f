/*
 * Counts down whole seconds on a Handler and reports each value to a listener. startCountDown
 * reports the start value at once. Each second the handled message lowers the count, reports it
 * and schedules itself again while the count is above zero, so starting at 3 reports 3, 2, 1, 0.
 * The Handler binds to the looper of the creating thread.
 */
package com.iflytek.voicegameagent.utils;

import android.os.Handler;
import android.os.Message;

public class CountDownUtil {

    private CountDownListener listener = null;

    private static final int COUNT_DOWN = 1;

    private int countDown = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_DOWN: {
                    countDown--;
                    if (listener != null) {
                        listener.onCountDown(countDown);
                    }
                    if (countDown > 0) {
                        handler.sendMessageDelayed(handler.obtainMessage(COUNT_DOWN), 1000);
                    }
                }
                break;
            }
        }
    };

    /**
     * The listener may be null; the count then runs without reporting.
     */
    public CountDownUtil(CountDownListener listener) {
        this.listener = listener;
    }

    public interface CountDownListener {
        void onCountDown(int remain);
    }


    /**
     * 判断是否正在倒计时
     *
     * @return 是否正在倒计时
     */
    public boolean isCountDowning() {
        // True only while a tick is pending; it turns false right after the tick that reaches 0 or
        // after stopCountDown.
        return handler.hasMessages(COUNT_DOWN);
    }

    /**
     * 开始倒计
     *
     * @param second 从多少秒开始倒计时
     */
    public void startCountDown(int second) {
        // Removing first makes a restart replace the running count instead of adding a second
        // chain of messages.
        handler.removeMessages(COUNT_DOWN);
        handler.sendMessageDelayed(handler.obtainMessage(COUNT_DOWN), 1000);
        // 更新Listener的数值
        countDown = second;
        if (listener != null) {
            listener.onCountDown(second);
        }
    }

    /**
     * 停止倒计时
     */
    public void stopCountDown() {
        // Stops without calling the listener, so the listener's last value is not updated.
        handler.removeMessages(COUNT_DOWN);
        countDown = 0;
    }
}
