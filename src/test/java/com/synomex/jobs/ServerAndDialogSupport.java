package com.synomex.jobs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.synomex.JobTestSupport;
import com.synomex.device.ReplacementServer;
import com.synomex.model.AuthenticatedUser;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the settings, profile, posts and apps job tests: calls to the replacement server, dialogs. */
abstract class ServerAndDialogSupport extends JobTestSupport {

    /** POSTs a REST call to the replacement server as another client would, and returns its answer. */
    static JSONObject call(String name, JSONObject body, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ReplacementServer.get().restHost + "/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return new JSONObject(buf.toString(StandardCharsets.UTF_8));
        }
    }

    /** The signed-in user read again from the database. */
    static AuthenticatedUser reloadedUser() throws Exception {
        Field f = AuthenticatedUser.class.getDeclaredField("currentUser");
        f.setAccessible(true);
        f.set(null, null);
        return AuthenticatedUser.currentUser();
    }

    /** Presses a button of the dialog shown last. */
    static void pressOnLatestDialog(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the list in the dialog shown last. */
    static void chooseOnLatestDialog(int position) {
        Dialog d = ShadowDialog.getLatestDialog();
        android.widget.ListView list = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getListView() : ((android.app.AlertDialog) d).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's id (Settings.Secure.ANDROID_ID), which a real device always has. */
    @Before
    public void giveTheDeviceAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0f1e2d3c4b5a6978");
    }

    static final String ALICE = "5f1a000000000000000000a2";

    /** Runs the background sync until the contacts are stored; returns Alice. */
    static com.synomex.model.UserInfo syncContacts() throws Exception {
        com.synomex.App.startSync();
        final com.synomex.model.UserInfo[] alice = new com.synomex.model.UserInfo[1];
        waitFor(() -> {
            java.util.ArrayList<com.synomex.model.UserInfo> all = com.synomex.model.UserInfo.getAllUserDetails();
            if (all != null) for (com.synomex.model.UserInfo u : all) if (u != null && ALICE.equals(u.userId)) alice[0] = u;
            return alice[0] != null;
        }, 60);
        org.junit.Assert.assertNotNull("the sync stored no contacts", alice[0]);
        return alice[0];
    }

    /** The first view under root showing the given text. */
    static android.view.View findText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View v = findText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The server's copy of a message, as the other person (Alice) asks for it. */
    static JSONObject messageSeenByAlice(String messageId) throws Exception {
        String token = call("loginV2", new JSONObject().put("email", "alice@app.example").put("password", "alice-pass")
                .put("domain", "cherryconsulting"), java.util.Map.of("deviceid", "alice-web", "devicetype", "1")).getString("token");
        return call("getMessageDetailsByID", new JSONObject().put("messageID", messageId), java.util.Map.of("token", token));
    }

    /** The stored message of this conversation with the given text, or null. */
    static com.synomex.model.Message storedMessage(String target, String text) {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        try (android.database.Cursor c = ctx.getContentResolver().query(com.synomex.database.Tables.ChatMessageTableModel.CONTENT_URI,
                null, "target =? OR sender =?", new String[]{target, target}, null)) {
            if (c == null) return null;
            com.synomex.model.Message found = null;
            for (android.content.ContentValues cv : com.synomex.utils.SynomexHelper.getContentValueFromCursor(c, true)) {
                com.synomex.model.Message m = com.synomex.model.Message.getMessageFromContentValues(ctx, cv);
                if (m != null && m.getMessageText() != null && text.equals(m.getMessageText().getMsgData())) {
                    found = m;
                }
            }
            return found;
        }
    }

    /** Waits until the server holds the stored message with this text, and returns Alice's view of it. */
    static JSONObject waitForServerCopy(String target, String text) throws Exception {
        final JSONObject[] seen = new JSONObject[1];
        org.junit.Assert.assertTrue("the message did not reach the server", waitFor(() -> {
            try {
                com.synomex.model.Message m = storedMessage(target, text);
                return m != null && (seen[0] = messageSeenByAlice(m.getMessageId())).optInt("statusCode", -1) == 0;
            } catch (Exception e) {
                return false;
            }
        }, 30));
        return seen[0];
    }

    static final int OK = DialogInterface.BUTTON_POSITIVE;
}
