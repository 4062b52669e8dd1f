package com.iflytek.voicegameagent.update.model;

/**
 * The newest version the server offers: its update type (see UpdateType), the apk's download path,
 * the version it brings and the prompt shown to the user.
 */
public class UpdateInfo {
    private int type;
    private String path;
    private String target;
    private String prompt;

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getTarget() {
        return target;
    }

    public String getPrompt() {
        return prompt;
    }
}
