/*
 * Robolectric tests of QR scanning. A shadow camera records the Camera the scanner opens. feed
 * builds a preview frame with zxing's QRCodeWriter and pushes it through that camera's preview
 * callback. The tests check what ScannerFragmnet and its two host screens do with the decoded
 * text. Each test first registers a back camera so opening succeeds, and removes it afterwards;
 * the permission test removes it before start-up so the open fails. A frame can only be fed once
 * an activity has been set up, since feed reads the last opened camera.
 */
package com.iflytek.voicegameagent.app;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.iflytek.tvgamesdk.model.HostQREntity;
import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.Fragment.ScannerFragmentListener;
import com.iflytek.voicegameagent.app.Fragment.ScannerFragmnet;
import com.iflytek.voicegameagent.app.dialog.DialogActivity;
import com.iflytek.voicegameagent.connect.LinkTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning a TV's QR code from camera preview frames (ScannerFragmnet in the scanner screens). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LinkTestApp.class, shadows = ScannerTest.LastCamera.class)
public class ScannerTest {

    /** The device's camera, remembering the one the app opened. */
    @Implements(Camera.class)
    public static class LastCamera extends ShadowCamera {
        /**
         * Static and never reset, so it holds the camera of whichever screen opened one last.
         */
        static Camera opened;

        @Implementation
        protected static Camera open() {
            // Delegates to ShadowCamera.open, so the returned camera is still the shadowed one
            // that can take preview frames.
            opened = ShadowCamera.open();
            return opened;
        }
    }

    /**
     * A code in the TV's own format, so the scanner accepts it and parseFromQR reads it back.
     */
    private static final String TV_CODE = HostQREntity.formatToQR("http://game.example/qr",
            new HostQREntity("com.iflytek.tvgame", "1.0", "客厅电视", "tv0001", "u1"));

    @Before
    public void backCamera() {
        ShadowCamera.clearCameraInfo();
        // One back-facing camera at id 0, for the scanner to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void noCamera() {
        ShadowCamera.clearCameraInfo();
    }

    /** A 640x480 NV21 preview frame: grey, with a QR code of text in its middle unless text is null. */
    private static void feed(String text) throws Exception {
        // Sized from the preview size the scanner set; the offsets below assume 640x480.
        Camera.Size size = LastCamera.opened.getParameters().getPreviewSize();
        // NV21 is a full-size luma plane followed by half as many bytes of interleaved chroma: 640
        // × 480 × 3 / 2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 gives mid grey in luma and neutral chroma, with nothing to decode.
        Arrays.fill(frame, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    // Only the luma plane is written. x + 170 and y + 90 centre the code, since
                    // (640 − 300) / 2 = 170 and (480 − 300) / 2 = 90. Dark modules are 20 and
                    // light ones 230, far apart for binarisation.
                    frame[(y + 90) * size.width + x + 170] = (byte) (code.get(x, y) ? 20 : 230);
                }
            }
        }
        // Delivered synchronously through the callback the scanner registered on the camera.
        shadowOf(LastCamera.opened).invokePreviewCallback(frame);
    }

    private static ScannerFragmnet scannerOf(Activity screen) {
        // Looked up in the platform FragmentManager by the id scanner_fragment.
        return (ScannerFragmnet) screen.getFragmentManager().findFragmentById(R.id.scanner_fragment);
    }

    @Test
    public void tvCodeIsReadOnceUntilReset() throws Exception {
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class).setup();
        final List<String> read = new ArrayList<>();
        ScannerFragmnet scanner = scannerOf(controller.get());
        scanner.setScannerFragmentListener(new ScannerFragmentListener() {
            @Override
            public void onSucceed(String result) {
                read.add(result);
            }

            @Override
            public void onFailed() {
                read.add("failed");
            }
        });
        // Preview must already be running after setup for frames to reach the scanner.
        assertTrue(shadowOf(LastCamera.opened).isPreviewing());

        // A blank frame gives neither a success nor a failure.
        feed(null);
        assertEquals(0, read.size());
        feed(TV_CODE);
        // The second identical frame is ignored: one result per scan until a reset.
        feed(TV_CODE);
        assertEquals(Arrays.asList(TV_CODE), read);
        // The scanner passes on the raw text, which still parses to the TV's name.
        assertEquals("客厅电视", HostQREntity.parseFromQR(read.get(0)).hostName);

        // resetScanner re-arms the scanner, so the same code is read again.
        scanner.resetScanner();
        feed(TV_CODE);
        assertEquals(2, read.size());

        // Pausing the screen must release the camera.
        controller.pause();
        assertTrue(shadowOf(LastCamera.opened).isReleased());
    }

    @Test
    public void otherTextToastsAndHomeScannerScansOn() throws Exception {
        Robolectric.buildActivity(HomeScannerActivity.class).setup();
        // For unrelated text, each frame gives a toast and scanning goes on, so two frames give
        // two toasts.
        feed("hello");
        feed("hello");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connect_game_failed),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherTextToastsAndScannerActivityCloses() throws Exception {
        ScannerActivity screen = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // On this screen a single failing frame toasts and closes the screen.
        feed("hello");
        assertEquals("连接失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noCameraShowsPermissionDialogWhoseButtonOpensSettings() {
        // Removed before start-up, so the scanner finds no camera.
        ShadowCamera.clearCameraInfo();
        ScannerActivity screen = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        assertTrue(screen.isFinishing());

        // The failure is shown by a separate DialogActivity, started while the scanner screen
        // finishes.
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        // Built from the captured intent, so it gets the extras the scanner put in.
        DialogActivity dialogScreen = Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
        dialogScreen.findViewById(R.id.dialog_activity_confirm_button).performClick();

        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The confirm button opens this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.iflytek.voicegameagent"), settings.getData());
        assertTrue(dialogScreen.isFinishing());
    }
}
