package com.iflytek.voicegameagent.connect;

import android.hardware.Camera;

import com.iflytek.tvgamesdk.model.HostQREntity;
import com.iflytek.tvgamesdk.push.PushService;
import com.iflytek.voicegameagent.app.HomeScannerActivity;
import com.iflytek.voicegameagent.app.TouchModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import standin.TvStandIn;

import static com.iflytek.voicegameagent.connect.LinkTestApp.assertStatusRules;
import static com.iflytek.voicegameagent.connect.LinkTestApp.fromServer;
import static com.iflytek.voicegameagent.connect.LinkTestApp.listed;
import static com.iflytek.voicegameagent.connect.LinkTestApp.pushChannels;
import static com.iflytek.voicegameagent.connect.LinkTestApp.waitFor;
import static com.iflytek.voicegameagent.connect.LinkTestApp.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push path: pairing by a TV's QR code through the push relay, and its rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LinkTestApp.class)
public class PushPathTest {
    /** TVs of these tests keep off the LAN ports the app asks. */
    private static TvStandIn tv(String name, String clientId) throws Exception {
        // LAN ports LAN_BASE + 6 to + 9 lie outside the + 1 to + 5 range that LinkTestApp gives
        // discovery, so the app can reach these TVs only through the push relay.
        TvStandIn tv = new TvStandIn(name, clientId, LinkTestApp.relay.getPort(), LinkTestApp.LAN_BASE + 6, LinkTestApp.LAN_BASE + 9);
        tv.start();
        return tv;
    }

