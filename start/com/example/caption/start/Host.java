/*
 * Plays the Android system around the app on Robolectric's main looper. The constructor clears
 * static singletons, registers the media provider and starts MainActivity. Every action then ends
 * in settle, which runs the looper and turns queued activity starts and finishes into a stack of
 * ActivityControllers, with MainActivity at the bottom and the front one on top. call and
 * createView go to the Dart executor and platform-view controller of MainActivity's engine, while
 * tap, shown and texts read the front window's views.
 */
package com.example.caption.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.caption.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Android host's part, on Robolectric: starts the app at MainActivity, runs the main looper, launches
 * the app's activities that the app starts as the system would and closes those that finish, and taps
 * what is on screen. The Dart side is the Flutter stand-in's DartExecutor.
 */
public class Host {
    /** Singletons that outlive an app start in one JVM; each start begins without them. */
    private static final String[] SINGLETONS = {"com.example.caption.ad.AdManager#instance",
            "com.example.caption.ad.AdManager#adConfig", "com.example.caption.ad2.AdTopManager#instance",
            "com.example.caption.ad2.AdLauncher#instance", "com.example.caption.ad2.ApkInstaller#instance",
            "com.example.caption.ad2.RewardTipsManager#instance", "com.example.caption.java.plugin.AdTaskPlugin#instance",
            "com.anythink.core.api.ATSDK#appKey"};

    /**
     * Controllers of the live activities in start order: index 0 is MainActivity and the last one
     * is at the front.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Every activity intent the app started, its own and other apps'. */
    public final List<Intent> started = new ArrayList<>();

    public Host() {
        try {
            for (String singleton : SINGLETONS) {
                String[] parts = singleton.split("#");
                // Entries have the form "class#static field". A name that no longer resolves fails
                // every start rather than leaving that singleton set.
                Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The app's clock starts at the real time and then runs with the main looper's clock.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // MediaStore URIs use the media authority, so content-resolver inserts and queries go to
        // this provider.
        Robolectric.setupContentProvider(mediastore.MediaProvider.class, "media");
        // setup() runs create, start and resume, and settle then handles whatever MainActivity
        // started on the way.
        activities.add(Robolectric.buildActivity(MainActivity.class).setup());
        settle();
    }

    public MainActivity main() {
        // Index 0 is never removed, as settle pops the top only while more than one activity is
        // live.
        return (MainActivity) activities.get(0).get();
    }

    public Activity front() {
        return activities.get(activities.size() - 1).get();
    }

    public DartExecutor dart() {
        return main().getFlutterEngine().getDartExecutor();
    }

    /** Dart calls a method; the looper then runs until the app is idle. */
    public DartExecutor.Reply call(String channel, String method, Object arguments) {
        DartExecutor.Reply reply = dart().call(channel, method, arguments);
        // settle runs the work the call posted, so its effects and activity starts are in place
        // when call returns. The reply may still be pending until later.
        settle();
        return reply;
    }

    public List<DartExecutor.Event> events() {
        return dart().takeEvents();
    }

    /** Dart creates a platform view of a registered type; it shows in MainActivity. */
    public PlatformView createView(String viewType, Object creationParams) {
        PlatformView view = main().getFlutterEngine().getPlatformViewsController().createView(viewType, creationParams);
        settle();
        return view;
    }

    /** Lets the main looper's clock run. */
    public void waitSeconds(double seconds) {
        // idleFor moves the looper clock forward and runs the tasks that fall due. The cast
        // truncates, so 0.0004 s becomes 0 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        settle();
    }

    /** The app goes to the background for a while, then comes back. */
    public void background(double seconds) {
        ActivityController<? extends Activity> front = activities.get(activities.size() - 1);
        // Only the front activity is paused and stopped, since launch has already stopped those
        // below it.
        front.pause().stop();
        waitSeconds(seconds);
        // Coming back runs restart and then resume, as the system does.
        front.restart().resume();
        settle();
    }

    /** The view tree of the front dialog or activity. */
    public View shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog is ignored, so taps fall through to the activity.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView();
    }

    /** The texts that the view and its shown children show, top first; a laid-out one says where it sits. */
    public static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof ViewGroup) {
                // Children are visited last first, as later children draw above earlier ones: with
                // a label over a background, the label's text comes first.
                for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                    texts(((ViewGroup) view).getChildAt(i), texts);
                }
            } else if (view instanceof TextView && ((TextView) view).length() > 0) {
                String text = ((TextView) view).getText().toString();
                if (view.isLaidOut()) {
                    int[] at = new int[2];
                    view.getLocationInWindow(at);
                    // Example: a view at y 100 with height 50 in a 1920-tall root adds " (y
                    // 100-150 of 1920)".
                    text += " (y " + at[1] + "-" + (at[1] + view.getHeight()) + " of " + view.getRootView().getHeight() + ")";
                }
                texts.add(text);
            }
        }
        return texts;
    }

    /** Clicks the shown view with this text, or its nearest clickable parent, in the front dialog or activity. */
    public boolean tap(String text) {
        return tap(shown(), text);
    }

    /** Clicks the view with this text under root, or its nearest clickable parent. */
    public boolean tap(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.isClickable()) {
            // Climbs from the text view to its first clickable ancestor, since a row or button
            // often takes the click; a parent that is not a View ends the climb.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            return false;
        }
        view.performClick();
        settle();
        return true;
    }

    private static View find(View view, String text) {
        // Views that are invisible or gone are skipped, along with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match. Children are searched first to last, so the earliest match in
        // tree order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the looper, launching started activities and closing finished ones, until nothing is left to do. */
    public void settle() {
        boolean changed;
        do {
            // idle runs every task due now, and those tasks can start or finish activities and
            // post more work.
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                started.add(intent);
                ComponentName component = intent.getComponent();
                // Only the app's own components are launched; implicit intents and intents for
                // other packages are only recorded in started.
                if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    launch(component.getClassName(), intent);
                    changed = true;
                }
            }
            ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
            // MainActivity stays even when finishing, since front and main need at least one
            // controller.
            if (activities.size() > 1 && top.get().isFinishing()) {
                activities.remove(top);
                top.pause();
                // The activity below resumes before the finished one stops and is destroyed, the
                // same order the system uses.
                activities.get(activities.size() - 1).restart().resume();
                top.stop().destroy();
                changed = true;
            }
        } while (changed);
    }

    private void launch(String className, Intent intent) {
        ActivityController<? extends Activity> below = activities.get(activities.size() - 1);
        // The activity below pauses, the new one is set up through resume with its starting
        // intent, and then the one below stops, as on a device.
        below.pause();
        try {
            activities.add(Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        below.stop();
    }
}
