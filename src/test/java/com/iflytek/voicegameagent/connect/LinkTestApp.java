package com.iflytek.voicegameagent.connect;

import android.os.Looper;

import com.iflytek.tvgamesdk.agent.AllJoynConnectManager;
import com.iflytek.tvgamesdk.model.TV2AgentEvent;
import com.iflytek.tvgamesdk.push.PushMessage;
import com.iflytek.tvgamesdk.push.PushService;
import com.iflytek.voicegameagent.app.MobileAgentApplication;
import com.iflytek.voicegameagent.utils.ConnectChannelUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.function.IntFunction;

import standin.PushRelay;
import standin.TvStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the link tests start it: the channel singletons of an earlier test are dropped, and
 * the settings point the push client at a relay stand-in in this JVM (127.0.0.1, a free port) and
 * LAN discovery at 127.0.0.1 on five ports from LAN_BASE + 1, away from the stand-ins of a run
 * and from other test runs.
 */
public class LinkTestApp extends MobileAgentApplication {
    static final int LAN_BASE = 20000 + new Random().nextInt(2000) * 10;
    static PushRelay relay;

    @Override
    public void onCreate() {
        if (relay == null) {
            try {
                relay = new PushRelay(0);
                relay.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        dropLinks();
        getSharedPreferences("tvgame.voicegameagent.CommonConfig", MODE_PRIVATE).edit()
                .putString("push_ip", "127.0.0.1").putInt("push_port", relay.getPort())
                .putString("http_base", "http://127.0.0.1:1").putString("lan_host", "127.0.0.1")
                .putString("lan_ports", (LAN_BASE + 1) + "-" + (LAN_BASE + 5)).commit();
        super.onCreate();
    }

    private static void dropLinks() {
        PushService.getInstance().disconnect();
        AllJoynConnectManager.globalInstance().quitClient();
        set(AllJoynConnectManager.class, "instance", null);
        set(TVChannelManager.class, "myself", null);
        set(MatchedChannelManager.class, "mInstence", null);
    }

    /** The next start of the app's links: what it saved is read again. */
    static void restart() {
        dropLinks();
        TVChannelManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Stops the push link and discovery, so rule tests drive the manager alone. */
    static void quiet() {
        PushService.getInstance().disconnect();
        AllJoynConnectManager.globalInstance().quitClient();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A message from the push server, as the push client hands it to the manager. */
    static void fromServer(int type, String text) {
        ((PushService.IPushCallBack) get(TVChannelManager.getInstance(), "pushCallBack"))
                .onRecvMsg(new PushMessage(type, text));
    }

    static List<TVChannel> listed() {
        List<TVChannel> out = new ArrayList<>();
        TVChannelManager.getInstance().collectAllChannels(out);
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<TVPushChannel> pushChannels() {
        return (List<TVPushChannel>) get(TVChannelManager.getInstance(), "tvPushChannels");
    }

    /** The result the app's connect listener reports for the channel. */
    static Boolean[] watch(TVChannel channel) {
        final Boolean[] result = {null};
        ConnectChannelUtil.initConnectChannelCallBack(channel, new ConnectChannelUtil.ConnectChannelListener() {
            @Override
            public void onResult(boolean ok) {
                result[0] = ok;
            }
        });
        return result;
    }

    /**
     * For each case {from, event, to}: a channel made in status from takes the event and ends in to;
     * a change is told to its callbacks, and a channel that turns connected is matched.
     */
    static void assertStatusRules(int[][] cases, IntFunction<TVChannel> channelIn) {
        for (int[] c : cases) {
            TVChannel channel = channelIn.apply(c[0]);
            final List<Integer> heard = new ArrayList<>();
            channel.setChannelCallBack(cases, new ProxyCallBack() {
                @Override
                public void onStatusChange(int status) {
                    heard.add(status);
                }

                @Override
                public void onRecvMsg(TV2AgentEvent event) {
                }
            });
            channel.setChannelStateCallBack((proxy, status) -> heard.add(-status));
            channel.onStatusChange(c[1]);
            String name = c[0] + " on " + c[1];
            assertEquals(name, c[2], channel.getStatus());
            assertEquals(name, c[0] == c[2] ? Collections.<Integer>emptyList() : Arrays.asList(c[2], -c[2]), heard);
            assertEquals(name, c[2] == 14 && c[0] != 14, channel.isMatched());
        }
    }

    /** A TV stand-in, started where the app's settings look for TVs (the relay, the LAN ports). */
    public static TvStandIn startTv(String name, String clientId) throws Exception {
        TvStandIn tv = new TvStandIn(name, clientId, relay.getPort(), LAN_BASE + 1, LAN_BASE + 5);
        tv.start();
        return tv;
    }

    /** Runs the main looper (its clock stands still) until the condition holds, at most 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A private field of an object, or a static one of a class. */
    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
