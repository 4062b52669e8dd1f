package com.iflytek.voicegameagent.update;

import android.app.Application;
import android.content.Intent;

import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.FeedbackActivity;
import com.iflytek.voicegameagent.update.DownloadManager.BasisDownloadInfo;
import com.iflytek.voicegameagent.update.widgets.DownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import static com.iflytek.voicegameagent.update.HttpTestApp.settings;
import static com.iflytek.voicegameagent.connect.LinkTestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HttpTestApp.class)
public class UpdateCheckTest {
    /**
     * Both fields are set per test instance, after Robolectric has created the application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private Intent started;

    private Intent checkAndWaitForScreen() throws Exception {
        UpdateVersionHelp.startCheckVersion(app);
        // The assignment inside the lambda keeps the intent that the poll removed.
        waitFor(() -> (started = shadowApp.getNextStartedActivity()) != null);
        return started;
    }

    @Test
    public void newerVersionOnServerOpensDownloadScreen() throws Exception {
        // The prompt comes back as the download screen's message text.
        settings.setProperty("prompt", "修复了连接电视的问题");
        Intent intent = checkAndWaitForScreen();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        // The type property, 1 by default, arrives as the UPDATE_TYPE extra.
        assertEquals(1, intent.getIntExtra(DownloadActivity.UPDATE_TYPE, 0));
        BasisDownloadInfo info = (BasisDownloadInfo) intent.getSerializableExtra(DownloadActivity.BASIS_DOWNLOADINFO_KEY);
        assertEquals(HttpTestApp.base() + "/apk/" + HttpTestApp.server.getApk().getName(), info.getDownloadUrl());

        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        assertEquals("1.0.08.0061" + screen.getString(R.string.UpdateVersion_version_update),
                HttpTestApp.textOf(screen, R.id.id_dialog_title));
        assertEquals("修复了连接电视的问题", HttpTestApp.textOf(screen, R.id.id_dialog_message));
    }

    @Test
    public void sameVersionOnServerOffersNothing() throws Exception {
        // The assert below expects no screen when the server reports 1007.
        settings.setProperty("version_code", "1007");
        UpdateVersionHelp.startCheckVersion(app);
        // There is no event to wait for, so the test idles the looper for 1.5 s and then checks
        // that nothing was started.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void cancelledForcedUpdateClosesEveryScreen() throws Exception {
        // With type 2, cancelling the download screen must also finish the feedback screen opened
        // before the check.
        settings.setProperty("type", "2");
        FeedbackActivity otherScreen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, checkAndWaitForScreen()).setup().get();

        screen.findViewById(R.id.id_dialog_cancel).performClick();

        assertTrue(screen.isFinishing());
        assertTrue(otherScreen.isFinishing());
    }
}
