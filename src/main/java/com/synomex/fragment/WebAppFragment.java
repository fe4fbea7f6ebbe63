/*
 * Hosts a WebView screen for integration apps and local HTML pages, and connects it to native
 * features. onActivityCreated tries, in order, an error and refetch path, a file name or plain
 * URL, a map page and a notification URL. If none applies, it gets an auth token and secret key
 * through the client events answered in onFinish, then builds the final URL and loads it. Pages
 * call back through the WebAppJavascriptInterface registered as "Android" to pick or capture
 * photos, open map and annotation screens, store offline data and profile fields, and ask for
 * upload status. Photos are copied into the HTML sandbox directory, recorded as AppMediaDetails
 * under the page's offlineID and uploaded by RoofingUploader, with results returned to the page
 * through named JavaScript callbacks; jsResponseData, offlineID and instucationNumberClockIn carry
 * the latest page request across these asynchronous steps.
 */
package com.synomex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.synomex.App;
import com.synomex.AppTrackerActivity;
import com.synomex.BaseCompatActivity;
import com.synomex.IPRectangleAnnotationActivity;
import com.synomex.LocationServiceActivity;
import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.SettingCompatActivity;
import com.synomex.SignupAppCompActivity;
import com.synomex.WebAppCompActivity;
import com.synomex.backgroundtask.DownloadFile;
import com.synomex.backgroundtask.ProfileUploader;
import com.synomex.backgroundtask.RoofingUploader;
import com.synomex.constant.AppConstant;
import com.synomex.dao.AppMediaDetailsDAO;
import com.synomex.dao.IntegrationCommandDAO;
import com.synomex.dao.IntegrationDAO;
import com.synomex.dao.IntegrationFilterDAO;
import com.synomex.dao.OrganizationDAO;
import com.synomex.dao.UserFieldTagDAO;
import com.synomex.delegate.IUICallBack;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AppMediaDetails;
import com.synomex.model.AppOfflineData;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.ClickEvents;
import com.synomex.model.IntegrationCommand;
import com.synomex.model.IntegrationFilter;
import com.synomex.model.LocationMapModel;
import com.synomex.model.Message;
import com.synomex.model.OrgFieldTag;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.Signup.SignupWizard;
import com.synomex.model.UserFieldTag;
import com.synomex.model.UserInfo;
import com.synomex.model.dto.Integration;
import com.synomex.model.dto.Organization;
import com.synomex.model.jsModel.JSResponseData;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.service.AppConfigManager;
import com.synomex.service.ChatManager;
import com.synomex.service.IntegrationManager;
import com.synomex.service.UserManager;
import com.synomex.synchronizer.GetAppMessageQueryModeClientEvent;
import com.synomex.synchronizer.GetAuthTokenSecretKeyV2ClientEvent;
import com.synomex.synchronizer.GetMessageAppKeyClientEvent;
import com.synomex.synchronizer.GetMessageAppUrlForMBAppsV2;
import com.synomex.synchronizer.GetUserSynoMexIntegrationsV2Rest;
import com.synomex.synchronizer.SetAppsTokenClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.CameraManager;
import com.synomex.utils.CustomCameraManager;
import com.synomex.utils.FileUtility;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.MailUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.ScalingUtility;
import com.synomex.utils.UriUtility;
import com.synomex.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the IWebSocketClientEvent listener for the auth-token, apps-token, message-key and
 * query-mode client events it fires. Each event is given the main looper, so every reply reaches
 * onFinish on the UI thread, where it can touch views and load the WebView directly.
 */
public class WebAppFragment extends SupportBaseFragment implements IWebSocketClientEvent {
    /**
     * Groups the photos and offline records of one page form. initMemberVariables resets it to the
     * current time in milliseconds on every in-app navigation, and a page request that carries a
     * non-empty offlineDataID replaces it.
     */
    public String offlineID = null;
    private View rootView;
    public static final String TAG = "WebAppFragment";
    /**
     * Target URL. It starts as extra_web_url and is rewritten by loadUrl, by the query-mode
     * response and by the app-URL lookup before setWebView() loads it, so its final form depends
     * on which of those paths ran.
     */
    private String mUrl = "";
    private String mtitle = "";
    private String messageId = "";
    private String appUrl = "";
    private String integrationID = "";
    private String localUrl = "";
    private String command = "";
    /**
     * Read from isErrorDisplay. When true, onBackPressedFragment never steps back in web history,
     * and isNoAppsConfigured swaps the WebView for the error text if the refetch fails.
     */
    private boolean isErrorDiplay = false;
    /**
     * queryMode and fileName are copied from the auth response's command entry whose name matches
     * command; loadUrl builds an LFC page from a local file only when both are non-null.
     */
    private String queryMode = null;
    private String fileName = null;
    /**
     * Both come either from the auth response or from the cached Integration, and are substituted
     * into URLs by buildUrlWithSecretKey, getRedirectAppUrl and callGetMessageQueryModeAPI.
     */
    private String appAuthToken = "";
    private String appSecretKey = "";
    private boolean isAppCommand = false;
    /**
     * Request codes for the annotation editor. The plain-photo result arrives as
     * ACTION_REQUEST_EDITIMAGE, while the map snapshot and map plan results are uploaded as image
     * types 2 and 3, matching how the status lists group records.
     */
    public static final int ACTION_REQUEST_EDITIMAGE = 9000;
    public static final int ACTION_REQUEST_EDITIMAGE_MAP = 9004;
    public static final int ACTION_REQUEST_EDITIMAGE_MAP_PLAN = 9008;
    /**
     * Request code for the chooser that answers the page's file input, handled before all other
     * results in onActivityResult.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;

    private Uri mImageCaptureUri = null;
    /**
     * Camera output file of the last chooser. It is used when the chooser result comes back with a
     * null Intent, which is how a camera capture written to EXTRA_OUTPUT returns.
     */
    private Uri mCapturedImageURI;
    /**
     * WebView file-input callbacks: the single-Uri one for versions before Lollipop and the array
     * one from Lollipop on. Each is answered once in onActivityResult and then set to null, so a
     * later result can't reach an old callback.
     */
    private ValueCallback mFilePathCallback;
    private ValueCallback<Uri[]> mFilePathCallbackArray;
    /**
     * Last URL loaded inside the app. onPause writes it to preferences and onDestroy clears that
     * preference value.
     */
    public String lastUrl = "";
    /**
     * Last request from the page (callback name, app ID, colour, flags and the raw JSON). Activity
     * results read it after the page's call returns, so a newer page call overwrites what a
     * pending result will use.
     */
    private JSResponseData jsResponseData;
    private Toolbar toolbar;
    public static final int SELECT_GALLERY_IMAGE_CODE_WITHOUT_EDITOR = 7002;
    /**
     * Zero-based step number from the page's step field. saveAppMediaDetails stores new records
     * one higher, and startImageUpload and retryFileUploadClient copy the saved record's number
     * back here.
     */
    private int instucationNumberClockIn = 0;
    public HashMap<String, AppMediaDetails> hashMapFileUploadStatus = new HashMap<>();
    private ProgressDialog progressDialog;
    private boolean isLFC = false;
    private ProgressDialog downloadProgressDialog = null;
    private String notificationData = null;
    private boolean isHideMobileHeader = false;
    private String profileImagePath = null;
    private UserInfo userInfo = null;
    private boolean isEditBtnShown = false;
    private MenuItem menuItemEdit = null;
    private CameraManager mCameraManager;
    private AuthenticatedUser authUser;
    private WebView mWebView;
    /**
     * Time of the last handleNativeBack call that asked for a delayed finish.
     * onBackPressedFragment compares against it with a 2000 ms window.
     */
    private long previousTime = 0;
    SynomexPref synomexPref;
    /**
     * Activity class from Extra_Class_Activity. When Utility.isGWCC() holds and this is set, the
     * next back press opens the login screen and then clears it, so this happens only once.
     */
    Class<? extends Context> classPrevious = null;
    /**
     * Set by getAllFileStatus. Only when the page asked with isGetAllFileStatus true and a
     * callback name does updateFileStatus push upload results to the page.
     */
    private boolean isGetAllFileStatusCalled = false;
    private String fileStatusCallBackFunction = "";

    /**
     * The returned Intent has no target component. Only its extras matter, and their keys match
     * what onCreateView and the load methods read from the fragment arguments.
     */
    public static Intent loadWebPageForURL(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra("extra_web_url", url);
        return intent;
    }

    /**
     * For a map page: loadWebpage treats this URL as a file name inside the HTML sandbox, and uses
     * the LocationMapModel to seed jsResponseData before loading.
     */
    public static Intent loadWebPageForURL(Context context, String url, boolean isDlPage, LocationMapModel locationMapModel) {
        Intent intent = new Intent();
        intent.putExtra("extra_web_url_load_directly", url);
        intent.putExtra("isDlPage", isDlPage);
        intent.putExtra("locationMapModel", locationMapModel);
        return intent;
    }

    /**
     * A local file name, turned into a file URI when isLoadLocalHTML is true, or else used as a
     * plain URL by loadWebpageFromFileNameOrURL.
     */
    public static Intent loadWebPageForURLLocal(Context context, String url, boolean isLoadLocalHTML, boolean isHideMobileHeader ) {
        Intent intent = new Intent();
        intent.putExtra("extra_filename_url", url);
        intent.putExtra("isLoadLocalHtml", isLoadLocalHTML);
        intent.putExtra("extra_is_hide_mobile_header", isHideMobileHeader);

        return intent;
    }

    /**
     * Opens the bundled profile page from the sandbox for the given user. A null userInfo is still
     * stored under its key, and getProfileDetailsData then reports self as true and falls back to
     * the signed-in user.
     */
    public static Intent loadWebPageForURLProfileViewGWCC(Context context, String screenTitle, UserInfo userInfo, boolean isHideMobileHeader, boolean isEditBtnShown) {
        Intent intent = new Intent();
        intent.putExtra("extra_filename_url", "profile_58d2af8460b3a7cc4d45a2a9.html");
        intent.putExtra("isLoadLocalHtml", true);
        intent.putExtra("extra_is_hide_mobile_header", isHideMobileHeader);
        intent.putExtra("extra_screen_title", screenTitle);
        Bundle userInfoData = new Bundle();
        userInfoData.putParcelable("extra_user_details", userInfo);
        intent.putExtras(userInfoData);
        intent.putExtra("isEditBtnShown", isEditBtnShown);

        return intent;
    }
    public static Intent loadWebPageForURLProfileViewGWCC(Context context, String screenTitle, UserInfo userInfo, boolean isHideMobileHeader, boolean isEditBtnShown, int extra) {
        Intent intent = new Intent();
        intent.putExtra("extra_filename_url", "profile_58d2af8460b3a7cc4d45a2a9.html");
        intent.putExtra("isLoadLocalHtml", true);
        intent.putExtra("extra_is_hide_mobile_header", isHideMobileHeader);
        intent.putExtra("extra_screen_title", screenTitle);
        Bundle userInfoData = new Bundle();
        userInfoData.putParcelable("extra_user_details", userInfo);
        intent.putExtras(userInfoData);
        intent.putExtra("isEditBtnShown", isEditBtnShown);

        return intent;
    }

    /**
     * Adds Extra_Class_Activity, which loadWebpageFromFileNameOrURL copies into classPrevious for
     * the back-press handling in onBackPressedFragment.
     */
    public static Intent loadWebPageForURLLocal(Context context, String url, boolean isLoadLocalHTML, boolean isHideMobileHeader, Class<? extends Context> previousActivity ) {
        Intent intent = new Intent();
        intent.putExtra("extra_filename_url", url);
        intent.putExtra("isLoadLocalHtml", isLoadLocalHTML);
        intent.putExtra("extra_is_hide_mobile_header", isHideMobileHeader);
        intent.putExtra("Extra_Class_Activity", previousActivity);

        return intent;
    }

    /**
     * The same flag is written under isFromNotification and isIncomingCall. loadLastWebPage loads
     * the URL directly only when isFromNotification is true.
     */
    public static Intent loadWebPageForURLDirect(Context context, String url, boolean isFromNotification) {
        Intent intent = new Intent();
        intent.putExtra("extra_web_url_load_directly", url);
        intent.putExtra("isFromNotification", isFromNotification);
        intent.putExtra("isIncomingCall", isFromNotification);
        return intent;
    }

    /**
     * Also looks up the stored Integration so the header flag follows its isHideMobileHeader
     * setting. With no stored integration the key is left out, and getBoolean in onCreateView then
     * yields false.
     */
    public static Intent loadWebPageForURL(Context context, String url, String localUrl, String appUrl, String title, String messageId, String integrationID, String appCommand) {
        Intent intent = new Intent();
        intent.putExtra("extra_web_url", url);
        intent.putExtra("extra_local_url", localUrl);
        intent.putExtra("extra_web_integrationId", integrationID);
        intent.putExtra("extra_messageId", messageId);
        intent.putExtra("extra_screen_title", title);
        intent.putExtra("extra_app_url", appUrl);
        intent.putExtra("extra_app_command", appCommand);


        IntegrationDAO integrationDAO = new IntegrationDAO(context);

        Integration integration = integrationDAO.getIntegrationDetails(integrationID);
        if (integration != null) {
            intent.putExtra("extra_is_hide_mobile_header", integration.isHideMobileHeader());
        }

        return intent;
    }

    public static Intent loadWebPageForURL(Context context, String url, String integrationID, String title) {
        Intent intent = new Intent();
        intent.putExtra("extra_web_url", url);
        intent.putExtra("extra_web_integrationId", integrationID);
        intent.putExtra("extra_screen_title", title);
        return intent;
    }

    public static Intent loadWebPageForURL(Context context, String url, String integrationID, String title, String command, boolean isAppCommand, boolean isHideMobileHeader) {
        Intent intent = new Intent();
        intent.putExtra("extra_web_url", url);
        intent.putExtra("extra_web_integrationId", integrationID);
        intent.putExtra("extra_screen_title", title);
        intent.putExtra("extra_app_command", command);
        intent.putExtra("extra_is_app_command", isAppCommand);
        intent.putExtra("extra_is_hide_mobile_header", isHideMobileHeader);
        return intent;
    }

