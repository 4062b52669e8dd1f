/*
 * Checks the saved pairing store end to end. Entries go in through addMatchedChannel, the
 * singleton field is then cleared by reflection so that the next getInstence reads what was saved,
 * and the reloaded push and LAN lists are compared with what went in. quiet runs first, so push
 * and discovery cannot add channels while the test drives the store alone.
 */
package com.iflytek.voicegameagent.connect;

import com.iflytek.tvgamesdk.agent.AllJoynChannel;
import com.iflytek.tvgamesdk.model.HostQREntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Saved pairings: saving, reloading at the next start, and matching entries by client id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LinkTestApp.class)
public class MatchedChannelManagerTest {

    @Test
    public void pairingsAreSavedOncePerTvAndReloaded() {
        LinkTestApp.quiet();
        MatchedChannelManager saved = MatchedChannelManager.getInstence();
        // A null channel and a channel whose client id is empty are both ignored, so the list is
        // still empty after these adds.
        saved.addMatchedChannel(null);
        saved.addMatchedChannel(new TVPushChannel(new HostQREntity("", "", "no id", "", "u0")));
        assertTrue(saved.matchedChannelList.isEmpty());

        // tv-a is saved through push first, then through its LAN channel with the same client id.
        // The size of 2 asserted below shows that the second add joins the tv-a entry instead of
        // adding a new one.
        saved.addMatchedChannel(new TVPushChannel(new HostQREntity("pkg", "1.0", "客厅电视", "tv-a", "ua")));
        TVAllJoynChannel sameTv = new TVAllJoynChannel(new AllJoynChannel("tvgame.tv-a", "客厅电视", "ua", "127.0.0.1", 19401));
        sameTv.setClientID("tv-a");
        saved.addMatchedChannel(sameTv);
        TVAllJoynChannel otherTv = new TVAllJoynChannel(new AllJoynChannel("tvgame.tv-b", "卧室电视", "ub", "127.0.0.1", 19402));
        otherTv.setClientID("tv-b");
        saved.addMatchedChannel(otherTv);
        assertEquals(2, saved.matchedChannelList.size());

        // Clearing the static instance stands in for the next app start, so the new instance's
        // lists come only from saved data.
        LinkTestApp.set(MatchedChannelManager.class, "mInstence", null);
        MatchedChannelManager reloaded = MatchedChannelManager.getInstence();
        List<TVPushChannel> push = reloaded.getMatchedPushChannelList();
        List<TVAllJoynChannel> lan = reloaded.getMatchedAllJoynChannelList();
        assertEquals(1, push.size());
        assertEquals("tv-a", push.get(0).getClientID());
        assertEquals("客厅电视", push.get(0).getHostQREntity().hostName);
        // Reloaded LAN channels follow the order of saving: tv-a's endpoint, kept from the joined
        // entry, then tv-b.
        assertEquals(2, lan.size());
        assertEquals(sameTv.getAllJoynChannel(), lan.get(0).getAllJoynChannel());
        assertEquals("tv-b", lan.get(1).getClientID());
        assertEquals("卧室电视", lan.get(1).getChannelName());
        // Reloaded channels come back with status 11 and marked matched.
        for (TVChannel channel : lan) {
            assertEquals(11, channel.getStatus());
            assertTrue(channel.isMatched());
        }
        assertTrue(push.get(0).isMatched() && push.get(0).getStatus() == 11);
        // assertEquals here expects a push channel and a LAN channel that share a client id to
        // compare equal.
        assertEquals("the push and LAN channel of one TV match", push.get(0), lan.get(0));
    }
}
