package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.synomex.IPRectangleAnnotationActivity;
import com.synomex.JobTestSupport;
import com.synomex.LocationServiceActivity;
import com.synomex.R;
import com.synomex.SplashHomeScreenActivity;
import com.synomex.WebAppActivity;
import com.synomex.dao.AppMediaDetailsDAO;
import com.synomex.device.ReplacementServer;
import com.synomex.fragment.WebAppFragment;
import com.synomex.model.AppMediaDetails;
import com.synomex.model.AuthenticatedUser;
import com.synomex.service.UserManager;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.MediaCaptureActivity;
import com.synomex.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.io.FileOutputStream;

/** What a web page asks of the app through the JS bridge "Android" of the web app screen. */
public class WebBridgeJobsTest extends JobTestSupport {

    private WebAppActivity activity;
    private WebAppFragment fragment;
    private WebView webView;

    /** FileProvider keeps the folders it resolved in a static map; each test's app has folders of its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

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

    /** Runs a bridge call the way the WebView does: on its own Java bridge thread, which has a looper. */
    private static void onJavaBridgeThread(Runnable call) {
        HandlerThread bridgeThread = new HandlerThread("JavaBridge");
        bridgeThread.start();
        new Handler(bridgeThread.getLooper()).post(call);
    }

    private String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private JSONObject lastCallbackArgument(String function) throws Exception {
        String script = lastScript();
        assertNotNull("no script ran", script);
        assertTrue(script, script.startsWith("javascript:" + function + "("));
        Object value = new JSONTokener(script.substring(("javascript:" + function + "(").length(), script.length() - 1)).nextValue();
        assertTrue("the page gets a string, not an object: " + script, value instanceof JSONObject);
        return (JSONObject) value;
    }

