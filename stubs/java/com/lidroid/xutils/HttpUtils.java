/*
 * Working replacement of xUtils 2's com.lidroid.xutils.HttpUtils (its HTTP part), written for this
 * app (xUtils is not served by any registry). Only the members the app calls: each request runs
 * over java.net.HttpURLConnection on a background thread and answers on the main thread.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

    /**
     * This replacement keeps no answer cache, so every GET goes to the server whatever the expiry.
     */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack);
        handler.start();
        return handler;
    }

    /**
     * Downloads url into target. With autoResume an existing target is continued from its length
     * (HTTP Range); with autoRename the finished file takes the name the server gives in
     * Content-Disposition.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, autoRename, callback);
        handler.start();
        return handler;
    }
}
