package com.iflytek.voicegameagent.voice;

import android.content.Intent;

import com.iflytek.tvgamesdk.model.TV2AgentEvent;
import com.iflytek.voicegameagent.app.GameBaseActivity;
import com.iflytek.voicegameagent.connect.LinkTestApp;
import com.iflytek.voicegameagent.connect.TVChannel;
import com.iflytek.voicegameagent.connect.TVChannelHelper;
import com.iflytek.voicegameagent.connect.TVChannelManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import standin.TvStandIn;

import static com.iflytek.voicegameagent.connect.LinkTestApp.waitFor;

/**
 * A game screen of the app (LinkTestApp) on a LAN session with the TV stand-in run in this process.
 */
public class ConnectedTv<A extends GameBaseActivity> {

    private static final String CONFIG = "tvgame.voicegameagent.CommonConfig";
    public TvStandIn tv;
    public ActivityController<A> controller;

    /** Starts the TV where the app's settings (LinkTestApp's) look for it, then the screen. */
    public A open(Class<A> screen) throws Exception {
        tv = LinkTestApp.startTv("测试电视", "h5");
        final String id = "tvgame.h5";
        waitFor(() -> {
            TVChannel c = TVChannelManager.getInstance().getTVChannel(id);
            return c != null && c.getStatus() == TVChannel.Status_ONLINE;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(GameBaseActivity.TVCHANNEL_PROXY_ID, id);
        controller = Robolectric.buildActivity(screen, intent).setup();
        controller.windowFocusChanged(true);
        final TV2AgentEvent before = TVChannelHelper.getLastTVChannelEvent();
        TVChannelManager.getInstance().getTVChannel(id).connect();
        waitFor(() -> TVChannelHelper.getLastTVChannelEvent() != before);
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
        waitFor(() -> tv.getActions().contains(action));
    }

    /** Real time passes (the microphone goes on) while the main looper runs. */
    public static void hold(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }
}