    /**
     * Sets extra_lfc. That switches loadUrl to the path that builds the URL from the command's
     * file name and query mode, and enables evalulateJavaScript.
     */
    public static Intent loadWebPageForURL(Context context, String url, String integrationID, String title, String command, boolean isAppCommand, boolean isLFC, boolean isHideMobileHeader) {
        Intent intent = new Intent();
        intent.putExtra("extra_web_url", url);
        intent.putExtra("extra_lfc", isLFC);
        intent.putExtra("extra_web_integrationId", integrationID);
        intent.putExtra("extra_screen_title", title);
        intent.putExtra("extra_app_command", command);
        intent.putExtra("extra_is_app_command", isAppCommand);
        intent.putExtra("extra_is_hide_mobile_header", isHideMobileHeader);
        return intent;
    }

    /**
     * Also carries extra_notification_data. getOfflineDataLocalV2 takes page and StudentType from
     * that JSON instead of from the page's own request.
     */
    public static Intent addExtraParamsForNotification(Context context, String url, String integrationID, String title, String command, boolean
            isAppCommand, boolean isLFC, boolean isHideMobileHeader, String extraParams) {
        Intent intent = new Intent();
        intent.putExtra("extra_web_url", url);
        intent.putExtra("extra_lfc", isLFC);
        intent.putExtra("extra_web_integrationId", integrationID);
        intent.putExtra("extra_screen_title", title);
        intent.putExtra("extra_app_command", command);
        intent.putExtra("extra_is_app_command", isAppCommand);
        intent.putExtra("extra_is_hide_mobile_header", isHideMobileHeader);
        intent.putExtra("extra_notification_data", extraParams);

        return intent;
    }

    /**
     * Arguments for the error path. isNoAppsConfigured refetches the user's integrations and shows
     * errorMessage only if that refetch returns nothing.
     */
    public static Intent showErrorMessage(Context context, boolean isError, String title) {
        Intent intent = new Intent();
        intent.putExtra("isErrorDisplay", isError);
        intent.putExtra("errorMessage", title);
        return intent;
    }

