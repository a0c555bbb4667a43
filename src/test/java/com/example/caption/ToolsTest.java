/*
 * Checks the host-side tools Dart calls over the native tools, path provider, package info, UMeng
 * and photo channels, as well as the two web view types. Each test starts a fresh Host. call()
 * insists on a success reply and returns its value, while the error cases use host.call directly
 * to read the error. Other apps are made known through the Robolectric package manager, and
 * results of started activities are fed back through the main activity's shadow.
 */
package com.example.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.example.caption.start.Host;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private static final String URL = "https://example.com/page";
    private Host host;

    @Before
    public void start() {
        host = new Host();
    }

    /**
     * The whole reply is the assertion message, so a failing call shows its error code and text.
     */
    private Object call(String channel, String method, Object arguments) {
        DartExecutor.Reply reply = host.call(channel, method, arguments);
        assertEquals(reply.toString(), "success", reply.kind);
        return reply.value;
    }

    private static void installBrowser() throws Exception {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The https scheme with the DEFAULT category is what makes an https VIEW intent resolve to
        // this activity.
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void browserLaunchStartsTheViewIntentOnlyWhenAnAppHandlesTheUrl() throws Exception {
        // No activity resolves the URL yet, so the answer is false.
        assertEquals(false, call("native.tools.plugin", "browserLaunch", Map.of("url", URL)));
        assertTrue(host.started.isEmpty());
        installBrowser();
        assertEquals(true, call("native.tools.plugin", "browserLaunch", Map.of("url", URL)));
        // The browser is another package, so Host records the intent but does not launch it.
        assertEquals(Intent.ACTION_VIEW, host.started.get(0).getAction());
        assertEquals(URL, host.started.get(0).getDataString());
    }

    @Test
    public void canLaunchUrlChecksWithoutStarting() throws Exception {
        assertEquals(false, call("native.tools.plugin", "canLaunchUrl", Map.of("url", URL)));
        installBrowser();
        assertEquals(true, call("native.tools.plugin", "canLaunchUrl", Map.of("url", URL)));
        assertTrue(host.started.isEmpty());
    }

    @Test
    public void timeFormatReadsSecondsMillisecondsOrNow() {
        // UTC fixes the minute that both time forms below must produce.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("2023-11-14 22:13", call("native.tools.plugin", "timeFormat", Map.of("time", "1700000000", "format", "yyyy-MM-dd HH:mm")));
        // The same instant in milliseconds, 123 ms later, gives the same minute, so both ten-digit
        // and thirteen-digit times are accepted.
        assertEquals("2023-11-14 22:13", call("native.tools.plugin", "timeFormat", Map.of("time", "1700000000123", "format", "yyyy-MM-dd HH:mm")));
        // Host set SystemClock to the real time, and today is taken from that shadowed clock.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(ShadowSystem.currentTimeMillis());
        assertEquals(today, call("native.tools.plugin", "timeFormat", Map.of("time", "", "format", "yyyy-MM-dd")));
        // Empty and non-numeric times both fall back to now.
        assertEquals(today, call("native.tools.plugin", "timeFormat", Map.of("time", "soon", "format", "yyyy-MM-dd")));
    }

    @Test
    public void saveImageToGalleryWritesUnderPicturesAndAsksTheMediaScanner() throws Exception {
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The input is a PNG, yet the saved file is a JPEG, so the tool re-encodes the image
        // rather than copying its bytes.
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals("", call("native.tools.plugin", "saveImageToGallery", Map.of("imageBytes", png.toByteArray(), "quality", 100, "name", "saved")));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the media-scanner request, and its data URI is the saved file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertTrue(saved.getName().startsWith("saved"));
        assertTrue(saved.getName().endsWith(".jpg"));
        byte[] data = Files.readAllBytes(saved.toPath());
        // 0xFFD8 is the JPEG start-of-image marker, read from the first two bytes.
        assertEquals("a JPEG file", 0xFFD8, (data[0] & 0xFF) << 8 | (data[1] & 0xFF));
    }

    @Test
    public void pathProviderAnswersTheAppsDirectories() {
        App app = App.getInstance();
        assertEquals(app.getCacheDir().getPath(), call("path.provider.plugin", "getTemporaryDirectory", null));
        // Each answer is a path string, and the external cache comes as a one-element list.
        assertEquals(List.of(app.getExternalCacheDir().getAbsolutePath()), call("path.provider.plugin", "getExternalCacheDirectories", null));
        assertEquals(app.getDir("flutter", 0).getPath(), call("path.provider.plugin", "getApplicationDocumentsDirectory", null));
    }

    @Test
    public void packageInfoAnswersNameVersionsPackageAndIcon() {
        assertEquals("Caption", call("packageInfo.plugin", "appName", null));
        // The version name and the version code both come as strings.
        assertEquals("4.00.09", call("packageInfo.plugin", "version", null));
        assertEquals("40009", call("packageInfo.plugin", "versionCode", null));
        assertEquals("com.inane.conspectus.caption", call("packageInfo.plugin", "packageName", null));
        byte[] icon = Base64.decode((String) call("packageInfo.plugin", "appIcon", null), Base64.DEFAULT);
        // The icon comes Base64-encoded and must decode to a 16-pixel-wide bitmap.
        assertEquals(16, BitmapFactory.decodeByteArray(icon, 0, icon.length).getWidth());
    }

    @Test
    public void umengInitPreInitialisesOrInitialises() {
        // With preInit true, the SDK is pre-initialised and page collection is set to AUTO.
        assertEquals(true, call("UMeng.plugin", "init", Map.of("appKey", "key1", "channel", "store", "preInit", true)));
        assertTrue(UMConfigure.preInitialized);
        assertEquals(MobclickAgent.PageMode.AUTO, MobclickAgent.pageCollectionMode);
        assertEquals(true, call("UMeng.plugin", "init", Map.of("appKey", "key2", "channel", "web", "preInit", false)));
        assertTrue(UMConfigure.initialized);
        // With preInit false, it initialises with the given key and channel and device type 1.
        assertEquals("key2 web 1", UMConfigure.appKey + " " + UMConfigure.channel + " " + UMConfigure.deviceType);
    }

    @Test
    public void photoSelectPicksAnImageAndRepliesItsPath() {
        ShadowActivity main = shadowOf(host.main());
        DartExecutor.Reply asked = host.call("flutter.plugin.photo", "photo_select", null);
        // Without READ_MEDIA_IMAGES, the tool asks for that permission with request code 15 and
        // answers an error.
        assertEquals(15, main.getLastRequestedPermission().requestCode);
        assertEquals("error", asked.kind);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // With the permission granted, the reply stays open until the picker's result arrives, and
        // the same Reply object is read afterwards.
        DartExecutor.Reply reply = host.call("flutter.plugin.photo", "photo_select", null);
        ShadowActivity.IntentForResult picker = main.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        assertEquals(1101, picker.requestCode);
        ContentValues image = new ContentValues();
        image.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo.jpg");
        image.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        // Host registered mediastore.MediaProvider under the media authority, so the insert
        // returns a content URI whose path maps to DCIM/photo.jpg under external storage.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // Feeding the result to MainActivity completes the waiting reply.
        main.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("success " + new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg"), reply.toString());
    }

    @Test
    public void errorAnswersOfTheTools() {
        DartExecutor.Reply empty = host.call("native.tools.plugin", "saveImageToGallery", Map.of("quality", 100, "name", "x"));
        // Missing imageBytes gives error code -1.
        assertEquals("error -1 图片为空", empty.toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ShadowActivity main = shadowOf(host.main());
        DartExecutor.Reply none = host.call("flutter.plugin.photo", "photo_select", null);
        // A picker result with no data gives the same code as cancelling.
        main.receiveResult(main.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("未选择图片", none.errorCode);
        DartExecutor.Reply noPath = host.call("flutter.plugin.photo", "photo_select", null);
        main.receiveResult(main.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        assertEquals("文件路径不正确", noPath.errorCode);
        DartExecutor.Reply cancelled = host.call("flutter.plugin.photo", "photo_select", null);
        main.receiveResult(main.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("未选择图片", cancelled.errorCode);
    }

    @Test
    public void webViewsLoadTheUrlOfTheirCreationParams() {
        for (String viewType : new String[]{"com.lele.web.view", "com.plugin.web.view"}) {
            // Each view type reads url from its creation params and loads it.
            WebView webView = (WebView) host.createView(viewType, Collections.singletonMap("url", URL + viewType)).getView();
            assertEquals(URL + viewType, shadowOf(webView).getLastLoadedUrl());
        }
        // Null params create the view without loading anything.
        assertNull(shadowOf((WebView) host.createView("com.lele.web.view", null).getView()).getLastLoadedUrl());
    }
}