    @Test
    public void scannedCodeOfARunningTvOpensTouchModeAndDrivesTheTvUntilItLeaves() throws Exception {
        final TvStandIn tv = tv("客厅电视", "tv-qr-1");
        // A scanned code is bound over the relay, so the push client must have joined it before
        // the scan.
        waitFor(() -> PushService.getInstance().isConnected());
        // Gives the scanner screen a camera to find when Robolectric sets it up.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        HomeScannerActivity screen = Robolectric.buildActivity(HomeScannerActivity.class).setup().get();
        // The TV's QR text is handed over as if the scanner had read it. On a completed bind the
        // scanner starts TouchModeActivity and finishes.
        screen.onSucceed(tv.getQRText());
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        assertEquals(TouchModeActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // After the bind the manager holds this channel as its connected one, with status 14; its
        // id is the TV's client id.
        final TVChannel channel = TVChannelManager.getInstance().getConnectedChannel();
        assertEquals("tv-qr-1", channel.getChannelId());
        assertEquals(14, channel.getStatus());
        waitFor(() -> TVChannelHelper.getLastTVChannelEvent() != null
                && "tv-qr-1".equals(TVChannelHelper.getLastTVChannelEvent().hostStatus.getHostPushId()));
        assertEquals("poker", TVChannelHelper.getLastTVChannelEvent().hostStatus.getVoiceExParam().getExParams().get("game"));
        assertEquals("tv-qr-1", MatchedChannelManager.getInstence().getMatchedPushChannelList().get(0).getClientID());

        // The TV's action log must show the three commands in the order they were sent, after the
        // ACTION_ONLINE it logged first.
        TVCmdHelper.confirmOut(channel);
        TVCmdHelper.pass(channel);
        TVCmdHelper.sendPadEvent(channel, "DPAD_UP");
        waitFor(() -> tv.getActions().equals(Arrays.asList("ACTION_ONLINE", "ACTION_CONFIRM", "ACTION_PASS", "DPAD_UP")));

        // watch is registered before the TV stops so that the connect listener's report of the
        // loss is caught; it reports false, and the channel falls back to 11.
        final Boolean[] result = watch(channel);
        tv.stop();
        waitFor(() -> result[0] != null);
        assertFalse(result[0]);
        assertEquals(11, channel.getStatus());
    }

    @Test
    public void pairedTvIsListedAtTheNextStartAndTurnsOnlineAfterTheCheck() throws Exception {
        TvStandIn tv = tv("卧室电视", "tv-qr-2");
        // The pairing is saved from the TV's QR text; restart then drops the link singletons and
        // re-inits the manager, which lists the saved pairing.
        MatchedChannelManager.getInstence().addMatchedChannel(new TVPushChannel(HostQREntity.parseFromQR(tv.getQRText())));
        LinkTestApp.restart();
        final TVChannel channel = listed().get(0);
        // Comparing two calls of listed against a one-element list shows that the TV is listed
        // once and that the list is stable.
        assertEquals(Arrays.asList(channel), listed());
        assertTrue(channel.isMatched());
        assertEquals("卧室电视", channel.getChannelName());
        // Status 12 comes only after the online check over the relay has answered for this TV.
        waitFor(() -> channel.getStatus() == 12);
        tv.stop();
    }

    @Test
    public void pushChannelStatusFollowsItsEvents() {
        // Each case runs through assertStatusRules. For example, {12, 21, 14} puts a channel at
        // 12, gives it event 21, and expects it to end at 14, with both callbacks told and the
        // channel matched; {13, 23, 13} stays at 13 and nothing is heard.
        LinkTestApp.quiet();
        // from, event, to
        int[][] cases = {{11, 23, 12}, {11, 24, 11}, {11, 21, 11}, {12, 24, 11}, {12, 21, 14}, {12, 25, 11},
                {12, 23, 12}, {13, 22, 11}, {13, 24, 11}, {13, 25, 11}, {13, 21, 14}, {13, 23, 13},
                {14, 22, 11}, {14, 24, 11}, {14, 25, 14}, {14, 21, 14}};
        // The two-argument constructor sets the starting status directly, so each case can begin
        // in any status.
        assertStatusRules(cases, from -> new TVPushChannel(new HostQREntity("", "", "TV", "tv-1", "u1"), from));
    }

    @Test
    public void bindResultsSettleTheChannelTheyName() {
        LinkTestApp.quiet();
        TVChannelManager manager = TVChannelManager.getInstance();
        // getTVChannelByQRCode makes the channel and connectByQRCode starts its bind. Server
        // messages of type 11 carry bind results, and each result names its TV by clientId.
        TVPushChannel first = manager.getTVChannelByQRCode(new HostQREntity("", "", "A", "tv-a", "ua"));
        manager.connectByQRCode(first);
        // As the assertion message says, the tv-b result ends first's wait. The tv-a success that
        // follows therefore no longer completes the bind, and first stays at 12 instead of 14.
        fromServer(11, "{\"clientId\":\"tv-b\",\"retCode\":0}");
        fromServer(11, "{\"clientId\":\"tv-a\",\"retCode\":0}");
        assertEquals("a result for another TV ends the wait for the code", 12, first.getStatus());

        manager.connectByQRCode(first);
        // A refusal (retCode 1) to a bind in progress sets 11 and leaves the channel unlisted.
        fromServer(11, "{\"clientId\":\"tv-a\",\"retCode\":1}");
        assertEquals(11, first.getStatus());
        assertTrue(listed().isEmpty());

        TVPushChannel second = manager.getTVChannelByQRCode(new HostQREntity("", "", "C", "tv-c", "uc"));
        manager.connectByQRCode(second);
        // A success on a bind in progress gives 14, lists the channel and makes it the connected
        // one.
        fromServer(11, "{\"clientId\":\"tv-c\",\"retCode\":0}");
        assertEquals(14, second.getStatus());
        assertEquals(Arrays.asList(second), listed());
        assertSame(second, manager.getConnectedChannel());

        // Forcing status 12 shows that a refusal still applies to a listed channel that has no
        // bind in progress.
        second.setChannelStatus(12);
        fromServer(11, "{\"clientId\":\"tv-c\",\"retCode\":1}");
        assertEquals("a listed channel takes a refusal too", 11, second.getStatus());
    }

    @Test
    public void checkResultsTurnListedChannelsOnAndOff() {
        LinkTestApp.quiet();
        TVPushChannel offline = new TVPushChannel(new HostQREntity("", "", "A", "tv-a", "ua"), 11);
        TVPushChannel online = new TVPushChannel(new HostQREntity("", "", "B", "tv-b", "ub"), 12);
        TVPushChannel connected = new TVPushChannel(new HostQREntity("", "", "C", "tv-c", "uc"), 14);
        TVPushChannel unasked = new TVPushChannel(new HostQREntity("", "", "D", "tv-d", "ud"), 12);
        // The channels go straight into the manager's private push list, as if listed, with no
        // bind.
        pushChannels().addAll(Arrays.asList(offline, online, connected, unasked));
        // Type 13 carries parallel arrays, in which client[i] is online when online[i] is 1. So
        // tv-a goes from 11 to 12, tv-b from 12 to 11 and tv-c from 14 to 11, while tv-d, which is
        // not named, keeps 12.
        fromServer(13, "{\"client\":[\"tv-a\",\"tv-b\",\"tv-c\"],\"online\":[1,0,0]}");
        assertEquals(12, offline.getStatus());
        assertEquals(11, online.getStatus());
        assertEquals(11, connected.getStatus());
        assertEquals(12, unasked.getStatus());
        // A later check for tv-b alone brings it back to 12.
        fromServer(13, "{\"client\":[\"tv-b\"],\"online\":[1]}");
        assertEquals(12, online.getStatus());
    }
}
