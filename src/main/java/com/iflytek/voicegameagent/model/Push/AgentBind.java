/*
 * Holds one clientId for a bind request, serialized by Gson under the JSON key "clientId".
 */
package com.iflytek.voicegameagent.model.Push;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AgentBind implements Serializable {

    @Expose
    @SerializedName("clientId")
    public String clientId;

    public AgentBind(String clientId) {
        this.clientId = clientId;
    }
}
