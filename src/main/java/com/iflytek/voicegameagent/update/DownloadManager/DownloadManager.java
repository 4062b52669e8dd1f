/*
 * Keeps one shared download runner with a list of the downloads it has started. Starting or
 * resuming cancels the download's previous handler, marks it WAITING, begins an HTTP download with
 * its options, and stores the new handler on the info, adding the info to the list only once. Each
 * transfer reports through a CallBackManaget, which first records the state and progress on the
 * info and then passes the event on to the caller's callback, when there is one. Stopping cancels
 * the handler and marks the info CANCELLED even when no transfer was running, and removing also
 * drops the info from the list.
 */
package com.iflytek.voicegameagent.update.DownloadManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app's downloads. Each download's events go through a CallBackManaget, which keeps the
 * download info's state and progress and then hands the event to the screen's callback.
 */
public class DownloadManager {
    private static DownloadManager downloadManager = null;

    private HttpUtils http = new HttpUtils();
    private List<BasisDownloadInfo> downloadInfoList = new ArrayList<BasisDownloadInfo>();

    /**
     * Created on first use; the method is synchronized, so two threads calling it at once get the
     * same instance.
     */
    public static synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }
        return downloadManager;
    }

    public void addDownloadTask(BasisDownloadInfo info) {
        // Started without a screen callback; the info still tracks state and progress.
        startDownload(info, null);
    }

    public void resumeDownload(BasisDownloadInfo info, RequestCallBack<File> callBack) {
        startDownload(info, callBack);
    }

    public void stopDownloadTask(BasisDownloadInfo info) {
        if (info == null) {
            return;
        }
        HttpHandler<File> handler = info.getHandler();
        if (handler != null) {
            handler.cancel();
        }
        // Set here as well as in onCancelled, so the state reads CANCELLED right away, even with
        // no handler.
        info.setState(HttpHandler.State.CANCELLED);
    }

    public void removeDownloadTask(BasisDownloadInfo info) {
        stopDownloadTask(info);
        downloadInfoList.remove(info);
    }

    private void startDownload(BasisDownloadInfo info, RequestCallBack<File> callBack) {
        // one transfer per file: a running one is stopped before the file is continued
        HttpHandler<File> old = info.getHandler();
        // Cancelling the old handler keeps two transfers from writing the same file; with
        // autoResume the new transfer can continue from the bytes already there.
        if (old != null) {
            old.cancel();
        }
        info.setState(HttpHandler.State.WAITING);
        HttpHandler<File> handler = http.download(info.getDownloadUrl(), info.getTargetFilePath(),
                info.isAutoResume(), info.isAutoRename(), new CallBackManaget(info, callBack));
        info.setHandler(handler);
        // Resuming the same info does not add it to the list a second time.
        if (!downloadInfoList.contains(info)) {
            downloadInfoList.add(info);
        }
    }

    /**
     * Sits between a transfer and the screen: it writes each event into the info before passing it
     * on, so the info stays current even when no screen is listening.
     */
    public static class CallBackManaget extends RequestCallBack<File> {
        private BasisDownloadInfo downloadInfo;
        private RequestCallBack<File> baseCallBack;

        public CallBackManaget(BasisDownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
            this.downloadInfo = downloadInfo;
            this.baseCallBack = baseCallBack;
        }

        /**
         * Lets a screen attach or replace its callback on a download that is already running.
         */
        public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
        }

        @Override
        public void onStart() {
            downloadInfo.setState(HttpHandler.State.STARTED);
            if (baseCallBack != null) {
                baseCallBack.onStart();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Each progress event overwrites both values, e.g. total 2048, current 512 means a
            // quarter has arrived.
            downloadInfo.setState(HttpHandler.State.LOADING);
            downloadInfo.setTotal(total);
            downloadInfo.setFinished(current);
            if (baseCallBack != null) {
                baseCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            downloadInfo.setState(HttpHandler.State.SUCCESS);
            if (responseInfo != null && responseInfo.result != null) {
                // Keeps the path the transfer actually used; a missing response or result leaves
                // the requested path.
                downloadInfo.setTargetFilePath(responseInfo.result.getAbsolutePath());
            }
            if (baseCallBack != null) {
                baseCallBack.onSuccess(responseInfo);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            downloadInfo.setState(HttpHandler.State.FAILURE);
            if (baseCallBack != null) {
                baseCallBack.onFailure(error, msg);
            }
        }

        @Override
        public void onCancelled() {
            downloadInfo.setState(HttpHandler.State.CANCELLED);
            if (baseCallBack != null) {
                baseCallBack.onCancelled();
            }
        }
    }
}
