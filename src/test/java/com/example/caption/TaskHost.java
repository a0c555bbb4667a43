/*
 * Shared fixture for the reward-task tests: each test gets a fresh Host with the ad SDK
 * initialised, and helpers play Dart's calls and the system's actions in between. runAd makes the
 * task clicked, dropFile makes a download appear, and install makes the package manager know the
 * reward app. status and events read back what the app told Dart. The tests call the helpers in
 * that order.
 */
package com.example.caption;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.anythink.core.api.StandIn;
import com.example.caption.java.expand.widgets.RewardActivity;
import com.example.caption.start.Host;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The reward task as Dart and the host's part drive it: each test class runs in a JVM of its own (see
 * pom.xml), as ApkInstaller reads its folders once per process.
 */
public abstract class TaskHost {
    static final String REWARD_APP = "com.example.reward";
    Host host;

    @Before
    public void start() {
        host = new Host();
        // Host clears ATSDK's appKey along with the other singletons, so every test initialises
        // the SDK again on a cleared state.
        host.call("topon.method", "initSDK", Map.of("key", "k", "sec", "s"));
    }

    String status() {
        // Event 1 only reads the status. The value is the JSON string the tests compare, such as
        // {"status":"1"} after a click.
        return (String) host.call("task.method", "queryStatus", Map.of("event", 1)).value;
    }

    List<String> events() {
        List<String> events = new ArrayList<>();
        // host.events() takes the queued events, so each call shows only those sent since the
        // previous one.
        host.events().forEach(event -> events.add(event.toString()));
        return events;
    }

    /** Dart asks for the task; the reward video of the given network shows, is clicked, and is closed. */
    void runAd(int networkFirmId, double secondsBeforeClose) {
        StandIn.networkFirmId = networkFirmId;
        // The first event 2 carries the task's id, scene and tips, and Host.settle launches the
        // RewardActivity the app starts.
        host.call("task.method", "queryStatus", Map.of("event", 2, "id", "t1", "scene", "3", "tips", "install"));
        assertTrue(host.front() instanceof RewardActivity);
        host.tap("Ad");
        // Tests pass 20 here to reach the rule for a click that is followed by no download.
        host.waitSeconds(secondsBeforeClose);
        host.tap("Close");
    }

    /** The host's part: a file that appears in a download folder, newer than those before it. */
    static File dropFile(String dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (InputStream apk = TaskHost.class.getResourceAsStream("/reward.apk")) {
            Files.copy(apk, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The modification time, not the name, decides which file is newest, so the tests set it
        // explicitly.
        file.setLastModified(modified);
        return file;
    }

    /** The host's part: the package installer installs the reward app and announces it. */
    void install() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = REWARD_APP;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(REWARD_APP, REWARD_APP + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package, a launcher activity and its MAIN/LAUNCHER filter together let the launch
        // intent for REWARD_APP resolve; the tests check that intent in host.started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The app hears of the install through this broadcast, and settle runs the looper that
        // delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + REWARD_APP)));
        host.settle();
    }

}
