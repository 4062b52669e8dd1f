/*
 * Working replacement of the maker's SDK class com.iflytek.tvgamesdk.agent.AllJoynConnectManager (the
 * SDK is not published; it stood on the AllJoyn bus). Discovery: every second a UDP query
 * "TVGAME_DISCOVER" goes to the "lan_host" setting (default 255.255.255.255) on each of the
 * "lan_ports" (default 9301-9305); each TV answers with the JSON of an AllJoynChannel. A TV not
 * heard for 3.5 s is gone; onFind reports the list after the first round and whenever it changes.
 * A session is a TCP link to the TV's session port carrying text frames (ByteUtils); disconnect()
 * ends it without onDisconnect. All callbacks come on the main thread; those of a discovery or
 * session that was replaced, quit or disconnected since are dropped.
 */
package com.iflytek.tvgamesdk.agent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.iflytek.tvgamesdk.common.CommonConfig;
import com.iflytek.tvgamesdk.push.codec.ByteUtils;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

public class AllJoynConnectManager {

    private static final String QUERY = "TVGAME_DISCOVER";
    private static final int ROUND_TIME = 1000;
    private static final long FORGET_TIME = 3500;
    private static final int CONNECT_TIME_OUT = 3000;

    private static AllJoynConnectManager instance = null;

    public static synchronized AllJoynConnectManager globalInstance() {
        if (instance == null) {
            instance = new AllJoynConnectManager();
        }
        return instance;
    }

    private final Gson gson = new Gson();
    private final List<IAllJoynCallBack> observers = new CopyOnWriteArrayList<IAllJoynCallBack>();
    /** Connects and disconnects run here one after another. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AllJoyn-worker");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile Discovery discovery = null;
    private volatile Session session = null;

    private AllJoynConnectManager() {
    }

    public void addObser(IAllJoynCallBack callBack) {
        if (!observers.contains(callBack)) {
            observers.add(callBack);
        }
    }

    public synchronized void initialClient(Context context) {
        if (discovery == null) {
            discovery = new Discovery();
            discovery.start();
        }
    }

    public void connect(final AllJoynChannel channel) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                closeSession();
                AllJoynChannel target = channel;
                Discovery current = discovery;
                if (current != null && current.found.containsKey(channel.getChannel())) {
                    target = current.found.get(channel.getChannel());
                }
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(target.getHost(), target.getSessionPort()), CONNECT_TIME_OUT);
                } catch (Exception e) {
                    close(socket);
                    notifyError(IAllJoynCallBack.ERROR_TAG.CONNECT_ERROR);
                    return;
                }
                Session newSession = new Session(socket, channel);
                session = newSession;
                notifyConnect(newSession);
                newSession.start();
            }
        });
    }

    /**
     * Queued on the current session; dropped when there is none.
     */
    public void send(String msg) {
        Session current = session;
        if (current != null) {
            current.queue.offer(msg);
        }
    }

    public void clearAllPendingMessage() {
        Session current = session;
        if (current != null) {
            current.queue.clear();
        }
    }

