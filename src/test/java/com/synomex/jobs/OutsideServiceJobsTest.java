package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.synomex.DashboardActivity;
import com.synomex.GeoLeadAppCompactActivity;
import com.synomex.JobTestSupport;
import com.synomex.MainActivity;
import com.synomex.MapActivity;
import com.synomex.R;
import com.synomex.barcodereader.BarcodeCaptureActivity;
import com.synomex.model.LocationMapModel;
import com.synomex.payment.StripePaymentActivity;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.TopExceptionHandler;
import com.synomex.utils.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Screens whose work ends at a service outside this machine (billing, S3, Google maps, mail). */
public class OutsideServiceJobsTest extends JobTestSupport {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void job62_payWithCardEndsAtTheBillingStandInsUnpaidAnswer() throws Exception {
        loginBuiltInAccount();
        JSONObject payment = new JSONObject().put("key", "pk_test_local").put("pagetitle", "Membership")
                .put("amountlabel", "Pay $10.00").put("description", "One month");
        StripePaymentActivity screen = Robolectric.buildActivity(StripePaymentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StripePaymentActivity.class)
                        .putExtra("extra_stripe_payment", payment.toString())).setup().get();
        assertEquals("Membership", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        TextView pay = screen.findViewById(R.id.button_pay);
        assertEquals("Pay $10.00", pay.getText().toString());

        ViewGroup card = screen.findViewById(R.id.card_multiline_widget);
        ((EditText) card.getChildAt(0)).setText("4242 4242 4242 4241");
        ((EditText) card.getChildAt(1)).setText("12/40");
        ((EditText) card.getChildAt(2)).setText("123");
        pay.performClick();
        idle();
        assertNull("a card failing the check went out", ShadowToast.getLatestToast());

        ((EditText) card.getChildAt(0)).setText("4242 4242 4242 4242");
        pay.performClick();
        assertTrue("no answer from the payment service", waitFor(() -> ShadowToast.getLatestToast() != null, 20));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("not charged"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void job63_scannedCodeIsKeptAndTheBundleDownloadStopsBeforeS3() throws Exception {
        loginBuiltInAccount();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        BarcodeCaptureActivity.launchBarcodeReaderActivity(dashboard, true, false, new JSONObject().toString());
        Intent scan = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan).setup().get();
        EditText code = scanner.findViewById(R.id.edit_barcode_value);
        scanner.findViewById(R.id.button_done).performClick();
        assertEquals(scanner.getString(R.string.barcode_empty), code.getError().toString());
        assertFalse(scanner.isFinishing());

        String value = new JSONObject().put("appProjectId", "bundle" + System.currentTimeMillis()).put("url", "index.html")
                .put("replaceKey", new JSONObject().put("HOST", "127.0.0.1")).toString();
        code.setText(value);
        scanner.findViewById(R.id.button_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(dashboard).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        idle();
        assertEquals(value, new SynomexPref(dashboard).getValue("stargateUrl"));
        // The bucket is Amazon's: this build (not the code-scanning flavour) makes no S3 client, so nothing is fetched.
        String bundle = new JSONObject(value).getString("appProjectId") + ".zip";
        assertFalse(new File(Utility.getHtmlDirFromSandbox(), bundle).exists());
    }

    @Test
    public void job64_mapScreensWorkUpToGoogleServices() throws Exception {
        loginBuiltInAccount();
        LocationMapModel model = new LocationMapModel();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra("mapLocationModel", model)).setup().get();
        assertEquals("MAP", ((TextView) map.findViewById(R.id.toolbar).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.GONE, map.findViewById(R.id.tabs).getVisibility());
        map.findViewById(R.id.button_search_teacher).performClick();
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        // The map itself needs Google Play services: no place gets chosen, and Back hands the model back unchanged.
        map.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertNotNull(result.getParcelableExtra("mapLocationModel"));
        assertEquals(0.0, result.getDoubleExtra("extra_latitude", -1), 0);

        GeoLeadAppCompactActivity leads = Robolectric.buildActivity(GeoLeadAppCompactActivity.class).setup().get();
        String none = leads.getString(R.string.label_no_geo_leads_assigned);
        assertTrue("the lead list did not load", waitFor(() -> showsText(leads.findViewById(R.id.error_view), none), 30));

        // Bob's map screen saves where he is (its form post to the location service, with his web app token pair);
        // the app's nearby search, asked with its own pair near that place, finds him again.
        String news = "58aec0e5df0a79373b59c535";
        JSONObject bob = Peer.rest(null, "getAuthTokenSecretKeyV2", new JSONObject().put("uName", "Bob Baker")
                .put("orgID", "5f1a00000000000000000001").put("intID", news).put("uID", Peer.BOB_ID).put("cmdN", ""));
        JSONObject here = new JSONObject().put("tokenKey", bob.getString("authToken")).put("secretKey", bob.getString("authSecretKey"))
                .put("currentLocation", new JSONObject().put("latitude", 48.8584).put("longitude", 2.2945).put("address", "Champ de Mars"))
                .put("recordID", "");
        java.net.HttpURLConnection save = (java.net.HttpURLConnection) new java.net.URL("https://service.example/app/save_location").openConnection();
        save.setDoOutput(true);
        save.getOutputStream().write(("latLongAddressUpdate=" + java.net.URLEncoder.encode(here.toString(), "UTF-8")).getBytes());
        assertEquals(0, new JSONObject(new String(save.getInputStream().readAllBytes())).getInt("status"));
        // the web app screen keeps the app's token pair as it gets it
        com.synomex.synchronizer.GetAuthTokenSecretKeyV2ClientEvent.saveTokenSecretKey(
                answer(new com.synomex.synchronizer.GetAuthTokenSecretKeyV2ClientEvent(map, news, "")));
        JSONObject place = answer(new com.synomex.synchronizer.GetNearByPlacesClientEvent(map, 48.8600, 2.2950, 10000,
                "https://tracking.example/app/find_nearby_location")).getJSONArray("data").getJSONObject(0);
        assertEquals("Bob Baker", place.getString("restaurantName"));
        assertEquals("Champ de Mars", place.getString("address"));
    }

    /** The answer of one of the app's requests (failing on its error). */
    private static JSONObject answer(com.synomex.synchronizer.RESTClientRequest request) throws InterruptedException {
        Object[] out = new Object[1];
        request.setListener((error, answer, event) -> out[0] = error != null ? error : answer);
        request.setLooper(android.os.Looper.getMainLooper());
        request.fire();
        assertTrue("no answer", waitFor(() -> out[0] != null, 30));
        assertTrue(String.valueOf(out[0]), out[0] instanceof JSONObject);
        return (JSONObject) out[0];
    }

    @Test
    public void job66_crashReportIsSavedAndOfferedByMail() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            loginBuiltInAccount();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof TopExceptionHandler);
            File trace = new File(main.getFilesDir(), TopExceptionHandler.ExceptionReportFilename);

            // A worker thread crashes: the report is written there, the mail is offered on the main thread.
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("worker crash");
            });
            worker.start();
            worker.join();
            assertTrue("no report was written", trace.exists());
            idle();
            Intent mail = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("support@app-support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("worker crash"));
            assertFalse("the sent report was kept", trace.exists());
            // A report goes once: with none pending, nothing more is offered.
            ((TopExceptionHandler) handler).sendDebugReportToAuthor();
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
