package com.iflytek.voicegameagent.voice;

import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.connect.LinkTestApp;
import com.iflytek.voicegameagent.app.Fragment.FreeModeControlFragment;
import com.iflytek.voicegameagent.app.Fragment.FreeModeInfoFragment;
import com.iflytek.voicegameagent.app.FreeModeActivity;
import com.iflytek.voicegameagent.common.VoiceControllerManager;
import com.iflytek.voicegamelib.voice.VoiceController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.iflytek.voicegameagent.voice.ConnectedTv.hold;
import static com.iflytek.voicegameagent.connect.LinkTestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = LinkTestApp.class)
public class FreeModeVoiceTest {

    private final ConnectedTv<FreeModeActivity> session = new ConnectedTv<>();

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void opensForTheTvAndShowsWhatWasHeard() throws Exception {
        FreeModeActivity activity = session.open(FreeModeActivity.class);
        FragmentManager fm = activity.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.control_fragment) instanceof FreeModeControlFragment);
        FreeModeInfoFragment info = (FreeModeInfoFragment) fm.findFragmentById(R.id.info_fragment);
        ImageView micTip = (ImageView) activity.findViewById(R.id.mic_tip);
        // The tip is checked by the resource the drawable was made from, as the Robolectric shadow
        // reports it.
        assertEquals(R.mipmap.img11, shadowOf(micTip.getDrawable()).getCreatedFromResId());
        assertEquals("poker", activity.getLastTVChannelEvent().hostStatus.getVoiceExParam().getExParams().get("game"));

        ConnectedTv.setSpeechAnswer("{\"eventType\":\"CARD\",\"voiceText\":\"顺子\"}");
        Microphone.play("voice.wav");
        VoiceController voice = VoiceControllerManager.getVoiceController(activity);
        voice.startRecognize();
        hold(600);
        voice.stopRecognize();
        // The tip is read only once the info fragment reaches status 6. Before that, the text may
        // not have arrived yet.
        waitFor(() -> info.getCurrentStatus() == 6);
        VoiceControllerManager.release();
        assertEquals("“顺子”", ((TextView) info.getView().findViewById(R.id.tip)).getText().toString());
        session.waitForAction("ACTION_RECORD_STOP");
    }
}
