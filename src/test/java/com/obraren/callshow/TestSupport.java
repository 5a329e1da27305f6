package com.obraren.callshow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obraren.callshow.activity.MainActivity;
import com.obraren.callshow.fragment.RecommendShowFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import unnamed.ClickUtil;

/** What the tests and examples share: the main looper's waits, the feed's start, permission answers, screen texts. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper, its clock stepMillis on a round, until the condition holds (fails after 10 s), then once more. */
    public static void waitFor(long stepMillis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The same with the clock left as it is: only what is due runs. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(0, condition);
    }

    /** Runs the main looper, its clock moved on by millis. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The next screen the activity started (the system's permission dialogs left out), or null. */
    public static Intent nextStarted(Activity activity) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                return intent;
            }
        }
        return null;
    }

    /** Sets a field, private or not, of an object or (owner a Class) a static one. */
    public static void set(Object owner, String name, Object value) throws Exception {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * Starts the main screen and waits for the feed's first items; the feed's click guard is reset
     * first, as its last tap's time outlives a test while the test clock starts over.
     */
    public static ActivityController<MainActivity> startFeed() throws Exception {
        set(ClickUtil.class, "lastClickTime", -1000L);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.activity_video_recyclerview);
        RecommendShowFragment feed = (RecommendShowFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
        waitFor(50, () -> list.getChildCount() > 0 && feed.isVisibleToUser);
        return controller;
    }

    /** Hands the activity the permission dialog's answer: the names allowed are granted, the others refused. */
    public static void answer(Activity on, PermissionsRequest request, Predicate<String> allowed) {
        Application app = RuntimeEnvironment.getApplication();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String name = request.requestedPermissions[i];
            if (allowed.test(name)) {
                shadowOf(app).grantPermissions(name);
            } else {
                shadowOf(app).denyPermissions(name);
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(on).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
    }

    /** The texts a view holds, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Prints what a screen shows: its shown texts, images and empty containers, by id. */
    public static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // resource ids only: NO_ID is -1, generated ones stay below 0x1000000
        String id = view.getId() > 0xFFFFFF ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + id + "] " + ((TextView) view).getText());
        } else if (view instanceof ImageView && !id.isEmpty()) {
            System.out.println(indent + "[" + id + "] (image)");
        } else if (view instanceof ViewGroup && !id.isEmpty() && ((ViewGroup) view).getChildCount() == 0) {
            System.out.println(indent + "[" + id + "] (empty)");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
