/*
 * Holds the parsed answer of the update check: whether it succeeded, and its update details,
 * returned as an Object.
 */
package com.iflytek.voicegameagent.model.httpintface;

import com.iflytek.voicegameagent.update.model.UpdateInfo;

/**
 * The answer of the update check: {"successed":true,"data":{...}}.
 */
public class ReturnData {
    private boolean successed;
    private UpdateInfo data;

    public boolean isSuccessed() {
        return successed;
    }

    public Object getData() {
        return data;
    }
}
