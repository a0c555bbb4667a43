/*
 * Follows one reward task for network 8 from Dart's first request to the opened reward app,
 * checking both the events sent to Dart and the status JSON. Event 2 moves the task on each time:
 * it shows the ad, then opens the package installer once a download has appeared, then starts the
 * installed app. Event 1 only reads the status, event 0 resets it, and any other event is refused
 * with an error.
 */
package com.example.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.caption.ad2.ApkInstaller;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskFlowTest extends TaskHost {

    @Test
    public void rewardTaskRunsFromTheAdClickToTheOpenedApp() throws Exception {
        runAd(8, 0);
        assertEquals(List.of("task.method event_type 9"), events());
        // The file is dropped after the click and stamped a second ahead of now, so it is newer
        // than anything the folder held before.
        dropFile(ApkInstaller.externalApkDir, "reward.apk", System.currentTimeMillis() + 1000);
        assertEquals("{\"status\":\"1\"}", status());

        host.call("task.method", "queryStatus", Map.of("event", 2));
        assertEquals(List.of("task.method event_type 10"), events());
        Intent installer = host.started.get(host.started.size() - 1);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://com.inane.conspectus.caption.TTFileProvider/external_cache/com_qq_e_download/apk/reward.apk",
                installer.getData().toString());
        // Without the read grant the installer could not open the content URI it is given.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        install();
        assertEquals(List.of("task.method event_type 11"), events());
        assertEquals("{\"status\":\"2\"}", status());
        host.call("task.method", "queryStatus", Map.of("event", 2));
        assertEquals(List.of("task.method event_type 12"), events());
        assertEquals(REWARD_APP, host.started.get(host.started.size() - 1).getComponent().getPackageName());

        host.background(20);
        assertEquals("{\"status\":\"3\"}", status());
        assertEquals("{\"status\":\"0\"}", host.call("task.method", "queryStatus", Map.of("event", 0)).value);
        assertEquals("{\"status\":\"0\"}", status());
        DartExecutor.Reply unknown = host.call("task.method", "queryStatus", Map.of("event", 3));
        assertEquals("error 0 unknown 'event'", unknown.toString());
    }
}
