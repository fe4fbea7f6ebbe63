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
abstract class JobsfSupport extends JobTestSupport {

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

    static final int OK = DialogInterface.BUTTON_POSITIVE;
}
