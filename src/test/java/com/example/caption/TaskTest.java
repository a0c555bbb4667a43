/*
 * Checks the reward task's status rules and the ApkInstaller pieces behind them. The first test
 * walks the timeout after an install and the rule for a click with no download, resetting with
 * event 0 between rounds. The second feeds each download source and checks which file counts as
 * new. The third checks how network ids map to source keys.
 */
package com.example.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.caption.ad2.ApkInstaller;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskTest extends TaskHost {

    @Test
    public void statusFollowsTheTimeoutAndFinishedRules() throws Exception {
        runAd(8, 0);
        install();
        // 19 seconds in the background keeps status 2 and 20 seconds gives 3, so the limit lies
        // between them.
        host.background(19);
        assertEquals("{\"status\":\"2\"}", status());
        host.background(20);
        assertEquals("{\"status\":\"3\"}", status());
        host.background(0);
        assertEquals("3 sticks until a reset", "{\"status\":\"3\"}", status());

        host.call("task.method", "queryStatus", Map.of("event", 0));
        // Sets ApkInstaller's package name to null before the rounds that have no install.
        ApkInstaller.getInstance().setPackageName(null);
        // 20 s after a click without a download the task is finished; with no download found it is done.
        runAd(8, 20);
        assertEquals("{\"status\":\"3\"}", status());
        host.call("task.method", "queryStatus", Map.of("event", 0));
        runAd(15, 20);
        assertEquals("{\"status\":\"3\"}", status());
        host.call("task.method", "queryStatus", Map.of("event", 0));
        // Closed at once with no download, the task stays clicked (1), unlike the 20-second rounds
        // above.
        runAd(15, 0);
        assertEquals("{\"status\":\"1\"}", status());
    }

    @Test
    public void findDownloadFileReadsEachSourceAndPicksTheNewFile() throws Exception {
        ApkInstaller installer = ApkInstaller.getInstance();
        installer.addFilePath("/sdcard/ByteDownload/a.apk");
        installer.addFilePath("/sdcard/ByteDownload/b.apk");
        // A path added again keeps its earlier place: after a, b, a the answer is b.
        installer.addFilePath("/sdcard/ByteDownload/a.apk");
        assertEquals(new File("/sdcard/ByteDownload/b.apk"), installer.findDownloadFile("1"));

        File old = dropFile(ApkInstaller.externalApkDir, "old.apk", 1000000L);
        // The cache holds old.apk, so only new.apk, newer by its time stamp, is reported. Once it
        // is cached too, nothing counts as new.
        installer.setCacheApkFiles(installer.listSortedFiles(ApkInstaller.externalApkDir, "3"));
        File added = dropFile(ApkInstaller.externalApkDir, "new.apk", 2000000L);
        assertEquals(added, installer.findDownloadFile("3"));
        installer.setCacheApkFiles(installer.listSortedFiles(ApkInstaller.externalApkDir, "3"));
        assertNull("a known newest file gives no new file", installer.findDownloadFile("3"));

        installer.setDownloadFiles(null);
        File download = dropFile(ApkInstaller.externalDownloadDir + "/sub", "d.apk", 3000000L);
        dropFile(ApkInstaller.externalDownloadDir, "e.apk", 1000000L);
        // Source 5 searches the download folder's subfolders and picks the newest file: d.apk at
        // 3000000 wins over e.apk at 1000000.
        assertEquals(download, installer.findDownloadFile("5"));
        assertEquals(REWARD_APP, installer.readApkPackageName(download));
        // Source 7 finds no file, though d.apk is still there.
        assertNull(installer.findDownloadFile("7"));
        installer.setDownloadFiles(Collections.emptyList());
        // An empty list answers like null: the folder is searched and d.apk is found again.
        assertEquals(download, installer.findDownloadFile("5"));
    }

    @Test
    public void networkIdsMapToSourceKeys() {
        ApkInstaller installer = ApkInstaller.getInstance();
        // The keys are the source strings that findDownloadFile takes; 7 comes back as "7".
        assertEquals("1", installer.toAdSourceKey(15));
        assertEquals("5", installer.toAdSourceKey(28));
        assertEquals("3", installer.toAdSourceKey(8));
        assertEquals("7", installer.toAdSourceKey(7));
    }
}
