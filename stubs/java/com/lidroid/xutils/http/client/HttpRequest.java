/*
 * Working replacement of xUtils 2's com.lidroid.xutils.http.client.HttpRequest, written for this app
 * (xUtils is not served by any registry). Only the method names the app uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
