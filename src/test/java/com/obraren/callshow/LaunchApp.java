/*
 * Runs the app, or one of three examples, under Robolectric and prints what appears. launch starts
 * the StubServer first and picks a mode. The app mode builds the manifest's launcher activity,
 * then accepts the agreement dialog if one shows. It answers each new permission request until
 * another activity is started, then builds that activity as well. show prints each screen's
 * visible views through TestSupport.print and draws the screen, with any showing dialog centered
 * on top, into a PNG under target.
 */
package com.obraren.callshow;

import static com.obraren.callshow.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obraren.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would (README): the server stand-in, then the manifest's launcher
 * screen under Robolectric; prints what the screen shows and writes a screenshot to target/.
 * {@code mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch=app|content|lockscreen|idiom]}.
 * With -Dlaunch=app it then acts as a new user: agrees, grants the permissions and shows the next
 * screen and what the server received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The server is started in every mode; app() later prints the requests, devices and users
        // it recorded.
        StubServer server = StubServer.start();
        // The launch system property picks the mode and defaults to app; any other value fails the
        // test.
        String which = System.getProperty("launch", "app");
        switch (which) {
            case "app":
                app(server);
                break;
            case "content":
                com.obraren.content.ContentExample.run();
                break;
            case "lockscreen":
                show(com.obraren.sceneadsdk.LockScreenExample.show(), "lockscreen");
                break;
            case "idiom":
                show(com.obraren.sceneadsdk.IdiomExample.show(), "idiom");
                break;
            default:
                throw new IllegalArgumentException("unknown -Dlaunch=" + which);
        }
    }

    private void app(StubServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest's launch intent rather than a fixed class,
        // so this follows whichever activity the manifest declares.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        // Moving the main looper on 500 ms lets work posted during startup run before the first
        // screen is printed.
        idle(500);
        show(activity, "app-1-start");

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without a showing dialog there is nothing to agree to, and the run ends after the first
        // screen.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        System.out.println("\n>>> the user taps 同意 and grants every permission asked for");
        dialog.findViewById(R.id.tv_privacy_agree).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent next = null;
        Object answered = null;
        // Polls for at most 15 s of real time. Each new request is answered once, known by
        // identity from the last one answered. The loop stops as soon as an activity with a
        // component has been started.
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; ) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                System.out.println("permission asked: " + String.join(", ", request.requestedPermissions));
                TestSupport.answer(activity, request, name -> true);
            }
            idle(100);
            // The short real sleep gives other threads time to post their results before the next
            // looper step.
            Thread.sleep(20);
            next = TestSupport.nextStarted(activity);
        }
        System.out.println("server requests: " + server.requests);
        System.out.println("devices registered: " + server.app.devices.keySet() + ", users: " + server.app.users.size());
        // The server figures above are printed even when no next screen came within the time.
        if (next == null) {
            System.out.println("no next screen");
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The next activity is built from the started intent itself, so its extras reach it.
        Activity main = Robolectric.buildActivity(nextClass, next).setup().get();
        idle(500);
        show(main, "app-2-next");
    }

    /** Prints the visible texts and images of the screen and its dialog, and writes target/NAME.png. */
    static void show(Activity activity, String name) {
        System.out.println("\n=== screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        TestSupport.print(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed and drawn; an earlier dismissed one is
        // ignored.
        View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogRoot != null) {
            System.out.println("  --- dialog:");
            TestSupport.print(dialogRoot, "    ");
        }
        try {
            // Sizes are kept at least 1 because createBitmap rejects a zero width or height, which
            // a root that was never laid out would give.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (dialogRoot != null) {
                // Dims the screen with half-opaque black, then centers the dialog. For example, a
                // 1080x1920 root and an 800x600 dialog translate by (140, 660).
                canvas.drawARGB(0x80, 0, 0, 0);
                canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
                dialogRoot.draw(canvas);
            }
            File file = new File("target", name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + file.getPath());
        } catch (Throwable e) {
            System.out.println("  (no screenshot: " + e + ")");
        }
    }
}
