package com.iflytek.voicegameagent.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.update.DownloadManager.BasisDownloadInfo;
import com.iflytek.voicegameagent.update.widgets.DownloadActivity;
import com.lidroid.xutils.http.HttpHandler.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.iflytek.voicegameagent.update.HttpTestApp.textOf;
import static com.iflytek.voicegameagent.connect.LinkTestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DownloadActivity's left button through its states: download, pause, continue, try again, install. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HttpTestApp.class)
public class DownloadActivityTest {
    private BasisDownloadInfo info;
    private File target;
    private DownloadActivity screen;
    private Button button;

    @Before
    public void openScreen() throws Exception {
        HttpTestApp.settings.setProperty("apk_rate", "100000");
        target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloadApk/update.apk");
        info = new BasisDownloadInfo();
        info.setDownloadUrl(HttpTestApp.base() + "/apk/" + HttpTestApp.server.getApk().getName());
        info.setTargetFilePath(target.getPath());
        // Auto resume lets a later start carry on from the bytes already in target, which the
        // finished >= paused and finished >= kept asserts check.
        info.setAutoResume(true);
        info.setAutoRename(true);
        // The second argument becomes the install countdown. Here 10 makes the label read
        // install(10) after success, while the 0 in the second test gives plain install.
        DownloadActivity.startActivity(info, 10, "1.0.08.0061", "更新", 1);
        // startActivity only issues the intent, so the test takes it from the application and has
        // Robolectric build the screen from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        screen = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        button = (Button) screen.findViewById(R.id.id_dialog_confirm);
    }

    private void assertButton(int text) {
        assertEquals(screen.getString(text), button.getText().toString());
    }

    private void assertWholeApkDownloaded() throws Exception {
        assertArrayEquals(Files.readAllBytes(HttpTestApp.server.getApk().toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void downloadPauseContinueThenInstall() throws Exception {
        button.performClick();
        assertButton(R.string.UpdateVersion_pause_button_text);
        // Over 20000 bytes means the pause lands in the middle of the transfer.
        waitFor(() -> info.getFinished() > 20000);

        button.performClick();
        assertButton(R.string.UpdateVersion_continue_button_text);
        // A pause shows as the CANCELLED state. The file length is sampled twice, 300 ms apart, to
        // show that nothing is written after the pause.
        waitFor(() -> info.getState() == State.CANCELLED);
        Thread.sleep(100);
        long paused = target.length();
        Thread.sleep(300);
        assertEquals(paused, target.length());
        assertTrue(paused < 300000);

        button.performClick();
        assertButton(R.string.UpdateVersion_pause_button_text);
        waitFor(() -> info.getState() == State.LOADING);
        // Continuing resumes from the paused length instead of from zero.
        assertTrue(info.getFinished() >= paused);
        waitFor(() -> info.getState() == State.SUCCESS);
        assertWholeApkDownloaded();
        assertEquals(screen.getString(R.string.UpdateVersion_downloadSuccess_text) + "100%",
                textOf(screen, R.id.id_dialog_message));
        String installText = screen.getString(R.string.UpdateVersion_install_button_text);
        assertEquals(installText + "(10)", button.getText().toString());

        // The main looper's clock moves only when it is idled. After 1.5 s the countdown is down
        // to one digit; ten seconds later it has run out, and the screen starts the package
        // installer on the file's Uri and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(button.getText().toString().matches(installText + "\\(\\d\\)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(target), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serverLostMidwayOffersTryAgainWhichResumes() throws Exception {
        button.performClick();
        waitFor(() -> info.getFinished() > 20000);
        // The port is kept so that the server can come back at the address info's URL names.
        int port = HttpTestApp.server.getPort();
        HttpTestApp.server.stop();
        // Losing the server gives FAILURE, the try-again label and the failure message, while the
        // partial file stays on disk.
        waitFor(() -> info.getState() == State.FAILURE);
        assertButton(R.string.UpdateVersion_tryAgain_button_text);
        assertEquals(screen.getString(R.string.UpdateVersion_download_failed_text), textOf(screen, R.id.id_dialog_message));
        long kept = target.length();
        assertTrue(kept > 0 && kept < 300000);

        HttpTestApp.restartServer(port);
        button.performClick();
        assertButton(R.string.UpdateVersion_pause_button_text);
        waitFor(() -> info.getState() == State.LOADING);
        assertTrue(info.getFinished() >= kept);
        waitFor(() -> info.getState() == State.SUCCESS);
        assertWholeApkDownloaded();

        // the whole file is there already: the server answers 416 and the button offers install at once
        DownloadActivity.startActivity(info, 0, "1.0.08.0061", "更新", 1);
        screen = Robolectric.buildActivity(DownloadActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        button = (Button) screen.findViewById(R.id.id_dialog_confirm);
        button.performClick();
        // The label has no countdown because this screen was started with 0, so the next click
        // starts the installer at once.
        waitFor(() -> button.getText().toString().equals(screen.getString(R.string.UpdateVersion_install_button_text)));
        button.performClick();
        assertEquals(Uri.fromFile(target), shadowOf(screen).getNextStartedActivity().getData());
    }
}
