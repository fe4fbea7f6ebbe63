/*
 * Shows the user's signed-in sessions and lets them end one session or all other sessions.
 * onCreate sends a list request with this activity as listener; onFinish parses the reply, keeps
 * the entry for this device as currentSession and the rest in mActiveSessionList, then rebuilds
 * the layout on the UI thread. While the screen is open, app-local broadcasts add or remove single
 * sessions. activeSessionsMap, keyed by timestamp, is refilled on each rebuild and is used to skip
 * duplicates and find rows to remove. Failures and the empty state go through configErrorView,
 * whose retry repeats the list request.
 */
package com.synomex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.ActiveSession;
import com.synomex.synchronizer.GetUserActiveSessionsClientEvent;
import com.synomex.synchronizer.TerminateAllSessionsClientEvent;
import com.synomex.synchronizer.TerminateSessionClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;
import com.synomex.widgets.ErrorView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveSessionsActivity extends BaseCompatActivity implements IWebSocketClientEvent {

    Toolbar toolbar;
    /**
     * Sessions from other devices only; Collections.sort orders them before each rebuild, so
     * ActiveSession must be Comparable.
     */
    ArrayList<ActiveSession> mActiveSessionList;
    /**
     * Maps a session's timestamp string to the session shown in its row; it is created only when
     * the first list response arrives.
     */
    HashMap<String, ActiveSession> activeSessionsMap;
    LinearLayout allSessionLayout;

    /**
     * Set while parsing when an entry's device ID matches this device; a rebuild with it still
     * null shows an error instead of the list.
     */
    ActiveSession currentSession;
    private ProgressWheel progressWheel;
    private ErrorView errorView;

    /**
     * View type codes passed to addTextViewLayout to pick the style and click behaviour of a
     * header line.
     */
    public static final int NON_CLICKABLE_TEXTVIEW = 1;
    public static final int TERMINATE_ALL_SESSION_TEXTVIEW = 2;
    public static final int SESSION_TITLE_TEXTVIEW = 3;

    /**
     * For ADD_SESSION the "session" extra is a JSON session object; for TERMINATE_SESSION the same
     * extra is used as the timestamp key of the session to drop.
     */
    public BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Broadcasts arriving after the activity is no longer live are ignored.
            if (!Utility.isActivityLive(ActiveSessionsActivity.this))
                return;
            if (bundle == null)
                return;

            String sessionString = bundle.getString("session");
            if (TextUtils.isEmpty(sessionString))
                return;

            // These action strings must match those added in registerBroadcastReceiver exactly, or
            // the branch never runs.
            if (intent.getAction().equals("${applicationId}.ADD_SESSION")) {
                addNewActiveSession(sessionString);
            } else if (intent.getAction().equals("${applicationId}.TERMINATE_SESSION")) {
                removeActiveSession(sessionString);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_session);
        setupToolbar();
        // initView must run before the request, which hides errorView and may configure it right
        // away.
        initView();
        callAPIGetUserActiveSessions();

        registerBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(sessionReceiver);
    }

    private void initView() {
        allSessionLayout = (LinearLayout) findViewById(R.id.allSessionLayout);
        progressWheel = (ProgressWheel) findViewById(R.id.loading_wheel);
        errorView = (ErrorView) findViewById(R.id.error_view);
    }

    private void showLoadingBar(boolean isShowing) {
        if (null != progressWheel)
            progressWheel.setVisibility(isShowing ? View.VISIBLE : View.GONE);
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("${applicationId}.ADD_SESSION");
        intentFilter.addAction("${applicationId}.TERMINATE_SESSION");
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, sessionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Hides any earlier error, stops with a retryable error view when offline, and otherwise fires
     * the list request and shows the spinner. The spinner is hidden again either by the success
     * path in onFinish or by configErrorView.
     */
    private void callAPIGetUserActiveSessions() {
        try {
            errorView.setVisibility(View.GONE);

            if (!Utility.isNetworkAvailable(this)) {
                configErrorView("", getResources().getString(R.string.network_connection_unavailable), true, R.drawable.error_view_cloud, false);
                return;
            }

            GetUserActiveSessionsClientEvent event = new GetUserActiveSessionsClientEvent(this);
            event.setListener(this);
            event.setLooper(Looper.getMainLooper());
            event.fire();

            showLoadingBar(true);
        } catch (Exception ex) {
            LogUtility.printErrorMessage(SettingCompatActivity.class.getSimpleName(), ex);
            Utility.showMessage(this, ex.getMessage());
        }
    }

    /**
     * Setup action bar in layout
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.label_active_session));
        setColorizeToolbar(toolbar);
    }

    /**
     * Reads the "data" array and parses each entry. The entry whose deviceID equals this device's
     * ID becomes currentSession instead of being added, and entries that fail to parse are
     * skipped. For example, three entries with one from this device return a list of two. A
     * JSONException stops the loop and returns what was collected so far.
     */
    private ArrayList<ActiveSession> parseActiveSessionResponse(JSONObject response) {
        ArrayList<ActiveSession> result = new ArrayList<>();
        try {
            JSONArray data = (JSONArray) Utility.getJsonObjectValue(response, "data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonSession = data.getJSONObject(i);
                    if (jsonSession != null) {
                        ActiveSession activeSession = parseActiveSessionJSONObject(jsonSession);
                        if (activeSession != null) {
                            String deviceId = Utility.getDeviceId(this);
                            // A session with a null device ID compares unequal here and lands in
                            // the list.
                            if (deviceId.equals(activeSession.getDeviceID())) {
                                currentSession = activeSession;
                            } else {
                                result.add(activeSession);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Copies the string fields into a new ActiveSession, returning null on any exception, such as
     * a field that is not a String. country stays null when the key is missing, when its value is
     * JSON null (not a String), or when it is the literal text "null".
     */
    private ActiveSession parseActiveSessionJSONObject(JSONObject jsonSession) {
        try {
            String timestamp = (String) Utility.getJsonObjectValue(jsonSession, "timestamp");
            String userId = (String) Utility.getJsonObjectValue(jsonSession, "userID");
            String organizationId = (String) Utility.getJsonObjectValue(jsonSession, "organizationID");
            String deviceName = (String) Utility.getJsonObjectValue(jsonSession, "deviceName");
            String deviceType = (String) Utility.getJsonObjectValue(jsonSession, "deviceType");
            String IP = (String) Utility.getJsonObjectValue(jsonSession, "IP");
            String deviceId = (String) Utility.getJsonObjectValue(jsonSession, "deviceID");
            String country = null;

            if (jsonSession.has("country")) {
                final Object geoCountryValue = jsonSession.get("country");
                if (geoCountryValue != null && geoCountryValue instanceof String && !"null".equals(geoCountryValue)) {
                    country = (String) Utility.getJsonObjectValue(jsonSession, "country");
                }
            }

            ActiveSession session = new ActiveSession();
            session.setTimestamp(timestamp);
            session.setUserID(userId);
            session.setOrganizationID(organizationId);
            session.setDeviceName(deviceName);
            session.setDeviceType(deviceType);
            session.setIP(IP);
            session.setDeviceID(deviceId);
            session.setCountry(country);

            return session;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Shared by the list request and the terminate-all request, since both use this activity as
     * listener. Any error goes to the error view on the UI thread. Of the successful results, only
     * a GetUserActiveSessionsClientEvent reply is acted on.
     */
    @Override
    public void onFinish(final com.synomex.model.Error error, final Object res, final WebSocketClientEvent event) {
        if (!Utility.isActivityLive(this))
            return;

        if (error != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    configErrorView("", error.getMsg(), true, R.drawable.error_view_cloud, false);
                }
            });

            return;
        }

        if (res != null) {
            if (event instanceof GetUserActiveSessionsClientEvent) {
                // Parsing happens on the calling thread; only the view rebuild is posted to the UI
                // thread.
                activeSessionsMap = new HashMap<>();
                mActiveSessionList = parseActiveSessionResponse((JSONObject) res);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadAllActiveSessions();
                        showLoadingBar(false);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the whole screen. With no currentSession it shows an error and stops. Otherwise it
     * adds the current-session title and row. If other sessions exist, it then adds the
     * terminate-all line, its explanation, the active-sessions title, and one row per session,
     * recording each in the map. With none, it shows the empty-state view instead.
     */
    private void loadAllActiveSessions() {
        allSessionLayout.removeAllViews();
        Resources res = getResources();

        // Sorting before the rows are added keeps list indexes in the same order as the rows,
        // which removeActiveSession relies on to find a row by index.
        Collections.sort(mActiveSessionList);
        // The map is emptied and refilled from the rows below, so it holds only sessions currently
        // shown.
        activeSessionsMap.clear();

        if (currentSession == null) {
            configErrorView("", res.getString(R.string.err_occurred_msg), true, R.drawable.ic_action_alerts_and_states_warning, false);
            return;
        }

        allSessionLayout.addView(addTextViewLayout(res.getString(R.string.label_current_session), SESSION_TITLE_TEXTVIEW));
        allSessionLayout.addView(addActiveSessionLayout(currentSession, false));

        if (null != mActiveSessionList && mActiveSessionList.size() > 0) {
            errorView.setVisibility(View.GONE);

            allSessionLayout.addView(addTextViewLayout(res.getString(R.string.label_terminate_all_sessions), TERMINATE_ALL_SESSION_TEXTVIEW));
            allSessionLayout.addView(addTextViewLayout(res.getString(R.string.label_logout_from_all_devices), NON_CLICKABLE_TEXTVIEW));
            allSessionLayout.addView(addTextViewLayout(res.getString(R.string.label_active_session), SESSION_TITLE_TEXTVIEW));
            for (ActiveSession session : mActiveSessionList) {
                final View view = addActiveSessionLayout(session, true);
                allSessionLayout.addView(view);

                activeSessionsMap.put(session.getTimestamp(), session);
            }
        } else {
            configErrorView(getResources().getString(R.string.label_no_other_active_session), getResources().getString(R.string.msg_log_in_from_other_devices), false, R.drawable.ic_devices_black_48dp, true);
        }
    }

    /**
     * Builds a full-width header line; only TERMINATE_ALL_SESSION_TEXTVIEW gets a click handler.
     * An unrecognised viewType keeps just the text and typeface.
     */
    private TextView addTextViewLayout(String message, int viewType) {
        TextView textView = new TextView(this, null);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(message);
        textView.setTypeface(TypefaceUtils.getRobotoMediumTypeface(getApplicationContext()));

        // The dimension is in pixels and truncated to int for setPadding.
        int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin_16);
        getResources().getDimension(R.dimen.margin_top);
        Resources res = getResources();
        switch (viewType) {
            case NON_CLICKABLE_TEXTVIEW:
                textView.setTextSize(14);
                // ARGB string: alpha 0x8C (about 55% opacity) over black.
                textView.setTextColor(Color.parseColor("#8C000000"));
                textView.setBackgroundResource(R.drawable.list_pressed_holo_light);
                textView.setPadding(padding, padding, padding, padding);
                break;
            case TERMINATE_ALL_SESSION_TEXTVIEW:
                textView.setTextColor(Color.RED);
                // Resolves the theme's selectable background so the clickable line shows press
                // feedback.
                TypedValue outValue = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                textView.setBackgroundResource(outValue.resourceId);
                textView.setPadding(padding, padding, padding, padding);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtility.saveEventClickInfo("ActiveSessionActivity, onClick(), terminate all other session");
                        // Nothing is sent until the user confirms; OK triggers the terminate-all
                        // request.
                        Utility.showAlertMessageDialogAppCompact(ActiveSessionsActivity.this, R.string.app_name, R.string.alert_msg_confirmation_all_session_terminate, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtility.saveEventClickInfo("ActiveSessionActivity, terminate all other session dialog onclick(), OK");
                                callAPITerminateAllSessions();
                            }
                        });
                    }
                });

                break;
            case SESSION_TITLE_TEXTVIEW:
                textView.setTextColor(res.getColor(R.color.color_primary));
                textView.setPadding(padding, padding, padding, 0);
                break;
        }

        return textView;
    }

    /**
     * Inflates one session row against allSessionLayout for layout params without attaching it
     * (false), so the caller adds it.
     */
    private View addActiveSessionLayout(final ActiveSession activeSession, boolean isActiveSession) {
        View view = getLayoutInflater().inflate(R.layout.active_session_item, allSessionLayout, false);
        TextView tvUsername = (TextView) view.findViewById(R.id.tvUsername);
        TextView tvDeviceName = (TextView) view.findViewById(R.id.tvDeviceName);
        TextView tvIP = (TextView) view.findViewById(R.id.tvIp);
        TextView tvTimestamp = (TextView) view.findViewById(R.id.tvTimestamp);
        final TextView tvTerminate = (TextView) view.findViewById(R.id.tvTerminateSession);

        tvUsername.setTypeface(TypefaceUtils.getRobotoMediumTypeface(getApplicationContext()));
        tvDeviceName.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getApplicationContext()));
        tvIP.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getApplicationContext()));
        tvTimestamp.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getApplicationContext()));
        tvTerminate.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getApplicationContext()));

        // A missing or empty timestamp falls back to 0 before formatting.
        long timestamp = 0;
        if (!TextUtils.isEmpty(activeSession.getTimestamp())) {
            timestamp = Long.parseLong(activeSession.getTimestamp());
        }

        String deviceType = activeSession.getDeviceType();
        String deviceName = activeSession.getDeviceName();
        String ip = activeSession.getIP();
        String deviceID = activeSession.getDeviceID();

        String country = activeSession.getCountry();

        // The row for this device shows the "online" text in the primary colour at full opacity
        // and hides its terminate link. Other rows show the formatted time in black at 0.54 alpha.
        boolean currentSession = deviceID.equals(Utility.getDeviceId(getApplicationContext()));

        tvUsername.setText(getActiveSessionName(deviceType));
        // Slash separators are shown as commas, e.g. "Pixel/Android" becomes "Pixel, Android".
        tvDeviceName.setText(deviceName.replace("/", ", "));
        // With a null country the text ends in " - " with nothing after it.
        tvIP.setText(String.format("%s - %s", ip, country == null ? "" : country));
        tvTimestamp.setText(currentSession ? getResources().getString(R.string.online) : String.valueOf(SynomexHelper.convertSimpleDayFormatForRecentActivity(timestamp)));
        tvTimestamp.setTextColor(currentSession ? getResources().getColor(R.color.color_primary) : Color.BLACK);
        tvTerminate.setVisibility(currentSession ? View.GONE : View.VISIBLE);
        tvTimestamp.setAlpha(currentSession ? 1.0f : 0.54f);
        // The session is stored on the row so the confirm callback below reads it back from the
        // view.
        view.setTag(activeSession);
        view.setClickable(false);
        view.setLongClickable(false);
        // Tapping terminate asks for confirmation first; OK sends the request for this row's
        // session.
        tvTerminate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo("ActiveSessionActivity, onClick(), " + tvTerminate.getText().toString());
                Utility.showAlertMessageDialogAppCompact(ActiveSessionsActivity.this, R.string.app_name, R.string.alert_msg_confirmation_this_session_terminate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtility.saveEventClickInfo("ActiveSessionActivity, terminate session dialog onclick(), OK");
                        callAPITerminateSessions((ActiveSession) view.getTag());
                    }
                });
            }
        });

        return view;
    }

    /**
     * Maps the type codes "1" to "5" to the app name plus a platform label, e.g. "2" gives the app
     * name followed by "Android". Any other code yields an empty string; deviceType must not be
     * null.
     */
    public String getActiveSessionName(String deviceType) {
        String activeSessionName = "";
        Resources res = getResources();
        if (deviceType.equals("1")) {
            activeSessionName = String.format("%s %s", res.getString(R.string.app_name), "Web");
        } else if (deviceType.equals("2")) {
            activeSessionName = String.format("%s %s", res.getString(R.string.app_name), "Android");
        } else if (deviceType.equals("3")) {
            activeSessionName = String.format("%s %s", res.getString(R.string.app_name), "IOS");
        } else if (deviceType.equals("4")) {
            activeSessionName = String.format("%s %s", res.getString(R.string.app_name), "Windows");
        } else if (deviceType.equals("5")) {
            activeSessionName = String.format("%s %s", res.getString(R.string.app_name), "Mac");
        }
        return activeSessionName;
    }

    /**
     * Uses its own listener rather than onFinish. An error is shown as a message if the activity
     * is still live. Success drops the session from the map and list, then rebuilds the screen
     * through updateUI.
     */
    private void callAPITerminateSessions(final ActiveSession activeSession) {
        try {
            TerminateSessionClientEvent event = new TerminateSessionClientEvent(this, activeSession);
            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object object, WebSocketClientEvent event) {
                    if (error != null) {
                        final String errorMessage = error.getMsg();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Utility.isActivityLive(ActiveSessionsActivity.this))
                                    Utility.showMessage(ActiveSessionsActivity.this, errorMessage);
                            }
                        });
                        return;
                    }
                    if (object != null) {
                        // The map is keyed by timestamp, matching how rows were recorded in
                        // loadAllActiveSessions.
                        activeSessionsMap.remove(activeSession.getTimestamp());
                        mActiveSessionList.remove(activeSession);
                        updateUI();
                    }
                }
            });
            event.fire();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void callAPITerminateAllSessions() {
        try {
            TerminateAllSessionsClientEvent event = new TerminateAllSessionsClientEvent(this);
            // The result comes back through this activity's onFinish.
            event.setListener(this);
            event.fire();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses a session pushed by broadcast and adds it only when its timestamp is not already
     * shown. The rebuild re-sorts, so the new row lands in order.
     */
    private void addNewActiveSession(String sessionString) {
        try {
            JSONObject jsonSession = new JSONObject(sessionString);
            ActiveSession activeSession = parseActiveSessionJSONObject(jsonSession);
            if (null == activeSession) {
                return;
            }
            // Throws, and is caught below, if this arrives before the first list response has
            // created the map.
            if (!activeSessionsMap.containsKey(activeSession.getTimestamp())) {
                mActiveSessionList.add(activeSession);
                updateUI();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void removeActiveSession(String sessionTime) {
        try {

            // The session must still be shown (present in the map); otherwise nothing changes.
            ActiveSession activeSession = activeSessionsMap.remove(sessionTime);
            if (null == activeSession) {
                return;
            }

            // The index is taken before removal so it still matches the row's position among the
            // session rows; with index 0 the first session row is removed.
            int index = mActiveSessionList.indexOf(activeSession);
            if (index == -1) {
                return;
            }

            mActiveSessionList.remove(activeSession);
            // Session rows start after the five header views added in loadAllActiveSessions
            allSessionLayout.removeViewAt(index + 5);
            // When the last other session goes, a rebuild swaps the headers for the empty-state
            // view.
            if (mActiveSessionList.size() == 0) {
                updateUI();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts a full rebuild to the UI thread, so it can be called from network callbacks.
     */
    public void updateUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAllActiveSessions();
            }
        });
    }

    /**
     * Shows the error view and hides the spinner. The title, subtitle, image and retry button come
     * from the arguments, and retry repeats the list request.
     */
    private void configErrorView(String title, String subtitle, boolean retryVisible, int drawable, boolean isImageVisible) {
        errorView.setVisibility(View.VISIBLE);
        showLoadingBar(false);

        errorView.showImage(isImageVisible);

        errorView.setConfig(ErrorView.Config.create()
                .image(drawable)
                .title(title)
                .subtitle(subtitle)
                .retryVisible(retryVisible)
                .build());

        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                callAPIGetUserActiveSessions();
            }
        });
    }
}
