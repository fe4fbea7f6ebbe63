/*
 * Splash screen that sends a logged-in user on to the web app and logs everyone else in
 * automatically. onResume treats a stored user id as logged in: it starts the app sync once, then
 * schedules the web app launch for 3 seconds later, and onPause cancels that launch. Without a
 * stored id, actionLogin checks the network, fetches the public IP and then calls the login API
 * with the fixed default credentials. onFinish receives the login result, stores a default
 * integration and its News Bytes command, runs the post-login setup and opens the web app. Each
 * failure shows a retry alert that restarts actionLogin.
 */
package com.synomex;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.synomex.constant.DefaultLoginDetails;
import com.synomex.dao.IntegrationCommandDAO;
import com.synomex.dao.IntegrationDAO;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.gcm.GCMManager;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Error;
import com.synomex.model.IntegrationCommand;
import com.synomex.model.dto.Integration;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.synchronizer.GetChatMessagesV5;
import com.synomex.synchronizer.GetUserSynoMexIntegrationsV2Rest;
import com.synomex.synchronizer.LoginClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

import java.io.File;

import org.json.JSONObject;

/**
 * The activity is also the login event's listener (set in callLoginApi), so its onFinish receives
 * the login outcome.
 */
public class SplashHomeScreenActivity extends BaseCompatActivity implements IWebSocketClientEvent {

    /**
     * Keeps the Runnable posted in onResume so that onPause can remove the same instance from the
     * view's queue.
     */
    private Runnable launchWebApp;
    /**
     * Guards App.startSync so that one activity instance calls it at most once, however often it
     * is resumed.
     */
    private boolean syncStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this has to come ahead
        // of setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_home_screen_layout);
        TextView tvHokuCampus = (TextView) findViewById(R.id.tvHokuCampus);
        tvHokuCampus.setTypeface(TypefaceUtils.getRobotoCondensedLightTypeface(this));

        TextView tvStayUpdated = (TextView) findViewById(R.id.tvStayUpdated);
        tvStayUpdated.setTypeface(TypefaceUtils.getRobotoCondensedLightTypeface(this));

