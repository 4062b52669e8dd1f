/*
 * Working replacement of the maker's SDK class com.iflytek.tvgamesdk.push.PushService (the SDK is not
 * published): a TCP client of the push server. It connects on its own thread, sends PushMessages as
 * frames (ByteUtils, PushMessage) from one writer thread, and reports onConnect, onDisconnect
 * (also when the connect fails) and onRecvMsg on the main thread. It does not reconnect by itself.
 */
package com.iflytek.tvgamesdk.push;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.tvgamesdk.push.codec.ByteUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PushService {

    public interface IPushCallBack {
        void onConnect();

        void onDisconnect();

        void onRecvMsg(PushMessage message);
    }

    private static final int CONNECT_TIME_OUT = 5000;

    private static PushService instance = null;

    public static synchronized PushService getInstance() {
        if (instance == null) {
            instance = new PushService();
        }
        return instance;
    }

    private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "PushService-writer");
            thread.setDaemon(true);
            return thread;
        }
    });

    private String agentId = "";
    private String agentPassword = "";
    /** The socket of the current connection; a reader whose socket is no longer this one stays quiet. */
    private volatile Socket socket = null;
    private volatile boolean connected = false;
    /** The socket of the last connect; null after disconnect. */
    private volatile Socket lastStarted = null;

    private PushService() {
    }

    public void init(String agentId, String agentPassword) {
        this.agentId = agentId;
        this.agentPassword = agentPassword;
    }

    public void connect(final String ip, final int port, final IPushCallBack callBack) {
        disconnect();
        final Socket newSocket = new Socket();
        socket = newSocket;
        lastStarted = newSocket;
        Thread reader = new Thread("PushService-reader") {
            @Override
            public void run() {
                try {
                    newSocket.connect(new InetSocketAddress(ip, port), CONNECT_TIME_OUT);
                    synchronized (PushService.this) {
                        if (socket != newSocket) return;
                        connected = true;
                    }
                    postToMain(newSocket, new Runnable() {
                        @Override
                        public void run() {
                            callBack.onConnect();
                        }
                    });
                    InputStream in = newSocket.getInputStream();
                    while (true) {
                        final PushMessage message = PushMessage.fromFrameBody(ByteUtils.readFrame(in));
                        if (socket != newSocket) return;
                        postToMain(newSocket, new Runnable() {
                            @Override
                            public void run() {
                                callBack.onRecvMsg(message);
                            }
                        });
                    }
                } catch (Exception e) {
                    // The connection failed or ended: reported below unless it was replaced.
                } finally {
                    close(newSocket);
                }
                synchronized (PushService.this) {
                    if (socket != newSocket) return;
                    socket = null;
                    connected = false;
                }
                postToMain(newSocket, new Runnable() {
                    @Override
                    public void run() {
                        callBack.onDisconnect();
                    }
                });
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Closes the connection without a callback.
     */
    public synchronized void disconnect() {
        Socket old = socket;
        socket = null;
        lastStarted = null;
        connected = false;
        if (old != null) {
            close(old);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Queued for the writer thread; dropped when there is no connection.
     */
    public void sendMsg(final PushMessage message) {
        final Socket target = socket;
        if (target == null || !connected) return;
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = target.getOutputStream();
                    ByteUtils.writeFrame(out, message.toFrameBody());
                } catch (Exception e) {
                    // The reader sees the broken connection and reports it.
                    close(target);
                }
            }
        });
    }

    /**
     * Runs the callback on the main thread unless connect or disconnect was called since the
     * connection it reports on was started.
     */
    private void postToMain(final Socket of, final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (lastStarted == of) {
                    runnable.run();
                }
            }
        });
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (Exception e) {
            // nothing to do
        }
    }
}
