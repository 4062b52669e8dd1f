/*
 * Working replacement of xUtils 2's com.lidroid.xutils.http.HttpHandler, written for this app
 * (xUtils is not served by any registry). Only the members the app calls plus what HttpUtils needs:
 * one request over java.net.HttpURLConnection on a background thread, the callbacks on the main
 * thread, a download to a file that resumes with an HTTP Range, and cancel.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private static final int TIMEOUT = 15000;
    // The progress is told at most this often (and always at the start and at the end).
    private static final long LOADING_RATE = 300;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RequestCallBack<T> callBack;
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;

    private volatile State state = State.WAITING;
    private volatile boolean stopped = false;
    private volatile HttpURLConnection connection = null;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        this(method, url, params, null, false, false, callBack);
    }

    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        this(HttpRequest.HttpMethod.GET, url, null, target, autoResume, autoRename, callBack);
    }

    private HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String target,
                        boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    public void start() {
        EXECUTOR.execute(this);
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    /**
     * Stops the request (a download keeps what it has written) and tells onCancelled.
     */
    public void cancel() {
        if (stopped || state == State.SUCCESS || state == State.FAILURE) {
            return;
        }
        stopped = true;
        state = State.CANCELLED;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onCancelled();
                }
            }
        });
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        state = State.STARTED;
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            final T result = target == null ? request() : download();
            if (stopped) {
                return;
            }
            state = State.SUCCESS;
            deliver(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>(result));
                }
            });
        } catch (HttpException e) {
            fail(e, e.getMessage());
        } catch (IOException e) {
            fail(new HttpException(e), e.getMessage());
        } finally {
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private T request() throws IOException, HttpException {
        String query = params == null ? "" : params.getQueryString();
        String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection conn = open(fullUrl);
        conn.setRequestMethod(method.name());
        if (method == HttpRequest.HttpMethod.POST) {
            byte[] body = (params == null ? "" : params.getBodyString()).getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        checkStatus(conn);
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while (!stopped && (n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return (T) new String(bytes.toByteArray(), "UTF-8");
    }

    @SuppressWarnings("unchecked")
    private T download() throws IOException, HttpException {
        File file = new File(target);
        long offset = autoResume && file.exists() ? file.length() : 0;
        HttpURLConnection conn = open(url);
        // a cancelled download closes its socket instead of leaving the JDK to drain the rest
        conn.setRequestProperty("Connection", "close");
        if (offset > 0) {
            conn.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        checkStatus(conn);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
            offset = 0;
        }
        long length = conn.getContentLength();
        final long total = length < 0 ? -1 : offset + length;
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file, offset > 0);
        try {
            long current = offset;
            long lastTold = 0;
            byte[] buffer = new byte[8192];
            int n;
            while (true) {
                long now = System.currentTimeMillis();
                if (current == offset || now - lastTold >= LOADING_RATE) {
                    loading(total, current);
                    lastTold = now;
                }
                if (stopped || (n = in.read(buffer)) == -1) {
                    break;
                }
                out.write(buffer, 0, n);
                current += n;
            }
            if (stopped) {
                return null;
            }
            if (total >= 0 && current < total) {
                throw new IOException("connection closed at " + current + " of " + total + " bytes");
            }
            loading(total, current);
        } finally {
            out.close();
            in.close();
        }
        if (autoRename) {
            String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
            if (name != null) {
                File renamed = new File(file.getParentFile(), name);
                if (!renamed.exists() && file.renameTo(renamed)) {
                    file = renamed;
                }
            }
        }
        return (T) file;
    }

    private HttpURLConnection open(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        connection = conn;
        if (stopped) {
            throw new IOException("cancelled");
        }
        return conn;
    }

    private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code >= 300) {
            throw new HttpException(code, conn.getResponseMessage());
        }
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        int start = disposition.indexOf("filename=");
        if (start < 0) {
            return null;
        }
        String name = disposition.substring(start + "filename=".length()).replace("\"", "").trim();
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = new File(name).getName();
        return name.length() == 0 ? null : name;
    }

    private void loading(final long total, final long current) {
        state = State.LOADING;
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void fail(final HttpException error, final String msg) {
        if (stopped) {
            return;
        }
        state = State.FAILURE;
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    // Runs the callback on the main thread unless the request was cancelled meanwhile.
    private void deliver(final Runnable event) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    event.run();
                }
            }
        });
    }
}
