/*
 * Sets up process-wide state when the application starts and exposes it through a static
 * singleton. onCreate starts SynomexService, builds an in-memory bitmap cache for contact images
 * and registers non-exported broadcast receivers. It then configures the Facebook SDK and loads
 * commands, emoji, notification settings and app configuration, before running post-upgrade
 * handling and copying bundled asset folders into the sandbox. The upgrade path runs
 * registerAppToken and then syncMobileOnUpgradeApp, and a stored upgrade flag makes the sync retry
 * on later launches until a result arrives. Other code reaches the cache, the managers and the
 * context through getInstance.
 */
package com.synomex;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.google.android.gms.maps.MapsInitializer;
import com.synomex.broadcastreceiver.DeepLinkingReceiver;
import com.synomex.broadcastreceiver.ForceAppUpgradeReceiver;
import com.synomex.broadcastreceiver.NetworkChangeReceiver;
import com.synomex.broadcastreceiver.NotificationReceiver;
import com.synomex.broadcastreceiver.ReloadConfigReceiver;
import com.synomex.broadcastreceiver.UserRoleChangeReceiver;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.emoji.EmojiIconManager;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.NotificationManager;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.service.ChatManager;
import com.synomex.service.IntegrationManager;
import com.synomex.service.SynomexService;
import com.synomex.synchronizer.MainSynchronizer;
import com.synomex.synchronizer.RegisterAppTokenEvent;
import com.synomex.synchronizer.SyncMobileV5RESTClient;
import com.synomex.synchronizer.SynchronizerBase;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.ScalingUtility;
import com.synomex.utils.Utility;

import java.io.File;

public class App extends Application {
    public static final String TAG = App.class.getSimpleName();
    public final static int APP_ID = 200;
    /**
     * Assigned in the constructor and again in onCreate, then read by getInstance and by static
     * helpers such as handleATACStateChangedAfterUpgrade.
     */
    private static App singleTon;
    private EmojiIconManager emojiIconManager;
    private LruCache<String, Bitmap> mAddressBookImageCache;
    private SynomexPref pref;
    private ChatManager chatManager;
    private IntegrationManager integrationManager;
    /**
     * Built by configureLRUCache during onCreate, and every bitmap accessor reads it directly, so
     * they depend on onCreate having run first.
     */
    private LruCache<String, Bitmap> mContactImageMemoryCache;
    private AppConfigManager appConfigManager;
    /**
     * Holds the App itself, and getApplicationContext returns this field instead of the base
     * context's application context.
     */
    private Context mApplicationContext = this;
    private SynomexService mService;

    /**
     * Runs a HEAVY pass of the main synchronizer, but only when a user is signed in; with no
     * current user the call does nothing.
     */
    public static void startSync() {
        if (AuthenticatedUser.currentUser() != null) {
            MainSynchronizer.sharedInstance().sync(SynchronizerBase.ExecutionMode.HEAVY);
        }
    }

    /**
     * Assigning the singleton here makes getInstance return this object from construction onward,
     * before attachBaseContext and onCreate run.
     */
    public App() {
        singleTon = this;
    }

    public static synchronized App getInstance() {
        return singleTon;
    }

