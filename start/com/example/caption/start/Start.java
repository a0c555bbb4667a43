/*
 * Runs the app from a script of Dart-side steps and prints what happens after each one. Each line
 * becomes a Host action. After it, any pending reply that has since completed is printed, along
 * with the events sent to Dart, activity starts and broadcasts, each only once. The counters and
 * the pending map keep track of what was already printed across lines, so the output follows the
 * order in which things happened.
 */
package com.example.caption.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Toast;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app and plays the Dart side from the file named by -Dcalls (start/example.calls when not
 * given), printing each reply, each call sent to Dart and each activity or broadcast that the app starts.
 * One line a step: "CHANNEL METHOD [JSON]", "view VIEWTYPE [JSON]" (a platform view with creation
 * arguments), "wait SECONDS", "tap TEXT", "screen" (the texts shown and the last toast); "#" starts a
 * comment.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        // Insertion order prints later replies in the order the calls were made. Each is keyed by
        // its Reply, whose kind changes when it is answered.
        Map<DartExecutor.Reply, String> pending = new LinkedHashMap<>();
        // Indexes into host.started and into the broadcast list, marking how much has been printed
        // so far.
        int startedShown = 0;
        int broadcastShown = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "start/example.calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The split stops at three parts, so the JSON in the third part may contain spaces.
            String[] parts = line.split("\\s+", 3);
            if ("wait".equals(parts[0])) {
                host.waitSeconds(Double.parseDouble(parts[1]));
            } else if ("view".equals(parts[0])) {
                System.out.println("  view: " + host.createView(parts[1], arguments(parts)).getView().getClass().getSimpleName());
            } else if ("screen".equals(parts[0])) {
                System.out.println("  screen: " + String.join(" | ", Host.texts(host.shown(), new ArrayList<>())));
                Toast toast = ShadowToast.getLatestToast();
                if (toast != null) {
                    System.out.println("  toast: " + String.join(" | ", Host.texts(toast.getView(), new ArrayList<>())));
                }
            } else if ("tap".equals(parts[0])) {
                // The text is taken from the whole line, so it may contain spaces that parts would
                // split.
                System.out.println(host.tap(line.substring(3).trim()) ? "  tapped" : "  not shown");
            } else {
                // Any other first word is a channel name, and the second word is the method.
                DartExecutor.Reply reply = host.call(parts[0], parts[1], arguments(parts));
                System.out.println("  reply: " + reply);
                // A pending reply is checked after this step and after every later step.
                if ("pending".equals(reply.kind)) {
                    pending.put(reply, parts[0] + " " + parts[1]);
                }
            }
            for (Iterator<Map.Entry<DartExecutor.Reply, String>> it = pending.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<DartExecutor.Reply, String> entry = it.next();
                if (!"pending".equals(entry.getKey().kind)) {
                    System.out.println("  later reply to " + entry.getValue() + ": " + entry.getKey());
                    it.remove();
                }
            }
            for (DartExecutor.Event event : host.events()) {
                System.out.println("  to Dart: " + event);
            }
            for (; startedShown < host.started.size(); startedShown++) {
                System.out.println("  started: " + host.started.get(startedShown));
            }
            List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            for (; broadcastShown < broadcasts.size(); broadcastShown++) {
                Intent broadcast = broadcasts.get(broadcastShown);
                System.out.println("  broadcast: " + broadcast.getAction() + " " + broadcast.getData());
            }
        }
    }

    /** The JSON after a step's first two words, if any. */
    private static Object arguments(String[] parts) throws Exception {
        // A step without a third part sends null as the arguments.
        return parts.length > 2 ? toJava(new JSONTokener(parts[2]).nextValue()) : null;
    }

    /** A JSON object becomes a Map, an array a byte[] (Dart's Uint8List), a whole number an Integer. */
    static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            // Each element is read with getInt and cast, so 255 becomes byte -1, and non-numeric
            // elements throw.
            byte[] bytes = new byte[((JSONArray) json).length()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) ((JSONArray) json).getInt(i);
            }
            return bytes;
        }
        if (json instanceof Long) {
            // org.json gives a Long for whole numbers beyond int range. intValue keeps only the
            // low 32 bits, so such values wrap.
            return ((Long) json).intValue();
        }
        // Strings, booleans and doubles pass through unchanged, and JSON null becomes Java null.
        return json == JSONObject.NULL ? null : json;
    }
}
