/*
 * Starts the app once and checks that every method channel it registers answers a first call, and
 * that every platform view type builds its view. Host drives MainActivity. Each channel gets one
 * method with the same arguments, and the reply's kind tells success, error and notImplemented
 * apart.
 */
package com.example.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.example.caption.start.Host;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainActivityStartsAndEveryChannelAnswers() {
        Host host = new Host();
        // host.call reaches Dart through MainActivity's engine, so this ties every call below to
        // the engine App holds.
        assertSame(host.main().getFlutterEngine(), App.getInstance().getFlutterEngine());
        String[][] calls = {{"topon.method", "initAdpop"}, {"task.method", "queryStatus"},
                {"native.tools.plugin", "ping"}, {"path.provider.plugin", "ping"}, {"packageInfo.plugin", "ping"},
                {"UMeng.plugin", "ping"}, {"oaid.plugin", "ping"}, {"activity.plugin", "ping"},
                {"bridge.plugin", "ping"}, {"channel.plugin", "ping"}, {"activity.channel.plugin", "ping"},
                {"messenger.plugin", "ping"}, {"engine.plugin", "ping"}, {"host.plugin", "ping"},
                {"view.event.plugin", "ping"}, {"flutter.plugin.photo", "photo_select"}};
        for (String[] call : calls) {
            String kind = host.call(call[0], call[1], Collections.singletonMap("event", 0)).kind;
            // The channel name is the assertion message, so a failure names the channel that fell
            // through.
            assertNotEquals(call[0], "notImplemented", kind);
            // Without the image-read permission the photo pick answers an error; every other channel succeeds.
            assertEquals(call[0], call[0].equals("flutter.plugin.photo") ? "error" : "success", kind);
        }
        for (String viewType : new String[]{"topon.native.view", "topon.banner.view", "com.lele.web.view", "com.plugin.web.view"}) {
            // Each view type is created with empty params, and its view must be built on
            // MainActivity as its context.
            assertSame(host.main(), host.createView(viewType, Collections.emptyMap()).getView().getContext());
        }
    }
}
