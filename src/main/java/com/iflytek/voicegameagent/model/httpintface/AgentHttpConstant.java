/*
 * Builds the update-check endpoint by appending /checkupdate to the inherited VERSION_URL.
 */
package com.iflytek.voicegameagent.model.httpintface;

import com.iflytek.tvgamesdk.common.HttpConstant;

public class AgentHttpConstant extends HttpConstant {
    public static String getUpdateVersionUrl() {
        return VERSION_URL + "/checkupdate";
    }
}
