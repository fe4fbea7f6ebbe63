/*
 * Shows terms and conditions either as an acceptance screen or read-only in a WebView. The static
 * startActivity overloads put flags, an optional file name or a JSON string into the extras.
 * onCreate then reads them in loadBundleData, binds views in initView and picks widget visibility
 * in updateUiByFlag. That order matters because each step uses fields set by the ones before it.
 * loadTermsAndConditionUrl chooses the page: a file in the sandbox HTML directory, or a remote url
 * taken from the JSON. Accepting saves preferences, opens the web app's index page, finishes and
 * fires a server event.
 */
package com.synomex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.service.IntegrationManager;
import com.synomex.synchronizer.AcceptTermsConditionClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

import java.io.File;

import org.json.JSONObject;

public class TermsAndConditionAppCompactActivity extends BaseCompatActivity {

    public static final String TAG = TermsAndConditionActivity.class.getSimpleName();

    private Button buttonEULAAccept;

    /**
     * isReadOnly hides the accept button and loads the page at start. isUseJson makes
     * openUrlJsonObj the source of title, url and fileName. isLocal only matters with isUseJson,
     * and makes the JSON fileName resolve against the sandbox HTML directory.
     */
    private boolean isReadOnly = false, isUseJson = false, isLocal = false;
    /**
     * Sandbox HTML file name used when isUseJson is false; an empty value falls back to
     * acknowledgment.html.
     */
    private String pageName = "";
    /**
     * Starts as an empty object, so lookups such as title and isHideText still have an object to
     * read when no JSON extra arrived or parsing failed.
     */
    private JSONObject openUrlJsonObj = new JSONObject();

    private ScrollView scrollViewTermsConditions;
    private ImageButton backBtn;
    private WebView mWebView;

