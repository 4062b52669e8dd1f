/*
 * Drives three touch-mode pieces on a plain FragmentActivity host, with no TV session. The info
 * fragment gets status sequences, the sound wave gets volumes, and a TouchpadView gets synthetic
 * touches. The resulting visibility, text, animations and reported gestures are then checked.
 * Gestures build up in one shared list, so each check clears it before the next sequence.
 */
package com.iflytek.voicegameagent.voice;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.connect.LinkTestApp;
import com.iflytek.voicegameagent.app.Fragment.SoundWaveFragment;
import com.iflytek.voicegameagent.app.Fragment.TouchModeInfoFragment;
import com.iflytek.voicegameagent.app.gesture.TouchpadGestureDetector;
import com.iflytek.voicegameagent.app.widget.TouchpadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The touch mode's parts: the info layer's status rules, the sound wave's volume steps and the
 * touch pad's gestures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LinkTestApp.class)
public class TouchModePartsTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own host activity.
     */
    private final FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);

    private <F extends Fragment> F add(F fragment) {
        // commitNow attaches the fragment at once, so its view can be searched as soon as add
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static Bundle tip(String tip) {
        Bundle bundle = new Bundle();
        bundle.putString("tip", tip);
        // The info fragment shows the tip wrapped in quotes, so "对5" is expected as “对5”.
        bundle.putBoolean("highlight", true);
        return bundle;
    }

    @Test
    public void infoStatusRules() {
        TouchModeInfoFragment info = add(new TouchModeInfoFragment());
        View success = info.getView().findViewById(R.id.game_translate_success);
        TextView tip = (TextView) info.getView().findViewById(R.id.tip);

        // A result with status 4 is ignored after status 1, and taken only after status 3.
        info.notifyStatus(1, null);
        info.notifyStatus(4, tip("对5"));
        assertEquals("a result is taken only while one is awaited", 1, info.getCurrentStatus());
        info.notifyStatus(3, null);
        info.notifyStatus(4, tip("对5"));
        assertEquals(4, info.getCurrentStatus());
        assertEquals(View.VISIBLE, success.getVisibility());
        assertEquals("“对5”", tip.getText().toString());

        info.notifyStatus(8, null);
        assertNotNull("slide up", success.getAnimation());
        assertEquals(8, info.getCurrentStatus());

        // Status 10 changes the tip text but leaves the current status at 3.
        info.notifyStatus(3, null);
        info.notifyStatus(10, tip("超时"));
        assertEquals("10 shows its tip and keeps the status", 3, info.getCurrentStatus());
        assertEquals("“超时”", tip.getText().toString());

        info.notifyStatus(6, tip("不要"));
        View shown = info.getView().findViewById(R.id.game_start_tip);
        // The animation from status 6 is cleared first. Otherwise the next assertion could see
        // that animation instead of the one started by status 9.
        shown.clearAnimation();
        info.notifyStatus(9, null);
        assertNotNull("slide down", shown.getAnimation());
    }

    /**
     * Returns the x scale the view's animation reaches at its end. It sets up the animation with
     * 10-pixel sizes, samples it at 0 ms and then at 60000 ms, long past its end, so the
     * transformation holds the final state. values[0] is the matrix's x-scale entry.
     */
    private static float scaleOf(View view) {
        Animation animation = view.getAnimation();
        Transformation t = new Transformation();
        animation.initialize(10, 10, 10, 10);
        animation.getTransformation(0, t);
        animation.getTransformation(60000, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[0];
    }

    @Test
    public void soundWaveVolumeSteps() {
        SoundWaveFragment wave = add(new SoundWaveFragment());
        View circle = wave.getView().findViewById(R.id.iflytek_tv_volume_circle);
        wave.updateWaveView(30);
        // updateWaveView starts no animation before showWaveView.
        assertNull("hidden: no steps", circle.getAnimation());

        wave.showWaveView(100, 100);
        // Each volume maps to a scale step, for example 30 gives 1.5 and 1 gives 1.0. Volume 11 is
        // checked later as falling in the same step as the 6 just before it, so no new animation
        // is made.
        float[] expected = {1.3f, 1.5f, 1.1f, 1.0f, 1.2f};
        int[] volumes = {12, 30, 5, 1, 6};
        for (int i = 0; i < volumes.length; i++) {
            wave.updateWaveView(volumes[i]);
            assertEquals("volume " + volumes[i], expected[i], scaleOf(circle), 0.001f);
        }
        Animation last = circle.getAnimation();
        wave.updateWaveView(11);
        assertEquals("same step, no new animation", last, circle.getAnimation());
    }

    /**
     * Gesture names in the order the listener received them. All touches in a test share this
     * list.
     */
    private final List<String> gestures = new ArrayList<>();

    private TouchpadView pad() {
        TouchpadView pad = new TouchpadView(host, null);
        pad.setOnGestureListener(new TouchpadGestureDetector.OnGestureListener() {
            public boolean onPressDown(MotionEvent e) { return gestures.add("down"); }
            public boolean onLongPressConfirmed(MotionEvent e) { return gestures.add("long"); }
            public boolean onPressUp() { return gestures.add("up"); }
            public boolean onLongPressUp() { return gestures.add("longUp"); }
            // This callback records the gesture but returns false, unlike the others.
            public boolean onLongPressCancel() { return !gestures.add("cancel"); }
            public boolean onMoveDirection(int direction) { return gestures.add("move" + direction); }
        });
        return pad;
    }

    /**
     * Presses at (300, 300) and releases at an offset of (dx, dy). With upAfter above zero, the
     * main looper is idled that long with no move, which is a hold. Otherwise one move is sent
     * halfway, which is a swipe.
     */
    private static void touch(View pad, float dx, float dy, long upAfter) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        if (upAfter > 0) {
            // Idling advances the looper clock, so delayed work such as a long-press timer runs
            // when the delay is long enough: 1000 ms triggers it, 50 ms does not.
            ShadowLooper.idleMainLooper(upAfter, TimeUnit.MILLISECONDS);
        } else {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        }
        long up = SystemClock.uptimeMillis() + 20;
        pad.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    @Test
    public void touchpadGestures() {
        TouchpadView pad = pad();
        touch(pad, 0, 0, 50);
        // A 50 ms tap gives down, then cancel, then up, with no long press.
        assertEquals(Arrays.asList("down", "cancel", "up"), gestures);
        gestures.clear();
        touch(pad, 0, 0, 1000);
        assertEquals(Arrays.asList("down", "long", "longUp"), gestures);
        gestures.clear();
        // Swiping up, right, down and left gives directions 0, 90, 180 and 270. Each swipe first
        // reports down and cancel.
        touch(pad, 0, -200, 0);
        touch(pad, 200, 0, 0);
        touch(pad, 0, 200, 0);
        touch(pad, -200, 0, 0);
        assertEquals(Arrays.asList("down", "cancel", "move0", "down", "cancel", "move90",
                "down", "cancel", "move180", "down", "cancel", "move270"), gestures);
        gestures.clear();
        // With the pad disabled, even a 1000 ms hold reports nothing.
        pad.setEnabled(false);
        touch(pad, 0, 0, 1000);
        assertEquals("a disabled pad ignores touches", 0, gestures.size());
    }
}