    /**
     * Ends the session without onDisconnect.
     */
    public void disconnect() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                closeSession();
            }
        });
    }

    /**
     * Ends the session and starts discovery afresh, so the next round is reported.
     */
    public synchronized void rebuildClient() {
        disconnect();
        if (discovery != null) {
            discovery.quit();
        }
        discovery = new Discovery();
        discovery.start();
    }

    public synchronized void quitClient() {
        disconnect();
        if (discovery != null) {
            discovery.quit();
            discovery = null;
        }
    }

    private void closeSession() {
        Session old = session;
        session = null;
        if (old != null) {
            old.close();
        }
    }

    /** Dropped when discovery was quit or rebuilt since. */
    private void notifyFind(final Discovery from, final List<AllJoynChannel> channels) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (discovery != from) return;
                for (IAllJoynCallBack callBack : observers) {
                    callBack.onFind(channels);
                }
            }
        });
    }

    /** Dropped when another session was opened or disconnect was called since. */
    private void notifyConnect(final Session from) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (session != from) return;
                for (IAllJoynCallBack callBack : observers) {
                    callBack.onConnect(from.channel);
                }
            }
        });
    }

    private void notifyReceive(final Session from, final String msg) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (session != from) return;
                for (IAllJoynCallBack callBack : observers) {
                    callBack.onReceiveMsg(msg);
                }
            }
        });
    }

    /** Dropped when another session was opened or disconnect was called since. */
    private void notifyDisconnect(final Session from) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (session != from) return;
                for (IAllJoynCallBack callBack : observers) {
                    callBack.onDisconnect(from.channel);
                }
            }
        });
    }

    private void notifyError(final IAllJoynCallBack.ERROR_TAG errorTag) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (IAllJoynCallBack callBack : observers) {
                    callBack.onError(errorTag);
                }
            }
        });
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            // nothing to do
        }
    }

    /**
     * One TCP session: a writer thread sends the queue, a reader thread reports what comes in and,
     * unless close() ended it, the end of the session.
     */
    private class Session {
        private final Socket socket;
        private final AllJoynChannel channel;
        private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
        private volatile boolean closed = false;
        private Thread writer;

        Session(Socket socket, AllJoynChannel channel) {
            this.socket = socket;
            this.channel = channel;
        }

        void start() {
            writer = new Thread("AllJoyn-session-writer") {
                @Override
                public void run() {
                    try {
                        while (!closed) {
                            ByteUtils.writeFrame(socket.getOutputStream(), queue.take().getBytes("UTF-8"));
                        }
                    } catch (Exception e) {
                        // Closed, or the link broke: the reader reports it.
                        AllJoynConnectManager.close(socket);
                    }
                }
            };
            writer.setDaemon(true);
            writer.start();
            Thread reader = new Thread("AllJoyn-session-reader") {
                @Override
                public void run() {
                    try {
                        while (true) {
                            String msg = new String(ByteUtils.readFrame(socket.getInputStream()), "UTF-8");
                            if (closed) return;
                            notifyReceive(Session.this, msg);
                        }
                    } catch (Exception e) {
                        // The session ended.
                    }
                    if (!closed) {
                        close();
                        notifyDisconnect(Session.this);
                    }
                }
            };
            reader.setDaemon(true);
            reader.start();
        }

        void close() {
            closed = true;
            AllJoynConnectManager.close(socket);
            if (writer != null) {
                writer.interrupt();
            }
        }
    }

    /**
     * Discovery rounds on their own thread until quit().
     */
    private class Discovery extends Thread {
        /** Channel id to the latest answer of each TV heard within FORGET_TIME. */
        final Map<String, AllJoynChannel> found = new ConcurrentHashMap<String, AllJoynChannel>();
        private final Map<String, Long> lastHeard = new LinkedHashMap<String, Long>();
        private volatile boolean running = true;
        private DatagramSocket socket;

        Discovery() {
            super("AllJoyn-discovery");
            setDaemon(true);
        }

        void quit() {
            running = false;
            if (socket != null) {
                socket.close();
            }
        }

        @Override
        public void run() {
            String lastReport = null;
            try {
                InetAddress target = InetAddress.getByName(CommonConfig.getString("lan_host", "255.255.255.255"));
                String[] range = CommonConfig.getString("lan_ports", "9301-9305").split("-");
                int firstPort = Integer.parseInt(range[0].trim());
                int lastPort = range.length > 1 ? Integer.parseInt(range[1].trim()) : firstPort;
                socket = new DatagramSocket();
                socket.setBroadcast(true);
                socket.setSoTimeout(100);
                byte[] query = QUERY.getBytes("UTF-8");
                byte[] buffer = new byte[4096];
                while (running) {
                    for (int port = firstPort; port <= lastPort; port++) {
                        socket.send(new DatagramPacket(query, query.length, target, port));
                    }
                    long end = System.currentTimeMillis() + ROUND_TIME;
                    while (running && System.currentTimeMillis() < end) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        try {
                            socket.receive(packet);
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                        onAnswer(packet);
                    }
                    List<AllJoynChannel> channels = currentList();
                    String report = channels.toString();
                    if (running && !report.equals(lastReport)) {
                        lastReport = report;
                        notifyFind(this, channels);
                    }
                }
            } catch (Exception e) {
                if (running) {
                    e.printStackTrace();
                }
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
        }

        private void onAnswer(DatagramPacket packet) {
            try {
                AllJoynChannel answer = gson.fromJson(new String(packet.getData(), 0, packet.getLength(), "UTF-8"), AllJoynChannel.class);
                if (answer == null || answer.getChannel() == null) return;
                AllJoynChannel channel = new AllJoynChannel(answer.getChannel(), answer.getChannelName(),
                        answer.getUniqeId(), packet.getAddress().getHostAddress(), answer.getSessionPort());
                found.put(channel.getChannel(), channel);
                lastHeard.put(channel.getChannel(), System.currentTimeMillis());
            } catch (Exception e) {
                // Not an answer of a TV.
            }
        }

        private List<AllJoynChannel> currentList() {
            long now = System.currentTimeMillis();
            List<AllJoynChannel> channels = new ArrayList<AllJoynChannel>();
            for (Iterator<Map.Entry<String, Long>> it = lastHeard.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Long> entry = it.next();
                if (now - entry.getValue() > FORGET_TIME) {
                    found.remove(entry.getKey());
                    it.remove();
                } else {
                    channels.add(found.get(entry.getKey()));
                }
            }
            return channels;
        }
    }
}
