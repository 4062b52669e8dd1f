package com.iflytek.voicegameagent.update;

import android.widget.EditText;

import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.FeedbackActivity;
import com.iflytek.voicegameagent.model.Push.AgentLogin;
import com.iflytek.voicegameagent.utils.ErrorCodeReportUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static com.iflytek.voicegameagent.update.HttpTestApp.record;
import static com.iflytek.voicegameagent.connect.LinkTestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = HttpTestApp.class)
public class FeedbackAndErrorReportTest {

    private FeedbackActivity sendAdvice(String advice) throws Exception {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.feedcontent)).setText(advice);
        ((EditText) screen.findViewById(R.id.connect)).setText("13800000000");
        screen.findViewById(R.id.send).performClick();
        // Sending is asynchronous; waitFor idles the main looper until the screen finishes, for at
        // most 15 s.
        waitFor(screen::isFinishing);
        return screen;
    }

    @Test
    public void adviceIsStoredByServerWithUserId() throws Exception {
        FeedbackActivity screen = sendAdvice("出牌提示太慢");
        assertEquals(screen.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(record("advice").contains("advice=出牌提示太慢\tcontact=13800000000\tusrId=" + AgentLogin.getUuid()));
    }

    @Test
    public void serverDownToastsFailure() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        RuntimeEnvironment.getApplication().getSharedPreferences("tvgame.voicegameagent.CommonConfig", 0).edit()
                .putString("http_base", "http://127.0.0.1:" + closed.getLocalPort()).commit();
        FeedbackActivity screen = sendAdvice("服务器不在");
        assertEquals(screen.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(!record("advice").contains("服务器不在"));
    }

    @Test
    public void errorReportIsStoredByServer() throws Exception {
        // The report goes out in the background, so the test polls the record; the empty sid is
        // written as an empty value.
        ErrorCodeReportUtil.report("", "client-7", "10118", "您好像没有说话");
        waitFor(() -> record("errorreport").contains("sid=\tclientId=client-7\terrorCode=10118\terrorDesc=您好像没有说话"));
    }
}
