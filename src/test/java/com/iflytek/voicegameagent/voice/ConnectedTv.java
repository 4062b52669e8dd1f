package com.iflytek.voicegameagent.voice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.iflytek.tvgamesdk.model.TV2AgentEvent;
import com.iflytek.voicegameagent.app.GameBaseActivity;
import com.iflytek.voicegameagent.connect.TVChannel;
import com.iflytek.voicegameagent.connect.TVChannelHelper;
import com.iflytek.voicegameagent.connect.TVChannelManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.Callable;

import standin.TvStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * A game screen of the app (LinkTestApp) on a LAN session with the TV stand-in run in this process.
 */
public class ConnectedTv<A extends GameBaseActivity> {

    private static final String CONFIG = "tvgame.voicegameagent.CommonConfig";
    public TvStandIn tv;
    public ActivityController<A> controller;

    /** Starts the TV where the app's settings (LinkTestApp's) look for it, then the screen. */
    public A open(Class<A> screen) throws Exception {
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences(CONFIG, 0);
        String[] lan = settings.getString("lan_ports", "").split("-");
        tv = new TvStandIn("测试电视", "h5", settings.getInt("push_port", 0),
                Integer.parseInt(lan[0]), Integer.parseInt(lan[1]));
        tv.start();
        final String id = "tvgame.h5";
        waitFor("the TV found on the LAN", () -> {
            TVChannel c = TVChannelManager.getInstance().getTVChannel(id);
            return c != null && c.getStatus() == TVChannel.Status_ONLINE;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(GameBaseActivity.TVCHANNEL_PROXY_ID, id);
        controller = Robolectric.buildActivity(screen, intent).setup();
        controller.windowFocusChanged(true);
        final TV2AgentEvent before = TVChannelHelper.getLastTVChannelEvent();
        TVChannelManager.getInstance().getTVChannel(id).connect();
        waitFor("the TV's answer", () -> TVChannelHelper.getLastTVChannelEvent() != before);
        return controller.get();
    }

    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TVChannelHelper.disconnectAllConnectChannel();
        if (tv != null) {
            tv.stop();
        }
        ShadowAudioRecord.clearSource();
    }

    /** What the speech stand-in will say it heard and understood. */
    public static void setSpeechAnswer(String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences(CONFIG, 0)
                .edit().putString("speech_answer", json).commit();
    }

    public void waitForAction(final String action) throws Exception {
        waitFor(action + " at the TV", () -> tv.getActions().contains(action));
    }

    /** Runs the main looper (without moving its clock) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Real time passes (the microphone goes on) while the main looper runs. */
    public static void hold(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitFor("time", () -> System.currentTimeMillis() >= end);
    }
}
