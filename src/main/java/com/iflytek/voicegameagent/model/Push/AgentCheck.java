/*
 * Online-status query body: the varargs client ids become the JSON "list" array, as a fixed-size
 * list backed by the argument array.
 */
package com.iflytek.voicegameagent.model.Push;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class AgentCheck implements Serializable {

    @Expose
    @SerializedName("list")
    public List<String> list;

    public AgentCheck(String... clientId) {
        list = Arrays.asList(clientId);
    }
}