    @Test
    public void job16_attachPhotoToWebFormUploadsItAndReportsFileStatus() throws Exception {
        WebAppFragment.WebAppJavascriptInterface bridge = openWebApp();
        String offlineId = "form-" + System.currentTimeMillis();
        bridge.LoadNativeFileUploadV2(new JSONObject().put("appID", "58aec0e5df0a79373b59c535")
                .put("callbackFunction", "photoTaken").put("offlineDataID", offlineId).put("step", "1").toString());
        ShadowActivityResult capture = nextForResult();
        assertEquals(MediaCaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        // The capture screen offers the camera and the picker; the user picks a photo already on the phone.
        MediaCaptureActivity screen = Robolectric.buildActivity(MediaCaptureActivity.class, capture.intent).setup().get();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        writePng(photo);
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(capture.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        JSONObject taken = lastCallbackArgument("photoTaken");
        String fileName = taken.getString("fileName");
        assertEquals(offlineId, taken.getString("offlineDataID"));
        assertTrue(new File(Utility.getHtmlDirFromSandbox(), fileName).exists());

        // The page submits the form while the photo is still going up: the answer waits for the upload.
        String form = new JSONObject().put("offlineDataID", offlineId).put("nextButtonCallback", "formSent").toString();
        onJavaBridgeThread(() -> bridge.sendOfflineMediaDetails(form));
        assertTrue("the form got no answer", waitFor(() -> String.valueOf(lastScript()).startsWith("javascript:formSent("), 30));
        JSONObject sent = lastCallbackArgument("formSent").getJSONArray("appMediaArrayForUploadArray").getJSONObject(0);
        assertEquals(fileName, sent.getString("fileNm"));
        AppMediaDetails row = AppMediaDetailsDAO.getAppMediaDetailsByFileName(activity, offlineId, fileName);
        assertEquals(1, row.getUploadStatus());
        assertEquals(row.getMediaID(), sent.getString("mediaID"));
        // The file host keeps the photo itself, not the form it went up in.
        java.net.HttpURLConnection stored = (java.net.HttpURLConnection) new java.net.URL(ReplacementServer.get().restHost + "/download").openConnection();
        stored.setRequestProperty("token", new SynomexPref(activity).getToken());
        stored.setRequestProperty("mediaID", row.getMediaID());
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(new File(Utility.getHtmlDirFromSandbox(), fileName).toPath()),
                stored.getInputStream().readAllBytes());

        bridge.getAllFileStatus(new JSONObject().put("offlineDataID", offlineId).put("appID", "58aec0e5df0a79373b59c535")
                .put("nextButtonCallback", "fileStatus").put("isGetAllFileStatus", true).toString());
        idle();
        JSONObject status = lastCallbackArgument("fileStatus").getJSONArray("appMediaArrayForUploadArray").getJSONObject(0);
        assertEquals(fileName, status.getString("fileNm"));
        assertEquals(1, status.getInt("status"));

        // A photo whose upload failed is sent again when the page asks; the page hears its new status.
        row.setUploadStatus(0);
        row.save(activity);
        bridge.retryFile(new JSONObject().put("offlineDataID", offlineId).put("fileNm", fileName)
                .put("appID", "58aec0e5df0a79373b59c535").toString());
        assertEquals(2, AppMediaDetailsDAO.getAppMediaDetailsByFileName(activity, offlineId, fileName).getUploadStatus());
        assertTrue("the retried upload did not finish", waitFor(() ->
                AppMediaDetailsDAO.getAppMediaDetailsByFileName(activity, offlineId, fileName).getUploadStatus() == 1, 30));
        idle();
        assertEquals(1, lastCallbackArgument("fileStatus").getJSONArray("appMediaArrayForUploadArray").getJSONObject(0).getInt("status"));
    }

    @Test
    public void galleryPhotoGoesThroughTheEditorWhenThePageAsksAndACancelledPickSendsNothing() throws Exception {
        WebAppFragment.WebAppJavascriptInterface bridge = openWebApp();
        String offlineId = "edit-" + System.currentTimeMillis();
        String request = new JSONObject().put("appID", "58aec0e5df0a79373b59c535").put("callbackFunction", "photoEdited")
                .put("offlineDataID", offlineId).put("skipCamera", true).put("LoadPhotoEditor", true).toString();
        bridge.LoadNativeFileUpload(request);
        Intent gallery = nextForResult().intent;
        MediaCaptureActivity picker = Robolectric.buildActivity(MediaCaptureActivity.class, gallery).setup().get();
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(gallery, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertTrue(AppMediaDetailsDAO.getAppMediaDetailsListByOfflineID(activity, offlineId).isEmpty());
        assertTrue(!String.valueOf(lastScript()).startsWith("javascript:photoEdited("));

        bridge.LoadNativeFileUpload(request);
        gallery = nextForResult().intent;
        picker = Robolectric.buildActivity(MediaCaptureActivity.class, gallery).setup().get();
        chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        writePng(photo);
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(activity).receiveResult(gallery, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        Intent annotate = nextForResult().intent;
        assertEquals(IPRectangleAnnotationActivity.class.getName(), annotate.getComponent().getClassName());
        IPRectangleAnnotationActivity editor = Robolectric.buildActivity(IPRectangleAnnotationActivity.class, annotate).setup().get();
        editor.findViewById(R.id.button_save).performClick();
        shadowOf(activity).receiveResult(annotate, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        String fileName = lastCallbackArgument("photoEdited").getString("fileName");
        assertTrue("the edited photo was not uploaded", waitFor(() -> {
            AppMediaDetails row = AppMediaDetailsDAO.getAppMediaDetailsByFileName(activity, offlineId, fileName);
            return row != null && row.getUploadStatus() == 1;
        }, 30));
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
        // Nothing stored yet: the page gets its own request back.
        bridge.getOfflineDataV2(new JSONObject().put("objParamsList", new JSONObject()).put("page", "start").toString());
        idle();
        assertEquals("start", lastCallbackArgument("handleOfflineData").getString("page"));
        assertTrue(!lastCallbackArgument("handleOfflineData").has("data"));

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
    public void sharedFileIsDownloadedAndOpenedOrItsFailureShown() throws Exception {
        WebAppFragment.WebAppJavascriptInterface bridge = openWebApp();
        String host = ReplacementServer.get().restHost;
        bridge.shareAppData(new JSONObject().put("type", "pdf").put("data", host + "/privacy").toString());
        Intent[] viewer = new Intent[1];
        assertTrue("no viewer opened", waitFor(() -> (viewer[0] = shadowOf(activity).getNextStartedActivity()) != null, 20));
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());

        bridge.shareAppData(new JSONObject().put("type", "pdf").put("data", host + "/reports/missing.pdf").toString());
        assertTrue("no failure shown", waitFor(() -> "File download failed.".equals(ShadowToast.getTextOfLatestToast()), 20));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void job21_setLandingPageIsStored() throws Exception {
        WebAppFragment.WebAppJavascriptInterface bridge = openWebApp();
        bridge.setLandingPage("{\"page\":\"reports\"}");
        assertEquals("{\"page\":\"reports\"}", new SynomexPref(activity)
                .getValue("setLandingPage_" + activity.getString(R.string.app_name)));
    }

    @Test
    public void job19_profilePageShowsOwnDataAndSavesEdits() throws Exception {
        WebAppFragment.WebAppJavascriptInterface bridge = openWebApp();
        AuthenticatedUser me = AuthenticatedUser.currentUser();
        bridge.sendProfileData("{}");
        idle();
        JSONObject shown = lastCallbackArgument("setProfileData");
        assertEquals(me.getEmail(), shown.getString("email"));
        assertTrue(shown.getBoolean("self"));

        UserManager users = UserManager.getInstance(activity);
        assertTrue("the socket did not connect", waitFor(users::isSocketIOConnected, 30));
        String name = "News Desk " + System.currentTimeMillis() % 1000;
        // Without the server connection nothing is saved: the user is told, and the app reconnects.
        SocketIOFactory.getInstance().disconnect();
        assertTrue(waitFor(() -> !users.isSocketIOConnected(), 10));
        bridge.saveFinalProfileData(new JSONObject().put("userId", me.getUserId()).put("userName", name).toString());
        idle();
        assertEquals(activity.getString(R.string.error_msg_server_connection_error), ShadowToast.getTextOfLatestToast());
        assertTrue("the app did not reconnect", waitFor(users::isSocketIOConnected, 30));
        assertTrue(!name.equals(AuthenticatedUser.currentUser().getName()));

        bridge.saveFinalProfileData(new JSONObject().put("userId", me.getUserId()).put("userName", name)
                .put("fieldTags", new JSONArray().put(new JSONObject().put("tagID", "5f1a000000000000000000t1")
                        .put("name", "Department").put("value", "Press"))).toString());
        assertTrue("no answer to updateProfileV2", waitFor(() -> activity.getString(R.string.msg_profile_updated)
                .equals(ShadowToast.getTextOfLatestToast()), 20));
        assertEquals(name, AuthenticatedUser.currentUser().getName());
        bridge.sendProfileData("{}");
        idle();
        JSONObject tag = lastCallbackArgument("setProfileData").getJSONArray("fieldTags").getJSONObject(0);
        assertEquals("Press", tag.getString("value"));
    }

    @Test
    public void job20_mapPickerAndPhotoAnnotationAnswerTheForm() throws Exception {
        WebAppFragment.WebAppJavascriptInterface bridge = openWebApp();
        String offlineId = "site-" + System.currentTimeMillis();
        JSONObject request = new JSONObject().put("pageTitle", "Site").put("nextButtonTitle", "Use this place").put("nextButtonCallback", "mapDone")
                .put("cancelButtonCallback", "mapCancelled").put("offlineDataID", offlineId).put("appID", "58aec0e5df0a79373b59c535");
        bridge.LoadMapView(request.toString());
        Intent pick = nextForResult().intent;
        assertEquals(LocationServiceActivity.class.getName(), pick.getComponent().getClassName());
        // The map itself comes from Google Play services, which this machine lacks: no place can be chosen.
        LocationServiceActivity picker = Robolectric.buildActivity(LocationServiceActivity.class, pick).setup().get();
        assertEquals("Use this place", ((android.widget.Button) picker.findViewById(R.id.button_next)).getText().toString());
        picker.findViewById(R.id.button_next).performClick();
        idle();
        assertEquals(picker.getString(R.string.location_not_selected), ShadowToast.getTextOfLatestToast());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals("site-", lastCallbackArgument("mapCancelled").getString("offlineDataID").substring(0, 5));

        // A plan photo of the form, annotated with one rectangle, goes back to the page and up to the file host.
        File plan = new File(Utility.getHtmlDirFromSandbox(), "plan_" + offlineId + ".png");
        writePng(plan);
        bridge.downloadPhoto(new JSONObject().put("fileName", plan.getName()).put("callbackFunction", "planDone")
                .put("offlineDataID", offlineId).put("appID", "58aec0e5df0a79373b59c535").put("isMapPlan", true).toString());
        Intent annotate = nextForResult().intent;
        assertEquals(IPRectangleAnnotationActivity.class.getName(), annotate.getComponent().getClassName());
        IPRectangleAnnotationActivity editor = Robolectric.buildActivity(IPRectangleAnnotationActivity.class, annotate).setup().get();
        View canvas = ((ViewGroup) editor.findViewById(R.id.annotation_container)).getChildAt(0);
        canvas.layout(0, 0, 400, 300);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 90, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 90, 0));
        editor.findViewById(R.id.button_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(activity).receiveResult(annotate, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
        String saved = lastCallbackArgument("planDone").getString("fileName");
        assertTrue(new File(Utility.getHtmlDirFromSandbox(), saved).exists());
        assertTrue("the plan was not uploaded", waitFor(() -> {
            AppMediaDetails row = AppMediaDetailsDAO.getAppMediaDetailsByFileName(activity, offlineId, saved);
            return row != null && row.getUploadStatus() == 1 && row.getImageType() == 3;
        }, 30));
    }

    private static void writePng(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
