/*
 * Provides a base activity whose onCreate requests content transitions before the super call,
 * applies the theme of the current AuthenticatedUser and then colours the status bar. The status
 * bar colour comes from the static IntegrationManager settings, checked in a fixed priority order,
 * and falls back to the theme's colorPrimaryDark. onResume and onPause report app activity to the
 * socket layer, recording a time only when the whole app has left the foreground. Subclasses also
 * get helpers for tinting toolbars and menu icons, showing a custom action bar view, and one
 * lazily created progress dialog.
 */
package com.synomex;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.synomex.model.AuthenticatedUser;
import com.synomex.socketio.SocketWatcher;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.ToolbarColorizeHelper;
import com.synomex.utils.Utility;

public class BaseCompatActivity extends AppCompatActivity implements ComponentCallbacks2 {
    private static final String CLASSTAG = BaseCompatActivity.class.getSimpleName();
    /**
     * Read from AuthenticatedUser.currentUser() in onCreate and may stay null when there is no
     * user; setColorizeToolbar reads it again in that case.
     */
    public AuthenticatedUser authUser;
    /**
     * Created on the first show and set back to null on hide, so each show after a hide builds a
     * new dialog.
     */
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before any content is added, so it comes ahead of
        // super.onCreate and any setContentView in a subclass.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);

        //Theme
        authUser = AuthenticatedUser.currentUser();
        // Runs before subclasses inflate their layouts, so the user's theme applies to them; with
        // no user the manifest theme stays.
        if (authUser != null)
            setTheme(ThemeUtils.getTheme(authUser.getThemeId(), true));

