/*
 * Describes one download for DownloadManager: the source URL, the target path, and the resume and
 * rename options passed to the transfer, plus the state, byte progress and handler that its
 * callbacks keep up to date. The class is Serializable, but the handler is transient, so a copy
 * restored from serialized form has no handler and cannot cancel the running transfer; the next
 * start then has nothing to stop. state stays null until the first start.
 */
package com.iflytek.voicegameagent.update.DownloadManager;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.Serializable;

/**
 * One download: where from, where to, how, and how far it has got.
 */
public class BasisDownloadInfo implements Serializable {
    private String downloadUrl;
    /**
     * On success this is replaced with the path of the file the transfer actually wrote, which can
     * differ when autoRename is on.
     */
    private String targetFilePath;
    private boolean autoResume;
    private boolean autoRename;
    private HttpHandler.State state;
    /**
     * Bytes received so far and the full size, as last reported through onLoading.
     */
    private long finished;
    private long total;
    private transient HttpHandler<File> handler;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getTargetFilePath() {
        return targetFilePath;
    }

    public void setTargetFilePath(String targetFilePath) {
        this.targetFilePath = targetFilePath;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public HttpHandler.State getState() {
        return state;
    }

    public void setState(HttpHandler.State state) {
        this.state = state;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public HttpHandler<File> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<File> handler) {
        this.handler = handler;
    }
}
