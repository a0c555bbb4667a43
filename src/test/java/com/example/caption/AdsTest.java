/*
 * Robolectric tests drive the ad channels as Dart would, through Host, and check both the native
 * side (dialogs, activities, views, toasts) and the messages sent back to Dart. Each test gets a
 * fresh Host. Most tests call initSdk first, and the ones that skip it expect the "SDK not
 * initialised" error. host.call lets the looper run before it returns, while host.dart().call does
 * not, so a test can look at state before a load answers.
 */
package com.example.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.caption.ad.AdManager;
import com.example.caption.java.expand.widgets.BottomTipsView;
import com.example.caption.java.expand.widgets.CenterTipsView;
import com.example.caption.java.expand.widgets.RewardActivity;
import com.example.caption.java.expand.widgets.SplashActivity;
import com.example.caption.start.Host;
import com.inane.conspectus.caption.R;

import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Host host;

    @Before
    public void start() {
        host = new Host();
    }

    /**
     * Builds a map from alternating keys and values: args("id", "m1", "scene", "1") gives {id=m1,
     * scene=1}. An odd count throws ArrayIndexOutOfBoundsException, and a key that is not a String
     * throws ClassCastException.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private void initSdk() {
        // initSDK answers true even when the SDK does not start, so this checks only the reply;
        // whether the SDK started shows later in the ad events.
        assertEquals(true, host.call("topon.method", "initSDK", args("key", "k", "sec", "s", "appName", "a", "appChannel", "")).value);
    }

    /** The calls sent to Dart since the last look, as "channel method arguments". */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        host.events().forEach(event -> events.add(event.toString()));
        return events;
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the tv_text view inside the latest toast's custom view; returns null when no toast
        // has been shown since ShadowToast was last reset.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void initSdkWithoutKeyLeavesAdsFailing() {
        // initSDK without a key still replies true, and the failure appears only when an ad is
        // requested: showModel then reports error 2001.
        assertEquals(true, host.call("topon.method", "initSDK", args("sec", "s")).value);
        host.call("topon.method", "showModel", args("id", "m1", "scene", "1"));
        assertEquals(List.of("topon.method.model didError {\"id\":\"m1\",\"message\":\"code:[2001] desc:[SDK not initialised]\"}"), events());
        host.call("topon.method", "initSDK", args("key", "k", "sec", ""));
        host.call("topon.method", "showModel", args("id", "m1", "scene", "1"));
        assertTrue("an empty secret starts no SDK", events().get(0).contains("didError"));
        // Only with both a key and a secret does the same show succeed, with didShow ahead of
        // didSuccess.
        initSdk();
        host.call("topon.method", "showModel", args("id", "m1", "scene", "1"));
        assertEquals(List.of("topon.method.model didShow {\"id\":\"m1\"}", "topon.method.model didSuccess {\"id\":\"m1\"}"), events());
    }

    @Test
    public void initAdpopKeepsTheConfigAndABadStringKeepsThePreviousOne() {
        // A JSON string is accepted as the argument, and firstTip can be read from AdManager's
        // config right after.
        assertEquals(true, host.call("topon.method", "initAdpop", "{\"tipsSwitch\":\"1\",\"firstTip\":\"first\"}").value);
        assertEquals("first", AdManager.getInstance().getConfig().getFirstTip());
        // Malformed JSON still answers true.
        assertEquals(true, host.call("topon.method", "initAdpop", "{not json").value);
        // A map argument is not applied either: tipsSwitch stays "1" from the first call.
        assertEquals(true, host.call("topon.method", "initAdpop", args("tipsSwitch", "0")).value);
        assertEquals("1", AdManager.getInstance().getConfig().getTipsSwitch());
    }

    @Test
    public void showSplashShowsInItsActivityAndReportsEachEvent() {
        initSdk();
        // Scene "1" comes back as "9" in didShow's payload, so the splash reports its own scene
        // value rather than the one passed in.
        host.call("topon.method", "showSplash", args("id", "s1", "scene", "1"));
        assertTrue(host.front() instanceof SplashActivity);
        assertEquals(1, ((ViewGroup) host.front().findViewById(R.id.ad_container)).getChildCount());
        assertEquals(List.of("topon.splash.view didShow {\"id\":\"s1\",\"scene\":\"9\"}", "topon.splash.view didSuccess {\"id\":\"s1\"}"), events());
        // Tapping the ad reports a click but leaves the splash up.
        assertTrue(host.tap("Ad"));
        assertEquals(List.of("topon.splash.view didClick {\"id\":\"s1\"}"), events());
        // After 5 seconds with no action the splash closes itself and leaves SplashActivity.
        host.waitSeconds(5);
        assertEquals(List.of("topon.splash.view didClose {\"id\":\"s1\"}"), events());
        assertFalse(host.front() instanceof SplashActivity);

        // No scene is passed this time, and the Close button ends the splash instead of the timer,
        // returning to the main activity.
        host.call("topon.method", "showSplash", args("id", "s2"));
        assertTrue(host.tap("Close"));
        assertTrue(events().contains("topon.splash.view didClose {\"id\":\"s2\"}"));
        assertEquals(host.main(), host.front());
    }

    @Test
    public void showModelShowsOverTheActivityAndReportsEachEvent() {
        initSdk();
        // The model ad shows as a dialog over the current activity, not as a new activity.
        host.call("topon.method", "showModel", args("id", "m1", "scene", "1"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("topon.method.model didShow {\"id\":\"m1\"}", "topon.method.model didSuccess {\"id\":\"m1\"}"), events());
        assertTrue(host.tap("Ad"));
        // Close dismisses the dialog and reports didClose after didClick.
        assertTrue(host.tap("Close"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("topon.method.model didClick {\"id\":\"m1\"}", "topon.method.model didClose {\"id\":\"m1\"}"), events());
    }

    @Test
    public void showVideoLoadsInRewardActivityThenReportsEachEvent() throws Exception {
        initSdk();
        // Called without running the looper, so the launch intent is still pending and the load
        // has not answered.
        host.dart().call("topon.method", "showVideo", args("id", "v1", "scene", "2", "tips", "watch", "gravity", 0, "delaySecond", 0));
        // Launched by hand so that the progress can be seen before the load answers.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Five extras are expected, one for each argument passed to showVideo.
        assertEquals(5, intent.getExtras().size());
        org.robolectric.android.controller.ActivityController<RewardActivity> controller = Robolectric.buildActivity(RewardActivity.class, intent).create();
        Activity activity = controller.get();
        View progress = activity.findViewById(R.id.view_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // After start and resume, settle lets the load answer and the video show.
        controller.start().resume();
        host.settle();
        assertEquals(View.GONE, progress.getVisibility());
        // The content view holds two children once the video shows, against the single layout from
        // setContentView.
        assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        List<String> shown = events();
        // adLog comes between didShow and didSuccess; ad_code is the id, ad_position the scene,
        // and ad_type 4 matches the type used to cache a video below.
        assertTrue(shown.get(1).startsWith("topon.method adLog {\"ad_source\":\"8\",\"ad_type\":\"4\",\"ad_code\":\"v1\",\"ad_position\":\"2\""));
        assertEquals(List.of("topon.method.video didShow {\"id\":\"v1\",\"scene\":\"2\"}", "topon.method.video didSuccess {\"id\":\"v1\"}"),
                List.of(shown.get(0), shown.get(2)));
        assertTrue(host.tap(activity.getWindow().getDecorView(), "Ad"));
        // Waiting 15 seconds lets the video run long enough for the reward to be verified before
        // Close.
        host.waitSeconds(15);
        assertTrue(host.tap(activity.getWindow().getDecorView(), "Close"));
        assertTrue(activity.isFinishing());
        // didClose for a video also carries ecpm "0".
        assertEquals(List.of("topon.method.video didClick {\"id\":\"v1\"}", "topon.method.video didRewardVerify {\"id\":\"v1\"}",
                "topon.method.video didClose {\"id\":\"v1\",\"ecpm\":\"0\"}"), events());

        // An ad source reported on an SDK thread reaches Dart from the main thread.
        Thread sdkThread = new Thread(() -> AdManager.getInstance().reportAdEvent("8", "2", "4", "v1"));
        sdkThread.start();
        sdkThread.join();
        // After the background thread has run, nothing has reached Dart yet: the event waits for
        // the main looper.
        assertTrue(events().isEmpty());
        host.settle();
        assertTrue(events().get(0).startsWith("topon.method adLog"));
    }

    @Test
    public void rewardTipsShowAsAToastOrACountdownViewOrFromTheConfig() {
        initSdk();
        // Config tips are on, with two tips and a tipsDelay of "2".
        host.call("topon.method", "initAdpop", "{\"tipsSwitch\":\"1\",\"firstTip\":\"one\",\"secondTip\":\"two\",\"tipsDelay\":\"2\"}");
        // With gravity 0 and tips text, the tip shows as a toast.
        host.call("topon.method", "showVideo", args("id", "v1", "tips", "watch it", "gravity", 0));
        // Reset here so that only toasts from this video count.
        ShadowToast.reset();
        host.tap("Ad");
        host.waitSeconds(10);
        assertEquals("watch it", toastText());
        // Three toasts within 10 seconds, counting the first.
        assertEquals("one repeat every 5 s", 3, ShadowToast.shownToastCount());
        host.tap("Close");
        // With no tips text and tipsSwitch on, the config's firstTip shows as a toast even with
        // gravity 1.
        host.call("topon.method", "showVideo", args("id", "v0", "gravity", 1));
        host.waitSeconds(5);
        assertEquals("one", toastText());
        host.tap("Close");
        // An empty JSON object replaces the config, so the next shows use only the tips passed in.
        host.call("topon.method", "initAdpop", "{}");

        // Gravity 1 with a 3 second delay gives a CenterTipsView whose text adds the delay in
        // brackets, centred within 1 pixel of the decor's middle.
        host.call("topon.method", "showVideo", args("id", "v2", "tips", "wait", "gravity", 1, "delaySecond", 3));
        View decor = host.front().getWindow().getDecorView();
        View tips = decor.findViewById(R.id.reward_tips);
        assertTrue(tips instanceof CenterTipsView);
        assertEquals("wait(3秒)", ((TextView) tips.findViewById(R.id.window_text)).getText().toString());
        assertTrue(tips.getTop() > 0);
        assertEquals(decor.getHeight() / 2, (tips.getTop() + tips.getBottom()) / 2, 1);
        // Four seconds, one past the delay, and the tips view is gone.
        host.waitSeconds(4);
        assertNull(host.front().getWindow().getDecorView().findViewById(R.id.reward_tips));
        host.tap("Close");

        // Gravity 2 gives a BottomTipsView flush with the decor's bottom edge; with a 30 second
        // delay it is still up at Close.
        host.call("topon.method", "showVideo", args("id", "v3", "tips", "wait", "gravity", 2, "delaySecond", 30));
        Activity reward = host.front();
        tips = reward.getWindow().getDecorView().findViewById(R.id.reward_tips);
        assertTrue(tips instanceof BottomTipsView);
        assertTrue(tips.getTop() > 0);
        assertEquals(reward.getWindow().getDecorView().getHeight(), tips.getBottom());
        host.tap("Close");
        // Finishing the activity removes the tips view.
        assertNull(reward.getWindow().getDecorView().findViewById(R.id.reward_tips));

        // Three config tips and no tips text: the first shows on show, the second on click, and
        // the third after 15 seconds, when the reward is verified.
        host.call("topon.method", "initAdpop", "{\"tipsSwitch\":\"1\",\"firstTip\":\"one\",\"secondTip\":\"two\",\"thirdTip\":\"three\"}");
        host.call("topon.method", "showVideo", args("id", "v4", "gravity", 1));
        assertEquals("one", toastText());
        host.tap("Ad");
        assertEquals("two", toastText());
        host.waitSeconds(15);
        assertEquals("three", toastText());
    }

    @Test
    public void cachedAdsShowWithoutASecondLoad() {
        initSdk();
        // Types 6, 2 and 4 cache a splash, a model and a video under ids c6, c2 and c4, matching
        // the shows that follow.
        for (String type : new String[]{"6", "2", "4"}) {
            host.call("topon.method", "cache", args("type", type, "id", "c" + type));
        }
        // Each show below runs without the looper, so only an ad that is already loaded can show.
        host.dart().call("topon.method", "showModel", args("id", "c2"));
        // The dialog is already showing without the looper running.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.settle();
        host.tap("Close");
        host.dart().call("topon.method", "showSplash", args("id", "c6"));
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Built by hand from the pending intent, the splash already holds the ad after create.
        Activity activity = Robolectric.buildActivity(SplashActivity.class, splash).create().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildCount());
        host.dart().call("topon.method", "showVideo", args("id", "c4"));
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(RewardActivity.class, video).create().get();
        // Progress is already hidden after create alone, so the cached video answered at once.
        assertEquals(View.GONE, activity.findViewById(R.id.view_progress).getVisibility());
        assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        host.waitSeconds(5);

        // Ads cached but still loading show when their load answers.
        ShadowDialog.reset();
        // Caching through host.dart().call starts a load that has not answered yet.
        host.dart().call("topon.method", "cache", args("type", "2", "id", "l2"));
        host.dart().call("topon.method", "showModel", args("id", "l2"));
        // No dialog while the load is pending; the show is held until it answers.
        assertNull(ShadowDialog.getLatestDialog());
        host.dart().call("topon.method", "cache", args("type", "6", "id", "l6"));
        host.dart().call("topon.method", "showSplash", args("id", "l6"));
        splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(SplashActivity.class, splash).create().get();
        ViewGroup container = activity.findViewById(R.id.ad_container);
        assertEquals(0, container.getChildCount());
        // Running the looper completes both loads, and each held show then appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void nativeAndBannerViewsShowTheAdAndReportCloseAndError() {
        // Before initSdk a native view is still created, but it stays empty and reports the error
        // on its own channel for view id 0.
        PlatformView failed = host.createView("topon.native.view", args("id", "n0", "width", 320, "height", 180));
        assertEquals(0, ((ViewGroup) failed.getView()).getChildCount());
        assertEquals(List.of("topon.native.view_0 didError {\"id\":\"n0\",\"message\":\"code:[2001] desc:[SDK not initialised]\"}"), events());
        initSdk();
        PlatformView nativeView = host.createView("topon.native.view", args("id", "n1", "width", 320, "height", 180));
        // The width is a double here and an int above; both are accepted.
        PlatformView banner = host.createView("topon.banner.view", args("id", "b1", "width", 320.0, "height", 50));
        assertEquals(1, ((ViewGroup) nativeView.getView()).getChildCount());
        assertEquals(1, ((ViewGroup) banner.getView()).getChildCount());
        // View ids count up with each created view, 0, 1 and 2, and each id names that view's
        // channel.
        assertEquals(List.of("topon.native.view_1 didSuccess {\"id\":\"n1\"}", "topon.banner.view_2 didSuccess {\"id\":\"b1\"}"), events());
        // Each Close tap closes one ad, the native ad first and then the banner.
        host.tap("Close");
        host.tap("Close");
        assertEquals(List.of("topon.native.view_1 didClose {\"id\":\"n1\"}", "topon.banner.view_2 didClose {\"id\":\"b1\"}"), events());
        // The banner's container is empty after its close.
        assertEquals(0, ((ViewGroup) banner.getView()).getChildCount());
    }

    @Test
    public void showsWithAnEmptyIdOrAFinishingActivityReportNoAd() {
        initSdk();
        // An empty id and a missing id both answer true, yet start no activity and send no event.
        assertEquals(true, host.call("topon.method", "showSplash", args("id", "")).value);
        assertEquals(true, host.call("topon.method", "showVideo", args("scene", "1")).value);
        assertTrue(host.started.isEmpty());
        assertTrue(events().isEmpty());
        // Once main is finishing, a model show fails with its own message instead of the SDK
        // error.
        host.main().finish();
        host.call("topon.method", "showModel", args("id", "m1"));
        assertEquals(List.of("topon.method.model didError {\"id\":\"m1\",\"message\":\"activity is finish or ad not exist!\"}"), events());
    }

    @Test
    public void aSplashThatFailsToLoadReportsAnErrorAndCloses() {
        // Without initSdk the splash reports didError and then didClose, and the main activity
        // stays in front.
        host.call("topon.method", "showSplash", args("id", "s1"));
        assertEquals(List.of("topon.splash.view didError {\"id\":\"s1\",\"message\":\"code:[2001] desc:[SDK not initialised]\"}",
                "topon.splash.view didClose {\"id\":\"s1\"}"), events());
        assertEquals(host.main(), host.front());
    }
}
