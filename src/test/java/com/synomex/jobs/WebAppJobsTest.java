package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import com.synomex.AppTrackerActivity;
import com.synomex.DashboardActivity;
import com.synomex.JobTestSupport;
import com.synomex.MainActivity;
import com.synomex.SettingCompatActivity;
import com.synomex.SplashHomeScreenActivity;
import com.synomex.WebAppActivity;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.dto.Integration;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.R;
import com.synomex.widgets.MapAppView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/** The web app screen, its app token, its JS login bridge, deep links and its URL hooks. */
public class WebAppJobsTest extends JobTestSupport {

    private static final String NEWS_BYTES = "58aec0e5df0a79373b59c535";

    @Before
    public void resetSingletons() throws Exception {
        JobHelpers.resetSingletons();
    }

    @Test
    public void job2_newsBytesOpensWithAFreshAppTokenAndReusesItWhileValid() throws Exception {
        loginBuiltInAccount();
        SplashHomeScreenActivity.launchWebAppActivity(JobHelpers.app());
        Intent intent = JobHelpers.nextOf(WebAppActivity.class, 5);

        String url = shadowOf(JobHelpers.openWebApp(intent)).getLastLoadedUrl();
        Integration app = Integration.getIntegrationObj(JobHelpers.app(), NEWS_BYTES);
        assertTrue("the app token was not stored", app.getExpiredTime() > System.currentTimeMillis());
        assertTrue(url, url.startsWith("file:") && url.contains("home_58aeacc60a4d8ab00a029fd5.html?queryMode="));
        assertTrue(url, url.contains("&tokenKey=" + app.getTokenKey() + "&secretKey=" + app.getSecretKey()));
        assertTrue(url, url.contains("&domainName=" + JobHelpers.TEAM));

        // Opened again while the token is valid: the stored token is used, no new one is asked for.
        String again = shadowOf(JobHelpers.openWebApp(intent)).getLastLoadedUrl();
        assertTrue(again, again.contains("&tokenKey=" + app.getTokenKey()));
    }

    @Test
    public void job2_aChatMessagesAppCardOpensItsAppThroughTheMessageLookUps() throws Exception {
        AuthenticatedUser me = loginBuiltInAccount();
        JSONObject card = new JSONObject().put("appUrl", "/apps/news_bytes/view/:userID/:orgID").put("headerLabel", "Daily digest");
        String messageId = JobHelpers.aliceSends(new JSONObject().put("cT", 11).put("m", "Digest")
                .put("clickEvents", new JSONArray().put(card)));

        // The card of a message that names no app: its address (getAppUrlForMyBeepsAppsV2), then its app
        // (getMessageAppKey), then the app's token (getAuthTokenSecretKeyV2).
        WebAppActivity.loadWebPageForURL(JobHelpers.app(), "https://apps.example/card", null, null, null, messageId, null,
                MapAppView.VIEW_FROM_CHAT_CMD);
        Intent intent = JobHelpers.nextOf(WebAppActivity.class, 5);
        WebAppActivity web = Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webkitWebView1);
        assertTrue("no page loaded", waitFor(() -> shadowOf(view).getLastLoadedUrl() != null, 30));

