package com.iflytek.voicegameagent.voice;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.connect.LinkTestApp;
import com.iflytek.voicegameagent.app.Fragment.TouchModeInfoFragment;
import com.iflytek.voicegameagent.app.TouchModeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

import static com.iflytek.voicegameagent.voice.ConnectedTv.hold;
import static com.iflytek.voicegameagent.connect.LinkTestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Touch mode on a LAN session with the TV stand-in: speak with a long press, swipe to play or pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LinkTestApp.class)
public class TouchModeVoiceTest {

    private final ConnectedTv<TouchModeActivity> session = new ConnectedTv<>();
    private TouchModeActivity activity;
    private TouchModeInfoFragment info;

    @Before
    public void setUp() throws Exception {
        activity = session.open(TouchModeActivity.class);
        info = (TouchModeInfoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.info_fragment);
        // Touches are sent only once status 1 is reached, so they act on a ready screen.
        waitFor(() -> info.getCurrentStatus() == 1);
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * Sets the answer and the samples first, so recording and recognition use them. A long press
     * should then move the status to 2, and the release should move it to 3.
     */
    private void say(String wav, String answer) throws Exception {
        ConnectedTv.setSpeechAnswer(answer);
        Microphone.play(wav);
        View pad = activity.findViewById(R.id.touchpad_view);
        long down = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 500, 0));
        // The simulated clock moves 600 ms so the pad's long-press timer fires while the finger is
        // still down.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(2, info.getCurrentStatus());
        // Real time passes so the recorder takes in samples before the release.
        hold(800);
        pad.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300, 500, 0));
        assertEquals(3, info.getCurrentStatus());
    }

    /**
     * A negative dy swipes up, which the test expects to confirm a play. A positive dy swipes
     * down, which it expects to pass.
     */
    private void swipe(float dy) {
        View pad = activity.findViewById(R.id.touchpad_view);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 500, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 500 + dy / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 500 + dy, 0));
    }

    private String tip() throws Exception {
        // Any status above 3 means a result or an error has arrived, so the tip can be read.
        waitFor(() -> info.getCurrentStatus() > 3);
        return ((TextView) info.getView().findViewById(R.id.tip)).getText().toString();
    }

    @Test
    public void cardHeardIsShownAndTheTvFollowsTheRecording() throws Exception {
        say("voice.wav", "{\"eventType\":\"CARD\",\"voiceText\":\"三个K带一对5\"}");
        assertEquals("“三个K带一对5”", tip());
        assertEquals(4, info.getCurrentStatus());
        session.waitForAction("ACTION_RECORD_STOP");
        List<String> actions = session.tv.getActions();
        int start = actions.indexOf("ACTION_RECORD_START");
        int volume = actions.indexOf("ACTION_RECORD_VOLUME");
        // The TV must log the record start before a volume action, and the volume before the stop.
        // The assertion message is the whole action list.
        assertTrue(actions.toString(), start >= 0 && start < volume && volume < actions.indexOf("ACTION_RECORD_STOP"));
    }

    @Test
    public void noSpeechShowsTheErrorThenReplaysTheCardHeardBefore() throws Exception {
        String card = "{\"eventType\":\"CARD\",\"voiceText\":\"对3\"}";
        say("silence.wav", card);
        assertTrue(tip().endsWith("错误码:10118"));
        assertEquals(5, info.getCurrentStatus());
        session.waitForAction("ACTION_ERROR");
        // Ten simulated seconds pass to check that no timeout tip replaces the error.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNotEquals("no timeout tip after the error", activity.getString(R.string.touch_mode_recognise_timeout),
                ((TextView) info.getView().findViewById(R.id.tip)).getText().toString());

        say("voice.wav", card);
        assertEquals("“对3”", tip());
        // Silence after a recognised "对3" still shows “对3” with status 4, not the error.
        say("silence.wav", card);
        assertEquals("“对3”", tip());
        assertEquals(4, info.getCurrentStatus());
    }

    @Test
    public void passThenSwipesPlayAndPass() throws Exception {
        // A PASS answer with empty text shows the tip 不要.
        say("voice.wav", "{\"eventType\":\"PASS\",\"voiceText\":\"\"}");
        assertEquals("不要", tip());
        swipe(-200);
        session.waitForAction("ACTION_CONFIRM");
        swipe(200);
        session.waitForAction("ACTION_PASS");
    }
}