    /**
     * Opens the acceptance screen with no extras, so every flag stays false.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public static void startActivity(Context mContext) {
        Intent intent = new Intent(mContext, TermsAndConditionAppCompactActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * isUseJson is not set here, so fileName is resolved directly against the sandbox HTML
     * directory.
     */
    public static void startActivity(Context mContext, boolean isReadOnly, String fileName) {
        Intent intent = new Intent(mContext, TermsAndConditionAppCompactActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isReadOnly", isReadOnly);
        intent.putExtra("fileName", fileName);
        mContext.startActivity(intent);
    }

    /**
     * A null json is sent as an empty object string, which loadBundleData parses into an empty
     * JSONObject.
     */
    public static void startActivity(Context mContext, boolean isReadOnly, JSONObject json) {
        Intent intent = new Intent(mContext, TermsAndConditionAppCompactActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isReadOnly", isReadOnly);
        intent.putExtra("isUseJson", true);
        intent.putExtra("openUrl", json == null ? new JSONObject().toString() : json.toString());
        mContext.startActivity(intent);
    }

    /**
     * Like the JSON variant, but with isLocal set, so the page comes from the JSON fileName in the
     * sandbox directory instead of its url.
     */
    public static void startActivity(Context mContext, boolean isReadOnly, boolean isLocalFile, JSONObject json) {
        Intent intent = new Intent(mContext, TermsAndConditionAppCompactActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isReadOnly", isReadOnly);
        intent.putExtra("isUseJson", true);
        intent.putExtra("isLocal", isLocalFile);
        intent.putExtra("openUrl", json == null ? new JSONObject().toString() : json.toString());
        mContext.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        loadBundleData();
        initView();
        updateUiByFlag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Styling is reapplied on every resume, so header colour changes made in
        // IntegrationManager while paused are picked up.
        applyHeaderAndStatusBarColor();
    }

    /**
     * The button, title bar and title colours are set only when appHeaderColor is non-empty. The
     * JSON title is also set only in that branch, defaulting to "Terms and Conditions" when the
     * key is absent. Color.parseColor throws IllegalArgumentException for a string it cannot
     * parse.
     */
    private void applyHeaderAndStatusBarColor() {
        if (!TextUtils.isEmpty(IntegrationManager.appHeaderColor)) {
            buttonEULAAccept.setBackgroundColor(Color.parseColor(IntegrationManager.appHeaderColor));
            findViewById(R.id.titleLayout).setBackgroundColor(Color.parseColor(IntegrationManager.appHeaderColor));

            ThemeUtils.changedToolbarTextColorByTheme(findViewById(R.id.title));
            if (IntegrationManager.isWhiteColor) {
                ((TextView) findViewById(R.id.title)).setTextColor(Color.BLACK);
            }
            if (isUseJson) {
                ((TextView) findViewById(R.id.title)).setText(openUrlJsonObj.has("title") ? Utility.getStringObjectValue(openUrlJsonObj, "title") : "Terms and Conditions");
            }
        }
        ((TextView) findViewById(R.id.textView1)).setText(String.format("Welcome to %s", Utility.getResString(R.string.app_name)));

        // change status bar color
        setStatusBarColor(ContextCompat.getColor(this, R.color.color_primary_dark_700));
    }

    private void loadBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each containsKey guard keeps its flag false when the extra is missing.
            isReadOnly = bundle.containsKey("isReadOnly") && bundle.getBoolean("isReadOnly");
            isUseJson = bundle.containsKey("isUseJson") && bundle.getBoolean("isUseJson");
            isLocal = bundle.containsKey("isLocal") && bundle.getBoolean("isLocal");
            pageName = bundle.containsKey("fileName") ? bundle.getString("fileName") : "";
            try {
                String jsonStr = bundle.containsKey("openUrl") ? bundle.getString("openUrl") : "";
                // JSON is parsed only when isUseJson is set. A malformed string is caught below
                // and leaves openUrlJsonObj as the empty object.
                if (isUseJson && !TextUtils.isEmpty(jsonStr)) {
                    openUrlJsonObj = new JSONObject(jsonStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateUiByFlag() {
        // Read-only mode shows the back button and web view and hides the accept button and scroll
        // text; otherwise the reverse holds.
        buttonEULAAccept.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);
        backBtn.setVisibility(isReadOnly ? View.VISIBLE : View.GONE);
        mWebView.setVisibility(isReadOnly ? View.VISIBLE : View.GONE);
        scrollViewTermsConditions.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);

        // Tints the back arrow with the headerButtonColor value from the integration config.
        backBtn.setImageDrawable(Utility.getColorDrawable(this, R.drawable.ic_arrow_back_black_24dp, Utility.getStringObjectValue(IntegrationManager.configJson, "headerButtonColor")));

        // Only read-only mode loads the page at once; the acceptance screen loads it when the
        // terms text is tapped.
        if (isReadOnly) {
            showOrHideProgress(true);
            loadTermsAndConditionUrl();
        }
    }

    /**
     * Example: with isUseJson, isLocal and a JSON fileName of "a.html", it loads the file URI of
     * "a.html" inside the sandbox HTML directory. Without isUseJson and with an empty pageName, it
     * loads acknowledgment.html from that directory.
     */
    private void loadTermsAndConditionUrl() {
        if (isUseJson) {
            if (isLocal) {
                setWebView(Uri.fromFile(new File(Utility.getHtmlDirFromSandbox() + File.separator + Utility.getStringObjectValue(openUrlJsonObj, "fileName"))).toString());
            } else {
                setWebView(Utility.getStringObjectValue(openUrlJsonObj, "url"));
            }
        } else {
            File file = new File(Utility.getHtmlDirFromSandbox() + File.separator + (!TextUtils.isEmpty(pageName) ? pageName : "acknowledgment.html"));
            setWebView(Uri.fromFile(file).toString());
        }
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        // Returning true marks each console message as handled, so the WebView does not log it
        // itself.
        @Override
        public boolean onConsoleMessage(ConsoleMessage msg) {
            return true;
        }

        public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return true;
        }

    };

    /**
     * Must run before updateUiByFlag and onResume, which use the views stored here.
     */
    private void initView() {
        buttonEULAAccept = (Button) findViewById(R.id.button_eula_accept);
        backBtn = findViewById(R.id.backBtn);
        final TextView tvTerms = (TextView) findViewById(R.id.terms);
        mWebView = (WebView) findViewById(R.id.webViewTermsConditions);
        scrollViewTermsConditions = findViewById(R.id.scrollViewTermsConditions);

        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // showOrHideProgress(true) hides the web view, but the lines that follow make it
                // visible again alongside the loading layout. The scroll text is swapped out for
                // good.
                showOrHideProgress(true);
                loadTermsAndConditionUrl();
                mWebView.setVisibility(View.VISIBLE);
                scrollViewTermsConditions.setVisibility(View.GONE);
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        buttonEULAAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                SynomexPref synomexPref = new SynomexPref(TermsAndConditionAppCompactActivity.this);
                // Preferences are updated before finish(), so acceptance is recorded even though
                // the screen closes immediately.
                synomexPref.setEULA(true);
                synomexPref.setShowATAC(false);
                // The sixth argument is true only when SynomexPref holds a non-empty user id.
                WebAppActivity.loadWebPageForURLWithOrWithoutAuth(TermsAndConditionAppCompactActivity.this, "index.html", false, true, true, !Utility.isEmpty(new SynomexPref(App.getInstance().getApplicationContext()).getUserId()), AppConfigManager.getAppConfig().getAppIntID(), AppConfigManager.getAppConfig().getDefaultIntCmdName(), null, "");
                TermsAndConditionAppCompactActivity.this.finish();

                // finish() only schedules destruction, so this event is still built and fired. Its
                // callback is delivered on the main looper.
                AcceptTermsConditionClientEvent event = new AcceptTermsConditionClientEvent(TermsAndConditionAppCompactActivity.this);
                event.setListener(new IWebSocketClientEvent() {
                    @Override
                    public void onFinish(com.synomex.model.Error error, Object returnInfo, WebSocketClientEvent webSocketEvent) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                });
                event.setLooper(Looper.getMainLooper());
                event.fire();
            }
        });
    }

