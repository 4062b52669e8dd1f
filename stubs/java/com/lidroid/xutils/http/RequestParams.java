/*
 * Working replacement of xUtils 2's com.lidroid.xutils.http.RequestParams, written for this app
 * (xUtils is not served by any registry). Only the members the app calls: query string parameters
 * go into the URL, body parameters into a UTF-8 form body.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private List<String[]> queryStringParams = new ArrayList<String[]>();
    private List<String[]> bodyParams = new ArrayList<String[]>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    String getQueryString() {
        return encode(queryStringParams);
    }

    String getBodyString() {
        return encode(bodyParams);
    }

    private static String encode(List<String[]> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] param : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=');
                if (param[1] != null) {
                    sb.append(URLEncoder.encode(param[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
