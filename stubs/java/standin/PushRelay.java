/*
 * Plain stand-in of the push server (not rebuilt): a small TCP relay that speaks the frames of
 * com.iflytek.tvgamesdk.push (PushMessage in ByteUtils frames). Plain JVM, no android.*.
 *   type 1  agent login {"uuid"}          -> type 1 {"retCode":0}
 *   type 2  TV login {"clientId","name"}  -> type 2 {"retCode":0}
 *   type 11 agent bind {"clientId"}       -> type 11 {"clientId","retCode"}: 0 when that TV is
 *           logged in (the agent is then bound to it), else 1
 *   type 12 agent -> its bound TV; TV -> every agent bound to it (text passed unchanged)
 *   type 13 agent check {"list"}          -> type 13 {"client","online"} (1 online, 0 not)
 *   type 14 to each agent bound to a TV whose connection ends
 * Usage: java standin.PushRelay [port]   (default 9092, loopback only)
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iflytek.tvgamesdk.push.PushMessage;
import com.iflytek.tvgamesdk.push.codec.ByteUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushRelay {

    private final Gson gson = new Gson();
    private final ServerSocket serverSocket;
    /** TV client id -> its connection. */
    private final Map<String, Peer> tvs = new HashMap<String, Peer>();
    private final List<Peer> peers = new ArrayList<Peer>();

    public PushRelay(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        Thread acceptor = new Thread("PushRelay-accept") {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Peer peer = new Peer(serverSocket.accept());
                        synchronized (PushRelay.this) {
                            peers.add(peer);
                        }
                        Thread reader = new Thread("PushRelay-peer") {
                            @Override
                            public void run() {
                                peer.readLoop();
                            }
                        };
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on 127.0.0.1:" + getPort());
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // nothing to do
        }
        List<Peer> all;
        synchronized (this) {
            all = new ArrayList<Peer>(peers);
        }
        for (Peer peer : all) {
            peer.close();
        }
    }

    private static void log(String line) {
        System.out.println("[relay] " + line);
        System.out.flush();
    }

    private synchronized void onMessage(Peer from, PushMessage message) {
        JsonObject body;
        try {
            body = gson.fromJson(message.getMessage(), JsonObject.class);
        } catch (Exception e) {
            body = null;
        }
        switch (message.getType()) {
            case 1: {
                from.agentId = body != null && body.has("uuid") ? body.get("uuid").getAsString() : "?";
                log("agent login " + from.agentId);
                from.send(1, "{\"retCode\":0}");
                break;
            }
            case 2: {
                from.tvId = body != null && body.has("clientId") ? body.get("clientId").getAsString() : "";
                String name = body != null && body.has("name") ? body.get("name").getAsString() : "";
                tvs.put(from.tvId, from);
                log("TV login " + from.tvId + " (" + name + ")");
                from.send(2, "{\"retCode\":0}");
                break;
            }
            case 11: {
                String clientId = body != null && body.has("clientId") ? body.get("clientId").getAsString() : "";
                Peer tv = tvs.get(clientId);
                JsonObject result = new JsonObject();
                result.addProperty("clientId", clientId);
                result.addProperty("retCode", tv == null ? 1 : 0);
                from.boundTv = tv == null ? null : clientId;
                log("bind " + from.agentId + " -> " + clientId + (tv == null ? " refused (TV not logged in)" : " ok"));
                from.send(11, result.toString());
                break;
            }
            case 12: {
                if (from.tvId != null) {
                    int count = 0;
                    for (Peer peer : peers) {
                        if (from.tvId.equals(peer.boundTv)) {
                            peer.send(12, message.getMessage());
                            count++;
                        }
                    }
                    log("TV " + from.tvId + " -> " + count + " agent(s): " + message.getMessage());
                } else if (from.boundTv != null && tvs.containsKey(from.boundTv)) {
                    tvs.get(from.boundTv).send(12, message.getMessage());
                    log("agent " + from.agentId + " -> TV " + from.boundTv + ": " + message.getMessage());
                } else {
                    log("agent " + from.agentId + " not bound, dropped: " + message.getMessage());
                }
                break;
            }
            case 13: {
                JsonObject result = new JsonObject();
                JsonArray client = new JsonArray();
                JsonArray online = new JsonArray();
                if (body != null && body.has("list") && body.get("list").isJsonArray()) {
                    for (int i = 0; i < body.getAsJsonArray("list").size(); i++) {
                        String id = body.getAsJsonArray("list").get(i).getAsString();
                        client.add(id);
                        online.add(tvs.containsKey(id) ? 1 : 0);
                    }
                }
                result.add("client", client);
                result.add("online", online);
                log("check " + result);
                from.send(13, result.toString());
                break;
            }
            default:
                log("unknown " + message);
                break;
        }
    }

    private synchronized void onClosed(Peer peer) {
        peers.remove(peer);
        if (peer.tvId != null && tvs.get(peer.tvId) == peer) {
            tvs.remove(peer.tvId);
            log("TV left " + peer.tvId);
            for (Peer agent : peers) {
                if (peer.tvId.equals(agent.boundTv)) {
                    agent.boundTv = null;
                    agent.send(14, "{\"clientId\":\"" + peer.tvId + "\"}");
                    log("told agent " + agent.agentId + " that " + peer.tvId + " left");
                }
            }
        } else if (peer.agentId != null) {
            log("agent left " + peer.agentId);
        }
    }

    private class Peer {
        final Socket socket;
        String agentId;
        String tvId;
        String boundTv;

        Peer(Socket socket) {
            this.socket = socket;
        }

        void readLoop() {
            try {
                while (true) {
                    onMessage(this, PushMessage.fromFrameBody(ByteUtils.readFrame(socket.getInputStream())));
                }
            } catch (Exception e) {
                // connection ended
            }
            close();
            onClosed(this);
        }

        void send(int type, String text) {
            try {
                ByteUtils.writeFrame(socket.getOutputStream(), new PushMessage(type, text).toFrameBody());
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    public static void main(String[] args) throws Exception {
        new PushRelay(args.length > 0 ? Integer.parseInt(args[0]) : 9092).start();
        Thread.currentThread().join();
    }
}