        // The description block is shown only when Utility.isHokuCMS() is true; GONE also removes
        // the space it would take.
        showOrHideAppDescription(Utility.isHokuCMS());
    }

    private void showOrHideAppDescription(boolean show) {
        findViewById(R.id.layout_description).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isLogin = false;
        // Login state comes only from whether the stored user id is empty.
        SynomexPref synomexPref = new SynomexPref(App.getInstance().getApplicationContext());

        if(!Utility.isEmpty(synomexPref.getUserId())){
            isLogin = true;
        }

        if(isLogin){
            if (!syncStarted) {
                syncStarted = true;
                App.startSync();
            }
            // This runs on every onResume, so each resume while logged in schedules a launch
            // 3000 ms later; onPause cancels it. Posting on the view runs the Runnable on the
            // main thread.
            launchWebApp = new Runnable() {
                @Override
                public void run() {
                    launchWebAppActivity(SplashHomeScreenActivity.this);
                    SplashHomeScreenActivity.this.overridePendingTransition(0,0);
                    SplashHomeScreenActivity.this.finish();
                }
            };
            findViewById(R.id.splash_iv).postDelayed(launchWebApp, 3000L);
        }else {
            // With no stored user id, every resume starts the automatic login flow again.
            actionLogin();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (launchWebApp != null) {
            // Removing the callback stops the launch-and-finish from firing while paused; the next
            // resume posts a fresh one.
            findViewById(R.id.splash_iv).removeCallbacks(launchWebApp);
            launchWebApp = null;
        }
    }

    /**
     * Runs three stages in order: network check, public IP lookup, then callLoginApi. Each retry
     * button calls this method again from the start.
     */
    private void actionLogin () {
        try {
            boolean isNetworkAvailable = Utility.isNetworkAvailable(App.getInstance().getApplicationContext());

            if (!isNetworkAvailable) {
                Utility.showAlertMessage(this, R.string.network_connection_not_available, R.string.error_view_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        actionLogin();
                        dialog.dismiss();
                    }
                });
                return;
            }

            // Both outcomes go through runOnUiThread before showing a dialog or starting login, so
            // nothing depends on the thread the callback arrives on.
            Utility.getPublicIp(new IWebSocketClientEvent() {
                @Override
                public void onFinish(final Error err, Object result, WebSocketClientEvent event) {
                    if (err != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utility.showAlertMessage(SplashHomeScreenActivity.this, R.string.err_occurred_msg, R.string.error_view_retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        actionLogin();
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                        return;
                    }

                    // If there is neither an error nor a result, nothing follows: no alert and no
                    // login call.
                    if (result != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callLoginApi();
                            }
                        });
                    }
                }
            });
        }catch (Exception e){
            LogUtility.printErrorMessage(SplashHomeScreenActivity.class.getSimpleName(), e);
            Utility.showMessage(this, e.getMessage());
        }
    }

    private void callLoginApi() {
        try {
            // Logs in with the email, password and domain from DefaultLoginDetails, using the app
            // config's auth key as the access token. The outcome goes to onFinish in this class.
            LoginClientEvent loginEvent = new LoginClientEvent(App.getInstance().getApplicationContext(), DefaultLoginDetails.UserInfo.EMAIL_ID, DefaultLoginDetails.UserInfo.PASSWORD);
            loginEvent.setDomain(DefaultLoginDetails.UserInfo.DOMAIN_NAME);
            loginEvent.setAccessToken(AppConfigManager.getAppConfig().getAuthKey());
            loginEvent.setListener(this);
            loginEvent.setLooper(Looper.getMainLooper());
            loginEvent.fire();
        } catch (Exception e) {
            // Errors while building or firing the event are only printed, and no alert appears, so
            // the splash stays on screen.
            e.printStackTrace();
        }
    }

    /**
     * Returns the query string stored on the News Bytes command of the fixed integration id. If
     * the command is missing or its query mode is empty, the result is "queryMode=mylist".
     */
    public static String getQueryMode(Context context) {

        // Falls back to the default list mode when no stored query mode exists
        String queryMode = "queryMode=mylist";
        IntegrationCommand integrationCommand = IntegrationCommandDAO.getIntegrationCommand(context, "58aec0e5df0a79373b59c535", "News Bytes");
        if ( integrationCommand != null ) {
            queryMode = !TextUtils.isEmpty(integrationCommand.getQueryMode()) ? integrationCommand.getQueryMode() : "queryMode=mylist";
        }

        return queryMode;
    }

    public static void launchWebAppActivity( Context context ) {

        try {
            File file = new File(Utility.getHtmlDirFromSandbox() + File.separator + DefaultLoginDetails.UserInfo.FILENAME_OR_URL);
            // If the file exists, the result is its file: URI followed by "?" and the query mode,
            // e.g. "...?queryMode=mylist". Otherwise an empty URL is passed on.
            String urlOfHtmlToLoadInWebView = file.exists() ? Uri.fromFile(file).toString() + "?" + getQueryMode(context) : "";

            // Uses the same integration id and "News Bytes" name that getQueryMode looks up.
            WebAppActivity.loadWebPageForURL(context,
                    urlOfHtmlToLoadInWebView,
                    "58aec0e5df0a79373b59c535",
                    "News Bytes", "news_bytes", true, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish(Error err, Object result, WebSocketClientEvent event) {

        // On a login error, the retry restarts the whole flow, including the network check and the
        // IP lookup.
        if (err != null) {
            Utility.showAlertMessage(this, R.string.err_occurred_msg, R.string.error_view_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    actionLogin();
                    dialog.dismiss();
                }
            });
            return;
        }

        if (result != null) {
            try {
                // Builds the integration from the bundled JSON, links it to the logged-in user and
                // sets its load-from-client flag to 1. The /news_bytes command (order 1) is stored
                // under its id before the integration itself is saved.
                IntegrationDAO dao = new IntegrationDAO(this, new JSONObject(DefaultLoginDetails.UserInfo.integrationJson));
                Integration integration = dao.getIntegration();
                if (integration != null) {
                    integration.setAuthUserId(AuthenticatedUser.currentUser().getUserId());
                    integration.setLoadFromClient(1);
                    IntegrationCommandDAO integrationCommandDAO = new IntegrationCommandDAO(this);
                    JSONObject newsBytesCmdJson = new JSONObject("{\"cmd\" : \"/news_bytes\",\"fCmd\" : \"/news_bytes\",\"order\" : 1,\"ver\" : 1,\"dNm\" : \"News Bytes\"}");
                    integrationCommandDAO.updateIntegrationCommandForApps(newsBytesCmdJson, integration.getIntegrationId());
                    integration.save(this);
                }
                // These steps run even when no integration was parsed. An exception at any step
                // skips the steps after it, but the web app is still launched below.
                GCMManager.getInstance().sendRegistrationIDToServer();
                GetUserSynoMexIntegrationsV2Rest.getUserAppIntegrationsFromServer(App.getInstance().getApplicationContext(), true);
                // As after the other logins: the socket, the field tags and the first sync; then the
                // team's settings (syncOS, asked as on a reload request), which name the app (AID).
                SignupAppCompActivity.handleLoginResponseV2(this);
                GetChatMessagesV5.processReloadAppConfigData(new JSONObject().put("E", true));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Finishing removes the splash from the back stack, so Back does not return to it.
            launchWebAppActivity(this);
            finish();
        }
    }
}
