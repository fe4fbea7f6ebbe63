/*
 * Base activity that applies the signed-in user's theme, hosts an AppCompat delegate and ties the
 * socket connection to the activity lifecycle. Each resume connects when needed, and each pause
 * records the last active time once the whole app has left the foreground. Static helpers handle
 * logout in several forms: forceLogout clears local data and returns to the dashboard,
 * logoutApiCall disconnects and deactivates local users, and logoutUser asks the server first and
 * clears data only when the server confirms. Subclasses also get status bar colouring, display
 * metrics, shortcuts into CommonActivity screens and invalidation of the options menu.
 */
package com.synomex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;

import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.logger.AndroidLoggingHandler;
import com.synomex.model.AuthenticatedUser;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.service.IntegrationManager;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.socketio.SocketWatcher;
import com.synomex.synchronizer.LogoutClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

import io.socket.client.Manager;
import io.socket.engineio.client.Socket;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AppTrackerActivity extends FragmentActivity implements IWebSocketClientEvent, AppCompatCallback {

    private static final String CLASSTAG = AppTrackerActivity.class.getSimpleName();
    /**
     * Set by setAppTheme on each onCreate, and stays null when no user is signed in.
     */
    public AuthenticatedUser authenticatedUser;
    /**
     * Created in onCreate before super.onCreate; onConfigurationChanged and invalidate use it, so
     * they need onCreate to have run.
     */
    public AppCompatDelegate delegate;

    /**
     * This method is used for updating socket IO connection state
     *
     * @param connectAgain boolean
     */
    public static void updateSocketConnectionState(boolean connectAgain) {
        // With connectAgain true, it returns early if a connection already exists and otherwise
        // connects only after AppConfigManager reports a successful config call; the info line is
        // logged even when that check skips the connect. With false it always disconnects.
        SocketIOFactory socketIOFactory = SocketIOFactory.getInstance();
        if (connectAgain) {
            if (socketIOFactory.isSocketIOConnected()) {
                LogUtility.printInfoMessage(CLASSTAG + " updateSocketConnectionState : Socket connection already exists");
                return;
            }

            if (AppConfigManager.isAppConfigsApiSuccess()) {
                socketIOFactory.connect();
            }
            LogUtility.printInfoMessage(CLASSTAG + " updateSocketConnectionState : Socket connection established");
        } else {
            socketIOFactory.disconnect();
            LogUtility.printInfoMessage(CLASSTAG + " updateSocketConnectionState : Socket disconnected");
        }
    }

    // force logout the user from app and remove all core data
    public static void forceLogout() {
        forceLogout(false);
    }

    /**
     * The success message is shown only when showMessage is false, so the no-argument overload
     * shows it. Auth data is reset and the stored passKey blanked before the dashboard is
     * launched. Any exception shows its message and is sent as an exception log instead of being
     * thrown.
     */
    public static void forceLogout(boolean showMessage) {
        Context appContext = App.getInstance().getApplicationContext();
        try {
            AuthenticatedUser.resetAuthData();
            KinsisLog.sendUserLogoutLog("AppTrackerActivity.forceLogout(): trying to logout");
            // if notification is show then canceled
            Utility.cancelNotification(appContext);
            SynomexPref pref;
            pref = new SynomexPref(App.getInstance().getApplicationContext());
            pref.setValue("passKey", "");
            // Launch dashboard activity
            DashboardActivity.launchDashboardActivity(appContext);

            if (!showMessage) {
                // show logout message
                Utility.showMessage(appContext, R.string.user_logout_successfully);
            }

        } catch (Exception e) {
            LogUtility.printErrorMessage(AppTrackerActivity.class.getSimpleName(), e);
            Utility.showMessage(appContext, e.getMessage());
            KinsisLog.sendExceptionLog("AppTrackerActivity.forceLogout(): Exception= " + e.getMessage());
        }
    }

    /**
     * Disconnects the socket and clears the local authentication data
     */
    public static void logoutApiCall() {
        // The socket is disconnected first, then auth data is reset, notifications are cancelled
        // and createNewAndDeactivateAll runs; failures are shown and logged under the forceLogout
        // label.
        Context appContext = App.getInstance().getApplicationContext();
        try {
            //Disable Socket IO connection state
            SocketIOFactory.getInstance().disconnect();
            AuthenticatedUser.resetAuthData();
            KinsisLog.sendUserLogoutLog("AppTrackerActivity.forceLogout(): trying to logout");
            // if notification is show then canceled
            Utility.cancelNotification(appContext);
            AuthenticatedUser.createNewAndDeactivateAll();
        } catch (Exception e) {
            LogUtility.printErrorMessage(AppTrackerActivity.class.getSimpleName(), e);
            Utility.showMessage(appContext, e.getMessage());
            KinsisLog.sendExceptionLog("AppTrackerActivity.forceLogout(): Exception= " + e.getMessage());
        }
    }

    /**
     * This API use to call Logout API
     */
    private static void callLogoutApiCall() {
        // Fires the logout request on the main looper with a listener that ignores the outcome, so
        // no local data is cleared by this path.
        final Context appContext = App.getInstance().getApplicationContext();
        try {
            LogoutClientEvent logoutClientEvent = new LogoutClientEvent(appContext);
            logoutClientEvent.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent event) {

                }
            });
            logoutClientEvent.setLooper(Looper.getMainLooper());
            logoutClientEvent.fire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method used to request authenticate to server for logout
     */
    public static void logoutUser() {
        // Local data is cleared only in onFinish, after the server returns a result for a
        // LogoutClientEvent; an error leaves the user signed in and shows the server's message.
        // The callback runs on the main looper set below, where it launches the dashboard and
        // shows messages.
        final Context appContext = App.getInstance().getApplicationContext();
        try {
            KinsisLog.sendUserLogoutLog("AppTrackerActivity.logoutUser(): trying to logout");
            LogoutClientEvent webSocketEvent = new LogoutClientEvent(appContext);
            webSocketEvent.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error
                        , Object result
                        , WebSocketClientEvent webSocketClientEvent) {
                    try {
                        if (error != null) {
                            KinsisLog.sendUserLogoutLog("AppTrackerActivity.onFinish() : Error= " + error.getMsg());
                            // show error message
                            Utility.showMessage(appContext, error.getMsg());
                        } else if (result != null && webSocketClientEvent instanceof LogoutClientEvent) {
                            KinsisLog.sendUserLogoutLog("AppTrackerActivity.onFinish() : User logout successfully");
                            //Reset Auth Data
                            AuthenticatedUser.resetAuthData();
                            // if notification is show then canceled
                            Utility.cancelNotification(appContext);
                            // Launch dashboard activity
                            DashboardActivity.launchDashboardActivity(appContext);
                            // show logout message
                            Utility.showMessage(appContext, R.string.user_logout_successfully);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            webSocketEvent.setLooper(Looper.getMainLooper());
            webSocketEvent.fire();
            // Logged as soon as fire returns, which can be before onFinish has run.
            KinsisLog.sendUserLogoutLog("AppTrackerActivity.logoutUser(): call logout api");
        } catch (Exception e) {
            LogUtility.printErrorMessage(AppTrackerActivity.class.getSimpleName(), e);
            Utility.showMessage(appContext, e.getMessage());
            KinsisLog.sendExceptionLog("AppTrackerActivity.logoutUser(): Exception=" + e.getMessage());
        }
    }

    /**
     * The order matters: the theme is applied before the window and views exist, and the delegate
     * gets its onCreate before the framework's own onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set theme
        setAppTheme();
        delegate = AppCompatDelegate.create(this, this);
        delegate.onCreate(savedInstanceState);

        // Runs when logging is enabled. It routes java.util.logging through AndroidLoggingHandler
        // and opens the engine.io Socket and client Manager loggers to FINEST, which passes every
        // record.
        if (LogUtility.isLogEnable) {
            AndroidLoggingHandler.reset(new AndroidLoggingHandler());
            Logger logger = Logger.getLogger(Socket.class.getName());
            logger.setLevel(Level.FINEST);
            logger = Logger.getLogger(Socket.class.getName());
            logger.setLevel(Level.FINEST);
            logger = Logger.getLogger(Manager.class.getName());
            logger.setLevel(Level.FINEST);
        }

        super.onCreate(savedInstanceState);

        // Passing 0 makes setStatusBarColor fall back to the theme's colorPrimaryDark.
        setStatusBarColor(0);
    }

    /**
     * On Lollipop and later the status bar colour is picked by precedence. A non-empty
     * IntegrationManager.appStatusBarColor wins (App.onCreate sets it to #FFFFFF), then the fixed
     * colour used when Utility.isRoofingSouthwest() holds, then color, or colorPrimaryDark when
     * color is 0. For example, with appStatusBarColor empty and color 0, typedValue.data from the
     * theme is used. Any exception inside the try falls through to that last step.
     */
    public void setStatusBarColor(int color) {
        // Set theme primary status color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            TypedValue typedValue = new TypedValue();

            // With resolveRefs true, references are followed, so typedValue.data holds the colour
            // value itself.
            getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            try {
                // The title colours are set only when the activity has an action bar with a custom
                // title view.
                if (IntegrationManager.isWhiteColor && getActionBar() != null
                        && getActionBar().getCustomView() != null) {
                    ((TextView) getActionBar().getCustomView().findViewById(R.id.actionBarTitle)).setTextColor(getResources().getColor(R.color.black));
                    ((TextView) getActionBar().getCustomView().findViewById(R.id.actionBarSubTitle)).setTextColor(getResources().getColor(R.color.black));
                }

                if (!TextUtils.isEmpty(IntegrationManager.appStatusBarColor)) {
                    getWindow().setStatusBarColor(Utility.changeColorToPrimaryHSB(IntegrationManager.appStatusBarColor));
                    return;
                }
                if (Utility.isRoofingSouthwest()) {
                    getWindow().setStatusBarColor(Utility.changeColorToPrimaryHSB("#3c3c3c"));
                    return;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            getWindow().setStatusBarColor((color == 0) ? typedValue.data : color);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Establish socket connection
        updateSocketConnectionState(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checks the whole app rather than this activity, so moving between the app's own
        // activities does not update the socket's last active time.
        if (!Utility.isAppOnForeground(App.getInstance().getApplicationContext())) {
            LogUtility.printInfoMessage("Application went to background");
            // Update last active time of socket
            SocketWatcher.getInstance().updateLastActiveTime(System.currentTimeMillis());
        }
    }

    /**
     * Listener callback from IWebSocketClientEvent; this class takes no action on it.
     */
    @Override
    public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent event) {

    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Forward configuration changes to the AppCompat delegate
        delegate.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        // do nothing
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        // do nothing
    }

    /**
     * Returning null lets the AppCompat delegate create its own action mode.
     */
    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }

    // Apply the current user's theme
    private void setAppTheme() {

        // With no signed-in user, the activity keeps the theme it was declared with.
        authenticatedUser = AuthenticatedUser.currentUser();
        if (authenticatedUser != null) {
            setTheme(ThemeUtils.getTheme(authenticatedUser.getThemeId(), true));
        }
    }

    /**
     * Fills a new DisplayMetrics from the default display on each call.
     */
    public DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().
                getDefaultDisplay()
                .getMetrics(displaymetrics);
        return displaymetrics;
    }

    /**
     * Both launch helpers open CommonActivity with a fragment type that selects the screen to
     * show.
     */
    public void launchCreateBroadcastScreen() {
        CommonActivity.startActivity(this, CommonActivity.FragmentType.CREATE_BROADCAST);
    }

    public void launchCreateGroupScreen() {
        CommonActivity.startActivity(this, CommonActivity.FragmentType.CREATE_GROUP);
    }

    /**
     * Invalidates the options menu of the support action bar
     */
    public void invalidate() {
        // Relies on the delegate created in onCreate and on the support action bar it provides.
        delegate.getSupportActionBar().invalidateOptionsMenu();
    }
}
