/*
 * Checks the server for a newer app build and, when one is offered, opens the download screen.
 * startCheckVersion sends an asynchronous GET with appId, clientType and versionCode; the reply
 * goes to dealUpdate, which parses it with Gson, ignores NoUpdate, and otherwise registers a
 * cancel handler on DownloadActivity before launching it with a BasisDownloadInfo pointing at the
 * apk URL. Cancelling a forced update posts EventExit.
 */
package com.iflytek.voicegameagent.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.app.GlobalContext;
import com.iflytek.log.Logger;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.storage.ExternalUtils;
import com.iflytek.voicegameagent.event.EventExit;
import com.iflytek.voicegameagent.model.httpintface.AgentHttpConstant;
import com.iflytek.voicegameagent.model.httpintface.HttpIntfaceUtil;
import com.iflytek.voicegameagent.model.httpintface.ReturnData;
import com.iflytek.voicegameagent.update.DownloadManager.BasisDownloadInfo;
import com.iflytek.voicegameagent.update.model.UpdateInfo;
import com.iflytek.voicegameagent.update.model.UpdateType;
import com.iflytek.voicegameagent.update.widgets.DownloadActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class UpdateVersionHelp {

    public static void startCheckVersion(Context context) {
        RequestParams params = new RequestParams();
        String version = "";
        // appId comes from the DC_CHANNEL manifest meta-data value.
        params.addQueryStringParameter("appId", ResourceUtil.getMetaValue("DC_CHANNEL"));
        params.addQueryStringParameter("clientType", "android");
        try {
            // If the package lookup fails, version stays the empty string and is still sent.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException ex) {
        }
        params.addQueryStringParameter("version", version);
        HttpIntfaceUtil.getInstance().get(AgentHttpConstant.getUpdateVersionUrl(), params, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                dealUpdate(responseInfo);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                e.printStackTrace();
                Logger.log().e(e);
            }
        });
    }

    private static void dealUpdate(ResponseInfo responseInfo) {
        Logger.log().d("responseInfo : " + responseInfo.result);
        Gson gson = new Gson();
        ReturnData returnData;
        UpdateInfo updateInfo;
        try {
            // The raw result is expected to be a JSON string; malformed JSON is caught below and
            // only logged, so no update prompt appears.
            returnData = gson.fromJson((String) responseInfo.result, ReturnData.class);
            if (returnData.isSuccessed()) {
                updateInfo = (UpdateInfo) returnData.getData();
                final int updateType = updateInfo.getType();
                if (updateType == UpdateType.NoUpdate.getValue()) {
                    Logger.log().d("no update");
                } else {
                    // The listener is set statically before the activity starts so the activity
                    // can call it; cancelling a ForceUpdate posts the exit event, while cancelling
                    // a SelfUpdate does nothing.
                    DownloadActivity.setOnConfirmCancelListener(new DownloadActivity.OnConfirmCancelListener() {
                        @Override
                        public void onCancelClick(View v) {
                            if (updateType == UpdateType.ForceUpdate.getValue()) {
                                EventExit.post();
                            } else if (updateType == UpdateType.SelfUpdate.getValue()) {

                            }
                        }
                    });
                    String targetFilePath = ExternalUtils.getDiskCacheDir(GlobalContext.globalContext(), "downloadApk").getAbsolutePath();
                    Logger.log().d("downloadpath : " + updateInfo.getPath() + " targetFilePath : " + targetFilePath);
                    BasisDownloadInfo info = new BasisDownloadInfo();
                    info.setDownloadUrl(updateInfo.getPath());
                    info.setAutoRename(true);
                    // Auto-resume lets xUtils continue a partial file instead of restarting, which
                    // is where a finished file can come back as the 416 that DownloadCallBack
                    // treats as success.
                    info.setAutoResume(true);
                    // The file name is the URL's hashCode, so the same URL always maps to the same
                    // file and a later check can resume it, e.g. a hash of -12345 gives
                    // targetFilePath/-12345.apk.
                    info.setTargetFilePath(String.format("%s/%s.apk", targetFilePath, updateInfo.getPath().hashCode()));
                    DownloadActivity.startActivity(info, 10, updateInfo.getTarget(), updateInfo.getPrompt(), updateInfo.getType());
                }
            } else {
                Logger.log().e("gson json failed");
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Logger.log().e(e);
        }
    }
}
