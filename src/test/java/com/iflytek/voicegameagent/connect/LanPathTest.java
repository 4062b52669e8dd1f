/*
 * Robolectric tests of the LAN side of TVChannelManager. TVs started with startTv are found by
 * discovery and driven over TVAllJoynChannel sessions. The list rules are exercised by calling the
 * manager's IAllJoynCallBack and fromServer directly. listed() is the list the user sees,
 * pushChannels() the manager's push channels, and statuses are compared as raw numbers. The tests
 * that call quiet() feed discovery and server events by hand.
 */
package com.iflytek.voicegameagent.connect;

import android.os.Handler;

import com.iflytek.tvgamesdk.agent.AllJoynChannel;
import com.iflytek.tvgamesdk.agent.IAllJoynCallBack;
import com.iflytek.tvgamesdk.model.HostQREntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import standin.TvStandIn;

import static com.iflytek.voicegameagent.connect.LinkTestApp.assertStatusRules;
import static com.iflytek.voicegameagent.connect.LinkTestApp.fromServer;
import static com.iflytek.voicegameagent.connect.LinkTestApp.listed;
import static com.iflytek.voicegameagent.connect.LinkTestApp.pushChannels;
import static com.iflytek.voicegameagent.connect.LinkTestApp.startTv;
import static com.iflytek.voicegameagent.connect.LinkTestApp.waitFor;
import static com.iflytek.voicegameagent.connect.LinkTestApp.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The LAN path: TVs found by discovery, sessions to them, and the rules of the lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LinkTestApp.class)
public class LanPathTest {

    @Test
    public void tvFoundOnTheLanPairsAndIsDrivenUntilItStops() throws Exception {
        final TvStandIn tv = startTv("客厅电视", "tv-lan-1");
        // Discovery runs on its own threads, so the list is polled until the TV appears.
        waitFor(() -> listed().size() == 1);
        final TVChannel channel = listed().get(0);
        assertEquals("客厅电视", channel.getChannelName());
        // A channel fresh from discovery has status 12.
        assertEquals(12, channel.getStatus());

        // watch returns a one-element holder for the channel's connection result, which stays null
        // until a result arrives.
        final Boolean[] result = watch(channel);
        channel.connect();
        waitFor(() -> result[0] != null);
        assertTrue(result[0]);
        // The client id is set some time after the connect result, so it is polled too.
        waitFor(() -> "tv-lan-1".equals(channel.getClientID()));
        // The paired TV is remembered once in MatchedChannelManager.
        assertEquals(1, MatchedChannelManager.getInstence().getMatchedAllJoynChannelList().size());
        TVCmdHelper.confirmOut(channel);
        TVCmdHelper.sendPadEvent(channel, "DPAD_CENTER");
        // Exact list and order: ACTION_ONLINE first, then the confirm and the pad key as they were
        // sent.
        waitFor(() -> tv.getActions().equals(Arrays.asList("ACTION_ONLINE", "ACTION_CONFIRM", "DPAD_CENTER")));

        // Cleared so the next wait sees only the result caused by the TV stopping.
        result[0] = null;
        tv.stop();
        waitFor(() -> result[0] != null);
        assertFalse(result[0]);
        assertEquals(11, channel.getStatus());
        // Read by reflection: the channel's ping task must no longer be queued on its handler.
        assertFalse("pings stop with the connection", ((Handler) LinkTestApp.get(channel, "taskHandler"))
                .hasCallbacks((Runnable) LinkTestApp.get(channel, "pingTask")));
    }

    @Test
    public void pairedTvIsListedOnceAndComesOnlineWhenFoundAfterARestart() throws Exception {
        // A paired channel recorded by hand, with no TV running yet.
        TVAllJoynChannel paired = new TVAllJoynChannel(new AllJoynChannel("tvgame.tv-lan-2", "卧室电视", "tv-tv-lan-2", "", 0));
        paired.setClientID("tv-lan-2");
        MatchedChannelManager.getInstence().addMatchedChannel(paired);
        LinkTestApp.restart();
        final TVChannel channel = listed().get(0);
        // After restart the recorded channel is listed at 11 before any TV is found.
        assertEquals(11, channel.getStatus());
        TvStandIn tv = startTv("卧室电视", "tv-lan-2");
        // Finding the TV brings that same channel object to 12.
        waitFor(() -> channel.getStatus() == 12);
        // The discovered TV merges into the recorded entry instead of adding a second one.
        assertEquals(Arrays.asList(channel), listed());
        tv.stop();
    }