    /**
     * Matches the three tweet composer outcomes (upload success, upload failure, compose
     * cancelled), so a caller can register one receiver for all of them.
     */
    public IntentFilter getIntentFilterForTwitter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
        intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
        intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL");
        return intentFilter;
    }
    /**
     * Lets the ATAC prompt be turned on at most once, and only for a user already signed in when
     * this runs. With no stored user id the flag is just recorded, so that install never gets the
     * prompt. With a user id and the flag unset, showATAC is switched on and the flag recorded, so
     * later launches skip both steps.
     */
    public static void handleATACStateChangedAfterUpgrade()
    {
        try{
            SynomexPref pref = new SynomexPref(App.getInstance().getApplicationContext());
            if(Utility.isEmpty(new SynomexPref(App.getInstance().getApplicationContext()).getUserId())){
                pref.setBooleanValue("isATACChanged",true);
            }else{
                if (!pref.isBooleanValue("isATACChanged")) {
                    pref.setShowATAC(true);
                    pref.setBooleanValue("isATACChanged",true);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uploads buffered logs only when a user is signed in and that user may send logs; any failure
     * is printed and swallowed so startup continues.
     */
    private void sendKinsisLogs() {
        try {
            AuthenticatedUser au = AuthenticatedUser.currentUser();
            if (au != null && au.canSendLog()) {
                KinsisLog.callPutLogApi();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onCreate() {
        super.onCreate();

        Foreground.init(this);
        singleTon = this;

        // On Android 8 and later startService can throw when the app may not start a background
        // service, so that call is guarded; older releases start it without a guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startService(new Intent(this, SynomexService.class));
            }catch (Exception ex){
                ex.printStackTrace();
            }
        } else {
            startService(new Intent(this, SynomexService.class));
        }
        if (mContactImageMemoryCache == null) {
            configureLRUCache();
        }

        // pref must be assigned before registerAppToken below, which reads the secret key and user
        // id from it.
        pref = new SynomexPref(getApplicationContext());

        //Register Receiver
        ContextCompat.registerReceiver(this, new ReloadConfigReceiver(),
                new IntentFilter("${applicationId}.RELOAD_APP_CONFIG_RECEIVER"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // Like the reload-config receiver above and those below, this one is registered
        // non-exported, so only broadcasts sent from within the app reach it.
        ContextCompat.registerReceiver(this, new UserRoleChangeReceiver(),
                new IntentFilter("${applicationId}.USER_ROLE_CHANGE_RECEIVER"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, new ForceAppUpgradeReceiver(),
                new IntentFilter("${applicationId}.FORCE_APP_UPGRADE_RECEIVER"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, new NotificationReceiver(),
                new IntentFilter("android.net.conn.NOTIFICATION"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // The connectivity action is a system broadcast, which a non-exported receiver still gets.
        ContextCompat.registerReceiver(this, new NetworkChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        //deeplink
        ContextCompat.registerReceiver(this, new DeepLinkingReceiver(),
                new IntentFilter("DeepLinkingData"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // Set Facebook application Id, We are initialize this with facebook SDK.
        if (Utility.isMillet()) {
            // The id has to be set before sdkInitialize below; the Utility checks run in order,
            // the first match wins, and when none matches no id is set here.
            FacebookSdk.setApplicationId("YOUR_MILLET_FACEBOOK_APP_ID");
        } else if (Utility.isCarnert()) {
            FacebookSdk.setApplicationId("YOUR_CARNERT_FACEBOOK_APP_ID");
        } else if (Utility.isIokey()) {
            FacebookSdk.setApplicationId("YOUR_IOKEY_FACEBOOK_APP_ID");
        } else if (Utility.isLuxurybuys()) {
            FacebookSdk.setApplicationId("YOUR_LUXURYBUYS_FACEBOOK_APP_ID");
        } else if (Utility.isEventelephants()) {
            FacebookSdk.setApplicationId("YOUR_EVENTELEPHANTS_FACEBOOK_APP_ID");
        }
        FacebookSdk.sdkInitialize(this);

        //Register App Token
        registerAppToken();

        //Configure Commands
        configureCommands();

        //Load Emoji Icons
        configureEmojiIcons();

        //Load Default Notification Settings
        configureDefaultNotificationSettings();

        //Load AppConfig Settings
        loadAppConfigSettings();

        //Send KinsisLogs to Server
        sendKinsisLogs();

        //Handle Theme State Change after upgrade
        handleThemeStateChangedAfterUpgrade();

        //Handle ATAC State Change after upgrade
        handleATACStateChangedAfterUpgrade();

        //Copy Asset Dir To Sand Box
        Utility.copyAssetDirToSandbox(this, "webapp", Utility.getHtmlDirFromSandbox().getAbsolutePath());
        // Together with the webapp copy above, this puts the bundled asset folders into their
        // sandbox directories so later code can load them as files.
        Utility.copyAssetChatBGDirToSandbox(this, "ChatBG", Utility.getChatBackgroundDirFromSandbox().getAbsolutePath());

        //Set Native Call Back Flag
        Utility.setNativeCallbackFlag();

        //Set Native Call Setting Callback Flag
        Utility.setNativeCallbackSettingFlag();

        MapsInitializer.initialize(this);

        // The literal is never empty, so header and status bar colours are both set to #FFFFFF,
        // and AppTrackerActivity.setStatusBarColor then uses appStatusBarColor ahead of the theme
        // colour.
        if (!TextUtils.isEmpty("#FFFFFF")) {
            IntegrationManager.appHeaderColor = "#FFFFFF";
            IntegrationManager.appStatusBarColor = "#FFFFFF";
        }

        // isWhiteColor is therefore true once onCreate finishes, which makes AppTrackerActivity
        // paint custom action bar titles black.
        if (!TextUtils.isEmpty("#FFFFFF")) {
            IntegrationManager.isWhiteColor = true;
        }

        if ("#FFFFFF".equals(IntegrationManager.appHeaderColor)) {
            IntegrationManager.isWhiteColor = true;
        }
    }

    /**
     * MultiDex.install runs right after super so that classes in secondary dex files can load on
     * older platforms before any of them is used.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Trim levels are ordered: TRIM_MEMORY_RUNNING_LOW is 10 and TRIM_MEMORY_BACKGROUND is 40, so
     * the first test alone admits every level of 10 or more. For example, level 5
     * (RUNNING_MODERATE) is ignored, while 20 (UI_HIDDEN) or 80 (COMPLETE) calls freeMemory. The
     * super call runs in every case.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
                || level > ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            freeMemory();
        }
        super.onTrimMemory(level);
    }

    /**
     * Runs pending finalizers and then requests garbage collection; the runtime treats these calls
     * as hints, and the bitmap cache is left as it is.
     */
    public void freeMemory() {
        try {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AppTrackerActivity only opens the socket once AppConfigManager reports that the config
     * request succeeded, which depends on this load.
     */
    public void loadAppConfigSettings() {
        appConfigManager = AppConfigManager.getInstance();
        if (appConfigManager != null) {
            appConfigManager.loadAppConfig();
        }
    }

    public void configureCommands() {
        integrationManager = IntegrationManager.getInstance(this);
        if (integrationManager != null) {
            integrationManager.reloadCommands();
        }
    }

    public void configureEmojiIcons() {
        emojiIconManager = EmojiIconManager.getInstance(this);
        if (emojiIconManager != null) {
            emojiIconManager.loadEmojiIcon();
        }
    }

    private void configureDefaultNotificationSettings() {
        NotificationManager notificationManager = NotificationManager.getInstance(this);
        if (notificationManager != null) {
            notificationManager.loadNotificationSettings();
        }
    }

    /**
     * Does nothing unless force is true; in that case the last integration sync date is reset
     * before configureCommands reloads the commands.
     */
    public void reloadCommands(boolean force) {
        if (force) {
            Utility.resetLastIntegrationSyncDate(this);
            configureCommands();
        }
    }

    /**
     * Sizes the cache in kilobytes at one eighth of the maximum heap: a 256 MB limit gives
     * maxMemory 262144 and a cache of 32768 KB. sizeOf also counts in KB, so a 128 by 128 bitmap
     * at four bytes per pixel weighs 64 KB, and about 512 such bitmaps fit before the least
     * recently used ones are evicted.
     */
    private void configureLRUCache() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8; //Use 1/8th of the available memory for this memory cache.

        mContactImageMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Keeps the first bitmap stored under a key: if one is already cached, the new one is dropped,
     * so callers that want to replace an image must remove it first. A null key is ignored.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key == null) return;
        if (getBitmapFromMemCache(key) == null) {
            mContactImageMemoryCache.put(key, bitmap);
        }
    }

    public void removeBitmapToMemoryCache(String key) {
        if (key == null) return;
        if (getBitmapFromMemCache(key) != null) {
            mContactImageMemoryCache.remove(key);
        }
    }

    /**
     * A null key reports false, because getBitmapFromMemCache returns null for it.
     */
    public boolean isBitMapAvailable(String key) {
        return getBitmapFromMemCache(key) != null;
    }

    /**
     * A hit also marks the key as most recently used in the LruCache, which delays its eviction.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        if (key == null) return null;
        return mContactImageMemoryCache.get(key);
    }

    public void onTerminate() {
        super.onTerminate();
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public SynomexService getService() {
        return mService;
    }

    /**
     * Checks the memory cache first; on a miss it decodes the profile thumbnail file for that id,
     * cropped to IMAGE_THUMB_SIZE_128 on both sides, and caches the result. It returns null for an
     * empty id, a missing file or a failed decode, and caches nothing in those cases.
     */
    public Bitmap addOrGetBitmapFromMemCache(String iId) {
        if (TextUtils.isEmpty(iId)) return null;
        Bitmap bitmap = App.getInstance().getBitmapFromMemCache(iId);
        if (bitmap == null) {
            File profileImage = Utility.getProfileThumbPath(iId);
            if (profileImage != null && profileImage.exists()) {
                bitmap = ScalingUtility.decodeFile(profileImage.getAbsolutePath(), AppConstant.IMAGE_THUMB_SIZE_128, AppConstant.IMAGE_THUMB_SIZE_128, ScalingUtility.ScalingLogic.CROP);
                if (bitmap != null) {
                    App.getInstance().addBitmapToMemoryCache(iId, bitmap);
                }
            }
        }
        return bitmap;
    }

    private void fetchMessageDataAfterUpgradeApp() {
        chatManager = ChatManager.getInstance(this);
        if (chatManager != null) {
            chatManager.fetchChatMessageAfterUpgradeApp(this);
        }
    }

    /**
     * Takes the upgrade path when the stored secret key is empty but a user id is stored: it sets
     * the upgrade flag, registers the app token for the current user's org and user ids, and then
     * starts syncMobileOnUpgradeApp. Otherwise, if the flag is still set from an earlier launch
     * whose sync got no result, it shows a toast and retries the sync. Without a network it
     * returns before either path and leaves the flag as it was.
     */
    public void registerAppToken() {
        boolean secretKeyIsEmpty = TextUtils.isEmpty(pref.getSecretKey());
        boolean hasStoredUserId = !TextUtils.isEmpty(pref.getUserId());

        if (!Utility.isNetworkAvailable(App.getInstance().getApplicationContext())) return;

        if (secretKeyIsEmpty && hasStoredUserId) {
            pref.setUpgradeValue(true);
            String userId = AuthenticatedUser.currentUser().getUserId();
            String orgId = AuthenticatedUser.currentUser().getOrgID();
            RegisterAppTokenEvent webSocketEvent = new RegisterAppTokenEvent(getApplicationContext(), orgId, userId);
            // onFinish ignores both error and result, so the mobile sync is attempted even when
            // token registration fails.
            webSocketEvent.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent webSocketClientEvent) {
                    // do not fetch report & message data in upgrade app

                    // make request to get section data
                    syncMobileOnUpgradeApp();
                }
            });
            webSocketEvent.fire();
        } else if (pref.isUpgradeValue()) {
            Toast.makeText(App.this, "Reinitiate sync mobile", Toast.LENGTH_SHORT).show();
            syncMobileOnUpgradeApp();
        }
    }

    /**
     * Fires the mobile sync with its callback on the main looper. An error broadcasts SYNC_FAILED
     * with a message id: network_connection_unavailable for code 2001 and err_occurred_msg for any
     * other code. A non-null result clears the upgrade flag, which ends the retry in
     * registerAppToken, and broadcasts EVENT_EXIT_SPLASH. With neither an error nor a result,
     * nothing is sent and the flag stays set.
     */
    private void syncMobileOnUpgradeApp() {
        SyncMobileV5RESTClient syncMobileRESTClient = new SyncMobileV5RESTClient(App.getInstance().getApplicationContext());
        syncMobileRESTClient.setLooper(Looper.getMainLooper());
        syncMobileRESTClient.setListener(new IWebSocketClientEvent() {
            @Override
            public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent webSocketClientEvent) {
                if (error != null) {
                    int messageID = error.getCode() == 2001
                            ?
                            R.string.network_connection_unavailable
                            :
                            R.string.err_occurred_msg;

                    App.getInstance().getApplicationContext().sendBroadcast(new Intent("${applicationId}.SYNC_FAILED")
                            .putExtra("errMessageId", messageID));
                } else if (result != null) {
                    pref.setUpgradeValue(false);
                    App.getInstance().getApplicationContext().sendBroadcast(new Intent("${applicationId}.EVENT_EXIT_SPLASH"));
                }
            }
        });
        syncMobileRESTClient.fire();
    }

    /**
     * Returns early when no user is signed in; otherwise it calls the Utility checks without
     * keeping their results, and any exception is printed and swallowed.
     */
    private void handleThemeStateChangedAfterUpgrade() {
        try {
            AuthenticatedUser user = AuthenticatedUser.currentUser();
            if (user == null) return;
            Utility.isSynomexApp();
            if (!Utility.isHokuApps()) {
                Utility.isOPMConnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
