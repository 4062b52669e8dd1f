/*
 * Sends one error report as a GET request to the error report URL, with sid, clientId, errorCode
 * and errorDesc as query parameters. Both callbacks are empty, so the caller learns nothing of the
 * outcome, and a failed report is dropped without a retry.
 */
package com.iflytek.voicegameagent.utils;

import com.iflytek.tvgamesdk.common.HttpConstant;
import com.iflytek.voicegameagent.model.httpintface.HttpIntfaceUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 收集设备发送的错误码上报服务器的工具类
 */
public class ErrorCodeReportUtil {

    public static void report(String sid, String clientId, String errorCode, String errorDesc) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sid", sid);
        params.addQueryStringParameter("clientId", clientId);
        params.addQueryStringParameter("errorCode", errorCode);
        params.addQueryStringParameter("errorDesc", errorDesc);

        HttpIntfaceUtil.getInstance().get(HttpConstant.getErrorReportUrl(), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
}