    @Test
    public void lanChannelStatusFollowsItsEvents() {
        LinkTestApp.quiet();
        // from, event, to
        int[][] cases = {{11, 23, 12}, {11, 21, 11}, {11, 24, 11}, {12, 24, 11}, {12, 21, 14}, {12, 22, 11},
                {12, 25, 11}, {12, 23, 12}, {13, 24, 11}, {13, 22, 11}, {13, 25, 11}, {13, 21, 14},
                {13, 23, 13}, {14, 24, 11}, {14, 22, 11}, {14, 25, 14}, {14, 23, 14}};
        // A new LAN channel built directly at each starting status.
        assertStatusRules(cases, from -> new TVAllJoynChannel(new AllJoynChannel("c", "TV", "u", "", 0), from));
    }

    @Test
    public void eachTvIsListedOnce() {
        LinkTestApp.quiet();
        TVChannelManager manager = TVChannelManager.getInstance();
        // The manager's own discovery callback, read by reflection, so found lists can be fed
        // without a network.
        IAllJoynCallBack bus = (IAllJoynCallBack) LinkTestApp.get(manager, "allJoynCallBack");
        AllJoynChannel x = new AllJoynChannel("tvgame.x", "X", "ux", "127.0.0.1", 1);
        AllJoynChannel y = new AllJoynChannel("tvgame.y", "Y", "uy", "127.0.0.1", 2);
        bus.onFind(Arrays.asList(x, y));
        TVAllJoynChannel lanX = (TVAllJoynChannel) manager.getTVChannel("tvgame.x");
        TVChannel lanY = manager.getTVChannel("tvgame.y");
        lanX.setClientID("tv-x");
        lanX.setIsMatched(true);
        // A push channel for the same TV: same client id tv-x and unique id ux, at status 12.
        TVPushChannel pushX = new TVPushChannel(new HostQREntity("", "", "X", "tv-x", "ux"), 12);
        pushChannels().add(pushX);
        // While X is found and matched, its LAN channel is listed and the push twin is left out.
        assertEquals("found and matched: the LAN channel", Arrays.asList(lanX, lanY), listed());
        assertTrue(listed().get(0) instanceof TVAllJoynChannel);

        // Set by reflection to make pushX the push connection in use; the list then shows the push
        // channel at position 1.
        LinkTestApp.set(manager, "pushChannelConnected", pushX);
        assertTrue("push channel connected: its twin", listed().get(1) instanceof TVPushChannel);
        // Reset so the rest of the test sees no push connection.
        LinkTestApp.set(manager, "pushChannelConnected", null);

        // A scan without X takes lanX to 11 and lists the push twin in its place, after Y.
        bus.onFind(Arrays.asList(y));
        assertEquals(11, lanX.getStatus());
        assertEquals("gone from the scan: the push twin", Arrays.<TVChannel>asList(lanY, pushX), listed());
        assertTrue(listed().get(1) instanceof TVPushChannel);
    }

    @Test
    public void checkMakesAPushTwinForAPairedTvGoneFromTheScan() {
        LinkTestApp.quiet();
        TVChannelManager manager = TVChannelManager.getInstance();
        IAllJoynCallBack bus = (IAllJoynCallBack) LinkTestApp.get(manager, "allJoynCallBack");
        // X is found, then paired by hand, then missing from the next scan.
        bus.onFind(Arrays.asList(new AllJoynChannel("tvgame.x", "X", "ux", "127.0.0.1", 1)));
        TVAllJoynChannel lanX = (TVAllJoynChannel) manager.getTVChannel("tvgame.x");
        lanX.setClientID("tv-x");
        lanX.setIsMatched(true);
        bus.onFind(Collections.<AllJoynChannel>emptyList());
        assertEquals(11, lanX.getStatus());

        // A server message listing tv-x as online makes the manager create a push twin for the
        // paired LAN channel.
        fromServer(13, "{\"client\":[\"tv-x\"],\"online\":[1]}");
        assertEquals(1, pushChannels().size());
        TVPushChannel twin = pushChannels().get(0);
        // The twin is at 12, already matched, and takes its unique id from the LAN channel, while
        // the LAN channel stays at 11.
        assertEquals(12, twin.getStatus());
        assertTrue(twin.isMatched());
        assertEquals("ux", twin.getHostQREntity().uniqeId);
        assertEquals(11, lanX.getStatus());
        assertEquals(Arrays.<TVChannel>asList(twin), listed());

        // Event 24 moves the twin off 12; the same server message must bring that twin back
        // instead of creating a second one.
        twin.onStatusChange(24);
        fromServer(13, "{\"client\":[\"tv-x\"],\"online\":[1]}");
        assertEquals("the twin comes back online, no second one", 1, pushChannels().size());
        assertEquals(12, twin.getStatus());
        // online 0 takes the twin to 11.
        fromServer(13, "{\"client\":[\"tv-x\"],\"online\":[0]}");
        assertEquals(11, twin.getStatus());
    }
}
