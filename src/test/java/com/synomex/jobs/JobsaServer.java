package com.synomex.jobs;

import android.database.Cursor;
import android.net.Uri;

import com.synomex.App;
import com.synomex.device.DeviceApp;
import com.synomex.device.ReplacementServer;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What the jobs tests of the web-app, sync and session jobs need besides the app: calls to the replacement server as
 * another device or a web page makes them, counts of the app's rows, and the app's singletons that outlive one test.
 */
final class JobsaServer {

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

    private JobsaServer() {
    }

    static void resetSingletons() throws Exception {
        for (String[] s : SINGLETONS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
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
        String token = login("alice@app.example", "alice-pass").getString("token");
        JSONObject answer = post("sendNewChatMessageV2", new JSONObject().put("tID", ME).put("tT", 1).put("cT", 0)
                .put("m", text), token);
        return answer.getString("messageID");
    }

    /** Rows of one of the app's tables matching the selection. */
    static int count(Uri table, String selection, String... args) {
        try (Cursor c = App.getInstance().getContentResolver().query(table, null, selection, args, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    static DeviceApp app() {
        return (DeviceApp) App.getInstance();
    }
}
