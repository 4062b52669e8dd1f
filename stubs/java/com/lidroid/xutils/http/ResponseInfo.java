/*
 * Working replacement of xUtils 2's com.lidroid.xutils.http.ResponseInfo, written for this app
 * (xUtils is not served by any registry). Only the members the app calls.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
