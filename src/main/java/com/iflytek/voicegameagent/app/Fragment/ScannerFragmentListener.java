/*
 * Reports a scan's outcome: a result string on success, nothing on failure.
 */
package com.iflytek.voicegameagent.app.Fragment;

public interface ScannerFragmentListener {
    void onSucceed(String result);

    void onFailed();
}
