/*
 * Manages the push-messaging lifecycle: it checks Google Play Services, caches the registration ID
 * in private preferences keyed with the app version code, and reports that ID to the server over a
 * web-socket event. Registration runs in a background GCMRequestTask that calls back into this
 * singleton through ICallback; a non-empty result is stored before it is sent. Incoming pushes
 * arrive either as an Intent or as a key/value Map and are routed the same way: large payloads
 * trigger a fetch of the full message by ID, and small ones go straight to ChatManager. The static
 * sendNotification overloads post a system notification only while the app is in the background or
 * in-app notifications are enabled.
 */
package com.synomex.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.synomex.App;
import com.synomex.Foreground;
import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.WebAppActivity;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.gcm.GCMRequestTask.EVENT_ACTION;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.service.ChatManager;
import com.synomex.synchronizer.GCMRegistrationIdSyncEvent;
import com.synomex.synchronizer.GetMessageDetailsByIDClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.util.Map;

import org.json.JSONObject;

public class GCMManager implements ICallback {
    private static final String CLASSTAG = GCMManager.class.getSimpleName();
    private static GCMManager sharedInstance;

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls still
     * share one manager and one callback target.
     */
    public static GCMManager getInstance() {
        synchronized (GCMManager.class) {
            if (sharedInstance == null) {
                sharedInstance = new GCMManager();
            }
            return sharedInstance;
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A user-recoverable error shows the
     * Play Services dialog, whose outcome comes back to the activity under request code 9000. Any
     * other error finishes the activity.
     */
    public static boolean checkPlayServices(Activity activity) {

        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog dialog=GoogleApiAvailability.getInstance().getErrorDialog(activity,resultCode,GCMConstant.PLAY_SERVICES_RESOLUTION_REQUEST); 
                dialog.show();
            } else {
                LogUtility.printErrorMessage(CLASSTAG + ":This device is not supported");
                Utility.showMessage(activity, "This device is not supported");
                activity.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Saves the ID together with the current version code so later reads can tell which build
     * stored it. commit() writes synchronously, so a getRegistrationId call made straight
     * afterwards sees the new value.
     */
    public static void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersionCode(context);
        
        // Save these values in Preferences for Device To retrieve data when App is close
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putString(GCMConstant.PREF_REG_ID, regId);
        editor.putInt(GCMConstant.PREF_APP_VERSION, appVersion);

        // Write the values to SharedPreference
        editor.commit();
    }

    /**
     * This method used to Get the Registration ID.
     *
     * @param context
     * @return String
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // An absent key and a cleared ID both yield "", which register() treats as "not
        // registered".
        String registrationId = prefs.getString(GCMConstant.PREF_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // Compares the stored app version with the current one; the stored ID is returned either way.
        int registeredVersion = prefs.getInt(GCMConstant.PREF_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode(context);
        if (registeredVersion != currentVersion 	) {
        }
        return registrationId;
    }

    /**
     * This method used to Get the GCM preferences.
     *
     * @param context
     * @return
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(GCMConstant.PREF_NAME,Context.MODE_PRIVATE);
    }

    /**
     * Looks up this app's own package, so NameNotFoundException is not expected; it is rethrown
     * unchecked rather than handled.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Overwriting the stored ID with "" makes the next register() call request a fresh ID instead
     * of reusing the cached one.
     */
    public static void stopGCMService(Context context) {
        LogUtility.printDebugMessage(CLASSTAG + ":stopGCMService");
        try {
            storeRegistrationId(context, "");
        } catch (Exception e) {
            LogUtility.printErrorMessage(CLASSTAG, e);
        }
    }

    /**
     * This method used to Init. the GCM. It will get the new Device ID.
     */
    public void register() {
        // Registration is skipped until a user ID is stored, since the server pairs the device ID
        // with that user.
        Context context = App.getInstance().getApplicationContext();
        SynomexPref synomexPref = new SynomexPref(context);
        if (Utility.isEmpty(synomexPref.getUserId())) {
            return;
        }
        String registerId = getRegistrationId(context);
        if (!TextUtils.isEmpty(registerId)) {
            // With a cached ID, the ID is sent again only while no push sync has been recorded
            // (last sync date 0). Otherwise nothing is done.
            if (synomexPref.getLastPushSyncDate() == 0) {
                sendRegistrationIDToServer();
            }
        } else {
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (resultCode == ConnectionResult.SUCCESS) {
                GCMRequestTask task = new GCMRequestTask(context, this, GCMRequestTask.EVENT_ACTION.REGISTER);
                // From Honeycomb on, execute() runs tasks one after another on a single serial
                // executor, so the thread pool is chosen to keep this task from waiting behind
                // unrelated AsyncTasks.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                	task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
                }  else {
                task.execute();
                }
                
            } else {
                LogUtility.printErrorMessage(CLASSTAG + ":actionGCMRegister == " + GCMConstant.INVALID_PLAY_SERVICE_MSG);
            }
        }
    }

    public void unregister() {
        Context context = App.getInstance().getApplicationContext();

        // Unregistering also needs Play Services. The task reports back through
        // onGCMRequestSuccess with the UNREGISTER action.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            GCMRequestTask task = new GCMRequestTask(context, this, GCMRequestTask.EVENT_ACTION.UNREGISTER);
           if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
               task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
           }
else {
            task.execute();
}


        } else {
            LogUtility.printErrorMessage(CLASSTAG + ":actionGCMRegister == " + GCMConstant.INVALID_PLAY_SERVICE_MSG);
        }

    }

    public void sendRegistrationIDToServer() {
        try {
            // Reads the ID back from preferences rather than taking it as an argument, so the
            // caller must store it first.
            String registerId = getRegistrationId(App.getInstance().getApplicationContext());
            GCMRegistrationIdSyncEvent webSocketClientEvent = new GCMRegistrationIdSyncEvent(App.getInstance().getApplicationContext(), registerId);
            // The reply is ignored, and any exception while building or firing the event is logged
            // and swallowed.
            webSocketClientEvent.setListener(new IWebSocketClientEvent() {

				@Override
				public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent event) {
				}
			});
            webSocketClientEvent.fire();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(CLASSTAG, e);
        }
    }


    /**
     * Messages with no extras are dropped before routing.
     */
    public void handleCloudMessage(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            processAPNServiceResponse(intent);
        }

    }

 public void handleCloudMessage(Map<String,String> data) {
        // An empty or null map is ignored, matching the Intent overload.
        if (data != null && data.size() >0) {
            processAPNServiceResponse(data);
        }
    }

    /**
     * Requests the full message from the server for pushes marked as too large to carry it inline;
     * failures are only printed.
     */
    private void getMessageDetailsByID(String messageId) {
        try {
            GetMessageDetailsByIDClientEvent webSocketClientEvent = new GetMessageDetailsByIDClientEvent(App.getInstance().getApplicationContext(), messageId);
            webSocketClientEvent.setListener(new IWebSocketClientEvent() {

				@Override
				public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent event) {
				}
			});
            webSocketClientEvent.fire();
        } catch (Exception e) {
           e.printStackTrace();
        }

    }

    private void processAPNServiceResponse(Intent intent) {
        ChatManager chatManager = ChatManager.getInstance(App.getInstance().getApplicationContext());
        // Only pushes carrying "msg" are handled. When "isBig" is exactly "true", "msg" is a JSON
        // summary; for example {"serverEvent":"newChatMessages","messageID":"42"} leads to
        // getMessageDetailsByID("42"). Other server events are ignored, and malformed JSON or a
        // missing serverEvent is caught inside the try.
        if (intent.getExtras().containsKey("msg")) {
            if (intent.getExtras().containsKey("isBig") && intent.getExtras().getString("isBig").equals("true")) {
                try {
                    JSONObject jsonObject = new JSONObject(intent.getExtras().getString("msg"));
                    String serverEvent = jsonObject.getString("serverEvent");
                    if (serverEvent.equalsIgnoreCase("newChatMessages")) {
                        String messageID = (String) Utility.getJsonObjectValue(jsonObject, "messageID");
                        getMessageDetailsByID(messageID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                 // Small payloads are complete, so ChatManager processes the push contents
                 // directly.
                 chatManager.processAPNServiceMessageResponse(intent);
            }
        }
    }

 private void processAPNServiceResponse(Map<String,String> data) {
        ChatManager chatManager = ChatManager.getInstance(App.getInstance().getApplicationContext());
        // Same routing as the Intent overload, reading the values from the map instead of the
        // Intent extras.
        if (data.containsKey("msg")) {
            if (data.containsKey("isBig") && data.get("isBig").equals("true")) {
                try {
                    JSONObject jsonObject = new JSONObject(data.get("msg"));
                    String serverEvent = jsonObject.getString("serverEvent");
                    if (serverEvent.equalsIgnoreCase("newChatMessages")) {
                        String messageID = (String) Utility.getJsonObjectValue(jsonObject, "messageID");
                        getMessageDetailsByID(messageID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                 chatManager.processAPNServiceMessageResponse(data);
            }
        }
    }


    /**
     * The current time in milliseconds, cast to int, is used as the notification ID so successive
     * notifications do not replace each other. Tapping one opens MainActivity.
     */
    public static void sendNotification(Intent intent, String className, boolean vibrate) {
        Context context = App.getInstance().getApplicationContext();
        String notificationTitle = context.getResources().getString(R.string.app_name);
        String notificationMsg = intent.getExtras().getString("messageText");
        if (Foreground.get().isBackground() || AppConfigManager.getAppConfig().isInAppNotification()) {
            Utility.sendNotification(context, R.drawable.ic_launcher, notificationTitle, notificationMsg, 0, MainActivity.class, (int) System.currentTimeMillis(), className, vibrate);
        }
    }

    public static void sendNotification(Map<String,String> data, String className, boolean vibrate) {
        // Unlike the Intent overload, this one posts nothing while the app's notification listener
        // is enabled or notification sound is turned off in user preferences. Tapping the
        // notification opens WebAppActivity.
        if ( !Utility.isAppNotificationListenerEnabled( App.getInstance().getApplicationContext() ) ) {
        	SynomexPref synomexPref = new SynomexPref ( App.getInstance().getApplicationContext() );
        	if ( synomexPref.isNotificationSoundEnabled() ) {
	            Context context = App.getInstance().getApplicationContext();
	            String notificationTitle = context.getResources().getString(R.string.app_name);
	            String notificationMsg = data.get("messageText");
	            if (Foreground.get().isBackground() || AppConfigManager.getAppConfig().isInAppNotification()) {
	                Utility.sendNotification(context, R.drawable.ic_launcher, notificationTitle, notificationMsg, 0, WebAppActivity.class, (int) System.currentTimeMillis(), className, vibrate);
	            }
        	}
        }
    }

    @Override
    public void onGCMRequestSuccess(String result, EVENT_ACTION action) {
        // The ID is stored before sendRegistrationIDToServer runs because that method reads it
        // from preferences. An empty result leaves the stored value untouched.
        if (action == EVENT_ACTION.REGISTER) {
            if (!TextUtils.isEmpty(result)) {
                Context context = App.getInstance().getApplicationContext();
                storeRegistrationId(context, result);
                sendRegistrationIDToServer();
            }
        } else if (action == EVENT_ACTION.UNREGISTER) {

        }
    }

    @Override
    public void onGCMRequestFailed(String errMsg, EVENT_ACTION action) {

    }

    /**
     * Inside GCMManager, the simple name GCMConstant resolves to this nested interface, not the
     * top-level one of the same name, so its values are the ones used here.
     */
    public interface GCMConstant {
        String EXTRA_MESSAGE = "message";
        String INVALID_PLAY_SERVICE_MSG = "No valid Google Play Services APK found.";
        int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        String PREF_APP_VERSION = "appVersion";
        String PREF_NAME = "GCMPref";
        String PREF_REG_ID = "registration_id";
        String SENDER_ID = "YOUR_GCM_SENDER_ID";
    }

}
