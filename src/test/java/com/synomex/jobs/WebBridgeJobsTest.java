package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;

import com.synomex.JobTestSupport;
import com.synomex.R;
import com.synomex.SplashHomeScreenActivity;
import com.synomex.WebAppActivity;
import com.synomex.dao.AppMediaDetailsDAO;
import com.synomex.fragment.WebAppFragment;
import com.synomex.model.AppMediaDetails;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.Utility;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Jobs 16-21: what a web page asks of the app through the JS bridge "Android" of the web app screen. */
public class WebBridgeJobsTest extends JobTestSupport {

    private WebAppActivity activity;
    private WebAppFragment fragment;
    private WebView webView;

    /** Logs in as the app does at its start and opens the web app screen the splash opens; returns its JS bridge. */
    private WebAppFragment.WebAppJavascriptInterface openWebApp() throws Exception {
        SplashHomeScreenActivity splash = Robolectric.buildActivity(SplashHomeScreenActivity.class).setup().get();
        Intent intent = nextStarted(splash, 60);
        assertNotNull("the auto-login did not finish", intent);
        activity = Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();
        fragment = (WebAppFragment) activity.getSupportFragmentManager().findFragmentByTag(WebAppFragment.TAG);
        webView = activity.findViewById(R.id.webkitWebView1);
        assertTrue("the web app loaded no page", waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null
                && shadowOf(webView).getJavascriptInterface("Android") != null, 30));
        return (WebAppFragment.WebAppJavascriptInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private JSONObject lastCallbackArgument(String function) throws Exception {
        String script = lastScript();
        assertNotNull("no script ran", script);
        assertTrue(script, script.startsWith("javascript:" + function + "("));
        String quoted = script.substring(("javascript:" + function + "(").length(), script.length() - 1);
        Object value = new JSONTokener(quoted).nextValue();
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject((String) value);
    }

    @Test
    public void job16_attachPhotoToWebFormUploadsItAndReportsFileStatus() throws Exception {
        WebAppFragment.WebAppJavascriptInterface bridge = openWebApp();
        String offlineId = "form-" + System.currentTimeMillis();
        bridge.LoadNativeFileUploadV2(new JSONObject().put("appID", "58aec0e5df0a79373b59c535")
                .put("callbackFunction", "photoTaken").put("offlineDataID", offlineId).put("step", "1").toString());
        ShadowActivityResult camera = nextForResult();
        assertEquals(Intent.ACTION_CHOOSER, camera.intent.getAction());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.sandrios.sandriosCamera.camera_video_file_path", photo.getPath()));
        idle();
        JSONObject taken = lastCallbackArgument("photoTaken");
        String fileName = taken.getString("fileName");
        assertEquals(offlineId, taken.getString("offlineDataID"));
        assertTrue(new File(Utility.getHtmlDirFromSandbox(), fileName).exists());

        assertTrue("the photo was not uploaded", waitFor(() -> {
            AppMediaDetails row = AppMediaDetailsDAO.getAppMediaDetailsByFileName(activity, offlineId, fileName);
            return row != null && row.getUploadStatus() == 1;
        }, 30));
        assertNotNull(AppMediaDetailsDAO.getAppMediaDetailsByFileName(activity, offlineId, fileName).getMediaID());

        bridge.getAllFileStatus(new JSONObject().put("offlineDataID", offlineId).put("appID", "58aec0e5df0a79373b59c535")
                .put("nextButtonCallback", "fileStatus").put("isGetAllFileStatus", true).toString());
        idle();
        JSONObject status = lastCallbackArgument("fileStatus").getJSONArray("appMediaArrayForUploadArray").getJSONObject(0);
        assertEquals(fileName, status.getString("fileNm"));
        assertEquals(1, status.getInt("status"));
    }

    private static final class ShadowActivityResult {
        Intent intent;
        int requestCode;
    }

    private ShadowActivityResult nextForResult() {
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("nothing was started for a result", next);
        ShadowActivityResult r = new ShadowActivityResult();
        r.intent = next.intent;
        r.requestCode = next.requestCode;
        return r;
    }

    @Test
    public void job17_offlineDataIsSavedAndHandedBackToThePage() throws Exception {
        WebAppFragment.WebAppJavascriptInterface bridge = openWebApp();
        JSONObject saved = new JSONObject().put("data", new JSONObject().put("draft", "roof 12"));
        bridge.setOfflineDataV2(saved.toString());
        bridge.getOfflineDataV2(new JSONObject().put("objParamsList", new JSONObject().put("k", 1)).put("page", "list").toString());
        idle();
        JSONObject handed = lastCallbackArgument("handleOfflineData");
        assertEquals("roof 12", handed.getJSONObject("data").getString("draft"));
        assertEquals("list", handed.getString("page"));

        bridge.saveOfflineData("{\"filter\":\"open\"}");
        assertEquals("{\"filter\":\"open\"}", new com.synomex.dao.IntegrationFilterDAO(activity)
                .getStoredIntegrationFilter(activity, "58aec0e5df0a79373b59c535").getFilterCriteria());
    }

    @Test
    public void job18_shareFromWebPageOpensMailAndStoresSettings() throws Exception {
        WebAppFragment.WebAppJavascriptInterface bridge = openWebApp();
        bridge.shareAppData(new JSONObject().put("type", "mail").put("data", "See the report").toString());
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("See the report", mail.getStringExtra(Intent.EXTRA_TEXT));

        bridge.shareAppData(new JSONObject().put("type", "settings").put("data", new JSONObject().put("units", "ft")).toString());
        idle();
        assertEquals("ft", new JSONObject(new SynomexPref(activity)
                .getValue("settings_" + activity.getString(R.string.app_name))).getString("units"));

        bridge.shareAppData(new JSONObject().put("type", "mail").toString());
        idle();
        assertEquals("Data is empty.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job21_setLandingPageIsStored() throws Exception {
        WebAppFragment.WebAppJavascriptInterface bridge = openWebApp();
        bridge.setLandingPage("{\"page\":\"reports\"}");
        assertEquals("{\"page\":\"reports\"}", new SynomexPref(activity)
                .getValue("setLandingPage_" + activity.getString(R.string.app_name)));
    }
}
