package com.synomex.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;

import com.synomex.App;
import com.synomex.Foreground;
import com.synomex.JobTestSupport;
import com.synomex.R;
import com.synomex.WebAppActivity;
import com.synomex.device.DeviceApp;
import com.synomex.device.ReplacementServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What the jobs tests of the web-app, sync and session jobs need besides the app: calls to the replacement server as
 * another device or a web page makes them, counts of the app's rows, and the app's singletons that outlive one test.
 */
final class JobHelpers {

    static final String TEAM = "cherryconsulting";
    static final String ME = "5f1a000000000000000000a1";
    static final String ALICE = "5f1a000000000000000000a2";

    /** Singletons of the app that keep a context or a running flag from an earlier test. */
    private static final String[][] SINGLETONS = {
            {"com.synomex.synchronizer.MainSynchronizer", "instance"},
            {"com.synomex.synchronizer.GenericClientEventSynchroniser", "synchroniserMap"},
            {"com.synomex.synchronizer.RefreshTokenV2Task", "refreshTokenV2Task"},
            {"com.synomex.service.ChatManager", "instance"},
            {"com.synomex.gcm.GCMManager", "sharedInstance"},
    };

    private JobHelpers() {
    }

    static void resetSingletons() throws Exception {
        for (String[] s : SINGLETONS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // The foreground tracker registers with the application only once: the one of this test gets a fresh one.
        Field foreground = Foreground.class.getDeclaredField("instance");
        foreground.setAccessible(true);
        foreground.set(null, null);
        Foreground.init(App.getInstance());
        // No web app screen of an earlier test's application is open in this one.
        WebAppActivity.isOpen = false;
    }

    /** POST {REST host}/name with the JSON body (and the token header when given); the answer as JSON. */
    static JSONObject post(String name, JSONObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ReplacementServer.get().restHost + "/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(text.substring(0, text.indexOf('\n') > 0 ? text.indexOf('\n') : text.length()));
    }

    /** Logs in as a web page or another device does (loginV2); the whole answer. */
    static JSONObject login(String email, String password) throws Exception {
        JSONObject answer = post("loginV2", new JSONObject().put("email", email).put("password", password)
                .put("domain", TEAM).put("deviceType", 2).put("deviceID", "other-device"), null);
        if (answer.optInt("statusCode", -1) != 0) {
            throw new AssertionError("login refused: " + answer);
        }
        return answer;
    }

    /** Alice sends a text message to the built-in account from her own device; the message id. */
    static String aliceSends(String text) throws Exception {
        return aliceSends(new JSONObject().put("cT", 0).put("m", text));
    }

    /** Alice sends the given message (its content fields) to the built-in account; the message id. */
    static String aliceSends(JSONObject message) throws Exception {
        String token = login("alice@app.example", "alice-pass").getString("token");
        JSONObject answer = post("sendNewChatMessageV2", message.put("tID", ME).put("tT", 1), token);
        return answer.getString("messageID");
    }

    /** Rows of one of the app's tables matching the selection. */
    static int count(Uri table, String selection, String... args) {
        try (Cursor c = App.getInstance().getContentResolver().query(table, null, selection, args, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /** The next started screen of the given class, skipping others the app started meanwhile. */
    static Intent nextOf(Class<?> screen, long seconds) throws InterruptedException {
        final Intent[] found = new Intent[1];
        JobTestSupport.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, seconds);
        assertNotNull(screen.getSimpleName() + " was not started", found[0]);
        return found[0];
    }

    /** Opens the web app screen with the intent and waits until its WebView has loaded a page; the WebView. */
    static WebView openWebApp(Intent intent) throws InterruptedException {
        WebAppActivity web = Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webkitWebView1);
        assertTrue("the web app loaded no page", JobTestSupport.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null, 30));
        return view;
    }

    /** One column of all rows of one of the app's tables or views. */
    static List<String> values(Uri table, String column) {
        List<String> out = new ArrayList<>();
        try (Cursor c = App.getInstance().getContentResolver().query(table, null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                out.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return out;
    }

    static DeviceApp app() {
        return (DeviceApp) App.getInstance();
    }
}
