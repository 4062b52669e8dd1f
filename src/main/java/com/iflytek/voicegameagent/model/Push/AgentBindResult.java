/*
 * Bind reply parsed by Gson: the clientId sent back and an integer retCode from the JSON fields.
 */
package com.iflytek.voicegameagent.model.Push;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AgentBindResult implements Serializable {

    @Expose
    @SerializedName("clientId")
    public String clientId;

    @Expose
    @SerializedName("retCode")
    public int retCode;
}
