package com.iflytek.voicegameagent.app;

import android.widget.TextView;

import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.Fragment.TouchModeInfoFragment;
import com.iflytek.voicegameagent.connect.LinkTestApp;
import com.iflytek.voicegameagent.connect.TVChannel;
import com.iflytek.voicegameagent.connect.TVChannelManager;
import com.iflytek.voicegameagent.voice.ConnectedTv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.TvStandIn;

import static com.iflytek.voicegameagent.connect.LinkTestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Switching TV from the title's list of a game screen, with two TV stand-ins on the LAN. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LinkTestApp.class)
public class SwitchTvTest {

    private final ConnectedTv<TouchModeActivity> session = new ConnectedTv<>();
    private TvStandIn second;

    @After
    public void tearDown() {
        session.close();
        if (second != null) {
            second.stop();
        }
    }

    @Test
    public void chosenTvTakesOverTheScreenAndTheOldOneNoLongerReachesIt() throws Exception {
        TouchModeActivity activity = session.open(TouchModeActivity.class);
        final TVChannel first = activity.getTvChannelProxy();
        second = LinkTestApp.startTv("卧室电视", "h6");
        waitFor(() -> TVChannelManager.getInstance().getTVChannel("tvgame.h6") != null);
        TVChannel chosen = TVChannelManager.getInstance().getTVChannel("tvgame.h6");
        waitFor(() -> chosen.getStatus() == TVChannel.Status_ONLINE);

        final TouchModeInfoFragment info = (TouchModeInfoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.info_fragment);
        info.notifyStatus(0, null);
        activity.onItemClicked(null, chosen, 1);
        final TextView title = (TextView) activity.findViewById(R.id.game_title_telecontroller);
        waitFor(() -> "卧室电视".equals(title.getText().toString()));
        // the chosen TV's answer to ACTION_ONLINE reaches the screen
        waitFor(() -> info.getCurrentStatus() == 1);

        session.tv.stop();
        waitFor(() -> first.getStatus() == TVChannel.Status_OFFLINE);
        assertFalse("the old TV leaving does not close the screen", activity.isFinishing());

        activity.findViewById(R.id.select_telecontroller).performClick();
        assertEquals("tvgame.h6", shadowOf(activity).getNextStartedActivity().getStringExtra(GameBaseActivity.TVCHANNEL_PROXY_ID));
    }
}
