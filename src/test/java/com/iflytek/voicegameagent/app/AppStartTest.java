/*
 * Robolectric tests that build the app's simple activities, with LinkTestApp as the application,
 * and drive them as a user would. They cover the splash hand-off, back navigation on the help
 * page, feedback checks, a double back to exit, and the shared widgets. Each test builds its
 * activity through setup, so it is created, started and resumed before the assertions. Outcomes
 * are read from Robolectric's shadows: started intents, toasts, dialogs and WebView history.
 */
package com.iflytek.voicegameagent.app;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.widget.DialogFactory;
import com.iflytek.voicegameagent.app.widget.PlayCardView;
import com.iflytek.voicegameagent.app.widget.SettingWindow;
import com.iflytek.voicegameagent.connect.LinkTestApp;
import com.iflytek.voicegamelib.model.VoiceCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the plain screens and the widgets, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LinkTestApp.class)
public class AppStartTest {

    @Test
    public void startWithNoKnownTvGoesToScanning() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Taken from the application shadow, so the splash must have started the next screen
        // during setup.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeScannerActivity.class.getName(), next.getComponent().getClassName());
        // The splash also finishes itself, so back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void helpPagesStepBackBeforeClosing() {
        HelperActivity helper = Robolectric.buildActivity(HelperActivity.class).setup().get();
        WebView page = (WebView) helper.findViewById(R.id.helper_webview);
        assertEquals("file:///android_asset/qpbz/index.html", shadowOf(page).getLastLoadedUrl());
        // The WebView's history after a tap on the page's link.
        shadowOf(page).pushEntryToHistory("file:///android_asset/qpbz/index.html");
        shadowOf(page).pushEntryToHistory("file:///android_asset/qpbz/voice.html");
        // With two history entries, system back steps back in the page instead of closing the
        // screen.
        helper.onBackPressed();
        assertFalse(helper.isFinishing());
        // The title's back button then closes the screen.
        helper.findViewById(R.id.helper_back).performClick();
        assertTrue(helper.isFinishing());
    }

    @Test
    public void feedbackWithEmptyAdviceSendsNothing() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedcontent)).setText("");
        feedback.findViewById(R.id.send).performClick();
        assertEquals("请填写正确的信息", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void backTwiceOnTheGameListExits() {
        FindGameResultActivity games = Robolectric.buildActivity(FindGameResultActivity.class).setup().get();
        // The first back only warns with a toast; the second, right after it, finishes the screen.
        games.onBackPressed();
        assertEquals("再按一次退出到桌面", ShadowToast.getTextOfLatestToast());
        assertFalse(games.isFinishing());
        games.onBackPressed();
        assertTrue(games.isFinishing());
    }

    @Test
    public void widgetsDrawCardsCallBackAndShowDialogs() {
        // Any set-up activity serves as the Context the widgets need.
        Activity screen = Robolectric.buildActivity(LostConnectActivity.class).setup().get();
        PlayCardView cards = new PlayCardView(screen);
        // Cards are given as colour, then value; each card must give one bitmap, read by
        // reflection from the field bitmap.
        cards.refreshView(Arrays.asList(new VoiceCard(1, 3), new VoiceCard(2, 12), new VoiceCard(0, 1)));
        assertEquals(3, ((List<?>) ReflectionHelpers.getField(cards, "bitmap")).size());

        final boolean[] feedback = {false};
        SettingWindow window = new SettingWindow(screen, new SettingWindow.SettingCallback() {
            public void onSetting() {
            }

            public void onFeedback() {
                feedback[0] = true;
            }
        });
        // The feedback item is clicked inside the window's content view, without showing the
        // popup.
        window.getContentView().findViewById(R.id.setting_feedback).performClick();
        assertTrue(feedback[0]);

        DialogFactory.showWaitingDialog(screen, "正在连接", false);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // disMissDialog hides the dialog that showWaitingDialog showed last.
        DialogFactory.disMissDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Shown with true this time, then cancelled through the dialog itself.
        DialogFactory.showWaitingDialog(screen, "正在连接", true);
        ShadowDialog.getLatestDialog().cancel();
        // After a cancel, showing again must give a dialog with the new title, checked through its
        // title view.
        DialogFactory.showWaitingDialog(screen, "正在连接主机:卧室电视", false);
        assertEquals("a cancelled dialog is not shown again", "正在连接主机:卧室电视",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        DialogFactory.disMissDialog();
    }
}
