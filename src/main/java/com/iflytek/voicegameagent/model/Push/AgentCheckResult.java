/*
 * Online-status reply holding two parallel lists, client ids and their online codes, which
 * getCheckResult pairs into a map.
 */
package com.iflytek.voicegameagent.model.Push;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgentCheckResult implements Serializable {
    @Expose
    @SerializedName("client")
    public List<String> client = new ArrayList<>();

    @Expose
    @SerializedName("online")
    public List<Integer> online = new ArrayList<>();


    public HashMap<String, Integer> getCheckResult() {
        HashMap<String, Integer> resultMap = new HashMap<>();
        // Pairs by index only when both lists exist and have equal length, so 3 clients with 2
        // codes yields an empty map; a repeated id keeps its last code.
        if (null != client && null != online && client.size() == online.size()) {
            for (int i = 0; i < client.size(); i++) {
                resultMap.put(client.get(i), online.get(i));
            }
        }
        return resultMap;
    }

}
