/*
 * Lazily created shared wrapper over one xUtils HttpUtils, sending POST or GET requests whose
 * results reach the caller's RequestCallBack.
 */
package com.iflytek.voicegameagent.model.httpintface;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpIntfaceUtil {
    private HttpUtils http = new HttpUtils();
    private static HttpIntfaceUtil mInstance = null;

    public static HttpIntfaceUtil getInstance() {
        if (null == mInstance) {
            mInstance = new HttpIntfaceUtil();
        }
        return mInstance;
    }

    public void post(String url, RequestParams params, RequestCallBack requestCallBack) {
        http.send(HttpRequest.HttpMethod.POST, url, params, requestCallBack);
    }

    public void get(String url, RequestParams params, RequestCallBack requestCallBack) {
        // Zero cache expiry before each GET makes repeated queries such as the update check reach
        // the server; the setting then stays on the shared HttpUtils.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, url, params, requestCallBack);
    }
}