    /**
     * Used when a step's photo is replaced: deletes the old copy from the sandbox and stops its
     * uploader. Any failure is only printed, so the caller goes on to save the new record.
     */
    private static void stopUploadingAndDeletedOldImageFilefile(AppMediaDetails existingStoredAppMediaDetails) {

        try {
            RoofingUploader roofingUploader = RoofingUploader.getInstance(existingStoredAppMediaDetails);
            File file = new File(Utility.getHtmlDirFromSandbox() + File.separator + existingStoredAppMediaDetails.getFileName());
            file.delete();
            roofingUploader.stopUpload();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the stored record for this offlineID and step, or creates one, then fills it from the
     * file and saves it with status 2. A replaced record first loses its old file and upload.
     * Returns null only if the lookup or save throws.
     */
    public static AppMediaDetails saveAppMediaDetails(File file, String offlineID, int instructionNumber, String fileName, int imageType) {
        AppMediaDetails appMediaDetails = null;
        try {

            AppMediaDetailsDAO appMediaDetailsDAO = new AppMediaDetailsDAO(App.getInstance().getApplicationContext());
            appMediaDetails = appMediaDetailsDAO.getStoredAppMediaDetails(App.getInstance().getApplicationContext(), offlineID, instructionNumber);
            if (appMediaDetails == null) {
                appMediaDetails = new AppMediaDetails();
                // Integer.MAX_VALUE is left alone so the +1 can't overflow. For example, step
                // field "3" gives instucationNumberClockIn 2, and a new record is stored with
                // instruction number 3.
                if (instructionNumber != Integer.MAX_VALUE) {
                    appMediaDetails.setInstructionNumber(instructionNumber + 1);
                }

            }
            else {

                stopUploadingAndDeletedOldImageFilefile(appMediaDetails);
            }
            appMediaDetails.setOfflineDataID(offlineID);
            appMediaDetails.setFileName(file.getName());

            appMediaDetails.setImageType(imageType);
            appMediaDetails.setFileSizeBytes(String.valueOf(file.length()));
            appMediaDetails.setInstructionNumber(appMediaDetails.getInstructionNumber());
            // Status 2 is the same value retryFileUploadClient writes before it restarts an
            // upload.
            appMediaDetails.setUploadStatus(2);
            appMediaDetails.save(App.getInstance().getApplicationContext());

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return appMediaDetails;
    }

    /**
     * Writes a new offline-data record linking offlineDataID to the app ID, stamped with the
     * current time in UTC, each time an image upload starts.
     */
    public static void saveAppOfflineData(String offlineDataID, String appID) {
        AppOfflineData appOfflineData = new AppOfflineData();
        appOfflineData.setOfflineDataID(offlineDataID);
        appOfflineData.setIntID(appID);
        appOfflineData.setSendDate(Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS()));
        appOfflineData.save(App.getInstance().getApplicationContext());

    }

    public static WebAppFragment newInstance(final Bundle fragmentArgument) {
        WebAppFragment fragment = new WebAppFragment();
        fragment.setArguments(fragmentArgument);
        return fragment;
    }

    @Override
    public void initView(View rootView) {

    }

    /**
     * Only inflates the layout and copies the arguments into fields; no loading starts here.
     * Missing string keys read as null, and keys checked with containsKey fall back to null or
     * false.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        synomexPref = new SynomexPref(App.getInstance().getApplicationContext());
        rootView = inflater.inflate(R.layout.fragment_web_app_view, container, false);
        authUser = AuthenticatedUser.currentUser();
        mUrl = getArguments().getString("extra_web_url");
        mtitle = getArguments().getString("extra_screen_title");
        messageId = getArguments().getString("extra_messageId");
        appUrl = getArguments().getString("extra_app_url");
        integrationID = getArguments().getString("extra_web_integrationId");
        command = getArguments().getString("extra_app_command");
        isAppCommand = getArguments().getBoolean("extra_is_app_command");
        isLFC = getArguments().getBoolean("extra_lfc");
        localUrl = getArguments().getString("extra_local_url");
        notificationData = getArguments().containsKey("extra_notification_data") ? getArguments().getString("extra_notification_data") : null;
        isHideMobileHeader = getArguments().getBoolean("extra_is_hide_mobile_header");
        userInfo = getArguments().containsKey("extra_user_details") ? (UserInfo) getArguments().getParcelable("extra_user_details") : null;
        isEditBtnShown = getArguments().containsKey("isEditBtnShown") ? getArguments().getBoolean("isEditBtnShown") : false;
        return rootView;
    }

    /**
     * Setup order matters: the toolbar and camera manager come first, then each loader in turn.
     * The first loader that returns true owns the page and the rest are skipped, with the
     * authenticated app flow as the fallback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        showOrHideMobileHeader();
        mCameraManager = new CameraManager(getActivity());

        if (isNoAppsConfigured() == true) {
            return;
        }

        if (loadWebpageFromFileNameOrURL() == true) {
            return;
        }
        if (loadWebpage() == true) {
            return;

        }
        if (loadLastWebPage() == true) {
            return;
        }
        // Only reached when no direct loader applied. The loading wheel stays up until
        // onPageFinished or an error dialog hides it.
        showOrHideProgressDialog(true);

        startAuthenticationProcessAndLoadWebView();
    }

    /**
     * Loads extra_web_url_load_directly only when it came from a notification. lastUrl is recorded
     * even when nothing is loaded, so onPause may store that URL or null.
     */
    public boolean loadLastWebPage() {
        showOrHideProgressDialog(true);
        String url = null;
        url = getArguments().containsKey("extra_web_url_load_directly") ? getArguments().getString("extra_web_url_load_directly") : null;
        boolean isFromNotification = getArguments().containsKey("isFromNotification") ? getArguments().getBoolean("isFromNotification") : false;

        lastUrl = url;

        if (!TextUtils.isEmpty(url) && isFromNotification) {
            setWebView(url);
            return true;
        }
        return false;
    }

    /**
     * Handles the map page variant. The model's response data and the model itself go into
     * jsResponseData before loading, so later map callbacks can read them. Returns isDlPage, so a
     * false flag leaves loading to the next step.
     */
    private boolean loadWebpage() {

        String url = null;
        url = getArguments().containsKey("extra_web_url_load_directly") ? getArguments().getString("extra_web_url_load_directly") : null;
        boolean isDlPage = getArguments().containsKey("isDlPage") ? getArguments().getBoolean("isDlPage") : false;
        if (isDlPage) {
            LocationMapModel locationMapModel = getArguments().containsKey("locationMapModel") ? (LocationMapModel) getArguments().getParcelable("locationMapModel") : null;
            JSResponseData jsResponseData = new JSResponseData();
            jsResponseData.setResponseData(locationMapModel.getResponseData());
            jsResponseData.setLocationMapModel(locationMapModel);
            setJsResponseData(jsResponseData);
            setWebView(Uri.fromFile(new File(Utility.getHtmlDirFromSandbox() + File.separator + url)).toString());
        }
        return isDlPage;
    }

    /**
     * The toolbar shows only when neither the argument nor the default-custom-app config hides it.
     * This is done only when the host activity is a WebAppCompActivity.
     */
    private void showOrHideMobileHeader() {
        if (getActivity() instanceof WebAppCompActivity) {
            ((WebAppCompActivity) getActivity()).showOrHideToolbar(!isHideMobileHeader && !AppConfigManager.getAppConfig().isDefaultCustomApp());
        }

    }

    /**
     * With isErrorDisplay set, refetches the user's integrations. A non-null response restarts the
     * authenticated load, and otherwise the WebView is hidden and errorMessage is shown. Returns
     * the flag at once, so onActivityCreated stops while the request is in flight.
     */
    private boolean isNoAppsConfigured() {

        isErrorDiplay = getArguments().containsKey("isErrorDisplay") ? getArguments().getBoolean("isErrorDisplay") : false;
        if (isErrorDiplay) {
            showOrHideProgressDialog(true);
            GetUserSynoMexIntegrationsV2Rest.getUserAppIntegrationsFromServer(getActivity(), true, new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object response, WebSocketClientEvent event) {
                    try {
                        if (response != null) {
                            startAuthenticationProcessAndLoadWebView();
                        }
                        else {
                            showOrHideProgressDialog(false);
                            rootView.findViewById(R.id.webkitWebView1).setVisibility(isErrorDiplay ? View.GONE : View.VISIBLE);
                            rootView.findViewById(R.id.tvIncorrectAppConfig).setVisibility(isErrorDiplay ? View.VISIBLE : View.GONE);
                            if (isErrorDiplay) {
                                String errorMsg = getArguments().getString("errorMessage");
                                TextView tvIncorrectAppConfig = (TextView) rootView.findViewById(R.id.tvIncorrectAppConfig);
                                tvIncorrectAppConfig.setText(errorMsg);
                            }
                        }


                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return isErrorDiplay;

    }


    /**
     * Single reply handler for every fired client event. Any error or null response ends in the
     * error dialog, whose button finishes the activity; otherwise the branch is chosen by the
     * event's class.
     */
    @Override
    public void onFinish(final com.synomex.model.Error error, final Object response, WebSocketClientEvent clientEvent) {

        if (error != null || response == null) {
            showErrorAlertDialog(error != null ? error.getMsg() : null);
            return;
        }


        // An auth reply that fails validation has already shown its dialog. A page with a local
        // URL then needs its query mode, and an LFC page without a URL needs the matched command's
        // file name and query mode. Failing there stops the loop, because loadUrl would otherwise
        // fire the same auth event again.
        if (clientEvent instanceof GetAuthTokenSecretKeyV2ClientEvent) {
            if (parseGetAuthTokenSecretKeyV2Response(response) == false) {
                return;
            }
            if (!TextUtils.isEmpty(localUrl)) {
                callGetMessageQueryModeAPI();
            }
            else {
                if (isLFC && TextUtils.isEmpty(mUrl) && (fileName == null || queryMode == null)) {
                    showErrorAlertDialog(null);
                    return;
                }
                loadUrl();
            }
        }
        else if (clientEvent instanceof SetAppsTokenClientEvent) {

            if (!TextUtils.isEmpty(localUrl)) {
                callGetMessageQueryModeAPI();
            }
            else {
                loadUrl();
            }

        }
        else if (clientEvent instanceof GetMessageAppKeyClientEvent) {
            parseGetMessageAppKeyResponse(response);
        }
        else if (clientEvent instanceof GetAppMessageQueryModeClientEvent) {
            parseGetAppMessageQueryModeResponse(response);

        }

    }

    /**
     * Leaves the activity open in the default custom app, since there this screen has nothing
     * behind it to return to.
     */
    private void finishCurrentActivity() {
        if (!AppConfigManager.getAppConfig().isDefaultCustomApp()) {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * Turns special page URLs into native navigation; the first substring that matches wins. The
     * tabs map to MainActivity indexes 1 to 4, so ".../recentTab" opens tab 2. Logout always
     * finishes, settings opens on top of this screen, and the tab cases finish this screen unless
     * it is the default custom app.
     */
    private boolean handleNativeEvent(String url) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromWebView", true);
        if (url.indexOf("/applogout") != -1) {
            AppTrackerActivity.forceLogout(true);
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            return true;
        }
        else if (url.indexOf("/appsTab") != -1) {
            bundle.putInt("selectedTab", 1);
            MainActivity.launchMainActivity(getActivity(), bundle);
            finishCurrentActivity();
            return true;
        }
        else if (url.indexOf("/recentTab") != -1) {
            bundle.putInt("selectedTab", 2);
            MainActivity.launchMainActivity(getActivity(), bundle);

            finishCurrentActivity();

            return true;
        }
        else if (url.indexOf("/contactsTab") != -1) {
            bundle.putInt("selectedTab", 3);
            MainActivity.launchMainActivity(getActivity(), bundle);
            finishCurrentActivity();
            return true;
        }
        else if (url.indexOf("/filesTab") != -1) {
            bundle.putInt("selectedTab", 4);
            MainActivity.launchMainActivity(getActivity(), bundle);
            finishCurrentActivity();
            return true;
        }
        else if (url.indexOf("/settingsTab") != -1) {
            Intent intent = new Intent(getActivity(), SettingCompatActivity.class);
            startActivity(intent);
            return true;
        }


        return false;
    }

    private void handleNotificationJavascript() {
        if (!TextUtils.isEmpty(notificationData)) {
            if (!TextUtils.isEmpty(integrationID)) {
            }
        }
    }

    /**
     * For LFC pages with an integration, and only when Utility.isHokuFieldServicesScheduling()
     * holds, this hands the page its stored messages and saved filter criteria. It produces a call
     * such as setOfflineData([...],{...}). It stops quietly if there is no filter, no criteria or
     * no messages.
     */
    private void evalulateJavaScript() {
        if (isLFC && !TextUtils.isEmpty(integrationID)) {
            if (!Utility.isHokuFieldServicesScheduling()) return;
            JSONArray jsonArray = Message.getMessagesForIntegrationID(integrationID);
            IntegrationFilterDAO integrationFilterDAO = new IntegrationFilterDAO(App.getInstance().getApplicationContext());
            IntegrationFilter integrationFilter = integrationFilterDAO.getStoredIntegrationFilter(App.getInstance().getApplicationContext(), integrationID);
            if (integrationFilter == null)
                return;
            JSONObject filterCriteriaJson = integrationFilter.getFilterCriteriaJson();
            if (filterCriteriaJson == null) {
                return;
            }
            if (jsonArray != null) {
                // evaluateJavascript exists from KitKat on; older versions run the same call as a
                // javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript(String.format("javascript:setOfflineData(%s,%s)", jsonArray, filterCriteriaJson), null);
                } else {
                    mWebView.loadUrl(String.format("javascript:setOfflineData(%s,%s)", jsonArray, filterCriteriaJson));
                }

            }
        }
    }

    /**
     * Builds the final URL in mUrl, then loads it. LFC pages build a file URL from the command's
     * file name and query mode and add the keys; pages with both a URL and a local URL only add
     * the keys; all others go through getRedirectAppUrl. An empty result loads nothing.
     */
    private void loadUrl() {
        if (isLFC) {
            if (TextUtils.isEmpty(mUrl)) {
                if (fileName != null && queryMode != null) {
                    mUrl = Uri.fromFile(new File(Utility.getHtmlDirFromSandbox() + File.separator + fileName)).toString() + "?" + queryMode;
                }
                else {
                    // Missing file name or query mode: ask the server again and return. The reply
                    // comes back through onFinish, which shows an error instead of coming back
                    // here when they are still missing.
                    GetAuthTokenSecretKeyV2ClientEvent clientEvent = new GetAuthTokenSecretKeyV2ClientEvent(App.getInstance().getApplicationContext(), integrationID, command);
                    clientEvent.setLooper(Looper.getMainLooper());
                    clientEvent.setListener(this);
                    clientEvent.fire();
                    return;
                }

            }
            mUrl = buildUrlWithSecretKey();
        }
        else if (!TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(localUrl)) {
            mUrl = buildUrlWithSecretKey();
        }
        else {
            mUrl = getRedirectAppUrl();
        }
        if (!TextUtils.isEmpty(mUrl)) {
            setWebView();
        }

    }

    /**
     * Adds the auth parameters with "&", so mUrl must already have a query string. For example,
     * "…/form.html?mode=2" becomes "…?mode=2&tokenKey=T&secretKey=S&domainName=D&baseDomain=B".
     * domainName is added only when there is a current organization.
     */
    private String buildUrlWithSecretKey() {
        StringBuilder urlBuilder = new StringBuilder(mUrl);
        urlBuilder.append("&tokenKey=");
        urlBuilder.append(appAuthToken);
        urlBuilder.append("&secretKey=");
        urlBuilder.append(appSecretKey);
        Organization organization = Organization.currentOrganization(App.getInstance().getApplicationContext());
        if (organization != null) {
            urlBuilder.append("&domainName=");
            urlBuilder.append(organization.getSubDomain());

        }
        urlBuilder.append("&baseDomain=");
        urlBuilder.append(AppConfigManager.getAppConfig().getBaseDomainName());

        return urlBuilder.toString();
    }

    /**
     * Adds countryName (phone code and country name, separated by a space) and language with a
     * leading "?", so it suits only URLs without a query string, such as the local pages
     * loadWebpageFromFileNameOrURL passes in.
     */
    private String buildDeviceCountryNameAndLang(String url) {
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("?countryName=");
        urlBuilder.append(String.format("%s %s", Utility.getDefaultDeviceCountryPhoneCode(), Utility.getDefaultDeviceCountryName()));
        urlBuilder.append("&language=");
        urlBuilder.append(Utility.getDefaultDeviceLanguage());
        return urlBuilder.toString();
    }

    /**
     * A null or empty message falls back to the generic apps server error. Closing the alert
     * finishes the activity, and the loading wheel is hidden right away so the blank page isn't
     * left spinning behind the dialog.
     */
    private void showErrorAlertDialog(String error) {
        Utility.showAlertMessage(getActivity(), TextUtils.isEmpty(error) ? getString(R.string.error_msg_server_apps) : error, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        showOrHideProgressDialog(false);

    }

    /**
     * A message with no local URL and no app URL first has its app URL looked up in the
     * background. With no integration ID, the ID is asked for by message key. Otherwise the token
     * and key are fetched or reused. The lookup sets appUrl before calling back here, so it
     * doesn't run twice.
     */
    private void startAuthenticationProcessAndLoadWebView() {

        if (TextUtils.isEmpty(localUrl) && !TextUtils.isEmpty(messageId) && TextUtils.isEmpty(appUrl)) {
            fetchMessageAppURLAndOpenURL();
        }
        else if (TextUtils.isEmpty(integrationID)) {

            callGetMessageAppKeyAPI();
        }
        else {
            callGetAppsAuthTokenSecretKeyAPI();
        }
    }


    /**
     * Three URL shapes. An app command fills ":secretKey", ":commands" and ":deviceType" in mUrl
     * after the apps base URL. No message ID gives "<apps base>/validate/auth/<key>/2". A message
     * URL only gets ":secretKey" replaced, if present.
     */
    private String getRedirectAppUrl() {

        if (isAppCommand) {
            String deviceType = String.valueOf(AppConstant.DEVICE_TYPE);
            return new StringBuilder(Utility.getAppUrl(AppConstant.MessageType.TYPE_MAP_APP)).append(mUrl.replace(":secretKey",
                    appSecretKey).replace(":commands", command).replace(":deviceType", deviceType)).toString();
        }
        return TextUtils.isEmpty(messageId) ?
                new StringBuilder(Utility.getAppUrl(AppConstant.MessageType.TYPE_MAP_APP)).append("/validate/auth/").append(appSecretKey).append("/")
                        .append(2).toString()
                : mUrl.indexOf(":secretKey") != -1 ? mUrl.replace(":secretKey", appSecretKey) : mUrl;
    }

    /**
     * Reads data.integrationID and data.msgId. The integration ID is written back to the local
     * message only when msgId matches this screen's messageId, without regard to case. A missing
     * data object, an empty ID or a parse failure shows the error dialog.
     */
    private void parseGetMessageAppKeyResponse(Object response) {
        try {
            JSONObject jsonResults, dataObj;
            jsonResults = (JSONObject) response;
            dataObj = (JSONObject) Utility.getJsonObjectValue(jsonResults, "data");
            if (dataObj == null) {

                showErrorAlertDialog(null);
                return;
            }

            integrationID = (String) Utility.getJsonObjectValue(dataObj, "integrationID");
            String msgId = (String) Utility.getJsonObjectValue(dataObj, "msgId");
            if (TextUtils.isEmpty(integrationID)) {
                showErrorAlertDialog(null);
                return;
            }
            if (msgId.equalsIgnoreCase(messageId)) {
                Message.updateIntegrationID(getActivity(), msgId, integrationID);
            }
            callGetAppsAuthTokenSecretKeyAPI();

        }
        catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
            showErrorAlertDialog(null);

        }
    }


    /**
     * Validates and stores the token and key with their expiry (0 if absent), then goes through
     * cmdArray. For each command it saves the file name and query mode on the stored
     * IntegrationCommand. Returns true only when the token and key are present, there is no error,
     * and cmdArray exists.
     */
    private boolean parseGetAuthTokenSecretKeyV2Response(Object response) {
        try {
            JSONObject jsonResults;
            jsonResults = (JSONObject) response;
            appAuthToken = (String) Utility.getJsonObjectValue(jsonResults, "authToken");
            appSecretKey = (String) Utility.getJsonObjectValue(jsonResults, "authSecretKey");
            long expiredTime = jsonResults.has("expiredTime") ? jsonResults.getLong("expiredTime") : 0;
            JSONArray commandArray = (JSONArray) Utility.getJsonObjectValue(jsonResults, "cmdArray");
            String error = (String) Utility.getJsonObjectValue(jsonResults, "error");
            if (TextUtils.isEmpty(appAuthToken) || TextUtils.isEmpty(appSecretKey)) {
                showErrorAlertDialog(null);
                return false;
            }
            if (!Utility.isEmpty(error)) {
                showErrorAlertDialog(error);
                return false;
            }
            IntegrationDAO.updateIntegrationSecretKeyTime(integrationID, appSecretKey, appAuthToken, expiredTime);
            if (commandArray != null) {
                for (int i = 0; i < commandArray.length(); i++) {

                    JSONObject jsonObject = commandArray.getJSONObject(i);
                    String commandName = (String) Utility.getJsonObjectValue(jsonObject, "commandName");
                    String fileName = (String) Utility.getJsonObjectValue(jsonObject, "fn");
                    String queryMode = (String) Utility.getJsonObjectValue(jsonObject, "qm");
                    // Server names may start with "/", so "/schedule" matches a command of
                    // "schedule". Only the matching entry sets the fields loadUrl needs, and a
                    // later match in the array overwrites an earlier one.
                    String trimmedCommandName = (commandName.startsWith("/")) ? commandName.substring(1) : commandName;
                    if (TextUtils.equals(command, trimmedCommandName)) {
                        this.fileName = fileName;
                        this.queryMode = queryMode;
                    }
                    IntegrationCommand integrationCommand = IntegrationCommandDAO.getIntegrationCommand(getActivity(), integrationID, commandName);
                    if (integrationCommand != null) {
                        integrationCommand.setFileName(fileName);
                        integrationCommand.setQueryMode(queryMode);
                        integrationCommand.save(getActivity());
                    }

                }
                return true;
            }
            else {
                // A reply without a command array can't open any page, so it fails with its own
                // message rather than the generic one.
                showErrorAlertDialog("Command is empty.");
                return false;
            }

        }
        catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
            showErrorAlertDialog(null);
        }
        return false;
    }

    private void parseGetAppMessageQueryModeResponse(Object response) {
        try {
            JSONObject jsonResults;
            jsonResults = (JSONObject) response;
            String pathQueryMode = (String) Utility.getJsonObjectValue(jsonResults, "url");
            if (pathQueryMode != null) {
                mUrl = Uri.fromFile(Utility.getHtmlDirFromSandbox()).toString() + "/" + pathQueryMode;
                loadUrl();
                Message message = Message.getMessageForMessageID(messageId);
                if (message != null) {
                    message.setPathQueryMode(pathQueryMode);
                    message.update(App.getInstance().getApplicationContext());
                }
            }
            else {
                showErrorAlertDialog(null);
            }

        }
        catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
            showErrorAlertDialog(null);

        }
    }

    /**
     * Asks the server for the integration behind messageId and appUrl; the reply is handled by
     * parseGetMessageAppKeyResponse.
     */
    private void callGetMessageAppKeyAPI() {
        GetMessageAppKeyClientEvent getMessageAppKeyClientEvent = new GetMessageAppKeyClientEvent(App.getInstance().getApplicationContext(), messageId, appUrl);
        getMessageAppKeyClientEvent.setLooper(Looper.getMainLooper());
        getMessageAppKeyClientEvent.setListener(this);
        getMessageAppKeyClientEvent.fire();
    }

    /**
     * Reuses the stored token and key while they haven't expired, or in the offline case where
     * Utility.isCampusAffairs() holds, there is no network and the stored integration lacks one of
     * them. Otherwise it fetches new ones. Both conditions need a non-null integration, so the
     * getters are never called on null.
     */
    private void callGetAppsAuthTokenSecretKeyAPI() {
        Integration integration = Integration.getIntegrationObj(getActivity(), integrationID);
        boolean isCampusAffairsWithLocalToken = Utility.isCampusAffairs() && !Utility.isNetworkAvailable(getActivity()) && integration != null && (TextUtils.isEmpty(integration.getTokenKey()) || TextUtils.isEmpty(integration.getSecretKey()));
        if (isCampusAffairsWithLocalToken || !isIntegrationExpiredTime(integration)) {
            appSecretKey = integration.getSecretKey();
            appAuthToken = integration.getTokenKey();
            // With no URL yet but a local URL, the query mode must be fetched before anything can
            // load.
            if (TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(localUrl)) {
                callGetMessageQueryModeAPI();
            }
            else {

                loadUrl();
            }
            return;
        }
        GetAuthTokenSecretKeyV2ClientEvent clientEvent = new GetAuthTokenSecretKeyV2ClientEvent(getActivity(), integrationID, command);
        clientEvent.setLooper(Looper.getMainLooper());
        clientEvent.setListener(this);
        clientEvent.fire();
    }

    /**
     * A missing integration counts as expired, which forces a fresh fetch. Expiry is compared
     * against the current time in milliseconds.
     */
    private boolean isIntegrationExpiredTime(Integration integration) {
        return integration == null || (integration.getExpiredTime() < System.currentTimeMillis());
    }

    /**
     * Sends the token and key for this integration; its reply is handled by the
     * SetAppsTokenClientEvent branch of onFinish.
     */
    private void callSetAppsTokenAPI(String authToken, String secretKey) {
        SetAppsTokenClientEvent clientEvent = new SetAppsTokenClientEvent(App.getInstance().getApplicationContext(), integrationID, authToken, secretKey);
        clientEvent.setLooper(Looper.getMainLooper());
        clientEvent.setListener(this);
        clientEvent.fire();
    }

    /**
     * Fills ":secretKey" and ":tokenKey" in localUrl and puts the apps base URL in front of it,
     * keeping the result in localUrl, then asks the server for the page path.
     */
    private void callGetMessageQueryModeAPI() {
        if (TextUtils.isEmpty(localUrl))
            return;

        localUrl = localUrl.replace(":secretKey", appSecretKey).replace(":tokenKey", appAuthToken);
        localUrl = new StringBuilder(Utility.getAppUrl(AppConstant.MessageType.TYPE_MAP_APP)).append(localUrl).toString();
        GetAppMessageQueryModeClientEvent clientEvent = new GetAppMessageQueryModeClientEvent(App.getInstance().getApplicationContext(), localUrl);
        clientEvent.setLooper(Looper.getMainLooper());
        clientEvent.setListener(this);
        clientEvent.fire();
    }


    private void setupToolbar() {
        if (getActivity() instanceof WebAppCompActivity) {
            ((WebAppCompActivity) getActivity()).setTitle(mtitle);
        }
    }

    /**
     * The edit item starts hidden and titled Edit. It becomes visible in setProfileEdit after a
     * page finishes loading, and only when isEditBtnShown was passed in.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.settings_menu, menu);
        menuItemEdit = menu.findItem(R.id.action_edit_profile);
        menuItemEdit.setVisible(false);
        updateEditMenu(true);
    }

    /**
     * The edit item works as a toggle by its title. Edit sends the profile to the page's
     * editUserDetail and switches the title to Save. Save calls the page's saveProfileData, and
     * the title goes back to Edit only when saveFinalProfileData succeeds. Always returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtility.saveEventClickInfo("WebAppActivity, onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));
        int id = item.getItemId();
        JSONObject objectProfileData;

        switch (id) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_edit_profile:
                try {
                    if (menuItemEdit != null && menuItemEdit.getTitle().toString().equalsIgnoreCase(Utility.getResString(R.string.edit))) {
                        objectProfileData = getProfileDetailsData();
                        Utility.callJavaScriptFunction(getActivity(), mWebView, "editUserDetail", objectProfileData);
                        updateEditMenu(false);
                    }
                    else if (menuItemEdit != null && menuItemEdit.getTitle().toString().equalsIgnoreCase(Utility.getResString(R.string.save))) {
                        Utility.callJavaScriptFunction(getActivity(), mWebView, "saveProfileData", new JSONObject());

                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        return true;
    }

    /**
     * Returns true to leave the back press to the caller and false when it was handled here. When
     * Utility.isRoofingSouthwest() holds, the page gets nativeWebBackNav with the page name, and a
     * second press within 2000 ms of a delayed-finish request returns true.
     */
    public boolean onBackPressedFragment() {
        if (Utility.isRoofingSouthwest()) {
            try {
                if (mWebView == null || (previousTime + 2000) >= SynomexHelper.getCurrentDateTimeInMS()) {
                    return true;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pageName", getPageNameFromUrl(mWebView));
                Utility.callJavaScriptFunction(getActivity(), mWebView, "nativeWebBackNav", jsonObject);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        else if (Utility.isGWCC()) {
            if (classPrevious != null) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SignupAppCompActivity.class);
                intent.putExtra("mode", SignupWizard.LOGIN);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
                classPrevious = null;
            }

            return true;
        }
        else if (mWebView != null && !isErrorDiplay && mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        }
        return true;
    }

    /**
     * Clears the lastUrl preference that onPause wrote. Since pause always comes before destroy, a
     * stored value remains only for a screen that was paused but not destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        new SynomexPref(App.getInstance().getApplicationContext()).setValue("lastUrl", "");
    }

    /**
     * Clears pending notifications each time the screen comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utility.cancelNotification(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        new SynomexPref(App.getInstance().getApplicationContext()).setValue("lastUrl", lastUrl);
        hideKeyboard();
    }

    /**
     * Configures the WebView and loads mUrl as it is. JavaScript and DOM storage are on, file URLs
     * can't read other files or origins, and mixed content is blocked from Lollipop on.
     * setWebView(String) repeats this setup, so a settings change must be made in both.
     */
    private void setWebView() {
        mWebView = (WebView) rootView.findViewById(R.id.webkitWebView1);

        // enable Javascript
        WebSettings settings = mWebView.getSettings();

        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        setupDebuggingModeForWebView();
        // The bridge object is named "Android", so page scripts reach WebAppJavascriptInterface
        // methods as Android.<method>.
        mWebView.addJavascriptInterface(new WebAppFragment.WebAppJavascriptInterface(getActivity()), "Android");
        settings.setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        AuthWebViewClient authWebViewClient = new AuthWebViewClient();
        mWebView.setWebViewClient(authWebViewClient);
        mWebView.setWebChromeClient(webChromeClient);
        // Hardware layer from KitKat on and software layer before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }

        mWebView.loadUrl(mUrl);

    }

    private void setWebView(String url) {
        mWebView = (WebView) rootView.findViewById(R.id.webkitWebView1);

        // enable Javascript
        WebSettings settings = mWebView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setJavaScriptEnabled(true);
        setupDebuggingModeForWebView();
        mWebView.addJavascriptInterface(new WebAppFragment.WebAppJavascriptInterface(getActivity()), "Android");

        settings.setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        AuthWebViewClient authWebViewClient = new AuthWebViewClient();
        mWebView.setWebViewClient(authWebViewClient);
        mWebView.setWebChromeClient(webChromeClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }
        mWebView.loadUrl(Uri.decode(url));

    }

    /**
     * Methods exposed to page scripts. The WebView calls them on a background thread, not the UI
     * thread, so any method that touches views or dialogs posts that work with runOnUiThread.
     */
    public class WebAppJavascriptInterface {
        Context mContext;

        WebAppJavascriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Stores the page's offline data as the filter item of the current integration.
         */
        @JavascriptInterface
        public void saveOfflineData(String data) {
            IntegrationFilterDAO.updateIntegrationFilterItem(integrationID, data);
        }

        /**
         * Builds a LocationMapModel from the request and opens the location screen for a result.
         * The raw request is kept in the model so cancel callbacks can send it back.
         */
        @JavascriptInterface
        public void LoadMapView(String data) {

            parseJsResponseLoadMapView(data);

        }

        /**
         * Parses the request into jsResponseData first, so the annotation result can use its
         * colour, title and callback later. A file already in the sandbox is edited directly;
         * otherwise s3FilePath is downloaded and then edited. The edited copy is saved as
         * map_plan_<millis>.png.
         */
        @JavascriptInterface
        public void downloadPhoto(String data) {
            parseLoadNativeFileUploadJsResponseData(data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String filename = (String) Utility.getJsonObjectValue(jsonObject, "fileName");
                String s3FilePath = (String) Utility.getJsonObjectValue(jsonObject, "s3FilePath");
                String mediaID = (String) Utility.getJsonObjectValue(jsonObject, "mediaID");
                String offlineID = (String) Utility.getJsonObjectValue(jsonObject, "offlineID");
                String imageLocalPath = Utility.getHtmlDirFromSandbox() + File.separator + filename;

                File imagePath = new File(Utility.getHtmlDirFromSandbox() + File.separator + "map_plan_" + System.currentTimeMillis() + ".png");
                if (!TextUtils.isEmpty(filename) && new File(imageLocalPath).exists()) {
                    IPRectangleAnnotationActivity.start(getActivity(), imageLocalPath, imagePath.getAbsolutePath(), getJsResponseData().getColorCode(),
                            getJsResponseData().getPageTitle(), ACTION_REQUEST_EDITIMAGE_MAP_PLAN);
                }
                else if (!TextUtils.isEmpty(s3FilePath)) {
                    downloadFileImageIfRequired(s3FilePath);
                }
                else {
                    Toast.makeText(getActivity(), "url is empty", Toast.LENGTH_SHORT).show();
                }
            }

            catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * skipCamera opens the custom gallery, either through the photo editor (request 7000) or
         * straight to saving. Otherwise the camera opens with the instruction text, and the
         * library offered unless skipLibrary is set. The chosen image comes back in
         * onActivityResult.
         */
        @JavascriptInterface
        public void LoadNativeFileUploadV2(String data) {
            parseLoadNativeFileUploadJsResponseData(data);
            if (jsResponseData == null) {
                return;
            }
            if (jsResponseData.isSkipCamera()) {
                if (jsResponseData.isLoadPhotoEditor()) {
                    CustomCameraManager.launchCustomImageGallery(WebAppFragment.this, null, jsResponseData.getColorCode(), 7000);

                }
                else {
                    CustomCameraManager.launchCustomImageGallery(WebAppFragment.this, null, jsResponseData.getColorCode(),
                            SELECT_GALLERY_IMAGE_CODE_WITHOUT_EDITOR);
                }

            }
            else {
                CustomCameraManager.launchCameraFromFragment(WebAppFragment.this, !jsResponseData.isSkipLibrary(), jsResponseData.getInstructionText(), false);
            }
        }

        /**
         * Same handling as LoadNativeFileUploadV2; both share
         * parseLoadNativeFileUploadJsResponseData and the same results.
         */
        @JavascriptInterface
        public void LoadNativeFileUpload(String data) {
            parseLoadNativeFileUploadJsResponseData(data);
            if (jsResponseData == null) {
                return;
            }
            if (jsResponseData.isSkipCamera()) {
                if (jsResponseData.isLoadPhotoEditor()) {
                    CustomCameraManager.launchCustomImageGallery(WebAppFragment.this, null, jsResponseData.getColorCode(), 7000);

                }
                else {
                    CustomCameraManager.launchCustomImageGallery(WebAppFragment.this, null, jsResponseData.getColorCode(),
                            SELECT_GALLERY_IMAGE_CODE_WITHOUT_EDITOR);
                }

            }
            else {
                CustomCameraManager.launchCameraFromFragment(WebAppFragment.this, !jsResponseData.isSkipLibrary(), jsResponseData.getInstructionText(), false);
            }
        }

        /**
         * Shows the progress popup on the UI thread, then parses on this bridge thread.
         * setClockInCallbackFunction waits there, polling every 2000 ms, until running uploads
         * finish, so the wait blocks this thread and not the UI.
         */
        @JavascriptInterface
        public void sendOfflineMediaDetails(String data) {


            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showOrHideProgressDialogPopup(true);
                }
            });
            parseJsResponseDataSendOfflineMediaDetails(data);

        }

        @JavascriptInterface
        public void setOfflineDataV2(String data) {
            setOfflineDataLocal(data);
        }

        @JavascriptInterface
        public void getOfflineDataV2(String data) {
            getOfflineDataLocalV2(data);
        }

        // Shared data from Website
        @JavascriptInterface
        public void shareAppData(final String shareObj) {
            // Runs on the UI thread because each share type starts an activity or shows a toast.
            // The type is matched without regard to case, and an unknown type does nothing.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(shareObj);
                        String type = Utility.getStringObjectValue(jsonObject, "type");
                        Object data = Utility.getJsonObjectValue(jsonObject, "data");
                        if (!TextUtils.isEmpty(type) && data != null) {
                            if (type.equalsIgnoreCase("share")) {
                                MailUtility.shareTextMessage(getActivity(), data.toString(), false);
                            }
                            else if (type.equalsIgnoreCase("message")) {
                                Utility.shareTextViaMessageApp(getActivity(), data.toString());
                            }
                            else if (type.equalsIgnoreCase("mail")) {
                                MailUtility.shareTextViaMail(getActivity(), data.toString());
                            }
                            else if (type.equalsIgnoreCase("toast")) {
                                Utility.showMessage(getActivity(), data.toString());
                            }
                            else if (type.equalsIgnoreCase("calendar")) {
                                Utility.saveToCalendar(getActivity(), data.toString());
                            }
                            else if (type.equalsIgnoreCase("settings")) {
                                // Settings are also merged into the stored offline data under
                                // data.settings, so a later getOfflineDataV2 returns them. Both
                                // values must be valid JSON, or the merge is skipped with a
                                // printed error. Either way the settings are stored under the
                                // app-name key.
                                String localOfflineData = synomexPref.getValue("OfflineData_" + integrationID);
                                if (!TextUtils.isEmpty(localOfflineData)) {
                                    try {
                                        JSONObject localOfflineJSONObject = new JSONObject(localOfflineData);
                                        JSONObject jsonObjectData = (JSONObject) Utility.getJsonObjectValue(localOfflineJSONObject, "data");
                                        if (jsonObjectData != null)
                                            jsonObjectData.put("settings", new JSONObject(data.toString()));
                                        localOfflineJSONObject.put("data", jsonObjectData);
                                        synomexPref.setValue("OfflineData_" + integrationID, localOfflineJSONObject.toString());
                                    } catch (JSONException exception) {
                                        exception.printStackTrace();
                                    }
                                }
                                synomexPref.setValue("settings_" + Utility.getResString(R.string.app_name), data.toString());
                            }
                            else if (type.equalsIgnoreCase("web")) {
                                Utility.openBrowserIntent(getActivity(), data.toString());
                            }
                            else if (type.equalsIgnoreCase("pdf")) {
                                downloadFileIfRequired(data.toString(), type);
                            }
                        }
                        else {
                            Toast.makeText(getActivity(), "Data is empty.", Toast.LENGTH_SHORT).show();
                        }

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Stores the page's landing page under a key built from the app name.
         */
        @JavascriptInterface
        public void setLandingPage(String data) {
            saveLandingPageToLocal(data);
        }

        /**
         * Takes the login response from the page and runs the native login on the UI thread: it
         * saves the session, lets the signup screen finish its login handling, then uploads any
         * profile photo picked before login.
         */
        @JavascriptInterface
        public void loginNativeCall(final String data) {

            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonResults = new JSONObject(data);
                            JSONObject response =
                                    (JSONObject) Utility.getJsonObjectValue(jsonResults, "response");
                            if (response == null) {
                                return;
                            }
                            loginNativeCallParseResponse(getActivity(), response);
                            SignupAppCompActivity.handleLoginResponseGWCC(getActivity());
                            updateProfilePhoto(profileImagePath);
                        }
                        catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Finishes the activity at once.
         */
        @JavascriptInterface
        public void handleNativeBack() {
            getActivity().finish();
        }

        /**
         * With isFinishDelay the time is recorded and a toast is shown (finishDelayMsg or the
         * "press again" text), so a back press within 2000 ms exits. Without the flag the activity
         * finishes.
         */
        @JavascriptInterface
        public void handleNativeBack(String data) {
            try {
                if (TextUtils.isEmpty(data))
                    getActivity().finish();

                JSONObject jsonObject = new JSONObject(data);
                if (Utility.getJsonObjectBooleanValue(jsonObject, "isFinishDelay")) {
                    previousTime = SynomexHelper.getCurrentDateTimeInMS();
                    String msg = TextUtils.isEmpty(Utility.getStringObjectValue(jsonObject, "finishDelayMsg")) ? Utility.getResString(R.string
                            .msg_press_again_to_exit) : Utility.getStringObjectValue(jsonObject, "finishDelayMsg");
                    Toast.makeText(App.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
                else {
                    getActivity().finish();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Replies to the page's setProfileData with the profile JSON built by
         * getProfileDetailsData; the data argument is not read.
         */
        @JavascriptInterface
        public void sendProfileData(String data) {
            try {

                JSONObject jsonObject = getProfileDetailsData();
                Utility.callJavaScriptFunction(getActivity(), mWebView, "setProfileData", jsonObject);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Saves edited profile tags over the socket connection. With no connection it asks to
         * reconnect, shows an error and stops. On success it updates the local tag values and the
         * user name, uploads any pending photo, resets the menu title to Edit and shows a toast.
         */
        @JavascriptInterface
        public void saveFinalProfileData(String data) {

            try {
                JSONObject jsonObject = new JSONObject(data);
                String userId = Utility.getStringObjectValue(jsonObject, "userId");
                String userName = Utility.getStringObjectValue(jsonObject, "userName");
                UserManager userManager = UserManager.getInstance(getActivity());
                if (!userManager.isSocketIOConnected()) {
                    userManager.retryConnect();
                    Utility.showMessage(getActivity(), R.string.error_msg_server_connection_error);
                    return;
                }

                JSONArray jsonArray = (JSONArray) Utility.getJsonObjectValue(jsonObject, "fieldTags");

                userManager.updateAllProfileTags(jsonArray, userName, new ChatManager.DataListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        UserFieldTag.updateOrAddUserFieldTagValues(getActivity(), userId, jsonObject);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateEditMenu(true);
                                if (authUser != null && !TextUtils.isEmpty(userName)) {
                                    authUser.updateAuthUsername(userName);
                                }
                                if (!TextUtils.isEmpty(profileImagePath)) {
                                    updateProfilePhoto(profileImagePath);
                                }
                                Toast.makeText(getActivity(), Utility.getResString(R.string.msg_profile_updated), Toast.LENGTH_SHORT).show();

                            }
                        });

                    }

                    @Override
                    public void onError(JSONObject errorObj) {
                        Utility.showMessage(getActivity(), R.string.error_msg_server_connection_error);
                    }
                });

            }

            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Stores the page's status callback and flag, then replies at once with the current file
         * list. Later upload results are pushed the same way by updateFileStatus.
         */
        @JavascriptInterface
        public void getAllFileStatus(String requestData) {
            try {
                getAllFileStatusClient(requestData);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Needs offlineDataID, fileNm and appID. The upload restarts only if a stored record
         * matches that offline ID and file name.
         */
        @JavascriptInterface
        public void retryFile(String requestData) {
            try {
                if (TextUtils.isEmpty(requestData))
                    return;
                JSONObject jsonObject = new JSONObject(requestData);
                String offlineDataID = Utility.getStringObjectValue(jsonObject, "offlineDataID");
                String fileName = Utility.getStringObjectValue(jsonObject, "fileNm");
                String appID = Utility.getStringObjectValue(jsonObject, "appID");
                retryFileUploadClient(appID, fileName, offlineDataID);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * self is true when no other user was passed in. The name, ID, email and thumbnail then come
     * from the signed-in user, while orgID always does. fieldTags lists that user's tags. A put
     * failure leaves the object partly filled.
     */
    private JSONObject getProfileDetailsData() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("self", ((userInfo == null) ? true : false));

            jsonObject.put("name", Utility.getValidString((userInfo == null) ? authUser.getName() : userInfo.name));
            jsonObject.put("userId", Utility.getValidString(((userInfo == null) ? authUser.getUserId() : userInfo.userId)));
            jsonObject.put("email", Utility.getValidString(((userInfo == null) ? authUser.getEmail() : userInfo.emailAddress)));
            jsonObject.put("orgID", Utility.getValidString(authUser.getOrgID()));
            jsonObject.put("profileThumb", Utility.getValidString(((userInfo == null) ? authUser.getProfileThumbURL() :
                    userInfo.getProfileThumbURL())));
            jsonObject.put("fieldTags", getUserFieldTagJsonArr(((userInfo == null) ? authUser.getUserId() : userInfo.userId)));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * true shows the Edit title and false shows Save; onOptionsItemSelected uses the title to
     * decide what the next tap does.
     */
    private void updateEditMenu(boolean isEdit) {
        if (menuItemEdit != null) {
            menuItemEdit.setTitle(isEdit ? R.string.edit : R.string.save);
        }
    }

    /**
     * Lists the user's tag values as objects with value, name, tagID and userId, skipping tags
     * that have no org tag or no name. A null or empty list gives an empty array.
     */
    private JSONArray getUserFieldTagJsonArr(String userId) {
        ArrayList<UserFieldTag> contactFieldTagValues = UserFieldTagDAO.getAllUserFieldTagForUser(getActivity(), userId, 1);
        JSONArray jsonArray = new JSONArray();

        try {
            if (contactFieldTagValues == null || contactFieldTagValues.isEmpty()) return jsonArray;

            for (UserFieldTag tag : contactFieldTagValues) {
                if (tag == null || tag.getOrgFieldTag() == null)
                    continue;
                OrgFieldTag fieldTag = tag.getOrgFieldTag();
                if (fieldTag == null || TextUtils.isEmpty(fieldTag.getName()))
                    continue;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("value", tag.getValue());
                    jsonObject.put("name", fieldTag.getName());
                    jsonObject.put("tagID", tag.getTagId());
                    jsonObject.put("userId", userId);
                    jsonArray.put(jsonObject);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        return jsonArray;

    }

    /**
     * Never returns null: with no request stored yet it gives a fresh empty object, which is not
     * stored, so setters called on that object are lost.
     */
    public JSResponseData getJsResponseData() {
        return jsResponseData == null ? new JSResponseData() : jsResponseData;
    }

    public void setJsResponseData(JSResponseData jsResponseData) {
        this.jsResponseData = jsResponseData;
    }

    /**
     * Only opens the location screen; the result comes back to onActivityResult. A parse error
     * just prints.
     */
    private void parseJsResponseLoadMapView(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);
            LocationMapModel locationMapModel = getLocationMapModel(responseObj);
            if (locationMapModel != null) {
                locationMapModel.setResponseData(response);
                LocationServiceActivity.startActivityForResult(this, locationMapModel);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing keys fall back to defaults: latitude and longitude 0, colour "#448aff", map type 2
     * passed through getValidMapType, map snapshot on, and read-only and open-map-app off. A parse
     * error returns the model filled only up to the failing key.
     */
    private LocationMapModel getLocationMapModel(JSONObject locationMapObj) {
        LocationMapModel locationMapModel = new LocationMapModel();
        try {

            locationMapModel.setPageTitle((String) Utility.getJsonObjectValue(locationMapObj, "pageTitle"));
            locationMapModel.setNextButtonTitle((String) Utility.getJsonObjectValue(locationMapObj, "nextButtonTitle"));
            locationMapModel.setNextRedirectionURL((String) Utility.getJsonObjectValue(locationMapObj, "nextRedirectionURL"));
            locationMapModel.setNextButtonCallback((String) Utility.getJsonObjectValue(locationMapObj, "nextButtonCallback"));
            locationMapModel.setOfflineDataID(Utility.getStringObjectValue(locationMapObj, "offlineDataID"));
            locationMapModel.setAppID(Utility.getStringObjectValue(locationMapObj, "appID"));
            locationMapModel.setIsReadOnly(Utility.getJsonObjectBooleanValue(locationMapObj, "isReadOnly"));
            locationMapModel.setLatitude(locationMapObj.has("Latitude") ? locationMapObj.getDouble("Latitude") : 0);
            locationMapModel.setLongitude(locationMapObj.has("Longitude") ? locationMapObj.getDouble("Longitude") : 0);
            locationMapModel.setColorCode(locationMapObj.has("colorCode") ?
                    locationMapObj.getString("colorCode") : "#448aff");
            locationMapModel.setCancelButtonCallback((String) Utility.getJsonObjectValue(locationMapObj, "cancelButtonCallback"));
            locationMapModel.setAddressString((String) Utility.getJsonObjectValue(locationMapObj, "addressString"));
            locationMapModel.setMapType(LocationMapModel.getValidMapType(locationMapObj.has("mapType") ? Utility
                    .getJsonObjectIntValue(locationMapObj, "mapType") : 2));
            locationMapModel.setGetMapSnapShot(locationMapObj.has("getMapSnapShot") ?
                    Utility.getJsonObjectBooleanValue(locationMapObj, "getMapSnapShot") : true);
            locationMapModel.setOpenMapApp(Utility.getJsonObjectBooleanValue(locationMapObj, "openMapApp"));


        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return locationMapModel;

    }

    /**
     * Stores the callback and offline ID from the page, then replies with the uploaded file list
     * once uploads for that offline ID are done.
     */
    private void parseJsResponseDataSendOfflineMediaDetails(String response) {
        try {
            JSONObject jsonObjectResponse = new JSONObject(response);
            JSResponseData jsResponseData = new JSResponseData();
            jsResponseData.setCallbackfunction((String) Utility.getJsonObjectValue(jsonObjectResponse, "nextButtonCallback"));
            jsResponseData.setOfflineID(Utility.getStringObjectValue(jsonObjectResponse, "offlineDataID"));
            jsResponseData.setResponseData(response);
            setJsResponseData(jsResponseData);
            setClockInCallbackFunction();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces jsResponseData with the new request. offlineID changes only when the request has
     * one, and step "3" sets instucationNumberClockIn to 2. A step that isn't an integer throws
     * before the new data is stored, so the previous request stays in effect.
     */
    private void parseLoadNativeFileUploadJsResponseData(String response) {

        try {
            JSONObject jsonObjectResponse = new JSONObject(response);
            JSResponseData jsResponseData = new JSResponseData();
            jsResponseData.setAppID((String) Utility.getJsonObjectValue(jsonObjectResponse, "appID"));
            jsResponseData.setCallbackfunction((String) Utility.getJsonObjectValue(jsonObjectResponse, "callbackFunction"));
            jsResponseData.setSrcImageName((String) Utility.getJsonObjectValue(jsonObjectResponse, "src"));
            jsResponseData.setInstructionText((String) Utility.getJsonObjectValue(jsonObjectResponse, "instructionText"));
            jsResponseData.setSkipCamera(Utility.getJsonObjectBooleanValue(jsonObjectResponse, "skipCamera"));
            jsResponseData.setSkipLibrary(Utility.getJsonObjectBooleanValue(jsonObjectResponse, "skipLibrary"));
            jsResponseData.setLoadPhotoEditor(Utility.getJsonObjectBooleanValue(jsonObjectResponse, "LoadPhotoEditor"));
            jsResponseData.setDrawing(Utility.getJsonObjectBooleanValue(jsonObjectResponse, "isDrawing"));
            jsResponseData.setProfileImage(Utility.getJsonObjectBooleanValue(jsonObjectResponse, "isProfileImage"));
            jsResponseData.setColorCode(jsonObjectResponse.has("colorCode") ?
                    jsonObjectResponse.getString("colorCode") : "#448aff");
            jsResponseData.setMapPlan(Utility.getJsonObjectBooleanValue(jsonObjectResponse, "isMapPlan"));
            jsResponseData.setPageTitle((String) Utility.getJsonObjectValue(jsonObjectResponse, "pageTitle"));
            String offlineID = Utility.getStringObjectValue(jsonObjectResponse, "offlineDataID");
            String step = Utility.getStringObjectValue(jsonObjectResponse, "step");
            if (!TextUtils.isEmpty(offlineID)) {
                this.offlineID = offlineID;
            }
            if (!TextUtils.isEmpty(step))
                instucationNumberClockIn = Integer.parseInt(step) - 1;
            jsResponseData.setResponseData(response);
            setJsResponseData(jsResponseData);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the picked image into the sandbox under a new name, compresses it, and sends the name
     * and offline ID to the page's callback. A profile image only has its source path kept for a
     * later upload; any other image starts uploading right away.
     */
    private void saveImageToSyncHtmlFilesDir(Uri uri) {
        // save File

        try {
            if (uri == null) {
                Toast.makeText(getActivity(), "image capture error.", Toast.LENGTH_SHORT).show();
                return;
            }
            String path = UriUtility.getPath(App.getInstance().getApplicationContext(), uri);

            String fileName = generateImageFileNameByAppID(FileUtility.getExtensionWithDot(path));
            if (TextUtils.isEmpty(path))
                return;
            File fileUri = new File(path);
            File toFile = new File(Utility.getHtmlDirFromSandbox() + File.separator + fileName);
            if (copyFile(fileUri, toFile)) {
                Utility.compressImage(toFile);
                setNativeSelectedPhotoCallbackFunction(fileName, offlineID);
                if (jsResponseData != null && jsResponseData.isProfileImage()) {
                    profileImagePath = path;
                    return;
                }
                startImageUpload(fileName, offlineID);
            }

        }

        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the whole file with one transferTo from position 0. Returns false if the copy throws,
     * and closes both channels either way.
     */
    private boolean copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;
        boolean isSuccess = true;

        try {
            destination = new FileOutputStream(destFile).getChannel();
            source = new FileInputStream(sourceFile).getChannel();
            long count = 0;
            long size = source.size();
            source.transferTo(count, size, destination);
            source.close();
        }
        catch (Exception e) {

            e.printStackTrace();
            isSuccess = false;
        }
        finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }

        }
        return isSuccess;
    }

    /**
     * Uses the app ID and source name from the last page request, as image type 1.
     */
    private void startImageUpload(String fileName, String offlineID) {
        startImageUpload(fileName, offlineID, getJsResponseData().getAppID(), getJsResponseData().getSrcImageName(), 1);
    }

    /**
     * Records the offline data and the media record, keeps the record's step number, then uploads
     * the file. Success and failure both push the refreshed status list for that offline ID to the
     * page.
     */
    private void startImageUpload(String fileName, String offlineID, String appID, String srcImageName, int imageType) {
        File file = new File(Utility.getHtmlDirFromSandbox() + File.separator + fileName);
        saveAppOfflineData(offlineID, appID);
        AppMediaDetails appMediaDetails = saveAppMediaDetails(file, offlineID, instucationNumberClockIn,
                (!TextUtils.isEmpty(srcImageName)) ? srcImageName : fileName, imageType);
        instucationNumberClockIn = appMediaDetails.getInstructionNumber();
        if (appMediaDetails == null) {
            return;
        }
        RoofingUploader roofingUploader = RoofingUploader.getInstance(appMediaDetails);
        roofingUploader.setFilePath(file.getPath());
        roofingUploader.setAppID(appID);
        roofingUploader.setUiCallBack(new RoofingUploader.IUICallBackRoofing() {
            @Override
            public void onSuccess(ServiceRequest request) {
                if (request != null && request.getAppMediaDetails() != null) {
                    updateFileStatus(request.getAppMediaDetails().getOfflineDataID());
                }
            }

            @Override
            public void onFailure(ServiceRequest request) {
                if (request != null && request.getAppMediaDetails() != null) {
                    updateFileStatus(request.getAppMediaDetails().getOfflineDataID());
                }
            }

        });
        roofingUploader.startUpload();
    }

    /**
     * Pushes only when the page earlier asked for ongoing status with a callback name. Otherwise
     * upload results are kept but not reported.
     */
    private void updateFileStatus(String ofllineID) {
        if (isGetAllFileStatusCalled && !TextUtils.isEmpty(fileStatusCallBackFunction)) {
            JSONObject jsonObject = getAllFileStatusList(ofllineID);
            Utility.callJavaScriptFunction(getActivity(), mWebView, fileStatusCallBackFunction, jsonObject);
        }


    }

    /**
     * Sets the record back to status 2, saves it, and restarts its upload with the same status
     * callbacks as a first upload.
     */
    private void retryFileUploadClient(String appID, String fileNm, String offlineID) {
        File file = new File(Utility.getHtmlDirFromSandbox() + File.separator + fileNm);

        AppMediaDetails appMediaDetails = AppMediaDetailsDAO.getAppMediaDetailsByFileName(getActivity(), offlineID, fileNm);
        if (appMediaDetails == null) {
            return;
        }
        appMediaDetails.setUploadStatus(2);
        appMediaDetails.save(getActivity());
        instucationNumberClockIn = appMediaDetails.getInstructionNumber();
        RoofingUploader roofingUploader = RoofingUploader.getInstance(appMediaDetails);
        roofingUploader.setFilePath(file.getPath());
        roofingUploader.setAppID(appID);
        roofingUploader.setUiCallBack(new RoofingUploader.IUICallBackRoofing() {
            @Override
            public void onSuccess(ServiceRequest request) {
                if (request != null && request.getAppMediaDetails() != null) {
                    updateFileStatus(request.getAppMediaDetails().getOfflineDataID());
                }
            }

            @Override
            public void onFailure(ServiceRequest request) {
                if (request != null && request.getAppMediaDetails() != null) {
                    updateFileStatus(request.getAppMediaDetails().getOfflineDataID());
                }
            }
        });
        roofingUploader.startUpload();
    }

    /**
     * For example, app ID "A7" and ".jpg" give "A7_<millis>.jpg". With no app ID the name is only
     * "<millis>.jpg".
     */
    private String generateImageFileNameByAppID(final String extension) {
        try {
            if (!TextUtils.isEmpty(getJsResponseData().getAppID())) {
                return getJsResponseData().getAppID() + "_" + SynomexHelper.getCurrentDateTimeInMS() + extension;
            }

        }
        catch (Exception e) {

            e.printStackTrace();
        }

        return String.valueOf(System.currentTimeMillis()) + extension;

    }

    /**
     * Echoes the page's own request back with fileName and offlineDataID added. If the stored
     * request isn't valid JSON, an empty object is returned.
     */
    private JSONObject setFileNameAndOfflineIDToResponseData(String fileName, String offlineID) {
        try {
            JSONObject jsonObject = new JSONObject(getJsResponseData().getResponseData());
            jsonObject.put("fileName", fileName);
            jsonObject.put("offlineDataID", offlineID);
            return jsonObject;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Map variant: also adds the map's coordinates, file name and media ID, then calls the model's
     * nextButtonCallback rather than the request's callback.
     */
    private void setNativeSelectedPhotoCallbackFunction(String fileName, String offlineID, LocationMapModel locationMapModel) {
        JSONObject jsonObject = setFileNameAndOfflineIDToResponseData(fileName, offlineID);
        try {
            jsonObject.put("Latitude", locationMapModel.getLatitude());
            jsonObject.put("Longitude", locationMapModel.getLongitude());
            jsonObject.put("mapFileName", locationMapModel.getMapFileName());
            jsonObject.put("mapFileMediaID", locationMapModel.getOfflineDataID());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(String.format("javascript:" + locationMapModel.getNextButtonCallback() + "(%s)", jsonObject), null);
        }
        else {
            mWebView.loadUrl(String.format("javascript:" + locationMapModel.getNextButtonCallback() + "(%s)", jsonObject));
        }

    }

    /**
     * Calls the named page function with the echoed request, for example
     * myCallback({...,"fileName":"A7_1.jpg","offlineDataID":"..."}).
     */
    private void setNativeSelectedPhotoCallbackFunction(String fileName, String offlineID, String nextButtonCallback) {
        JSONObject jsonObject = setFileNameAndOfflineIDToResponseData(fileName, offlineID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(String.format("javascript:" + nextButtonCallback + "(%s)", jsonObject), null);
        }
        else {
            mWebView.loadUrl(String.format("javascript:" + nextButtonCallback + "(%s)", jsonObject));
        }

    }

    private void setNativeSelectedPhotoCallbackFunction(String fileName, String offlineID) {
        setNativeSelectedPhotoCallbackFunction(fileName, offlineID, getJsResponseData().getCallbackfunction());

    }

    /**
     * Builds the reply, which may wait for uploads, then sends it to the stored callback.
     */
    private void setClockInCallbackFunction() {
        JSONObject jsonObject;
        jsonObject = getAndWaitJsonArrayUploadedFiles();
        callJavaScriptFunction(getJsResponseData().getCallbackfunction(), jsonObject);

    }

    /**
     * Clears the used callback names so a later result can't call the same page function again.
     */
    private void clearJsCallbackFunction() {
        getJsResponseData().setCallbackfunction(null);
        if (getJsResponseData().getLocationMapModel() != null) {
            getJsResponseData().getLocationMapModel().setNextButtonCallback(null);
            getJsResponseData().getLocationMapModel().setCancelButtonCallback(null);
        }

    }

    /**
     * Posts to the UI thread: hides the popup, calls the page function, then clears the callbacks.
     * Callable from the bridge thread.
     */
    private void callJavaScriptFunction(final String callBackFunction, final JSONObject jsonObject) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideProgressDialogPopup(false);
                Utility.callJavaScriptFunction(getActivity(), mWebView, callBackFunction, jsonObject);
                clearJsCallbackFunction();
            }
        });

    }

    private boolean isAnyFileRenamingToUpload() {
        boolean isFinished = true;
        ArrayList<AppMediaDetails> arrListAppMediaDetails = AppMediaDetailsDAO.getAppMediaDetailsListByOfflineID(App.getInstance()
                .getApplicationContext(), getJsResponseData().getOfflineID());
        for (AppMediaDetails appMediaDetails : arrListAppMediaDetails) {
            try {
                RoofingUploader roofingUploader = RoofingUploader.getInstance(appMediaDetails);
                while (roofingUploader.isRunningTask()) {
                    Thread.sleep(2000);

                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isFinished;
    }

    /**
     * Waits for each not-yet-uploaded record of the current offline ID. It re-reads the stored
     * record every 2000 ms while its status is not uploaded and its uploader is still running. It
     * runs on the calling thread.
     */
    private boolean isAnyFileRenamingToUploadV2() {
        boolean isFinished = true;
        ArrayList<AppMediaDetails> arrListAppMediaDetails = AppMediaDetailsDAO.getAppMediaDetailsListByOfflineIDWithUploadedFile(App
                .getInstance().getApplicationContext(), getJsResponseData().getOfflineID(), false);
        for (AppMediaDetails appMediaDetails : arrListAppMediaDetails) {
            try {

                // poll the stored record while its upload is still running
                while (appMediaDetails.isUploadStatus() == false && RoofingUploader.getInstance(appMediaDetails).isRunningTask()) {
                    AppMediaDetails refreshedAppMediaDetails = AppMediaDetailsDAO.getAppMediaDetailsListByOfflineIDWithUploadedFile(App.getInstance()
                            .getApplicationContext(), getJsResponseData().getOfflineID(), !appMediaDetails.isUploadStatus(), appMediaDetails
                            .getFileName());
                    if (refreshedAppMediaDetails != null) {
                        appMediaDetails = refreshedAppMediaDetails;
                    }
                    Thread.sleep(2000);

                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isFinished;
    }


    /**
     * Waits for pending uploads, then lists this offline ID's records. Type 3 fills the map plan
     * fields and type 2 the map file fields, keeping the last of each; every other record goes
     * into appMediaArrayForUploadArray with its step. dataDictionay holds the page's original
     * request.
     */
    private JSONObject getAndWaitJsonArrayUploadedFiles() {
        JSONObject jsonObjectCallBackFunction = new JSONObject();
        try {
            jsonObjectCallBackFunction.put("dataDictionay", new JSONObject(getJsResponseData().getResponseData()));

            JSONArray jsonArray = new JSONArray();

            if (!isAnyFileRenamingToUploadV2()) {
                return jsonObjectCallBackFunction;
            }

            ArrayList<AppMediaDetails> arrListAppMediaDetails = AppMediaDetailsDAO.getAppMediaDetailsListByOfflineID(App.getInstance()
                    .getApplicationContext(), getJsResponseData().getOfflineID());
            String mapFileMediaID = "", mapFileNm = "", mapPlanMediaID = "", mapPlanFileNm = "", mapPlanS3FilePath = "";
            for (AppMediaDetails appMediaDetails : arrListAppMediaDetails) {
                if (appMediaDetails.getImageType() == 3) {
                    mapPlanMediaID = appMediaDetails.getMediaID();
                    mapPlanFileNm = appMediaDetails.getFileName();
                    mapPlanS3FilePath = appMediaDetails.getS3FilePath();
                }
                else if (appMediaDetails.getImageType() == 2) {
                    mapFileMediaID = appMediaDetails.getMediaID();
                    mapFileNm = appMediaDetails.getFileName();
                }
                else {
                    JSONObject jsonObjectResult = new JSONObject();
                    jsonObjectResult.put("step", appMediaDetails.getInstructionNumber());
                    jsonObjectResult.put("fileNm", appMediaDetails.getFileName());
                    jsonObjectResult.put("mediaID", appMediaDetails.getMediaID());
                    jsonObjectResult.put("S3FilePath", appMediaDetails.getS3FilePath());

                    jsonArray.put(jsonObjectResult);
                }
            }
            jsonObjectCallBackFunction.put("appMediaArrayForUploadArray", jsonArray);

            if (!TextUtils.isEmpty(mapFileMediaID)) {
                jsonObjectCallBackFunction.put("mapFileMediaID", mapFileMediaID);
            }
            if (!TextUtils.isEmpty(mapFileNm)) {
                jsonObjectCallBackFunction.put("mapFileName", mapFileNm);
            }

            if (!TextUtils.isEmpty(mapPlanMediaID)) {
                jsonObjectCallBackFunction.put("mapPlanMediaID", mapPlanMediaID);
            }
            if (!TextUtils.isEmpty(mapPlanFileNm)) {
                jsonObjectCallBackFunction.put("mapPlanFileNm", mapPlanFileNm);
            }


            if (!TextUtils.isEmpty(mapPlanS3FilePath)) {
                jsonObjectCallBackFunction.put("mapPlanS3FilePath", mapPlanS3FilePath);
            }


            return jsonObjectCallBackFunction;

        }
        catch (Exception e) {
            e.printStackTrace();
        }


        return new JSONObject();
    }

    /**
     * An empty request is ignored. The callback name and flag are stored before replying, so later
     * upload results reach the same callback.
     */
    private void getAllFileStatusClient(String requestData) throws Exception {
        JSONObject jsonObjectReqData;
        if (TextUtils.isEmpty(requestData))
            return;
        jsonObjectReqData = new JSONObject(requestData);
        final String offlineID = Utility.getStringObjectValue(jsonObjectReqData, "offlineDataID");
        final String appID = Utility.getStringObjectValue(jsonObjectReqData, "appID");
        fileStatusCallBackFunction = Utility.getStringObjectValue(jsonObjectReqData, "nextButtonCallback");
        isGetAllFileStatusCalled = Utility.getJsonObjectBooleanValue(jsonObjectReqData, "isGetAllFileStatus");

        JSONObject jsonObject = getAllFileStatusList(offlineID);

        Utility.callJavaScriptFunction(getActivity(), mWebView, fileStatusCallBackFunction, jsonObject);

    }

    /**
     * Same grouping as getAndWaitJsonArrayUploadedFiles but without waiting, and with statuses
     * added. For example, records of types 1, 1, 2 and 3 give a two-item array plus map and plan
     * fields. mapPlanStatus and mapFileStatus stay 0 when those records don't exist.
     */
    private JSONObject getAllFileStatusList(String offlineID) {
        try {
            JSONObject jsonObjectCallBackFunction = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            ArrayList<AppMediaDetails> arrListAppMediaDetails = AppMediaDetailsDAO.getAppMediaDetailsListByOfflineID(App.getInstance()
                    .getApplicationContext(), offlineID);
            String mapFileMediaID = "", mapFileNm = "", mapPlanMediaID = "", mapPlanFileNm = "", mapPlanS3FilePath = "";
            int mapPlanStatus = 0, mapFileStatus = 0;
            for (AppMediaDetails appMediaDetails : arrListAppMediaDetails) {
                if (appMediaDetails.getImageType() == 3) {
                    mapPlanMediaID = appMediaDetails.getMediaID();
                    mapPlanFileNm = appMediaDetails.getFileName();
                    mapPlanS3FilePath = appMediaDetails.getS3FilePath();
                    mapPlanStatus = appMediaDetails.getUploadStatus();
                }
                else if (appMediaDetails.getImageType() == 2) {
                    mapFileMediaID = appMediaDetails.getMediaID();
                    mapFileNm = appMediaDetails.getFileName();
                    mapFileStatus = appMediaDetails.getUploadStatus();
                }
                else {
                    JSONObject jsonObjectResult = new JSONObject();
                    jsonObjectResult.put("step", appMediaDetails.getInstructionNumber());
                    jsonObjectResult.put("fileNm", appMediaDetails.getFileName());
                    jsonObjectResult.put("mediaID", appMediaDetails.getMediaID());
                    jsonObjectResult.put("S3FilePath", appMediaDetails.getS3FilePath());
                    jsonObjectResult.put("status", appMediaDetails.getUploadStatus());

                    jsonArray.put(jsonObjectResult);
                }
            }
            jsonObjectCallBackFunction.put("appMediaArrayForUploadArray", jsonArray);

            if (!TextUtils.isEmpty(mapFileMediaID)) {
                jsonObjectCallBackFunction.put("mapFileMediaID", mapFileMediaID);
            }
            if (!TextUtils.isEmpty(mapFileNm)) {
                jsonObjectCallBackFunction.put("mapFileName", mapFileNm);
            }

            if (!TextUtils.isEmpty(mapPlanMediaID)) {
                jsonObjectCallBackFunction.put("mapPlanMediaID", mapPlanMediaID);
            }
            if (!TextUtils.isEmpty(mapPlanFileNm)) {
                jsonObjectCallBackFunction.put("mapPlanFileNm", mapPlanFileNm);
            }


            if (!TextUtils.isEmpty(mapPlanS3FilePath)) {
                jsonObjectCallBackFunction.put("mapPlanS3FilePath", mapPlanS3FilePath);
            }

            jsonObjectCallBackFunction.put("mapPlanStatus", mapPlanStatus);
            jsonObjectCallBackFunction.put("mapFileStatus", mapFileStatus);

            return jsonObjectCallBackFunction;

        }
        catch (Exception e) {
            e.printStackTrace();
        }


        return new JSONObject();
    }

    /**
     * Offline data is stored per integration; with no integration ID it is dropped.
     */
    private void setOfflineDataLocal(String data) {
        if (!TextUtils.isEmpty(integrationID)) {
            synomexPref.setValue("OfflineData_" + integrationID, data);
        }
    }

    /**
     * Prefers the stored data over the input, then replaces objParamsList and page from the input.
     * With notification data, page and StudentType come from the notification instead.
     * Synchronized so two bridge calls can't build replies at the same time.
     */
    private synchronized void getOfflineDataLocalV2(String inputData) {
        if (TextUtils.isEmpty(integrationID)) {
            return;
        }
        String data = synomexPref.getValue("OfflineData_" + integrationID);
        try {
            JSONObject inputDatajsonObject = new JSONObject(inputData);
            JSONObject jsonObject = new JSONObject(!TextUtils.isEmpty(data) ? data : inputData);
            jsonObject.put("objParamsList", ((JSONObject) inputDatajsonObject.get("objParamsList")));
            if (TextUtils.isEmpty(notificationData)) {
                jsonObject.put("page", inputDatajsonObject.getString("page"));
            }
            else {
                JSONObject notificationObj = new JSONObject(notificationData);
                jsonObject.put("page", notificationObj.getString("page"));
                jsonObject.put("StudentType", notificationObj.getString("StudentType"));
            }

            Utility.callJavaScriptFunction(getActivity(), mWebView, "handleOfflineData", jsonObject);
        }
        catch (JSONException e) {
            LogUtility.printErrorMessage(e.getMessage());
        }
    }

    /**
     * Does nothing if a profile upload is already running. On success it records the UTC time in
     * ISO form, saves the photo path and date for the signed-in user, and caches a 128 by 128
     * thumbnail under the profile thumbnail URL.
     */
    private void updateProfilePhoto(String profileImage) {

        try {
            ProfileUploader profileUploader = ProfileUploader.getProfilePhotoUploaderInstance();
            if (profileUploader.isRunningTask()) return;

            profileUploader.setFilePath(profileImage);
            profileUploader.setKey(Utility.getRandomUUID());
            profileUploader.addListener(new BaseFragment.OnUploadListener() {
                @Override
                public void onUploadFinish(ServiceRequest serviceRequest, com.synomex.model.Error error) {

                }
            });
            profileUploader.setUiCallBack(new IUICallBack() {
                @Override
                public void onSuccess() {
                    String profilePhotoUpdateDate = Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(),
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                    AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();
                    AuthenticatedUser.updateAuthenticateUserPhotoAndDownloadDate(App.getInstance().getApplicationContext(),
                            authenticatedUser.getUserId(),
                            profileImagePath,
                            profilePhotoUpdateDate);

                    authenticatedUser.saveProfilePhotoUpdateDate(profilePhotoUpdateDate);
                    App.getInstance().addBitmapToMemoryCache(authenticatedUser.getProfileThumbURL(),
                            ThumbnailUtils.extractThumbnail(ScalingUtility.decodeFile(profileImagePath), AppConstant.IMAGE_THUMB_SIZE_128, AppConstant.IMAGE_THUMB_SIZE_128));

                }

                @Override
                public void onFailure() {

                }
            });

            profileUploader.startUpload();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the response's organization and subdomain, and the token data. If another user was
     * logged in last, other users' data is deleted, and the recent chat list is rebuilt once the
     * org, user, role and token are all present. Any failure is rethrown as a RuntimeException.
     */
    private void loginNativeCallParseResponse(Context context, JSONObject response) {
        try {

            SynomexPref synomexPref = new SynomexPref(context);
            JSONObject user = (JSONObject) Utility.getJsonObjectValue(response, "user");
            if (user == null) {
                return;
            }
            long currentDate = Utility.convertUTCDateToLocalDate(Utility.getStringObjectValue(response, "serverDate"));
            JSONObject orgJson = user.getJSONObject("organization");
            OrganizationDAO org = new OrganizationDAO(context, orgJson);
            org.getOrg().save(context);
            Utility.setSubdomainInPref(context, org.getOrg());

            String userId = Utility.getStringObjectValue(user, "userId");
            boolean isChangeUserLogin = false;
            if (!TextUtils.isEmpty(synomexPref.getLastLoggedInUserId()) && !SynomexHelper.checkIfSameUserLoggedIn(userId)) {
                isChangeUserLogin = true;
                AuthenticatedUser.deleteAllDataOfOtherUsers();
            }
            Utility.processAuthToken(user, org.getOrg().getId(), currentDate);
            Utility.parseTokenDataObject(response);
            AuthenticatedUser.currentUser().setFirstLogin(0);
            AuthenticatedUser.currentUser().update(context);

            if (!Utility.isEmpty(org.getOrg().getId())
                    && !Utility.isEmpty(AuthenticatedUser.currentUser().getUserId())
                    && AuthenticatedUser.currentUser().getRoleId() != 0
                    && !Utility.isEmpty(synomexPref.getToken())
                    && isChangeUserLogin) {
                RecentChatMessage.rebuildRecentMessage();
            }

        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Downloads the map plan image with a progress dialog; dismissing the dialog cancels the
     * download. When the file exists afterwards it opens in the annotation editor, saving to
     * <millis>.png in the sandbox.
     */
    private void downloadFileImageIfRequired(final String url) {
        final DownloadFile downloadFile = new DownloadFile();
        downloadFile.setDownloadFolderPath(FileUtility.getDownloadFileParentDir("", true));
        downloadFile.setDownloadUrl(url);
        downloadFile.setDownloadCallback(new com.synomex.backgroundtask.DownloadFile.DownloadCallback() {
            @Override
            public void onDownloadStatus(boolean status, String filePath) {
                if (downloadProgressDialog != null) {
                    downloadProgressDialog.dismiss();
                }
                File imagePath = new File(Utility.getHtmlDirFromSandbox() + File.separator + System.currentTimeMillis() + ".png");
                if (new File(filePath).exists()) {
                    IPRectangleAnnotationActivity.start(getActivity(), filePath, imagePath.getAbsolutePath(), getJsResponseData().getColorCode(),
                            getJsResponseData().getPageTitle(), ACTION_REQUEST_EDITIMAGE_MAP_PLAN);
                }
            }

            @Override
            public void onDownloadProgressUpdate(String progress) {
                try {
                    // Progress arrives as a string percentage against a maximum of 100; a value
                    // that can't be parsed is skipped.
                    downloadProgressDialog.setProgress(Integer.parseInt(progress));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloadStarted(String status) {
                downloadProgressDialog = new ProgressDialog(getActivity());
                downloadProgressDialog.setMessage("Downloading file...");
                downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadProgressDialog.setIndeterminate(false);
                downloadProgressDialog.setMax(100);
                downloadProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        try {
                            if (downloadFile != null) {
                                downloadFile.cancel(true);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                downloadProgressDialog.show();
            }
        });
        downloadFile.execute();
    }

    /**
     * Downloads a PDF into its own folder with the same progress and cancel handling, then opens
     * it in the app, or shows a message if the download failed.
     */
    private void downloadFileIfRequired(final String url, String type) {
        final DownloadFile downloadFile = new DownloadFile();
        downloadFile.setDownloadFolderPath(FileUtility.getDownloadFileParentDir("pdf", true));
        downloadFile.setDownloadUrl(url);
        downloadFile.setDownloadCallback(new com.synomex.backgroundtask.DownloadFile.DownloadCallback() {
            @Override
            public void onDownloadStatus(boolean status, String filePath) {
                if (downloadProgressDialog != null) {
                    downloadProgressDialog.dismiss();
                }
                if (status) {
                    Utility.showPdfFileInApp(getActivity(), filePath, type);
                }
                else {
                    Utility.showMessage(getActivity(), "File download failed.");
                }
            }

            @Override
            public void onDownloadProgressUpdate(String progress) {
                try {
                    downloadProgressDialog.setProgress(Integer.parseInt(progress));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloadStarted(String status) {
                downloadProgressDialog = new ProgressDialog(getActivity());
                downloadProgressDialog.setMessage("Downloading file...");
                downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadProgressDialog.setIndeterminate(false);
                downloadProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        try {
                            if (downloadFile != null) {
                                downloadFile.cancel(true);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                downloadProgressDialog.show();
            }
        });
        downloadFile.execute();
    }

    /**
     * Stores the landing page under a key built from the app name.
     */
    private void saveLandingPageToLocal(String data) {
        synomexPref.setValue("setLandingPage_" + Utility.getResString(R.string.app_name), data);
    }

    private void setupDebuggingModeForWebView() {
    }

    /**
     * The three map and annotation codes each return early. Then the page's file chooser is
     * answered. Every other code is handled only on RESULT_OK, using the camera, gallery and
     * annotation results that feed saveImageToSyncHtmlFilesDir.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 8000 results carry a LocationMapModel. On OK, its map file opens in the
        // annotation editor, saving to map_<millis>.png and returning as
        // ACTION_REQUEST_EDITIMAGE_MAP. Otherwise the page's cancel callback gets its original
        // request back.
        if (requestCode == 8000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    LocationMapModel mapLocationModel = (LocationMapModel) data.getExtras().getParcelable("mapLocationModel");
                    String sourcePath = Utility.getHtmlDirFromSandbox() + File.separator + mapLocationModel.getMapFileName();
                    File imagePath = new File(Utility.getHtmlDirFromSandbox() + File.separator + "map_" + System.currentTimeMillis() + ".png");
                    IPRectangleAnnotationActivity.start(this, sourcePath, imagePath.getAbsolutePath(),
                            jsResponseData != null ? jsResponseData.getColorCode() : null,
                            mapLocationModel.getPageTitle(), mapLocationModel, ACTION_REQUEST_EDITIMAGE_MAP);

                }

            }
            else {
                try {
                    LocationMapModel mapLocationModel = (LocationMapModel) data.getExtras().getParcelable("mapLocationModel");
                    if (mapLocationModel != null && !TextUtils.isEmpty(mapLocationModel.getCancelButtonCallback())) {
                        callJavaScriptFunction(mapLocationModel.getCancelButtonCallback(), new JSONObject(mapLocationModel.getResponseData()));
                    }

                }
                catch (Exception e) {

                    e.printStackTrace();
                }

            }
            return;
        }
        else if (requestCode == ACTION_REQUEST_EDITIMAGE_MAP) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    LocationMapModel mapLocationModel = (LocationMapModel) data.getExtras().getParcelable("mapLocationModel");
                    String filePath = data.getStringExtra("save_file_path");
                    filePath = FileUtility.getFileName(filePath);
                    mapLocationModel.setMapFileName(filePath);
                    setNativeSelectedPhotoCallbackFunction(filePath, offlineID, mapLocationModel);
                    startImageUpload(filePath, offlineID, mapLocationModel.getAppID(), null, 2);
                }
            }
            else {
                try {
                    LocationMapModel mapLocationModel = (LocationMapModel) data.getExtras().getParcelable("mapLocationModel");
                    if (mapLocationModel != null && !TextUtils.isEmpty(mapLocationModel.getCancelButtonCallback())) {
                        callJavaScriptFunction(mapLocationModel.getCancelButtonCallback(), new JSONObject(mapLocationModel.getResponseData()));
                    }

                }
                catch (Exception e) {

                    e.printStackTrace();
                }
            }
            return;

        }
        else if (requestCode == ACTION_REQUEST_EDITIMAGE_MAP_PLAN) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    if (jsResponseData == null) {
                        return;
                    }
                    String filePath = data.getStringExtra("save_file_path");
                    filePath = FileUtility.getFileName(filePath);
                    setNativeSelectedPhotoCallbackFunction(filePath, offlineID, jsResponseData.getCallbackfunction());
                    startImageUpload(filePath, offlineID, jsResponseData.getAppID(), null, 3);
                }
            }
            return;

        }


        // A null data Intent means the camera wrote to mCapturedImageURI; otherwise the data
        // string is the picked content. If neither gives a URI, the callback is only cleared. A
        // cancel answers null, so the page's file input is released.
        if (requestCode == INPUT_FILE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri result = null;
                if (data == null) {
                    if (mCapturedImageURI != null) {
                        result = mCapturedImageURI;
                    }
                }
                else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        result = Uri.parse(dataString);
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mFilePathCallbackArray != null) {
                        if (result != null) {
                            mFilePathCallbackArray.onReceiveValue(new Uri[] { result });
                        }
                        mFilePathCallbackArray = null;
                    }
                }
                else {
                    if (mFilePathCallback != null) {
                        if (result != null) {
                            mFilePathCallback.onReceiveValue(result);
                        }
                        mFilePathCallback = null;
                    }
                }

            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mFilePathCallbackArray != null) {
                        mFilePathCallbackArray.onReceiveValue(null);
                        mFilePathCallbackArray = null;
                    }
                }
                else {
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                        mFilePathCallback = null;
                    }
                }
            }
        }
        else if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                // A gallery pick is kept as the camera manager's output URI as well as being
                // saved.
                case CameraManager.REQUEST_GALLERY_CONTENT:
                    if (data == null) return;
                    mImageCaptureUri = data.getData();
                    mCameraManager.setOutputUri(mImageCaptureUri);
                    saveImageToSyncHtmlFilesDir(mImageCaptureUri);


                    break;

                case CameraManager.REQUEST_CROP_FROM_CAMERA:
                    if (data == null) return;
                    Bundle extra2 = data.getExtras();
                    if (extra2 != null) {
                        try {
                            Uri uri = extra2.getParcelable("return-data");
                            String imageUrl = extra2.getString("cropped-image-path");
                            Toast.makeText(getActivity(), imageUrl, Toast.LENGTH_SHORT).show();

                        }
                        catch (Exception e) {
                            LogUtility.printErrorMessage(TAG, e);
                        }
                    }

                    break;

                // Camera results come back through the output URI the camera manager set before
                // launching.
                case CameraManager.REQUEST_IMAGE_CAPTURE:
                    mImageCaptureUri = mCameraManager.getOutputUri();

                    saveImageToSyncHtmlFilesDir(mImageCaptureUri);

                    break;
                // Result 368 carries a file path extra; a null path shows an error toast.
                case 368:
                    String imagePath = data.getStringExtra("com.sandrios.sandriosCamera.camera_video_file_path");
                    if (imagePath != null) {
                        mImageCaptureUri = Uri.fromFile(new File(imagePath));
                        saveImageToSyncHtmlFilesDir(mImageCaptureUri);
                    }
                    else {
                        Toast.makeText(getActivity(), "error while capture photo.", Toast.LENGTH_SHORT).show();
                    }

                    break;
                // Opens the annotation editor on the chosen image, saving to <millis>.png. The
                // result code follows the request's isMapPlan flag, so a map plan is uploaded as
                // type 3 and a photo returns through ACTION_REQUEST_EDITIMAGE.
                case 7000: {
                    imagePath = data.getStringExtra("imgPath");
                    File destFileUri = new File(Utility.getHtmlDirFromSandbox() + File.separator + System.currentTimeMillis() + ".png");
                    String colorCode = jsResponseData != null ? jsResponseData.getColorCode() : null;
                    IPRectangleAnnotationActivity.start(this, imagePath, destFileUri.getAbsolutePath(), colorCode,
                            getJsResponseData().getPageTitle(), getJsResponseData().isMapPlan() ? ACTION_REQUEST_EDITIMAGE_MAP_PLAN : ACTION_REQUEST_EDITIMAGE);
                }
                break;

                case SELECT_GALLERY_IMAGE_CODE_WITHOUT_EDITOR: {
                    imagePath = data.getStringExtra("imgPath");
                    if (imagePath != null) {
                        mImageCaptureUri = Uri.fromFile(new File(imagePath));
                        saveImageToSyncHtmlFilesDir(mImageCaptureUri);
                    }

                }

                break;
                // The edited photo is saved like a picked image and uploaded with the last
                // request's app ID.
                case ACTION_REQUEST_EDITIMAGE: {
                    String srcImage = data.getStringExtra("save_file_path");
                    if (srcImage != null) {
                        mImageCaptureUri = Uri.fromFile(new File(srcImage));
                        saveImageToSyncHtmlFilesDir(mImageCaptureUri);
                    }

                }

                break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showOrHideProgressDialogPopup(boolean isShow) {
        showOrHideProgressDialogPopup(isShow, getResources().getString(R.string.label_loading));

    }

    /**
     * Creates the dialog lazily, and sets the message only when creating it. Hiding dismisses it
     * and drops it, so the next show builds a new dialog.
     */
    private void showOrHideProgressDialogPopup(boolean isShow, String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity(), R.style.AppCompatAlertDialogStyle);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.setMessage(msg);


        }
        if (isShow) {
            progressDialog.show();
        }
        else {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The loading wheel and the WebView are never visible together.
     */
    private void showOrHideProgressDialog(boolean isShow) {
        rootView.findViewById(R.id.loading_wheel).setVisibility(isShow ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.webkitWebView1).setVisibility(isShow ? View.GONE : View.VISIBLE);

    }

    /**
     * Starts a new form context after navigation: a fresh offlineID from the current time, step 0,
     * and no status callback.
     */
    private void initMemberVariables() {
        offlineID = String.valueOf(System.currentTimeMillis());
        instucationNumberClockIn = 0;
        isGetAllFileStatusCalled = false;
        fileStatusCallBackFunction = "";
    }

    /**
     * Runs after each page load, so the edit item appears only once a page is shown.
     */
    private void setProfileEdit() {
        if (menuItemEdit != null) {
            menuItemEdit.setVisible(isEditBtnShown);
        }

    }


    /**
     * On pause, toggles the soft keyboard when the current page name, in lower case, is in
     * IntegrationManager.showKeyboardOnWebPageNames.
     */
    private void hideKeyboard() {
        try {
            if (IntegrationManager.showKeyboardOnWebPageNames.contains(getPageNameFromUrl(mWebView).toLowerCase()))
                Utility.toggleSoftKeyboard(getActivity(), 0, 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For the same listed pages, focuses the WebView, calls the page's setFocus() and toggles the
     * soft keyboard on the UI thread.
     */
    private void showKeyboardForRoofingsouthwest(WebView webView) {
        try {
            if (IntegrationManager.showKeyboardOnWebPageNames.contains(getPageNameFromUrl(webView).toLowerCase()))
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.requestFocus();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript("javascript:setFocus()", null);
                        }
                        else {
                            webView.loadUrl("javascript:setFocus()");
                        }

                        Utility.toggleSoftKeyboard(getActivity(), 2, 0);
                    }
                });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getPageNameFromUrl(WebView webView) {
        String pageName = "";
        if (webView == null)
            return pageName;
        String url = webView.getUrl();
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf("/");
            int lastIndex = url.lastIndexOf(".htm");
            if (index != -1 && lastIndex != -1)
                pageName = url.substring(index + 1, lastIndex);
        }
        return pageName;
    }

    /**
     * A local file name becomes a file URI in the sandbox. When Utility.isGWCC() holds, the
     * country and language parameters are added. Any non-empty result is loaded and returns true.
     * Also keeps Extra_Class_Activity for back handling.
     */
    private boolean loadWebpageFromFileNameOrURL() {
        showOrHideProgressDialog(true);
        String url = null;
        boolean isLoadLocalHtml = false;
        url = getArguments().containsKey("extra_filename_url") ? getArguments().getString("extra_filename_url") : null;
        isLoadLocalHtml = getArguments().containsKey("isLoadLocalHtml") ? getArguments().getBoolean("isLoadLocalHtml") :
                false;
        classPrevious = getArguments().containsKey("Extra_Class_Activity") ?
                (Class) getArguments().getSerializable("Extra_Class_Activity") : null;
        if (isLoadLocalHtml) {
            url = Uri.fromFile(new File(Utility.getHtmlDirFromSandbox() + File.separator + url)).toString();
        }
        if (!TextUtils.isEmpty(url)) {
            if (Utility.isGWCC()) {
                url = buildDeviceCountryNameAndLang(url);
            }

            setWebView(url);
            return true;
        }

        return false;
    }

    /**
     * Looks up the message's app URL on the thread pool; GetAppURLForSynomexApp continues the load
     * when it finishes.
     */
    private void fetchMessageAppURLAndOpenURL() {
        new GetAppURLForSynomexApp(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageId);
    }

    /**
     * Console messages are consumed and progress is ignored; only the file chooser hooks matter
     * here.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int i) {
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return true;
        }

        // These openFileChooser overloads have no @Override. They store the single-Uri callback,
        // which onActivityResult answers on versions before Lollipop.
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mFilePathCallback = uploadMsg;
            openFileChooserIntent();

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mFilePathCallback = uploadMsg;
            openFileChooserIntent();
        }

        // Keeps the array callback and opens the chooser. Returning true tells the WebView that
        // the callback will be answered, which onActivityResult does for both OK and cancel.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mFilePathCallbackArray = filePathCallback;
                openFileChooserIntent();
            }
            return true;
        }
    };


    /**
     * Decides which links stay in this WebView and refreshes page state after each load.
     */
    class AuthWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Always returns true, so the WebView never loads a link itself. Allowed links are loaded
         * here with view.loadUrl, which lets lastUrl be recorded. tel: links open the dialer, and
         * mailto: links are neither loaded nor dispatched.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtility.printInfoMessage(TAG + ":: URL =" + url);

            try {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                else if (!(url == null || url.startsWith("mailto:") || url.contains("mailto:"))) {

                    if (handleNativeEvent(url)) {
                        return true;
                    }
                    // A cancel-status URL finishes the activity, and still falls through to reset
                    // the form state.
                    if (url.indexOf("Cancel/status/1") != -1) {
                        getActivity().finish();
                    }
                    else if (url.indexOf("https://ap2.salesforce.com/") != -1) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    else if (url.toLowerCase().contains("wvjbscheme://__BRIDGE_LOADED__".toLowerCase().toString())) {
                        return true;
                    }
                    // Only local pages, the open page's host and the apps host load here, where the
                    // "Android" bridge is; other sites open in the browser.
                    else if (!url.startsWith("file:") && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())
                            && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(Utility.getAppUrl(AppConstant.MessageType.TYPE_MAP_APP)).getHost())) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    else {

                        lastUrl = url;
                        view.loadUrl(url);
                    }
                    // Every in-app navigation starts a new form context, discarding the previous
                    // offline ID and status callback.
                    initMemberVariables();

                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Hides the loading wheel, then pushes offline data to LFC pages, focuses the keyboard on
         * listed pages and shows the edit item if allowed.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            showOrHideProgressDialog(false);
            super.onPageFinished(view, url);
            handleNotificationJavascript();
            evalulateJavaScript();
            showKeyboardForRoofingsouthwest(view);
            setProfileEdit();

        }

        /**
         * The SSL decision goes to a dialog that is given the handler; this method neither
         * proceeds nor cancels itself.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LogUtility.printErrorMessage(TAG + "::onReceivedSslError : ERROR = " + error);
            Utility.showAlertDialogOnReceiveError(getActivity(), handler);
        }

    }

    /**
     * Looks up the app URL for a message ID off the UI thread and returns the result to the
     * fragment.
     */
    class GetAppURLForSynomexApp extends AsyncTask<String, Void, ClickEvents> {

        private Context context;

        public GetAppURLForSynomexApp(Context context) {
            this.context = context;
        }

        @Override
        protected ClickEvents doInBackground(String... strings) {
            ClickEvents clickEvents = null;
            try {
                GetMessageAppUrlForMBAppsV2 getAppUrl = new GetMessageAppUrlForMBAppsV2(context, strings[0]);
                Response response = getAppUrl.fireTask();
                if (response != null && response.isSuccessful()) {
                    JSONObject jsonResults;
                    int statusCode = -1;

                    jsonResults = new JSONObject(response.body().string());
                    statusCode = jsonResults.has("statusCode") ? jsonResults.getInt("statusCode") : -1;

                    switch (statusCode) {
                        case 0:
                            clickEvents = new ClickEvents();
                            clickEvents.setAppUrl((String) Utility.getJsonObjectValue(jsonResults, "appUrl"));
                            clickEvents.setHeaderLabel((String) Utility.getJsonObjectValue(jsonResults, "headerLabel"));
                            clickEvents.setOpenNewUrl(Utility.getJsonObjectIntValue(jsonResults, "isOpenNewUrl"));
                            break;

                        default:

                            break;
                    }

                }
                else if (response != null) {
                    response.close();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                KinsisLog.sendExceptionLog(TAG + ":: GetAppURLForSynomexApp ::" + e.getMessage());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return clickEvents;
        }

        /**
         * Stops if the activity is gone. openNewUrl 1 opens the URL outside the app and finishes
         * this screen. Otherwise it sets the header, builds mUrl, sets appUrl, and starts
         * authentication again; appUrl is now non-empty, so the lookup isn't repeated.
         */
        @Override
        protected void onPostExecute(ClickEvents clickEvents) {

            if (!Utility.isActivityLive(getActivity()))
                return;
            if (clickEvents != null && !TextUtils.isEmpty(clickEvents.getAppUrl())) {
                if (clickEvents.getOpenNewUrl() == 1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickEvents.getAppUrl()));
                    startActivity(intent);
                    getActivity().finish();
                }
                else {
                    BaseCompatActivity compatActivity = (BaseCompatActivity) getActivity();
                    compatActivity.getSupportActionBar().setTitle(clickEvents.getHeaderLabel());
                    if (authUser != null) {
                        // A URL with ":secretKey" is kept raw for getRedirectAppUrl to fill. Any
                        // other URL gets the apps base URL in front, with ":userID" and ":orgID"
                        // replaced by the signed-in user's values.
                        if (clickEvents.getAppUrl().indexOf(":secretKey") != -1) {
                            mUrl = clickEvents.getAppUrl();
                        }
                        else {
                            mUrl = new StringBuilder(Utility.getAppUrl(AppConstant.MessageType.TYPE_MAP_APP)).append(clickEvents.getAppUrl()
                                    .replace(":userID", authUser.getUserId()).replace(":orgID", authUser.getOrgID())).toString();
                        }
                    }

                    appUrl = new StringBuilder(Utility.getAppUrl(AppConstant.MessageType.TYPE_MAP_APP)).append(clickEvents.getAppUrl())
                            .toString();
                    startAuthenticationProcessAndLoadWebView();
                }

            }
            else {
                setWebView();
            }

        }
    }

    /**
     * Offers the camera and any openable file of any type in one chooser. The camera writes to a
     * new file in public Pictures, whose URI is kept because the camera result comes back without
     * data.
     */
    private void openFileChooserIntent() {
        // For Camera
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                if (photoFile != null) {
                    mCapturedImageURI = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                }
                else {
                    takePictureIntent = null;
                }
            }
            catch (IOException ex) {

            }
        }

        // For File Chooser
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");

        // Chooser
        Intent intentArray[] = takePictureIntent != null ? new Intent[] { takePictureIntent } : new Intent[0];
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Choose an action");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        try {
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * Returns a path named IMG_<millis>.jpg in the public Pictures directory, creating the
     * directory if needed. The file itself is left for the camera to write.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // Create the storage directory if it does not exist
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // Create the file
        return new File(storageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
    }

}
