/*
 * Download callback base that sends every xUtils event (start, progress, cancel, success, failure)
 * to one abstract updateView, so subclasses only redraw from the shared BasisDownloadInfo.
 */
package com.iflytek.voicegameagent.update.CallBack;

import com.iflytek.log.Logger;
import com.iflytek.voicegameagent.update.DownloadManager.BasisDownloadInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public abstract class DownloadCallBack extends RequestCallBack<File> {
    private static String TAG = "DownloadCallBack";
    protected BasisDownloadInfo downloadInfo;

    public DownloadCallBack(BasisDownloadInfo info) {
        downloadInfo = info;
    }

    public abstract void updateView();

    @Override
    public void onFailure(HttpException error, String msg) {
        // Code 416 (HTTP Range Not Satisfiable) is taken to mean the file is already fully
        // downloaded, so the state is set to SUCCESS and onSuccess runs with a null response; any
        // other error is logged and shown.
        if (error.getExceptionCode() != 416) {
            Logger.logByTag(TAG).e(error);
            updateView();
        } else {
            Logger.logByTag(TAG).d("file is exist");
            downloadInfo.setState(HttpHandler.State.SUCCESS);
            onSuccess(null);
        }
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
        updateView();
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);
        updateView();
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        updateView();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateView();
    }

}
