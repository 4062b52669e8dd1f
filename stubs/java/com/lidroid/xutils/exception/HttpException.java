/*
 * Working replacement of xUtils 2's com.lidroid.xutils.exception.HttpException, written for this app
 * (xUtils is not served by any registry). Only the members the app calls.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    /**
     * The HTTP status code of the answer, or 0 when the request failed before an answer came.
     */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
