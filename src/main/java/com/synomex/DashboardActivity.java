/*
 * Acts as a launch router that decides which screen opens and then hands off to the web app
 * screen. onCreate colours the status bar and configures analytics. A push payload carrying "msg"
 * is then either opened directly in WebAppActivity or broadcast to one already open. Otherwise it
 * makes sure a user record exists, opens the barcode reader when Utility.isStarGateNext() holds,
 * shows terms when required, and opens WebAppActivity on a deep-linked page or index.html,
 * starting sync when a user id is stored. A scanned code returns through onActivityResult and
 * starts a zip download, whose TransferListener callbacks report progress, unpack the zip and open
 * the web app.
 */
package com.synomex;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minolor.firebaseutils.analytics.FirebaseAnalyticsMedium;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.android.gms.vision.barcode.Barcode;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.synomex.barcodereader.BarcodeCaptureActivity;
import com.synomex.dao.AppConfigsDAO;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.dto.Organization;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.service.IntegrationManager;
import com.synomex.synchronizer.SyncOSClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.Utility;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity implements TransferListener {
    /**
     * Page name taken from the "pageName" extra by loadBundleData and passed to the web app as its
     * last argument; empty when absent.
     */
    private String launchPageName = "";
    private static final int DOWNLOAD_SELECTION_REQUEST_CODE = 1;
    private static final int DOWNLOAD_IN_BACKGROUND_SELECTION_REQUEST_CODE = 2;
    /**
     * Created only once storage permission is granted after a scan; onStateChanged reads its zip
     * path, so transfer callbacks rely on it being set.
     */
    private DownloadS3FileUtility downloadS3FileUtility;
    /**
     * Created lazily by showOrHideProgressDialogPopup and set back to null whenever it is
     * dismissed.
     */
    private ProgressDialog progressDialog;
    private ProgressBar progress_bar;
    private SynomexPref chatPref;

    /**
     * NEW_TASK with CLEAR_TASK removes every activity in the target task, so the dashboard starts
     * as its new root.
     */
    public static void launchDashboardActivity(Activity activity) {
        Intent intent = new Intent(activity, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
    /**
     * The Context overload works outside an activity because FLAG_ACTIVITY_NEW_TASK is set.
     */
    public static void launchDashboardActivity(Context context) {
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
            window.setStatusBarColor(Color.parseColor(IntegrationManager.appStatusBarColor));
        }

        chatPref = new SynomexPref(getApplicationContext());

        new FirebaseAnalyticsMedium().configure(this);

        if (this.getIntent().getExtras() != null) {
            try {
                JSONObject data = new JSONObject();
                // Each extra is read with getString, so non-string extras come back null, and
                // JSONObject.put with a null value stores nothing for that key.
                for (String key : this.getIntent().getExtras().keySet()) {
                    Object value = this.getIntent().getExtras().getString(key);
                    Log.d("Key: ", "Key: " + key + " Value: " + value);
                    data.put(key, value);
                }
                Log.e("Notification Data :", "Notification Data :" + data.toString());
                // Only payloads with a "msg" key are treated as notifications; other extras fall
                // through to the normal launch.
                if (data.has("msg")) {
                    data.put("isRedirect", true);
                    Intent intent = new Intent("android.net.conn.NOTIFICATION");
                    // setPackage limits delivery of this broadcast to this app's own receivers.
                    intent.setPackage(getPackageName());
                    // The broadcast copy carries isRedirect but not isSyncChat, because isSyncChat
                    // is only added on the branch that starts WebAppActivity.
                    intent.putExtra("extra_notification_data", data.toString());

                    if (!WebAppActivity.isOpen) {
                        data.put("isSyncChat", true);
                        Intent intent1 = new Intent(this, WebAppActivity.class);
                        intent1.putExtra("extra_notification_data", data.toString());
                        startActivity(intent1);
                        if (!Utility.isEmpty(chatPref.getUserId())) {
                            App.startSync();
                        }
                        // Returning skips the rest of onCreate, including the second sync start
                        // near the end.
                        return;
                    } else {
                        // WebAppActivity is already open, so it gets the payload by broadcast and
                        // onCreate continues with the normal launch.
                        sendBroadcast(intent);
                    }
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        progress_bar = findViewById(R.id.progress_bar);
        int colorCode = Color.parseColor("#448aff");
        progress_bar.setProgressTintList(ColorStateList.valueOf(colorCode));
        AuthenticatedUser authUser = AuthenticatedUser.currentUser();
        // Ensures a current user exists before the later checks; when none is active a new one is
        // created and the others are deactivated.
        if (authUser == null) {
            AuthenticatedUser.createNewAndDeactivateAll();
            authUser = AuthenticatedUser.currentUser();
        }

        // In this mode the barcode reader opens with an empty JSON request and nothing else in
        // onCreate runs; its result arrives in onActivityResult.
        if (Utility.isStarGateNext()) {
            BarcodeCaptureActivity.launchBarcodeReaderActivity(DashboardActivity.this, true, false, new JSONObject().toString());
            return;
        }
        Utility.isCampusAffairsLive();
        chatPref.isAcceptedEULA();

        // The terms screen takes over only when the config enables it, a user id is stored and the
        // preference asks for it; returning here means sync is not started.
        if (AppConfigManager.getAppConfig().isEnableTermsCondition() && !Utility.isEmpty(chatPref.getUserId()) && chatPref.isShowATAC()) {
            TermsAndConditionAppCompactActivity.startActivity(this);
            return;
        }

        loadBundleData();


        if (getIntent().getData() != null) {

            Uri data = getIntent().getData();
            // Example: a data URI ending "?pageName=profile&x=1" gives queryString
            // "pageName=profile&x=1" and htmlPage "profile.html"; without a pageName parameter it
            // becomes "index.html", and a URI with no "?" leaves queryString null and htmlPage
            // empty.
            String[] uriParts = data.toString().split("\\?");
            String queryString = uriParts.length > 1 ? uriParts[1] : null;
            String htmlPage = "";
            if (queryString != null) {
                String pageName = data.getQueryParameter("pageName");
                // Without a pageName the deep link opens the start page.
                htmlPage = pageName != null ? pageName + ".html" : "index.html";
            }

            // Sends the query string and page to receivers listening for "DeepLinkingData"; no
            // package is set on this intent.
            Intent intent = new Intent("DeepLinkingData");
            intent.putExtra("extra_deep_link_query_string", queryString);
            intent.putExtra("extra_deep_link_page_name", htmlPage);
            sendBroadcast(intent);


            WebAppActivity.loadWebPageForURLWithOrWithoutAuth(this, htmlPage, false, true, true, !Utility.isEmpty(chatPref.getUserId()), AppConfigManager.getAppConfig().getAppIntID(), AppConfigManager.getAppConfig().getDefaultIntCmdName(), null, queryString);

        } else {
            // Without intent data, the page argument is launchPageName, or loadAppLinkData's
            // result when isRoofingSouthwest holds; since getData is null in this branch, that
            // result is null.
            WebAppActivity.loadWebPageForURLWithOrWithoutAuth(this, "index.html", false, true, true, !Utility.isEmpty(chatPref.getUserId()), AppConfigManager.getAppConfig().getAppIntID(), AppConfigManager.getAppConfig().getDefaultIntCmdName(), null, Utility.isRoofingSouthwest() ? loadAppLinkData() : launchPageName);
        }
        if (!Utility.isEmpty(chatPref.getUserId())) {
            App.startSync();
        }
    }

    /**
     * Reads "pageName" from the launch extras; a bundle without that key resets launchPageName to
     * empty, and no extras leave it unchanged.
     */
    private void loadBundleData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                launchPageName = bundle.containsKey("pageName") ? bundle.getString("pageName") : "";
            }
        }
    }


    /**
     * Under isGWCC the EULA is marked accepted in preferences; otherwise nothing changes.
     */
    private void showOrHideTermAndCondition() {
        if (Utility.isGWCC()) {
            new SynomexPref(this).setEULA(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Outside scan mode the dashboard only stays open when the user has accepted terms and no
        // token is stored; a missing user, unaccepted terms or a stored token all finish it. Under
        // isStarGateNext it stays open for the scan and download flow.
        if (!Utility.isStarGateNext()) {
            AuthenticatedUser authUser = AuthenticatedUser.currentUser();
            if (authUser != null && authUser.isTermsAndConditionAccepted()) {
                if (!Utility.isEmpty(new SynomexPref(getApplicationContext()).getToken())) {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Requests app configs through SyncOSClientEvent only when the network is up and the configs
     * call has not yet succeeded. The organisation's subdomain is sent, or null without an
     * organisation; a successful non-null reply is stored by AppConfigsDAO, and storage errors are
     * printed and ignored.
     */
    private void callSyncOsAPI() {
        if (!Utility.isNetworkAvailable(this)) {
            return;
        }
        if (AppConfigManager.isAppConfigsApiSuccess()) {
            return;
        }
        try {
            Organization organization = Organization.currentOrganization(this);
            String orgId = organization == null ? null : organization.getSubDomain();
            SyncOSClientEvent clientEvent = new SyncOSClientEvent(this, null, orgId);
            clientEvent.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object data, WebSocketClientEvent clientEvent) {
                    if (error == null && data != null) {
                        try {
                            AppConfigsDAO.addOrUpdateAppConfigItem((JSONObject) data, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The event is given the main looper before fire is called.
            clientEvent.setLooper(Looper.getMainLooper());
            clientEvent.fire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only request code 9001 with result data is handled; a missing extras bundle throws and
        // is caught by the outer catch.
        if (requestCode == 9001 && resultData != null) {
            try {
                String requestData = resultData.getExtras().getString("requestJsonStr");
                Barcode barcode = resultData.getParcelableExtra("Barcode");
                if (barcode != null) {
                    // A scanned barcode's displayValue replaces the requestJsonStr extra; the
                    // chosen string is saved under "stargateUrl" either way.
                    requestData = barcode.displayValue;
                }
                new SynomexPref(App.getInstance().getApplicationContext()).setValue("stargateUrl", requestData);
                final String launchUrl = requestData;

                // Storage write permission is requested before the download; if it is denied
                // nothing happens.
                new TedPermission(this)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                try {
                                    JSONObject obj = new JSONObject(launchUrl);
                                    String appId = obj.getString("appProjectId");
                                    // The "url" key must exist, as getString throws when it is
                                    // missing, but its value is not used further.
                                    obj.getString("url");
                                    JSONObject replaceKey = obj.getJSONObject("replaceKey");
                                    Iterator<String> keys = replaceKey.keys();
                                    JSONArray replaceKeyArr = new JSONArray();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        // Each replaceKey pair is flattened to one string joined
                                        // by "AND"; for example {"env":"prod"} becomes
                                        // "envANDprod".
                                        replaceKeyArr.put(key + "AND" + Utility.getStringObjectValue(replaceKey, key));
                                    }
                                    downloadS3FileUtility = new DownloadS3FileUtility(DashboardActivity.this, DashboardActivity.this);
                                    Utility.getStargateUrlData(appId, replaceKeyArr);
                                    // Downloads "<appProjectId>.zip"; this activity is the
                                    // listener, so progress and completion arrive in the
                                    // TransferListener methods below. A JSONException in this
                                    // block shows its message in a toast instead.
                                    downloadS3FileUtility.startDownload(appId + ".zip");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(DashboardActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                            }
                        })
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the dialog on first use with the given message; while one exists, a new title is
     * ignored. Hiding dismisses it and drops the reference, so calling with false when none exists
     * creates a dialog, dismisses it unshown and clears it again.
     */
    private void showOrHideProgressDialogPopup(boolean isShow, String title) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            progressDialog.setCancelable(false);
            // Below Lollipop the dialog window background is made transparent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.setMessage(title);
        }
        if (isShow) {
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Returns the "rid" query parameter of the launch URI, or null when there is no URI or no such
     * parameter.
     */
    private String loadAppLinkData() {
        String pageName = null;
        Intent intent = getIntent();
        if (intent.getData() != null) {
            Uri data = intent.getData();
            pageName = data.getQueryParameter("rid");
        }
        return pageName;
    }

    @Override
    public void onStateChanged(int id, TransferState newState) {
        // Only COMPLETED is acted on: the zip is unpacked into the sandbox HTML directory and
        // deleted, the dialog is hidden, the web app opens on index.html and this activity
        // finishes. Other states are ignored.
        if (newState == TransferState.COMPLETED) {
            System.out.println("AWS FILE STATE: " + newState);
            Utility.extractZipFileToHtmlDir(this, this.downloadS3FileUtility.getZipFile().getPath(), Utility.getHtmlDirFromSandbox().getAbsolutePath());
            Utility.deleteFile(this.downloadS3FileUtility.getZipFile().getPath());
            showOrHideProgressDialogPopup(false, "Downloading please wait...");
            WebAppActivity.loadWebPageForURLWithOrWithoutAuth(this, "index.html", true, true, true, !Utility.isEmpty(chatPref.getUserId()), AppConfigManager.getAppConfig().getAppIntID(), AppConfigManager.getAppConfig().getDefaultIntCmdName(), null, Utility.isRoofingSouthwest() ? loadAppLinkData() : launchPageName);
            finish();
        }
    }


    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        ConnectivityManager connManager = (ConnectivityManager) this.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connManager.getActiveNetworkInfo();
        Network net = connManager.getActiveNetwork();
        NetworkCapabilities nc = connManager.getNetworkCapabilities(net);
        // Without capabilities for the active network both speeds fall back to 0.
        int downSpeed = nc != null ? nc.getLinkDownstreamBandwidthKbps() : 0;
        int upSpeed = nc != null ? nc.getLinkUpstreamBandwidthKbps() : 0;

        String currentDateTimeString = DateFormat.getDateTimeInstance().
                format(new Date());
        // Example: 512 of 2048 bytes gives 0.25 * 100 = 25. Because the division is in float, a
        // zero bytesTotal yields NaN or infinity, which the int cast turns into 0 or
        // Integer.MAX_VALUE.
        int percentage = (int) (bytesCurrent / (float) bytesTotal * 100);
        progress_bar.setProgress(percentage);

        // The downstream figure is divided by 1024 before logging while the upstream figure is
        // logged as is.
        Log.d("TimeTakenDevice", "Percentage" + percentage + "% Time :" + currentDateTimeString + " downSpeed" + downSpeed / 1024 + " upSpeed" + upSpeed);
    }

    @Override
    public void onError(int id, Exception ex) {
        System.out.println("AWS ERROR: " + ex.getMessage());
        // String concatenation turns a null exception message into the text "null"; the transfer
        // is not retried here.
        Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