        assertTrue(shadowOf(view).getLastLoadedUrl(),
                shadowOf(view).getLastLoadedUrl().endsWith("/apps/news_bytes/view/" + me.getUserId() + "/" + me.getOrgID()));
        assertEquals("Daily digest", web.getSupportActionBar().getTitle());
        Integration app = Integration.getIntegrationObj(JobHelpers.app(), NEWS_BYTES);
        assertTrue("the app token was not stored", app.getExpiredTime() > System.currentTimeMillis());
    }

    @Test
    public void job2_anAppTheServerDoesNotKnowShowsItsErrorAndClosesOnOk() throws Exception {
        loginBuiltInAccount();
        WebAppActivity.loadWebPageForURL(JobHelpers.app(), "https://apps.example/x", "5f1a0000000000000000dead", "Gone", "gone",
                true, false);
        WebAppActivity web = Robolectric.buildActivity(WebAppActivity.class, JobHelpers.nextOf(WebAppActivity.class, 5)).setup().get();
        assertTrue("no error shown", waitFor(() -> ShadowDialog.getLatestDialog() != null, 30));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Unknown user, team or app", message.getText().toString());
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
        assertNull(shadowOf((WebView) web.findViewById(R.id.webkitWebView1)).getLastLoadedUrl());
    }

    @Test
    public void job22_webAppUrlHooksOpenTheNativeTabsAndSettings() throws Exception {
        loginBuiltInAccount();
        SplashHomeScreenActivity.launchWebAppActivity(JobHelpers.app());
        WebView view = JobHelpers.openWebApp(JobHelpers.nextOf(WebAppActivity.class, 5));
        ShadowWebView web = shadowOf(view);

        String[] hooks = {"/appsTab", "/recentTab", "/contactsTab", "/filesTab"};
        Intent recent = null;
        for (int tab = 1; tab <= hooks.length; tab++) {
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "file:///app" + hooks[tab - 1]));
            Intent main = JobHelpers.nextOf(MainActivity.class, 5);
            recent = tab == 2 ? main : recent;
            assertEquals(hooks[tab - 1], tab, main.getIntExtra("selectedTab", -1));
            assertTrue(main.getBooleanExtra("isFromWebView", false));
        }
        // The main screen opens on the tab the link named (recent chats).
        MainActivity main = Robolectric.buildActivity(MainActivity.class, recent).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(main.getString(R.string.recent_tab), tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "file:///app/settingsTab"));
        JobHelpers.nextOf(SettingCompatActivity.class, 5);

        // Any other local link stays in the web view; an outside site opens in the browser, away from the bridge.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "file:///app/other.html");
        assertEquals("file:///app/other.html", web.getLastLoadedUrl());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/page"));
        assertEquals("file:///app/other.html", web.getLastLoadedUrl());
        Intent browser;
        do browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); while (!Intent.ACTION_VIEW.equals(browser.getAction()));
        assertEquals("https://elsewhere.example/page", browser.getDataString());
        // The local page reads no other origin or file, and takes no plain-http content.
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
    }

    @Test
    public void job13_aWebPageLogsInThroughTheNativeBridgeAndOpensTheMainScreen() throws Exception {
        // Logged out, the dashboard shows the web app's index page without auth.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        Intent intent = JobHelpers.nextOf(WebAppActivity.class, 10);
        WebView view = JobHelpers.openWebApp(intent);
        assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().endsWith("/WebHtml/index.html"));

        // The page logs in with the server and hands the answer to the app.
        JSONObject answer = JobHelpers.login("alice@app.example", "alice-pass");
        Object bridge = shadowOf(view).getJavascriptInterface("Android");
        Method login = bridge.getClass().getMethod("loginNativeCall", String.class);
        login.invoke(bridge, new JSONObject().put("response", answer).toString());

        JobHelpers.nextOf(MainActivity.class, 10);
        SynomexPref pref = new SynomexPref(JobHelpers.app());
        assertEquals(JobHelpers.ALICE, pref.getUserId());
        assertEquals(answer.getString("token"), pref.getToken());
        assertEquals(JobHelpers.ALICE, AuthenticatedUser.currentUser().getUserId());
        assertNotEquals(0, AuthenticatedUser.currentUser().getRoleId());
    }

    @Test
    public void job13_aSecondUserOnThisPhoneSeesOnlyTheirOwnChatsInRecent() throws Exception {
        PeopleJobsTest.loginAndSync();
        assertTrue("no recent chats synced", waitFor(() -> !RecentChatMessage.getRecentUserListV2(JobHelpers.app()).isEmpty(), 30));
        AppTrackerActivity.forceLogout(true);
        Robolectric.buildActivity(DashboardActivity.class).setup();
        WebView view = JobHelpers.openWebApp(JobHelpers.nextOf(WebAppActivity.class, 10));

        // Carol, of the same team but no member of Team Room, signs in from the web page.
        Object bridge = shadowOf(view).getJavascriptInterface("Android");
        bridge.getClass().getMethod("loginNativeCall", String.class).invoke(bridge,
                new JSONObject().put("response", JobHelpers.login("carol@second.example", "carol-pass")).toString());
        JobHelpers.nextOf(MainActivity.class, 10);
        assertTrue(RecentChatMessage.getRecentUserListV2(JobHelpers.app()).isEmpty());
    }

    @Test
    public void job5_aDeepLinkOpensTheNamedWebPage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("synomex://open?pageName=members_details_view_5af2f559d43b4e6c67f62a06&id=7"));
        Robolectric.buildActivity(DashboardActivity.class, link).setup();
        String url = shadowOf(JobHelpers.openWebApp(JobHelpers.nextOf(WebAppActivity.class, 10))).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:"));
        assertTrue(url, url.contains("/WebHtml/members_details_view_5af2f559d43b4e6c67f62a06.html?pageName=members_details_view_5af2f559d43b4e6c67f62a06&id=7"));
        // a link whose query names no page opens the start page with that query
        Robolectric.buildActivity(DashboardActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("synomex://open?id=7"))).setup();
        String start = shadowOf(JobHelpers.openWebApp(JobHelpers.nextOf(WebAppActivity.class, 10))).getLastLoadedUrl();
        assertTrue(start, start.contains("/WebHtml/index.html?id=7"));

        // signed in (the auto-login), the page opens as the app the team's settings name, with that app's token
        loginBuiltInAccount();
        assertTrue("syncOS's app id not stored", waitFor(() -> NEWS_BYTES.equals(AppConfigManager.getAppConfig().getAppIntID()), 30));
        Robolectric.buildActivity(DashboardActivity.class, link).setup();
        String signed = shadowOf(JobHelpers.openWebApp(JobHelpers.nextOf(WebAppActivity.class, 10))).getLastLoadedUrl();
        assertTrue(signed, signed.contains("members_details_view_5af2f559d43b4e6c67f62a06.html?pageName=") && signed.contains("&tokenKey="));
    }
}
