/*
 * Runs the app inside one Robolectric test and drives it like a device host, with this class
 * standing in for the system's activity handling. A list of Screen entries is the back stack, and
 * settle moves each entry through pause, stop, restart, resume and destroy to match what the app
 * asked for. runFor advances the main looper's clock in step with the wall clock and calls settle
 * after every step, so timers and new screens appear as they would on a phone. Scripted actions
 * find views through windows and find, send touches or key events, feed camera frames, and then
 * settle again. The app's files are copied in before its onCreate runs and copied back out when
 * the run ends.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.iflytek.voicegameagent.app.MobileAgentApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a run of the app under Robolectric (not a test: the default test run leaves
 * it out). It starts the app from its manifest, starts each activity the app asks for, goes back
 * to the one before when an activity finishes, runs the main looper in real time, and prints each
 * screen (activity, visible texts, toasts) with a PNG under target/screens/ (the build dir's).
 * <p>
 * System properties: run.seconds (default 20); run.camera=none for a device without a camera;
 * run.actions, steps split by ';' done in turn, then the run goes on until run.seconds:
 * wait:S | tap:REF | press:REF,S (hold S seconds) | swipe:REF,up|down|left|right |
 * type:REF=TEXT | back | qr:TEXT (one camera frame showing a QR code of TEXT; qr: one frame
 * without a code) | mic:voice|silence (what the microphone hears next) | answer:JSON (what the
 * speech stand-in understands, a VoiceEvent). REF is id/NAME or a text shown on screen.
 * The app's files (its saved pairings) are kept in the build dir's device/ between runs, as a
 * phone keeps them; delete that folder for a first start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLauncher.HostApplication.class, shadows = AppLauncher.HostCamera.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** The app's Application; the host's settings (this machine's stand-ins) are written first. */
    public static class HostApplication extends MobileAgentApplication {
        @Override
        public void onCreate() {
            // The host settings go into the app's shared preferences before super.onCreate runs,
            // so they are already stored for anything that reads them during creation; commit,
            // unlike apply, writes them before returning.
            getSharedPreferences("tvgame.voicegameagent.CommonConfig", MODE_PRIVATE).edit()
                    .putString("push_ip", "127.0.0.1").putInt("push_port", 9092)
                    .putString("http_base", "http://127.0.0.1:8090").putString("lan_host", "127.0.0.1")
                    .commit();
            // Saved device files from an earlier run are restored here, before the app starts, so
            // it starts as a phone that was used before.
            copy(DEVICE_FILES, getFilesDir());
            super.onCreate();
        }
    }

    /**
     * The build directory comes from the buildDir property and defaults to target; run copies
     * files back here at its end.
     */
    static final File DEVICE_FILES = new File(System.getProperty("buildDir", "target"), "device");

    /**
     * Copies each entry directly inside from into to, replacing same-named files; the contents of
     * subfolders are not copied.
     */
    static void copy(File from, File to) {
        to.mkdirs();
        File[] files = from.listFiles();
        // listFiles gives null when from does not exist, as on a first start, so nothing is copied
        // then.
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                java.nio.file.Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (java.io.IOException e) {
                // A failed copy ends the run instead of starting the app with only some of its
                // files.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The device's camera: remembers what the app opens, so frames can be fed to it. */
    @Implements(Camera.class)
    public static class HostCamera extends ShadowCamera {
        /**
         * Static and never cleared, so it also keeps cameras the app has since released; feedFrame
         * skips those.
         */
        static final List<Camera> opened = new ArrayList<>();

        @Implementation
        protected static Camera open() {
            // The camera still comes from ShadowCamera; this override only records it so frames
            // can be fed to it later.
            Camera camera = ShadowCamera.open();
            opened.add(camera);
            return camera;
        }
    }

    /**
     * One activity on the host's back stack, with the lifecycle state the host last gave it.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * Starts as resumed and not stopped because setup() in start has already taken the
         * activity to resumed.
         */
        boolean resumed = true;
        boolean stopped = false;

        Screen(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();
    private final File screens = new File(System.getProperty("buildDir", "target"), "screens");
    private long startWall;
    private long startClock;
    private String lastScreen = "";
    private int shots = 0;
    private int toasts = 0;

    @Test
    public void run() throws Exception {
        // Fractions are allowed, e.g. run.seconds=1.5 gives 1500 ms.
        long millis = (long) (Double.parseDouble(System.getProperty("run.seconds", "20")) * 1000);
        // Registers one back-facing camera as id 0 so the app finds a camera; run.camera=none
        // leaves the device with none.
        if (!"none".equals(System.getProperty("run.camera"))) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(0, info);
        }
        screens.mkdirs();
        // Only numbered shots such as 03-Name.png are deleted, so that show's count, which starts
        // again at 01, does not mix with files from older runs.
        for (File old : screens.listFiles()) {
            if (old.getName().matches("\\d+-.*\\.png")) {
                old.delete();
            }
        }
        startWall = System.currentTimeMillis();
        startClock = SystemClock.uptimeMillis();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        // Actions run one after another, and the list stops once every screen has closed.
        for (String action : System.getProperty("run.actions", "").split(";")) {
            if (stack.isEmpty()) {
                break;
            }
            try {
                if (!action.trim().isEmpty()) {
                    act(action.trim());
                }
            } catch (IllegalArgumentException e) {
                // NumberFormatException is an IllegalArgumentException too, so a bad number is
                // reported and skipped like an unknown verb or a view that is not found.
                System.out.println("[host] skipped: " + e.getMessage());
            }
        }
        // Whatever time the actions have not used runs here; when they took longer than
        // run.seconds, the value is negative and runFor still does one pass.
        runFor(millis - (System.currentTimeMillis() - startWall));
        // Copies the app's files back so the next run starts with them.
        copy(app.getFilesDir(), DEVICE_FILES);
        System.out.println("[host] run ended after " + (System.currentTimeMillis() - startWall) + " ms, screens open: "
                + stack.size());
    }

    /** Runs the main looper for ms of wall-clock time, its clock following the wall clock. */
    private void runFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            // How far the looper's clock is behind the wall clock since the start, e.g. 1000 ms of
            // wall time against 940 ms of looper time gives 60.
            long lag = (System.currentTimeMillis() - startWall) - (SystemClock.uptimeMillis() - startClock);
            // Advancing by that lag runs every task that became due in it; a clock that is ahead
            // gives a negative lag, which is clamped to 0 so time never goes back.
            shadowOf(Looper.getMainLooper()).idleFor(Math.max(lag, 0), TimeUnit.MILLISECONDS);
            settle();
            // Sleeps at most 20 ms and never past end; the do-while makes at least one pass even
            // for ms of zero or less, and a closed app stops the loop early.
            Thread.sleep(Math.max(0, Math.min(20, end - System.currentTimeMillis())));
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
    }

    /** Starts the activities the app asked for, closes the finished ones, prints what changed. */
    private void settle() throws Exception {
        // Each pass can start or close screens, which queue more work and starts, so passes repeat
        // until one changes nothing.
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            printToasts();
            // When the app kills its own process, the screens are dropped without lifecycle calls,
            // as they would be with the process.
            if (ShadowProcess.wasKilled(Process.myPid()) && !stack.isEmpty()) {
                System.out.println("[host] the app ended its process");
                stack.clear();
            }
            // Robolectric hands out the most recent start first: they are started in the app's order.
            List<Intent> started = new ArrayList<>();
            // Drains every start recorded since the last pass, inserting each one at the front to
            // undo Robolectric's newest-first order.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, intent);
            }
            for (Intent intent : started) {
                start(intent);
                changed = true;
            }
            // Goes from the top down, so removing an entry never shifts an entry that is still to
            // be checked.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    close(stack.get(i));
                    changed = true;
                }
            }
            // After starts and closes, a top that was paused or stopped is brought back, with
            // restart first when it was stopped, as Android does on return.
            Screen top = top();
            if (top != null && !top.resumed) {
                if (top.stopped) {
                    top.controller.restart();
                    top.stopped = false;
                }
                top.controller.resume();
                top.resumed = true;
                changed = true;
            }
        }
        show();
    }

    private void start(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        // Intents without a component, or for another package, cannot be started here, so they are
        // only printed.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("[host] intent for outside the app: " + intent.getAction() + " " + intent.getDataString());
            return;
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        // With CLEAR_TOP, the topmost instance of the same class and all screens above it are
        // closed, and a new instance is then built below.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == type) {
                    while (stack.size() > i) {
                        close(top());
                    }
                    break;
                }
            }
        }
        // The order follows Android's: the screen below is paused before the new one is created
        // and is stopped only after the new one is resumed.
        Screen below = top();
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        System.out.println("[host] start " + type.getSimpleName());
        // setup() creates, starts and resumes the activity with the intent as its getIntent().
        stack.add(new Screen(Robolectric.buildActivity(type, intent).setup()));
        // A below screen that is already stopped is left alone, so stop is never called twice.
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private void close(Screen screen) {
        // Only the lifecycle steps the screen has not reached yet are called, so a screen that is
        // paused or stopped can be closed in the right order.
        if (screen.resumed) {
            screen.controller.pause();
        }
        if (!screen.stopped) {
            screen.controller.stop();
        }
        screen.controller.destroy();
        stack.remove(screen);
        System.out.println("[host] " + screen.controller.get().getClass().getSimpleName() + " finished");
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * The windows on screen, bottom first: the top activity (over the ones below it while it floats,
     * when withBelow), then the dialogs and popups.
     */
    private List<View> windows(boolean withBelow) {
        // decors holds every activity's decor view so that the later search can tell activity
        // windows from dialog and popup windows.
        List<View> views = new ArrayList<>();
        List<View> decors = new ArrayList<>();
        for (Screen screen : stack) {
            decors.add(screen.controller.get().getWindow().getDecorView());
        }
        // Walks down from the top, prepending each window, and stops at the first one that is not
        // floating, e.g. stack [A, B floating] gives [A, B] with withBelow and [B] without.
        for (int i = stack.size() - 1; i >= 0; i--) {
            views.add(0, decors.get(i));
            if (!withBelow || !stack.get(i).controller.get().getWindow().isFloating()) {
                break;
            }
        }
        // Dialog, popup and toast windows follow in the window manager's order, with hidden ones
        // and every activity decor left out.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!decors.contains(view) && view.isShown()) {
                views.add(view);
            }
        }
        return views;
    }

    private void printToasts() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        // toasts is the index of the first toast not yet printed, so each toast prints once
        // however often settle runs.
        for (; toasts < shown.size(); toasts++) {
            // The toast's text is read from its shadow's field by reflection.
            Object text = ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text");
            System.out.println("[toast] " + text);
        }
    }

    private void show() throws Exception {
        // With no screen open, the closing message prints only once, because lastScreen is cleared
        // here.
        if (top() == null) {
            if (!lastScreen.isEmpty()) {
                System.out.println("[screen] none: the app has closed every screen");
                lastScreen = "";
            }
            return;
        }
        List<String> texts = new ArrayList<>();
        // The printed text comes from the top screen and its dialogs only, so a screen showing
        // through below does not change it.
        for (View window : windows(false)) {
            collectTexts(window, texts);
        }
        String name = top().controller.get().getClass().getSimpleName();
        String screen = name + ": " + String.join(" | ", texts);
        // A screen whose name and texts have not changed since the last print gets no new line or
        // PNG.
        if (screen.equals(lastScreen)) {
            return;
        }
        lastScreen = screen;
        System.out.println("[screen] " + screen);
        // The picture does include screens that show through below a floating top.
        List<View> windows = windows(true);
        // The bottom window's size is used as the display size; while it has not been laid out the
        // size is zero, and no PNG is written, though the text is still printed.
        Rect display = new Rect(0, 0, windows.get(0).getWidth(), windows.get(0).getHeight());
        if (!display.isEmpty()) {
            Bitmap bitmap = Bitmap.createBitmap(display.width(), display.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View window : windows) {
                // Placed as the window manager would: by gravity (none: centred), dimming what is behind.
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
                if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    // Covers everything drawn so far with black at the window's dim amount, e.g.
                    // 0.6 gives alpha 153.
                    canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
                }
                Rect at = new Rect();
                // Works out where a window of this size sits in the display after its gravity and
                // x, y offsets are applied.
                Gravity.apply(params.gravity == 0 ? Gravity.CENTER : params.gravity, window.getWidth(),
                        window.getHeight(), display, params.x, params.y, at);
                canvas.save();
                canvas.translate(at.left, at.top);
                window.draw(canvas);
                canvas.restore();
            }
            // Numbered in order, with the top activity's class, e.g. 03-MainActivity.png.
            File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[host] wrote " + file);
        }
    }

    private void collectTexts(View view, List<String> texts) {
        // A hidden view's children are skipped with it.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become spaces so each screen prints on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof WebView) {
            texts.add("web " + ((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void act(String action) throws Exception {
        System.out.println(String.format("[action %.1fs] %s", (System.currentTimeMillis() - startWall) / 1000.0, action));
        int colon = action.indexOf(':');
        String verb = colon < 0 ? action : action.substring(0, colon);
        String arg = colon < 0 ? "" : action.substring(colon + 1);
        // The last comma splits REF from its option, so a text holding commas still works, e.g.
        // swipe:Hello, world,up gives REF Hello, world and option up.
        String ref = arg.contains(",") ? arg.substring(0, arg.lastIndexOf(',')) : arg;
        // What follows REF, without the comma, e.g. 2 for press:id/ok,2; it is empty when arg has
        // no comma.
        String option = arg.substring(ref.length()).replace(",", "");
        switch (verb) {
            case "wait":
                runFor((long) (Double.parseDouble(arg) * 1000));
                break;
            case "tap":
                // A tap is a press held for 60 ms with no movement.
                gesture(find(ref), 0, 0, 60);
                break;
            case "press":
                gesture(find(ref), 0, 0, (long) (Double.parseDouble(option) * 1000));
                break;
            case "swipe":
                View view = find(ref);
                // An unknown direction gives no movement, leaving a press with no hold.
                int dx = option.equals("left") ? -1 : option.equals("right") ? 1 : 0;
                int dy = option.equals("up") ? -1 : option.equals("down") ? 1 : 0;
                // The finger moves a third of the view's width or height, e.g. 300 px for a view
                // 900 px wide.
                gesture(view, dx * view.getWidth() / 3, dy * view.getHeight() / 3, 0);
                break;
            case "type":
                ((TextView) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "back":
                List<View> windows = windows(false);
                // Back goes to the topmost window, so an open dialog gets it before the activity
                // under it.
                View window = windows.get(windows.size() - 1);
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "qr":
                feedFrame(arg);
                break;
            case "mic":
                com.iflytek.voicegameagent.voice.Microphone.play(arg);
                break;
            case "answer":
                // Stored in the same preferences file HostApplication writes, under its own key.
                app.getSharedPreferences("tvgame.voicegameagent.CommonConfig", 0).edit()
                        .putString("speech_answer", arg).commit();
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
        // Every action ends with a settle so the screens it opens or closes are handled before the
        // next one.
        settle();
    }

    /** A view of the shown windows, topmost first: id/NAME or the view showing that text. */
    private View find(String ref) {
        // Searched from the topmost window down, so a view in a dialog wins over one behind it.
        List<View> windows = windows(false);
        for (int i = windows.size() - 1; i >= 0; i--) {
            // id/NAME is looked up as a resource id of the app's package; any other ref has to
            // equal a TextView's trimmed text.
            View view = ref.startsWith("id/")
                    ? windows.get(i).findViewById(app.getResources().getIdentifier(ref.substring(3), "id", app.getPackageName()))
                    : findText(windows.get(i), ref);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        // run reports this as a skipped action and goes on, naming the last printed screen.
        throw new IllegalArgumentException("no view " + ref + " on " + lastScreen);
    }

    private View findText(View view, String text) {
        // Depth-first, in child order, so the first shown match wins when texts repeat.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger on the view's centre: down, held for holdMs, moved by (dx, dy) in five steps, up. */
    private void gesture(View view, int dx, int dy, long holdMs) throws Exception {
        // Events are sent to the view's root, so they go through the normal touch dispatch down to
        // the view.
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates, e.g. a 200 px wide view at x 100 gives x 200.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Every event of one gesture shares this down time, as a real finger's events do.
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, x, y);
        runFor(holdMs);
        // Moves only for swipes: five steps, each after 16 ms of looper time, e.g. dx 300 gives x
        // plus 60, 120, 180, 240 and 300.
        for (int i = 1; i <= 5 && (dx != 0 || dy != 0); i++) {
            runFor(16);
            touch(window, down, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y + dy * i / 5f);
        }
        touch(window, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private void touch(View window, long down, int action, float x, float y) {
        // Meta state 0, that is no keys held; the event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One preview frame (NV21) of a scene holding a QR code of text, or none when text is empty. */
    private void feedFrame(String text) throws Exception {
        boolean fed = false;
        // Every camera the app opened is checked, and each one that is still previewing gets the
        // frame.
        for (Camera camera : HostCamera.opened) {
            ShadowCamera shadow = Shadow.extract(camera);
            // Released or not previewing cameras would not give the frame to the app, so they are
            // skipped.
            if (shadow.isReleased() || !shadow.isPreviewing()) {
                continue;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            // NV21 holds a luminance byte for each pixel, then half that many bytes of colour,
            // e.g. 640 by 480 gives 307200 plus 153600 bytes.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            // The luminance plane is filled with one level and the colour plane with another, so
            // the scene is a plain field.
            Arrays.fill(frame, 0, size.width * size.height, (byte) 200);
            Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
            if (!text.isEmpty()) {
                // The code takes three quarters of the shorter side and is centred, e.g. 640 by
                // 480 gives side 360 at left 140, top 60.
                int side = Math.min(size.width, size.height) * 3 / 4;
                BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
                int left = (size.width - side) / 2;
                int top = (size.height - side) / 2;
                for (int y = 0; y < side; y++) {
                    for (int x = 0; x < side; x++) {
                        if (code.get(x, y)) {
                            // Only luminance is changed: each dark module becomes a level far
                            // below the field's, which is enough for a reader that decodes
                            // luminance.
                            frame[(top + y) * size.width + left + x] = 30;
                        }
                    }
                }
            }
            // Hands the frame to the preview callback the app registered on this camera.
            shadow.invokePreviewCallback(frame);
            fed = true;
        }
        System.out.println(fed ? "[host] camera frame fed" : "[host] no camera is previewing");
    }
}
