/*
 * Contract for a panel showing voice-input game progress: callers push status codes with optional
 * Bundle data, read the current code, toggle a helper layer and report whose turn it is.
 */
package com.iflytek.voicegameagent.app.Fragment;

import android.os.Bundle;

public interface InfoFragmentInterface {

    int ACTION_PLAY = 0x001;
    int ACTION_ROB = 0x002;

    /**
     * Status codes run contiguously from 0 to 10; the last one is written in decimal.
     */
    int STATUS_NO_GAME = 0x000;
    int STATUS_WAITING_SPEAK = 0x001;
    int STATUS_SPEAKING = 0x002;
    int STATUS_WAITING_RECOGNISE_RESULT = 0x003;
    int STATUS_RECOGNISE_SUCCESS = 0x004;
    int STATUS_RECOGNISE_FAILED = 0x005;
    int STATUS_RECOGNISE_INFO = 0x006;
    int STATUS_CARD_FIRED = 0x007;
    int STATUS_SLIDE_UP = 0x008;
    int STATUS_SLIDE_DOWN = 0x009;
    int STATUS_WAIT_RECOGNISE_RESULT_TIMEOUT = 10;

    void setOnFragmentLifeCycleListener(OnFragmentLifecycleListener listener);

    void notifyStatus(int status, Bundle argument);

    int getCurrentStatus();

    void ShowHelper();

    boolean isHelpeLayerShown();

    void HideHelper();

    void notifyIsMyTurn(boolean isMyTurn, int tokenID);
}
