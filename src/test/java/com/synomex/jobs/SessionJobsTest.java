package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.synomex.App;
import com.synomex.DashboardActivity;
import com.synomex.JobTestSupport;
import com.synomex.R;
import com.synomex.SettingCompatActivity;
import com.synomex.SplashHomeScreenActivity;
import com.synomex.TermsAndConditionAppCompactActivity;
import com.synomex.WebAppActivity;
import com.synomex.broadcastreceiver.NetworkChangeReceiver;
import com.synomex.database.Tables;
import com.synomex.model.AuthenticatedUser;
import com.synomex.pref.SynomexPref;
import com.synomex.service.SynomexService;
import com.synomex.socketio.SocketIOFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Accepting the terms, logging out, and the token refresh or forced logout behind every call. */
public class SessionJobsTest extends JobTestSupport {

    private SynomexPref pref;

    @Before
    public void resetSingletons() throws Exception {
        JobHelpers.resetSingletons();
        pref = new SynomexPref(JobHelpers.app());
    }

    /**
     * Calls still on their way when a test ends (a refresh refused after a logout logs out again) land in this
     * test's application, not in the next one's.
     */
    @After
    public void letCallsInFlightLand() throws Exception {
        waitFor(() -> false, 3);
    }

    /** Logs in and lets the calls the log-in starts settle; the session token. */
    private String loggedIn() throws Exception {
        loginBuiltInAccount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1500);
        return pref.getToken();
    }

    private static boolean sessionAlive(String token) throws Exception {
        return JobHelpers.post("getTags", new JSONObject(), token).optInt("statusCode", -1) != 1101;
    }

    @Test
    public void job14_logOutFromSettingsEndsTheSessionAndClearsTheAccount() throws Exception {
        String token = loggedIn();
        SettingCompatActivity settings = Robolectric.buildActivity(SettingCompatActivity.class).setup().get();
        // the logout goes over the socket, which the screen connects when it is not yet up
        assertTrue("no socket", waitFor(() -> SocketIOFactory.getInstance().isSocketIOConnected(), 20));
        settings.findViewById(R.id.tv_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        JobHelpers.nextOf(DashboardActivity.class, 20);
        assertTrue(settings.isFinishing());
        assertEquals("", pref.getUserId());
        assertEquals("", pref.getToken());
        assertFalse("the server still takes the token", sessionAlive(token));
    }

    @Test
    public void job14_theWebAppLogoutLinkLogsOutOnThisDevice() throws Exception {
        loggedIn();
        SplashHomeScreenActivity.launchWebAppActivity(JobHelpers.app());
        WebView view = JobHelpers.openWebApp(JobHelpers.nextOf(WebAppActivity.class, 5));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///app/applogout"));

        JobHelpers.nextOf(DashboardActivity.class, 5);
        assertEquals("", pref.getUserId());
        assertEquals("", pref.getToken());
    }

    @Test
    public void job14_endingAllOtherSessionsElsewhereLogsThisDeviceOut() throws Exception {
        loggedIn();
        // The app on screen, its service running and the network up: the socket connects.
        SplashHomeScreenActivity.launchWebAppActivity(JobHelpers.app());
        JobHelpers.openWebApp(JobHelpers.nextOf(WebAppActivity.class, 5));
        Robolectric.buildService(SynomexService.class).create();
        // A phone hands CONNECTIVITY_ACTION to an app targeting API 24+ only through receivers registered at run time
        // (Robolectric registers the manifest's receivers too, so the manifest must not be the one to name it).
        assertTrue("no run-time network receiver", shadowOf(JobHelpers.app()).getRegisteredReceivers().stream().anyMatch(w ->
                w.broadcastReceiver instanceof NetworkChangeReceiver && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertFalse("the manifest declares the network receiver", java.util.Arrays.stream(JobHelpers.app().getPackageManager()
                .getPackageInfo(JobHelpers.app().getPackageName(), android.content.pm.PackageManager.GET_RECEIVERS).receivers)
                .anyMatch(r -> r.name.equals(NetworkChangeReceiver.class.getName())));
        JobHelpers.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("no socket", waitFor(() -> SocketIOFactory.getInstance().isSocketIOConnected(), 20));
        assertTrue("the sync did not finish", waitFor(() -> AuthenticatedUser.currentUser().getContactSyncTime() > 0, 30));

        String other = JobHelpers.login("login@app.example", "YOUR_PASSWORD").getString("token");
        assertEquals(0, JobHelpers.post("terminateAllSessions", new JSONObject(), other).getInt("statusCode"));

        JobHelpers.nextOf(DashboardActivity.class, 20);
        assertEquals("", pref.getUserId());
    }

    @Test
    public void job15_anExpiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        String token = loggedIn();
        assertEquals(0, JobHelpers.post("expireSession", new JSONObject(), token).getInt("statusCode"));

        App.startSync();
        assertTrue("the token was not refreshed", waitFor(() -> !token.equals(pref.getToken()), 30));
        // Calls that met the old token meanwhile may refresh once more: the app ends with a token the server takes.
        assertTrue("no working token", waitFor(() -> {
            try {
                return sessionAlive(pref.getToken());
            } catch (Exception e) {
                return false;
            }
        }, 10));
        assertTrue(JobHelpers.count(Tables.UserTableModel.CONTENT_URI, "userId=?", JobHelpers.ALICE) > 0);
    }

    @Test
    public void job15_aRefusedRefreshForcesTheLogout() throws Exception {
        String token = loggedIn();
        // The session ends on the server (its refresh is refused from now on).
        assertEquals(0, JobHelpers.post("logout", new JSONObject(), token).getInt("statusCode"));

        App.startSync();
        JobHelpers.nextOf(DashboardActivity.class, 30);
        assertEquals("", pref.getUserId());
        assertEquals("", pref.getToken());
    }

    @Test
    public void job6_acceptingTheTermsRecordsItAndOpensTheWebApp() throws Exception {
        loggedIn();
        pref.setShowATAC(true);
        TermsAndConditionAppCompactActivity terms = Robolectric.buildActivity(TermsAndConditionAppCompactActivity.class).setup().get();
        terms.findViewById(R.id.button_eula_accept).performClick();

        JobHelpers.nextOf(WebAppActivity.class, 5);
        assertTrue(terms.isFinishing());
        assertTrue(pref.isAcceptedEULA());
        assertFalse(pref.isShowATAC());
    }
}