    private void showOrHideProgress(boolean show) {
        findViewById(R.id.loading_layout).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.webViewTermsConditions).setVisibility(show ? View.GONE : View.VISIBLE);
        // tv_HideText is toggled only when the JSON has isHideText set; it then hides while
        // loading and shows once loading ends.
        if (Utility.getJsonObjectBooleanValue(openUrlJsonObj, "isHideText"))
            findViewById(R.id.tv_HideText).setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void showOrHideLoading(boolean flag) {
        findViewById(R.id.loading_wheel).setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Reconfigures settings and clients on every call, then loads the URL. On API 16 and up, file
     * URLs may not reach other file or universal origins. On API 19 and up the view uses a
     * hardware layer, below that a software layer.
     */
    private void setWebView(String url) {
        WebSettings webSettings = mWebView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // enable to load cache
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setWebViewClient(new AuthWebViewClient());
        mWebView.setWebChromeClient(webChromeClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The URL is loaded as given, so a path encoded by Uri.fromFile, e.g. "%20", stays
        // encoded.
        mWebView.loadUrl(url);
    }

    /**
     * Keeps local HTML navigation inside the WebView, sends other links to an external browser,
     * and ends the loading state when a page finishes.
     */
    public class AuthWebViewClient extends WebViewClient {
        public void onPageStarted(WebView webView, String url, Bitmap icon) {
            super.onPageStarted(webView, url, icon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // ignore bridge injection requests
            if (url.toLowerCase().contains("wvjbscheme://__BRIDGE_LOADED__".toLowerCase()))
                return true;

            //check is from local file or server url
            if (Utility.isLoadFromLocalHtmlDir(url)) {
                // Local pages are loaded explicitly. Every branch returns true, so the WebView
                // never performs a navigation on its own, and the bridge-loaded URL is simply
                // dropped.
                view.loadUrl(url);
                return true;
            } else {
                // Any URL outside the local HTML directory leaves the app and opens in a browser.
                Utility.openBrowserIntent(TermsAndConditionAppCompactActivity.this, url);
                return true;
            }
        }

        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Ends the loading state started by updateUiByFlag or by tapping the terms text.
            showOrHideProgress(false);
        }

        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
            LogUtility.printErrorMessage("Term and condition activity::onReceivedSslError : ERROR = " + sslError);
            // The handler is passed to Utility.showAlertDialogOnReceiveError rather than being
            // resolved here.
            Utility.showAlertDialogOnReceiveError(TermsAndConditionAppCompactActivity.this, handler);
        }
    }


}
