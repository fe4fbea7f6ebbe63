package com.synomex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.synomex.fragment.WebAppFragment;
import com.synomex.model.UserInfo;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

import java.io.File;

/**
 * The web app screen: hosts one WebAppFragment built from the launch extras under a toolbar that
 * the fragment titles, shows or hides. The static loaders build the extras through WebAppFragment
 * and start this screen under its launch name, WebAppActivity; isOpen tells whether one is alive.
 */
public class WebAppCompActivity extends BaseCompatActivity {

    /**
     * True from the creation of a web app screen until its destruction.
     */
    public static boolean isOpen = false;

    private static int openCount = 0;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpen = ++openCount > 0;
        setContentView(R.layout.activity_web_app);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        setColorizeToolbar(toolbar);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, WebAppFragment.newInstance(extras != null ? extras : new Bundle()), WebAppFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeUtils.changedToolbarBgColorByTheme(this, toolbar, authUser);
    }

    @Override
    protected void onDestroy() {
        isOpen = --openCount > 0;
        super.onDestroy();
    }

    /**
     * The fragment decides first: it may step back in its own history and keep the screen.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(WebAppFragment.TAG);
        if (fragment instanceof WebAppFragment && !((WebAppFragment) fragment).onBackPressedFragment()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The page's fragment starts some requests through this activity (image annotation of a map
     * plan); their results belong to the fragment. Requests the fragment started itself carry
     * codes above 16 bits and reach it without this.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode & 0xffff0000) == 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(WebAppFragment.TAG);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void setTitle(String title) {
        toolbar.setTitle(title == null ? "" : title);
    }

    public void showOrHideToolbar(boolean show) {
        toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the screen with the extras of a WebAppFragment intent. Outside an activity the screen
     * needs a task of its own.
     */
    private static void start(Context context, Intent extras) {
        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void loadWebPageForURL(Context context, String url) {
        start(context, WebAppFragment.loadWebPageForURL(context, url));
    }

    public static void loadWebPageForURL(Context context, String url, String integrationID, String title) {
        start(context, WebAppFragment.loadWebPageForURL(context, url, integrationID, title));
    }

    public static void loadWebPageForURL(Context context, String url, String integrationID, String title, String command,
                                         boolean isAppCommand, boolean isHideMobileHeader) {
        start(context, WebAppFragment.loadWebPageForURL(context, url, integrationID, title, command, isAppCommand, isHideMobileHeader));
    }

    public static void loadWebPageForURL(Context context, String url, String integrationID, String title, String command,
                                         boolean isAppCommand, boolean isLFC, boolean isHideMobileHeader) {
        start(context, WebAppFragment.loadWebPageForURL(context, url, integrationID, title, command, isAppCommand, isLFC, isHideMobileHeader));
    }

    public static void loadWebPageForURL(Context context, String url, String localUrl, String appUrl, String title,
                                         String messageId, String integrationID, String appCommand) {
        start(context, WebAppFragment.loadWebPageForURL(context, url, localUrl, appUrl, title, messageId, integrationID, appCommand));
    }

    public static void loadWebPageForURLLocal(Activity activity, String url, boolean isLoadLocalHTML, boolean isHideMobileHeader,
                                              Class<? extends Context> previousActivity) {
        start(activity, WebAppFragment.loadWebPageForURLLocal(activity, url, isLoadLocalHTML, isHideMobileHeader, previousActivity));
    }

    public static void loadWebPageForURLProfileViewGWCC(Activity activity, String screenTitle, UserInfo userInfo,
                                                        boolean isHideMobileHeader, boolean isEditBtnShown) {
        start(activity, WebAppFragment.loadWebPageForURLProfileViewGWCC(activity, screenTitle, userInfo, isHideMobileHeader, isEditBtnShown));
    }

    /**
     * Opens a page of the web app's bundled html. With auth the page runs as the app's integration
     * (fileName as a local-file app page, the token and secret appended by the fragment); without
     * it the file is loaded as it is. queryString, when given, is appended to the page. isNewTask
     * makes this screen the root of a fresh task.
     */
    public static void loadWebPageForURLWithOrWithoutAuth(Activity activity, String fileName, boolean isNewTask,
                                                          boolean isLoadLocalHtml, boolean isHideMobileHeader, boolean isWithAuth,
                                                          String integrationID, String command, String notificationData,
                                                          String queryString) {
        String query = TextUtils.isEmpty(queryString) ? "" : queryString;
        Intent extras;
        if (isWithAuth) {
            String url = isLoadLocalHtml
                    ? Uri.fromFile(new File(Utility.getHtmlDirFromSandbox(), fileName)).toString()
                    : fileName;
            extras = WebAppFragment.loadWebPageForURL(activity, url + "?" + query, integrationID, null, command, true,
                    isLoadLocalHtml, isHideMobileHeader);
        } else {
            extras = WebAppFragment.loadWebPageForURLLocal(activity, TextUtils.isEmpty(query) ? fileName : fileName + "?" + query,
                    isLoadLocalHtml, isHideMobileHeader);
        }
        if (notificationData != null) {
            extras.putExtra("extra_notification_data", notificationData);
        }
        Intent intent = new Intent(activity, WebAppActivity.class);
        intent.putExtras(extras);
        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }
}