        // Passing 0 means no explicit colour, so the last branch uses colorPrimaryDark, resolved
        // from the theme just set.
        setStatusBarColor(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppTrackerActivity.updateSocketConnectionState(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause runs on every switch between activities, so the last active time is only
        // recorded once the app as a whole is in the background.
        if (!Utility.isAppOnForeground(App.getInstance().getApplicationContext())) {
            LogUtility.printInfoMessage("Application went to background");
            SocketWatcher.getInstance().updateLastActiveTime(System.currentTimeMillis());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes the activity with its exit transition, but the call still falls
        // through to super for the return value.
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks one colour in this order: when isWhiteColor is set, appStatusBarColor as it is with
     * dark status bar icons; otherwise a non-empty appStatusBarColor passed through
     * changeColorToPrimaryHSB; otherwise "#3c3c3c" converted the same way when isRoofingSouthwest;
     * otherwise the color argument, with 0 replaced by colorPrimaryDark. Before Lollipop nothing
     * changes.
     */
    public void setStatusBarColor(int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only has an effect while the window draws the system bar
            // backgrounds.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            TypedValue typedValue = new TypedValue();
            // Resolved before the try block so that both the last branch and the catch can use it.
            getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            try {

                if (com.synomex.service.IntegrationManager.isWhiteColor) {
                    // Color.parseColor throws on an empty or malformed string; this lands in the
                    // catch, which applies the fallback colour.
                    getWindow().setStatusBarColor(Color.parseColor(com.synomex.service.IntegrationManager.appStatusBarColor));
                    setTaskDescription(com.synomex.service.IntegrationManager.appStatusBarColor);
                    View decorView = getWindow().getDecorView();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The light status bar flag switches the icons to dark so that they stay
                        // visible on a white bar.
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                } else if (!TextUtils.isEmpty(com.synomex.service.IntegrationManager.appStatusBarColor)) {
                    getWindow().setStatusBarColor(Utility.changeColorToPrimaryHSB(com.synomex.service.IntegrationManager.appStatusBarColor));
                    setTaskDescription(com.synomex.service.IntegrationManager.appStatusBarColor);
                } else if (Utility.isRoofingSouthwest()) {
                    getWindow().setStatusBarColor(Utility.changeColorToPrimaryHSB("#3c3c3c"));
                } else {
                    getWindow().setStatusBarColor(color == 0 ? typedValue.data : color);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure above, such as a bad colour string, still leaves a status bar colour
                // set: the argument, or colorPrimaryDark for 0.
                getWindow().setStatusBarColor(color == 0 ? typedValue.data : color);
            }
        }
    }

    /**
     * Builds the recents-screen entry from the app name, the launcher icon and the parsed colour.
     * Any exception here is swallowed, so the status bar colour that was already set stays.
     */
    private void setTaskDescription(String color) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(Utility.getResString(R.string.app_name), bitmap, Color.parseColor(color));
            setTaskDescription(taskDescription);
            if (bitmap != null)
                bitmap.recycle();
        } catch (Exception exception) {
        }
    }

    /**
     * A non-empty headerButtonColor from configJson tints the toolbar; otherwise THEME_GRAY tints
     * it black; otherwise the toolbar is left alone. Any exception is printed and the tinting
     * stops there.
     */
    public void setColorizeToolbar(Toolbar toolbar) {
        try {
            if (authUser == null)
                authUser = AuthenticatedUser.currentUser();

            String headerButtonColor = Utility.getStringObjectValue(com.synomex.service.IntegrationManager.configJson, "headerButtonColor");
            if (!TextUtils.isEmpty(headerButtonColor))
                ToolbarColorizeHelper.colorizeToolbar(toolbar, Color.parseColor(headerButtonColor), BaseCompatActivity.this);
            else if (authUser.getThemeId() == AuthenticatedUser.THEME_GRAY)
                ToolbarColorizeHelper.colorizeToolbar(toolbar, Color.BLACK, BaseCompatActivity.this);

            // Separate from the branch above, so the home button can be tinted gray after the rest
            // of the toolbar.
            if (Utility.isFingerTips())
                ToolbarColorizeHelper.colorizeHomeButton(toolbar, Color.parseColor("#828282"), BaseCompatActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void launchCreateBroadcastScreen() {
        CommonActivity.startActivity(this, CommonActivity.FragmentType.CREATE_BROADCAST);
    }

    public void launchCreateGroupScreen() {
        CommonActivity.startActivity(this, CommonActivity.FragmentType.CREATE_GROUP);
    }

    public void invalidate() {
        getSupportActionBar().invalidateOptionsMenu();
    }

    public void hideFileFilterView() {

        // Looked up by the framework id android.R.id.text1 in this activity's view tree; nothing
        // happens if there is no such view.
        final View view = findViewById(android.R.id.text1);
        if (view != null) {
            // Posting with no delay runs the hide after the current UI-thread work has finished.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            }, 0);
        }
    }

    //Colorize the icon of a menu item
    public void setMenuIcon(Menu menu, int id, int drawableId) {
        // The icon is only replaced when the item exists and already shows an icon, so missing or
        // text-only items stay unchanged.
        if (menu.findItem(id) != null && menu.findItem(id).getIcon() != null)
            menu.findItem(id).setIcon(ThemeUtils.getMenuIconDrawable(BaseCompatActivity.this, drawableId));
    }

    //Show a custom view in the action bar.
    public void setCustomToolbarView(View view) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // setDisplayOptions with one flag replaces all the display options, so the title and home
        // are hidden and only the custom view shows.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(view);
    }

    @Override
    public void onTrimMemory(int level) {
        // Runs at every trim level and asks for finalization and garbage collection; a failure is
        // sent through KinsisLog.
        try {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            KinsisLog.sendExceptionLog("BaseCompactActivity :: onTrimMemmory : Exception = " + e.getMessage());
        }
    }

    /**
     * The message is only applied when the dialog is created, so a show while a dialog already
     * exists keeps the old text. A hide dismisses the dialog and drops it; a hide with no dialog
     * first creates one and then dismisses it.
     */
    public void showOrHideProgress(boolean show, String message) {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(BaseCompatActivity.this, R.style.AppCompatAlertDialogStyle);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop the dialog window gets a transparent background.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.setMessage(message);
        }
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
