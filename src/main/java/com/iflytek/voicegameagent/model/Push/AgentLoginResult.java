/*
 * Login reply carrying only the integer retCode parsed by Gson.
 */
package com.iflytek.voicegameagent.model.Push;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AgentLoginResult {
    @Expose
    @SerializedName("retCode")
    public int retCode;
}
