/*
 * Plain stand-in of the TV game (not rebuilt). Plain JVM, no android.*.
 * Push path: logs in to the relay (PushRelay, type 2) under its client id and prints its name and
 * QR text (HostQREntity.formatToQR). LAN path: answers discovery queries on the first free UDP port
 * of the LAN range with the JSON of its AllJoynChannel, and takes sessions (TCP, text frames) on
 * that port + 100. On both it answers ACTION_ONLINE with a TV2AgentEvent whose hostStatus carries
 * its client id and a few voice parameters, and prints every action it gets.
 * Usage: java [-Drelay.port=9092] [-Dlan.ports=9301-9305] standin.TvStandIn <name> <clientId>
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.iflytek.tvgamesdk.agent.AllJoynChannel;
import com.iflytek.tvgamesdk.model.Agent2TVEvent;
import com.iflytek.tvgamesdk.model.HostQREntity;
import com.iflytek.tvgamesdk.model.TV2AgentEvent;
import com.iflytek.tvgamesdk.push.PushMessage;
import com.iflytek.tvgamesdk.push.codec.ByteUtils;
import com.iflytek.voicegamelib.model.VoiceExParam;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TvStandIn {

    private static final String QR_PREFIX = "tvgame://pair";

    private final Gson gson = new Gson();
    private final String name;
    private final String clientId;
    private final int relayPort;
    private final int lanFirstPort;
    private final int lanLastPort;
    private final List<String> actions = new ArrayList<String>();
    private volatile boolean running = true;
    private volatile Socket relaySocket;
    private DatagramSocket discoverySocket;
    private ServerSocket sessionServer;
    private final List<Socket> sessions = new ArrayList<Socket>();
    private final CountDownLatch loggedIn = new CountDownLatch(1);

    public TvStandIn(String name, String clientId, int relayPort, int lanFirstPort, int lanLastPort) {
        this.name = name;
        this.clientId = clientId;
        this.relayPort = relayPort;
        this.lanFirstPort = lanFirstPort;
        this.lanLastPort = lanLastPort;
    }

    public String getQRText() {
        return HostQREntity.formatToQR(QR_PREFIX, new HostQREntity("com.iflytek.tvgame.poker", "1.0", name, clientId, getUniqeId()));
    }

    private String getUniqeId() {
        return "tv-" + clientId;
    }

    /** Every action received so far, in order, e.g. "ACTION_CONFIRM". */
    public List<String> getActions() {
        synchronized (actions) {
            return new ArrayList<String>(actions);
        }
    }

    /**
     * Returns once the relay has answered the login, or after 3 s when it has not.
     */
    public void start() throws IOException, InterruptedException {
        log("name: " + name + ", client id: " + clientId);
        log("QR: " + getQRText());
        startLan();
        Thread pushThread = new Thread("TV-push") {
            @Override
            public void run() {
                pushLoop();
            }
        };
        pushThread.setDaemon(true);
        pushThread.start();
        loggedIn.await(3, TimeUnit.SECONDS);
    }

    public void stop() {
        running = false;
        close(relaySocket);
        if (discoverySocket != null) discoverySocket.close();
        close(sessionServer);
        synchronized (sessions) {
            for (Socket s : sessions) close(s);
        }
    }

    private void log(String line) {
        System.out.println("[TV " + name + "] " + line);
        System.out.flush();
    }

    /** Connects to the relay, logs in and serves it; tries again every 2 s while the relay is away. */
    private void pushLoop() {
        boolean reported = false;
        while (running) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), relayPort), 3000);
                relaySocket = socket;
                reported = false;
                JsonObject login = new JsonObject();
                login.addProperty("clientId", clientId);
                login.addProperty("name", name);
                ByteUtils.writeFrame(socket.getOutputStream(), new PushMessage(2, login.toString()).toFrameBody());
                while (running) {
                    PushMessage message = PushMessage.fromFrameBody(ByteUtils.readFrame(socket.getInputStream()));
                    if (message.getType() == 2) {
                        log("logged in to the relay on port " + relayPort);
                        loggedIn.countDown();
                    } else if (message.getType() == 12) {
                        String answer = onAgentEvent(message.getMessage(), "push");
                        if (answer != null) {
                            ByteUtils.writeFrame(socket.getOutputStream(), new PushMessage(12, answer).toFrameBody());
                        }
                    }
                }
            } catch (Exception e) {
                if (running && !reported) {
                    log("relay on port " + relayPort + " not reachable, retrying");
                    reported = true;
                }
            }
            close(socket);
            sleep(2000);
        }
    }

    /** Takes the first free UDP port of the range for discovery and that port + 100 for sessions. */
    private void startLan() throws IOException {
        for (int port = lanFirstPort; port <= lanLastPort && discoverySocket == null; port++) {
            try {
                discoverySocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
                sessionServer = new ServerSocket(port + 100, 10, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                if (discoverySocket != null) discoverySocket.close();
                discoverySocket = null;
            }
        }
        if (discoverySocket == null) {
            throw new IOException("no free LAN port in " + lanFirstPort + "-" + lanLastPort);
        }
        final AllJoynChannel channel = new AllJoynChannel("tvgame." + clientId, name, getUniqeId(), "", sessionServer.getLocalPort());
        log("LAN discovery on UDP " + discoverySocket.getLocalPort() + ", sessions on TCP " + sessionServer.getLocalPort());
        Thread discovery = new Thread("TV-discovery") {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                while (running) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        discoverySocket.receive(packet);
                        if ("TVGAME_DISCOVER".equals(new String(packet.getData(), 0, packet.getLength(), "UTF-8"))) {
                            byte[] answer = gson.toJson(channel).getBytes("UTF-8");
                            discoverySocket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                        }
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        discovery.setDaemon(true);
        discovery.start();
        Thread acceptor = new Thread("TV-sessions") {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Socket socket = sessionServer.accept();
                        synchronized (sessions) {
                            sessions.add(socket);
                        }
                        Thread session = new Thread("TV-session") {
                            @Override
                            public void run() {
                                serveSession(socket);
                            }
                        };
                        session.setDaemon(true);
                        session.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serveSession(Socket socket) {
        log("LAN session opened");
        try {
            while (running) {
                String answer = onAgentEvent(new String(ByteUtils.readFrame(socket.getInputStream()), "UTF-8"), "LAN");
                if (answer != null) {
                    ByteUtils.writeFrame(socket.getOutputStream(), answer.getBytes("UTF-8"));
                }
            }
        } catch (Exception e) {
            // the session ended
        }
        close(socket);
        synchronized (sessions) {
            sessions.remove(socket);
        }
        log("LAN session closed");
    }

    /**
     * Prints the action; returns the answer to send back (for ACTION_ONLINE) or null.
     */
    private String onAgentEvent(String text, String path) {
        Agent2TVEvent event;
        try {
            event = gson.fromJson(text, Agent2TVEvent.class);
        } catch (Exception e) {
            event = null;
        }
        if (event == null || event.action == null) {
            log("(" + path + ") not an event: " + text);
            return null;
        }
        synchronized (actions) {
            actions.add(event.action);
        }
        String detail = "";
        if ("ACTION_ERROR".equals(event.action) && event.voiceEvent != null) {
            detail = " tip: " + event.voiceEvent.getVoiceTips()[0].replace('\n', ' ');
        } else if ("ACTION_RECORD_VOLUME".equals(event.action)) {
            detail = " value: " + event.value;
        }
        log("(" + path + ") " + event.action + detail);
        if (!"ACTION_ONLINE".equals(event.action)) {
            return null;
        }
        VoiceExParam voiceExParam = gson.fromJson(
                "{\"exParams\":{\"game\":\"poker\",\"scene\":\"playing\",\"hand\":\"3,5,7,J,Q,K,A,2\"}}",
                VoiceExParam.class);
        TV2AgentEvent answer = new TV2AgentEvent();
        answer.hostStatus = new TV2AgentEvent.HostStatus(clientId, voiceExParam);
        return gson.toJson(answer);
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // go on
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: standin.TvStandIn <name> <clientId>");
            System.exit(2);
        }
        String[] lan = System.getProperty("lan.ports", "9301-9305").split("-");
        new TvStandIn(args[0], args[1], Integer.getInteger("relay.port", 9092),
                Integer.parseInt(lan[0]), Integer.parseInt(lan[lan.length - 1])).start();
        Thread.currentThread().join();
    }
}
