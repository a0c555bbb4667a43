/*
 * Runs the reward task for network 15, whose download the ad reports itself. The APK is dropped in
 * ApkInstaller.byteDownloadDir, and its path is handed over through StandIn.downloadApk before the
 * ad runs. The task then goes from clicked (1), through the installer and the install (2), to
 * status 3 after 20 seconds in the background.
 */
package com.example.caption;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.anythink.core.api.StandIn;
import com.example.caption.ad2.ApkInstaller;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadAdTest extends TaskHost {

    @Test
    public void downloadAdReportsItsOwnDownloadToTheTask() throws Exception {
        StandIn.downloadApk = dropFile(ApkInstaller.byteDownloadDir, "reward.apk", System.currentTimeMillis()).getAbsolutePath();
        runAd(15, 0);
        assertEquals(List.of("task.method event_type 9"), events());
        assertEquals("{\"status\":\"1\"}", status());

        host.call("task.method", "queryStatus", Map.of("event", 2));
        assertEquals(List.of("task.method event_type 10"), events());
        Intent installer = host.started.get(host.started.size() - 1);
        assertEquals("content://com.inane.conspectus.caption.TTFileProvider/external/ByteDownload/reward.apk",
                installer.getData().toString());
        install();
        assertEquals("{\"status\":\"2\"}", status());
        host.call("task.method", "queryStatus", Map.of("event", 2));
        // install() takes no events, so event 11 from the install and event 12 from this call come
        // out together.
        assertEquals(List.of("task.method event_type 11", "task.method event_type 12"), events());
        assertEquals(REWARD_APP, host.started.get(host.started.size() - 1).getComponent().getPackageName());
        host.background(20);
        assertEquals("{\"status\":\"3\"}", status());
    }
}
