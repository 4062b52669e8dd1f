/*
 * One Robolectric test of switching TV from a game screen. A second TV is paired by QR code
 * through PushService, and a TouchModeActivity is opened through session. Choosing the second TV
 * from the title's list must move the title, the status, the touchpad commands and the next screen
 * over to it. waitFor polls conditions that network threads change. tearDown closes session and
 * stops the second TV.
 */
package com.iflytek.voicegameagent.app;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.tvgamesdk.model.HostQREntity;
import com.iflytek.tvgamesdk.push.PushService;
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

/** Switching TV from the title's list of a game screen on the LAN to a TV paired through the push server. */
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
        // h6 is the client id later expected as TVCHANNEL_PROXY_ID.
        second = LinkTestApp.startTv("卧室电视", "h6");
        waitFor(() -> PushService.getInstance().isConnected());
        // paired by its QR code before, so it stays listed through the push server
        final TVChannel chosen = TVChannelManager.getInstance().getTVChannelByQRCode(HostQREntity.parseFromQR(second.getQRText()));
        // Connected once and then dropped, so choosing it on the screen has to connect it again.
        TVChannelManager.getInstance().connectByQRCode(chosen);
        waitFor(() -> chosen.getStatus() == TVChannel.Status_CONNECTED);
        chosen.disconnect();

        TouchModeActivity activity = session.open(TouchModeActivity.class);
        // Held so the test can check that the old channel goes offline without closing the screen.
        final TVChannel first = activity.getTvChannelProxy();

        final TouchModeInfoFragment info = (TouchModeInfoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.info_fragment);
        // Status is reset to 0, so a later 1 can only come from the chosen TV.
        info.notifyStatus(0, null);
        // Acts as a tap on the chosen TV in the title's list.
        activity.onItemClicked(null, chosen, 1);
        final TextView title = (TextView) activity.findViewById(R.id.game_title_telecontroller);
        waitFor(() -> "卧室电视".equals(title.getText().toString()));
        // the chosen TV's answer to ACTION_ONLINE reaches the screen
        waitFor(() -> info.getCurrentStatus() == 1);

        // a swipe up on the pad now plays on the chosen TV, not through the closed LAN session
        View pad = activity.findViewById(R.id.touchpad_view);
        long t = SystemClock.uptimeMillis();
        // Down at y 500, move to 400, up at 300: a 200-pixel upward swipe lasting 20 ms.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 500, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 400, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 300, 0));
        // Only the chosen TV's recorded actions are checked.
        waitFor(() -> second.getActions().contains("ACTION_CONFIRM"));

        // Stopping the first TV takes its channel offline, while the screen now follows the chosen
        // TV.
        session.tv.stop();
        waitFor(() -> first.getStatus() == TVChannel.Status_OFFLINE);
        assertFalse("the old TV leaving does not close the screen", activity.isFinishing());

        activity.findViewById(R.id.select_telecontroller).performClick();
        // The next screen receives the chosen TV's id, h6, as its channel.
        assertEquals("h6", shadowOf(activity).getNextStartedActivity().getStringExtra(GameBaseActivity.TVCHANNEL_PROXY_ID));
    }
}
