/*
 * Runs the settings screen for the signed-in user: a profile header, an away/active status switch,
 * eleven theme swatches, two chat layout choices, a chat background picker, links to other
 * screens, and logout. Most choices are written straight into the inherited authUser and saved
 * with update(). A theme change restarts the activity, and finish() hands the current theme id
 * back to the caller. The profile photo flow runs through onActivityResult: camera or gallery,
 * then crop, then ProfileUploader, whose outcome arrives in onSuccess or onFailure. Logout fires a
 * LogoutClientEvent, and its result comes back through onFinish.
 */
package com.synomex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.github.clans.fab.FloatingActionButton;
import com.synomex.adapter.NavDrawerListAdapter;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.backgroundtask.ProfileUploader;
import com.synomex.delegate.IUICallBack;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.fragment.BaseFragment;
import com.synomex.fragment.UserProfileFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.NavigationDrawerItem;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.service.ChatBGManager;
import com.synomex.service.ChatManager;
import com.synomex.service.UserManager;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.synchronizer.LogoutClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.CameraManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements the callback interfaces so that it can pass itself to LogoutClientEvent.setListener
 * and to ProfileUploader as both listener and UI callback.
 */
public class SettingCompatActivity extends BaseCompatActivity implements IWebSocketClientEvent, IUICallBack, BaseFragment.OnUploadListener {

    /**
     * Prefix for every click-event log line written through LogUtility.
     */
    public static final String TAG = "SettingCompatActivity";

    private ImageView mProfileImageView;
    /**
     * Last image picked from the gallery or captured with the camera, set in onActivityResult just
     * before the crop step starts.
     */
    private Uri mImageCaptureUri;
    /**
     * Shared uploader instance, fetched again on every updateProfilePhoto call.
     */
    private ProfileUploader profileUploader;
    /**
     * Set only after a successful upload, from the current user's thumbnail URL.
     */
    private String profileThumbURL;
    /**
     * Holds the absolute path of the local cropped "me" file after a successful upload, not a
     * content Uri.
     */
    private String profilePhotoUri;
    private SynomexPref pref;
    /**
     * Created in onCreate after initView, so it exists before any FAB click can use it.
     */
    private CameraManager mCameraManager;
    private SwitchCompat mYourStatusSwitch;
    private TextView mYourStatusTextView;
    private Toolbar mToolbar;
    private FloatingActionButton mFabButtonCamera;
    /**
     * Singleton used by the status switch to send the last-seen privacy change.
     */
    private UserManager userManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);
        setupToolbar();
        setupFAB();
        userManager = UserManager.getInstance(this);
        initView();

        mCameraManager = new CameraManager(this);
        pref = new SynomexPref(this);
        setDefaultSettingPref();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupAuthAccount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When Utility.isGWCC() is true no menu is inflated, so the edit-profile action is not
        // offered.
        if (!Utility.isGWCC()) {
            getMenuInflater().inflate(R.menu.settings_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logs the click with the menu item's title before it is handled.
        LogUtility.saveEventClickInfo(TAG + ",onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));
        int id = item.getItemId();
        if (id == R.id.action_edit_profile) {
            startActivity(new Intent(SettingCompatActivity.this, UserProfileActivity.class));
        } else if (id == android.R.id.home) {
            supportFinishAfterTransition();
        }
        // Both handled items still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        Intent returnIntent = new Intent();
        if (AuthenticatedUser.currentUser() != null) {
            returnIntent.putExtra("current_theme_extra", AuthenticatedUser.currentUser().getThemeId());
            setResult(RESULT_OK, returnIntent);
        }
        super.finish();
    }

    /**
     * Blanks the title and shows the up arrow, which onOptionsItemSelected maps to
     * supportFinishAfterTransition. Nothing is set up if the layout has no toolbar view.
     */
    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setColorizeToolbar(mToolbar);
        }
    }

    /**
     * The camera FAB starts the capture flow through CameraManager. Its results come back through
     * onActivityResult.
     */
    private void setupFAB() {

        mFabButtonCamera = findViewById(R.id.fab_camera);
        mFabButtonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtility.saveEventClickInfo(TAG + ",onClick(), fab camera button icon");
                mCameraManager.captureImageInitialization(SettingCompatActivity.this, null);
            }
        });
    }

    /**
     * Highlights the stored theme swatch and chat layout. Does nothing when authUser is null.
     */
    private void setDefaultSettingPref() {
        if (authUser != null) {

            // Clears both layout backgrounds first, so that exactly one of them gets the shadow
            // below.
            findViewById(R.id.default_chat_layout).setBackgroundResource(0);
            findViewById(R.id.all_left_chat_layout).setBackgroundResource(0);

            View selectView = null;
            int swatchIndex = 0;
            // Theme ids 1 to 11 each map to one swatch view, and swatchIndex is that swatch's child
            // index in the horizontal strip, always themeId - 1. For example, theme 4 (red) gives
            // index 3. Any other id falls back to the default swatch at index 0, so adding a theme
            // means adding a case here and keeping its swatch at the same position in the layout.
            switch (authUser.getThemeId()) {
                case AuthenticatedUser.THEME_DEFAULT:
                    selectView = findViewById(R.id.default_theme_layout);
                    swatchIndex = 0;
                    break;
                case AuthenticatedUser.THEME_GRAY:
                    swatchIndex = 1;
                    selectView = findViewById(R.id.gray_theme_layout);
                    break;
                case AuthenticatedUser.THEME_DARK_BLUE:
                    swatchIndex = 2;
                    selectView = findViewById(R.id.dark_blue_theme_layout);
                    break;
                case AuthenticatedUser.THEME_RED:
                    swatchIndex = 3;
                    selectView = findViewById(R.id.red_theme_layout);
                    break;
                case AuthenticatedUser.THEME_PURPLE:
                    swatchIndex = 4;
                    selectView = findViewById(R.id.purple_theme_layout);
                    break;
                case AuthenticatedUser.THEME_CYNA:
                    swatchIndex = 5;
                    selectView = findViewById(R.id.cyna_theme_layout);
                    break;
                case AuthenticatedUser.THEME_GREEN:
                    swatchIndex = 6;
                    selectView = findViewById(R.id.green_theme_layout);
                    break;
                case AuthenticatedUser.THEME_BLUE:
                    swatchIndex = 7;
                    selectView = findViewById(R.id.blue_theme_layout);
                    break;
                case AuthenticatedUser.THEME_PINK:
                    swatchIndex = 8;
                    selectView = findViewById(R.id.pink_theme_layout);
                    break;
                case AuthenticatedUser.THEME_YELLOW:
                    swatchIndex = 9;
                    selectView = findViewById(R.id.yellow_theme_layout);
                    break;
                case AuthenticatedUser.THEME_DARK:
                    swatchIndex = 10;
                    selectView = findViewById(R.id.dark_theme_layout);
                    break;
                default:
                    swatchIndex = 0;
                    selectView = findViewById(R.id.default_theme_layout);
                    break;
            }
            // Clears every swatch background and then shadows selectView, so only one swatch looks
            // selected.
            setSelectedThemeShadow(selectView);
            scrollToSelectedItem(swatchIndex);

            // Any direction other than CHAT_LAYOUT_LEFT highlights the default layout.
            if (authUser.getChatLayoutDirection() == AuthenticatedUser.CHAT_LAYOUT_LEFT) {
                findViewById(R.id.all_left_chat_layout).setBackgroundResource(R.drawable.rect_shape_shodow);
            } else {
                findViewById(R.id.default_chat_layout).setBackgroundResource(R.drawable.rect_shape_shodow);
            }
        }
    }

    /**
     * Centres the chosen swatch in the horizontal strip. The 10 ms post lets the strip be measured
     * first, because widths read as zero before layout. The offset is left - (stripWidth -
     * swatchWidth) / 2. For example, a 400 px strip and an 80 px swatch at left 560 give (400 -
     * 80) / 2 = 160, so it scrolls to 400. For the first swatch at left 0 the value is -160, which
     * HorizontalScrollView clamps to 0.
     */
    private void scrollToSelectedItem(final int selectedIndex) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HorizontalScrollView hsv = findViewById(R.id.horizontalScrollView);
                    LinearLayout ll = (LinearLayout) hsv.getChildAt(0);
                    // getChildAt returns null for an index past the last swatch, and then nothing
                    // scrolls.
                    View v = ll.getChildAt(selectedIndex);
                    if (v != null) {
                        int width = (hsv.getWidth() - v.getWidth()) / 2;
                        int scrollTo = v.getLeft() - width;
                        hsv.smoothScrollTo(scrollTo, 0);

                    }
                }
            }, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs AuthenticatedUser.currentUser() to be non-null, because its name builds the
     * placeholder avatar.
     */
    private void initView() {
        mProfileImageView = findViewById(R.id.img_profile);
        mYourStatusSwitch = findViewById(R.id.sw_your_status);
        mYourStatusTextView = findViewById(R.id.tv_your_status);
        mYourStatusSwitch.setOnClickListener(yourStatusClickListener);
        initYourStatus();

        // Builds a round 64x64 placeholder from two characters of the user's name, upper-cased.
        // Its colour comes from the name, so the same name always gets the same colour.
        // setupAuthAccount in onResume then loads the real image over it.
        TextDrawable textDrawable = TextDrawable.builder()
                .beginConfig()
                .width(64)
                .height(64)
                .endConfig()
                .round()
                .build(TextDrawable.getTwoCharFromString(AuthenticatedUser.currentUser().getName()).toUpperCase(),
                        ColorGenerator.MY_BEEPS_COLOR.getColor(AuthenticatedUser.currentUser().getName()));

        mProfileImageView.setImageDrawable(textDrawable);

        // The listener only passes the new checked value back to the switch, so its state lives
        // only in the view.
        final SwitchCompat mDirectMessageSwitch = findViewById(R.id.sw_direct_message);
        mDirectMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                compoundButton.setChecked(b);
            }
        });

        // Tapping the connection status row asks the shared socket factory to reconnect.
        findViewById(R.id.rtl_connection_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo(TAG + ",onClick(), connection status");
                SocketIOFactory.getInstance().retryConnect();
            }
        });

        // Wires the swatch and chat layout click handlers. setDefaultSettingPref in onCreate marks
        // the current selections afterwards.
        setupTheme();
        setupChatLayout();
        changeTextColorByTheme();

        // The active sessions row and its divider are hidden together, under the same isGWCC check
        // that removes the options menu.
        findViewById(R.id.layoutActiveSessions).setVisibility(Utility.isGWCC() ? View.GONE : View.VISIBLE);
        findViewById(R.id.layoutActiveSessionsLine).setVisibility(Utility.isGWCC() ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the label and switch from the stored privacy flag. Callers use it to undo the switch's
     * own toggle when the request cannot be sent or fails, because authUser is unchanged in those
     * cases.
     */
    private void initYourStatus() {
        if (authUser != null) {
            mYourStatusTextView.setText(authUser.isLastSeenPrivacyActive() ? R.string.label_active : R.string.label_away);
            mYourStatusSwitch.setChecked(authUser.isLastSeenPrivacyActive());
        }
    }

    /**
     * The click has already flipped the switch visually. The request asks for the opposite of the
     * stored value: a user who is stored as active asks for LAST_SEEN_PRIVACY_AWAY, and one who is
     * stored as away asks for LAST_SEEN_PRIVACY_ACTIVE.
     */
    private View.OnClickListener yourStatusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtility.saveEventClickInfo(TAG + ",onClick(), your status");
            // With no network, nothing is sent and the switch is reset to the stored value.
            if (!Utility.isNetworkAvailable(SettingCompatActivity.this)) {
                Utility.showMessage(SettingCompatActivity.this, R.string.network_connection_not_available);
                initYourStatus();
                return;
            }

            // 1 = active, 2 = away
            userManager.updateUserLastSeenPrivacy(!authUser.isLastSeenPrivacyActive() ? AuthenticatedUser.LAST_SEEN_PRIVACY_ACTIVE : AuthenticatedUser.LAST_SEEN_PRIVACY_AWAY, new ChatManager.DataListener<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject obj) {
                    // Views are touched only inside runOnUiThread, so the label update is safe
                    // whichever thread delivers the response.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Treated as active when the response is null or has no
                                // lastSeenPrivacy field.
                                int statusPrivacyValue = AuthenticatedUser.LAST_SEEN_PRIVACY_ACTIVE;
                                if (obj != null && obj.has("lastSeenPrivacy")) {
                                    statusPrivacyValue = Utility.getJsonObjectIntValue(obj, "lastSeenPrivacy");
                                }
                                String userId = (String) Utility.getJsonObjectValue(obj, "userId");
                                mYourStatusTextView.setText(statusPrivacyValue == AuthenticatedUser.LAST_SEEN_PRIVACY_ACTIVE ? R.string.label_active : R.string.label_away);
                                // The stored user is reparsed and saved only when the response's
                                // userId matches the signed-in user. Otherwise only the label
                                // changes.
                                if (authUser != null && authUser.isAuthenticatedUser(userId)) {
                                    authUser.parseAuthenticateUserDataFromJsonObject(obj);
                                    authUser.update(App.getInstance().getApplicationContext());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onError(JSONObject errorObject) {
                    // authUser was never changed, so re-reading it restores the switch and label
                    // to their state before the click.
                    initYourStatus();
                }
            });
        }
    };

    /**
     * Each tap saves the new direction and then moves the shadow, so the two layout rows stay
     * mutually exclusive.
     */
    private void setupChatLayout() {
        findViewById(R.id.default_chat_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo(TAG + ",onClick(), Default chat layout");
                updateChatLayout(AuthenticatedUser.CHAT_LAYOUT_DEFAULT);
                findViewById(R.id.default_chat_layout).setBackgroundResource(R.drawable.rect_shape_shodow);
                findViewById(R.id.all_left_chat_layout).setBackgroundResource(0);
            }
        });

        findViewById(R.id.all_left_chat_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo(TAG + ",onClick(), Left chat layout");
                updateChatLayout(AuthenticatedUser.CHAT_LAYOUT_LEFT);
                findViewById(R.id.all_left_chat_layout).setBackgroundResource(R.drawable.rect_shape_shodow);
                findViewById(R.id.default_chat_layout).setBackgroundResource(0);
            }
        });
    }

    /**
     * Every swatch click saves its theme through changeToTheme, which restarts the screen. The
     * shadow is then set on the view of the instance that is finishing.
     */
    private void setupTheme() {
        findViewById(R.id.default_theme_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Default theme");
                changeToTheme(AuthenticatedUser.THEME_DEFAULT);
                setSelectedThemeShadow(view);
            }
        });

        findViewById(R.id.gray_theme_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Gray theme");
                changeToTheme(AuthenticatedUser.THEME_GRAY);
                setSelectedThemeShadow(view);

            }
        });

        findViewById(R.id.dark_blue_theme_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Blue theme");
                changeToTheme(AuthenticatedUser.THEME_DARK_BLUE);
                setSelectedThemeShadow(view);
            }
        });

        findViewById(R.id.red_theme_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Red theme");
                changeToTheme(AuthenticatedUser.THEME_RED);
                setSelectedThemeShadow(view);

            }
        });

        findViewById(R.id.purple_theme_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Red theme");
                changeToTheme(AuthenticatedUser.THEME_PURPLE);
                setSelectedThemeShadow(view);
            }
        });

        findViewById(R.id.cyna_theme_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Red theme");
                changeToTheme(AuthenticatedUser.THEME_CYNA);
                setSelectedThemeShadow(view);
            }
        });

        findViewById(R.id.green_theme_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Red theme");
                changeToTheme(AuthenticatedUser.THEME_GREEN);
                setSelectedThemeShadow(view);
            }
        });

        findViewById(R.id.blue_theme_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Red theme");
                changeToTheme(AuthenticatedUser.THEME_BLUE);
                setSelectedThemeShadow(view);
            }
        });

        findViewById(R.id.pink_theme_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Red theme");
                changeToTheme(AuthenticatedUser.THEME_PINK);
                setSelectedThemeShadow(view);

            }
        });

        findViewById(R.id.yellow_theme_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Red theme");
                changeToTheme(AuthenticatedUser.THEME_YELLOW);
                setSelectedThemeShadow(view);
            }
        });

        findViewById(R.id.dark_theme_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Red theme");
                changeToTheme(AuthenticatedUser.THEME_DARK);
                setSelectedThemeShadow(view);
            }
        });
    }

    /**
     * Clears all eleven swatch backgrounds before shadowing the given view. Any exception, such as
     * a null view, is caught and printed.
     */
    private void setSelectedThemeShadow(View view) {
        try {
            findViewById(R.id.red_theme_layout).setBackgroundResource(0);
            findViewById(R.id.gray_theme_layout).setBackgroundResource(0);
            findViewById(R.id.default_theme_layout).setBackgroundResource(0);
            findViewById(R.id.dark_blue_theme_layout).setBackgroundResource(0);
            findViewById(R.id.purple_theme_layout).setBackgroundResource(0);
            findViewById(R.id.cyna_theme_layout).setBackgroundResource(0);
            findViewById(R.id.green_theme_layout).setBackgroundResource(0);
            findViewById(R.id.blue_theme_layout).setBackgroundResource(0);
            findViewById(R.id.pink_theme_layout).setBackgroundResource(0);
            findViewById(R.id.yellow_theme_layout).setBackgroundResource(0);
            findViewById(R.id.dark_theme_layout).setBackgroundResource(0);

            view.setBackgroundResource(R.drawable.rect_shape_shodow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the layout direction straight to the stored user. It is a no-op when authUser is null.
     */
    private void updateChatLayout(int chatLayoutId) {
        if (authUser != null) {
            authUser.setChatLayoutDirection(chatLayoutId);
            authUser.update(SettingCompatActivity.this);
        }
    }

    /**
     * Saves the theme, then replaces this activity with a new instance so the theme is applied.
     * Nothing happens when authUser is null.
     */
    private void changeToTheme(int themeId) {
        if (authUser != null) {
            authUser.setThemeId(themeId);
            authUser.update(SettingCompatActivity.this);

            // Restart this screen without animation so the new theme is applied
            Intent intent = new Intent(this, SettingCompatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // Zero enter and exit animations, together with FLAG_ACTIVITY_NO_ANIMATION, make the
            // restart look like an in-place refresh.
            overridePendingTransition(0, 0);

            // Ending through the overridden finish() also reports the new theme id to the caller.
            finish();
        }
    }

    /**
     * Needs a non-null current user. A null or empty name or email is shown as an empty string.
     */
    private void setupAuthAccount() {
        AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();
        String name = TextUtils.isEmpty(authenticatedUser.getName()) ? "" : authenticatedUser.getName();
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        String emailAddress = (TextUtils.isEmpty(authenticatedUser.getEmail())) ? "" : authenticatedUser.getEmail();
        ((TextView) findViewById(R.id.tv_email_address)).setText(emailAddress);
        new AsyncImageLoader(getBaseContext()).displayImage(authenticatedUser.getProfileThumbURL(), name, (ImageView) findViewById(R.id.img_profile));
    }

    /**
     * Like the other public one-View handlers below, this has the signature that android:onClick
     * needs.
     */
    public void onChangeChatBackground(View v) {
        LogUtility.saveEventClickInfo(TAG + ",onClick(), chat background");
        showChatBGOptionDialog();
    }

    public void onChangePassword(View v) {
        LogUtility.saveEventClickInfo(TAG + ",onClick(), Change password");
        Intent intentClearPassword = new Intent(SettingCompatActivity.this, ChangePasswordActivity.class);
        // false marks this as a normal password change from settings.
        intentClearPassword.putExtra("firstLogin", false);
        startActivity(intentClearPassword);
    }

    public void onChatBackground(View view) {
        LogUtility.saveEventClickInfo(TAG + ",onClick(), onChatBackground");
        ChatBackgroundSelectionActivity.startActivity(SettingCompatActivity.this);
    }

    public void onNotifications(View v) {
        LogUtility.saveEventClickInfo(TAG + ",onClick(), Notification");
        startActivity(new Intent(SettingCompatActivity.this, UpdateNotificationCompatActivity.class));
    }

    public void onActiveSessions(View v) {
        LogUtility.saveEventClickInfo(TAG + ",onClick(), Active sessions");
        startActivity(new Intent(SettingCompatActivity.this, ActiveSessionsActivity.class));
    }

    /**
     * Asks for confirmation first. logout runs only when the dialog's confirm button is pressed.
     */
    public void onLogout(View v) {
        LogUtility.saveEventClickInfo(TAG + ",onClick(), Log out");
        Utility.showAlertMessageDialogAppCompact(SettingCompatActivity.this, R.string.msg_usr_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LogUtility.saveEventClickInfo(TAG + ",onClick(), Log out dialog ok");
                logout();
                dialogInterface.dismiss();
            }
        });
    }

    public void openAbout(View v) {
        LogUtility.saveEventClickInfo(TAG + ",onClick(), About");
        GenericPreferenceDetailsActivity.startActivity(SettingCompatActivity.this, GenericPreferenceDetailsActivity.PreferenceType.ABOUT);
    }

    /**
     * The event reports back through onFinish on the main looper. Any exception thrown while
     * firing is logged, shown to the user and sent as an exception log.
     */
    private void logout() {
        try {
            KinsisLog.sendManualLogoutLog("SettingCompatActivity:: logout(): trying to logout");
            LogoutClientEvent event = new LogoutClientEvent(this);
            event.setListener(this);
            event.setLooper(Looper.getMainLooper());
            event.fire();
            KinsisLog.sendManualLogoutLog("SettingCompatActivity:: logout(): call logout api");
        } catch (Exception ex) {
            LogUtility.printErrorMessage(SettingCompatActivity.class.getSimpleName(), ex);
            Utility.showMessage(this, ex.getMessage());
            KinsisLog.sendExceptionLog("SettingCompatActivity:: logout(): Exception=" + ex.getMessage());
        }
    }

    @Override
    public void onFinish(final com.synomex.model.Error error, Object successObject, WebSocketClientEvent event) {

        if (!Utility.isActivityLive(this)) {
            LogUtility.printDebugMessage(TAG + " : onFinish UI is not live");
            return;
        }
        if (error != null) {
            KinsisLog.sendManualLogoutLog("SettingCompatActivity:: LogoutClientEvent.onFinish() : Error= " + error.getMsg());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utility.showMessage(SettingCompatActivity.this, error.getMsg());
                }
            });

            return;
        }

        if (successObject != null) {
            if (event instanceof LogoutClientEvent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KinsisLog.sendManualLogoutLog("SettingCompatActivity:: LogoutClientEvent.onFinish() : User logout successfully");
                        AuthenticatedUser.resetAuthData();
                        Utility.cancelNotification(SettingCompatActivity.this);
                        finish();
                        DashboardActivity.launchDashboardActivity(SettingCompatActivity.this);
                    }
                });
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == RESULT_OK) {

                // Result of cropping the profile photo
                if (requestCode == CameraManager.REQUEST_CROP_FROM_CAMERA) {

                    if (data == null) {
                        return;
                    }

                    Bundle extras = data.getExtras();
                    if (extras != null) {

                        try {
                            // The crop result carries a preview Uri under "return-data" and the
                            // file to upload under "cropped-image-path".
                            Uri uriOfCroppedImage = extras.getParcelable("return-data");
                            String croppedImagePath = extras.getString("cropped-image-path");

                            // Checked before the preview is shown, so that a dimmed image is not
                            // left on screen with no upload running.
                            if (!Utility.isNetworkAvailable(this)) {
                                Utility.showMessage(this, R.string.network_connection_not_available);
                                return;
                            }

                            if (uriOfCroppedImage == null) {
                                Utility.showMessage(this, getString(R.string.picture_load_failed));
                                return;
                            }
                            // Dims the new photo while it uploads. onSuccess and onFailure restore
                            // full opacity.
                            mProfileImageView.setAlpha(0.4f);
                            mProfileImageView.setImageURI(uriOfCroppedImage);
                            updateProfilePhoto(croppedImagePath);

                        } catch (Exception ex) {
                            LogUtility.printErrorMessage(TAG, ex);
                        }
                    }

                // Image picked from the gallery
                } else if (requestCode == CameraManager.REQUEST_GALLERY_CONTENT) {
                    try {
                        if (data == null) {
                            return;
                        }
                        // The picked Uri becomes the crop input.
                        mImageCaptureUri = data.getData();
                        mCameraManager.setOutputUri(mImageCaptureUri);
                        mCameraManager.doCrop(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                // Image captured with the camera
                } else if (requestCode == CameraManager.REQUEST_IMAGE_CAPTURE) {
                    try {
                        // For a camera shot, the image is already at the output Uri that
                        // CameraManager chose.
                        mImageCaptureUri = mCameraManager.getOutputUri();
                        mCameraManager.doCrop(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                // Wallpaper picked for the chat background
                } else if (requestCode == CameraManager.REQUEST_WALLPAPER_CONTENT) {
                    try {
                        // The picked wallpaper goes to the ChatBGManager singleton, and the bitmap
                        // it produces is saved through the callback.
                        Uri selectedImageUri = data.getData();
                        ChatBGManager chatBGManager = ChatBGManager.getInstance();
                        chatBGManager.setWallpaperUri(selectedImageUri);
                        chatBGManager.process(this, new ChatBGManager.OnChatBGCallback() {
                            @Override
                            public void setChatBGBitmap(Bitmap chatBGBitmap) {
                                chatBGManager.saveChatBG(SettingCompatActivity.this, chatBGBitmap);
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Row positions follow getChatBGOptionList: 0 opens the wallpaper gallery, whose result
     * arrives as REQUEST_WALLPAPER_CONTENT, and 1 restores the default background.
     */
    public void showChatBGOptionDialog() {
        ArrayList<NavigationDrawerItem> chatBGOptionList = getChatBGOptionList();
        NavDrawerListAdapter navDrawerListAdapter = new NavDrawerListAdapter(SettingCompatActivity.this, chatBGOptionList);
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingCompatActivity.this, R.style.AppCompatAlertDialogStyle);
        builder.setAdapter(navDrawerListAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        mCameraManager.launchWallpaperGalleryIntent();
                        break;
                    case 1:
                        ChatBGManager.getInstance().setDefaultChatBG();
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * The order of the two items is what showChatBGOptionDialog's position switch depends on.
     */
    private ArrayList<NavigationDrawerItem> getChatBGOptionList() {
        ArrayList<NavigationDrawerItem> lstChatBGOptions = new ArrayList<>();

        lstChatBGOptions.add(new NavigationDrawerItem(getResources().getString(R.string.label_documents), R.drawable.ic_drive_document, BaseActivity.DrawerItem.Documents));
        lstChatBGOptions.add(new NavigationDrawerItem(getResources().getString(R.string.label_default), R.drawable.ic_wallpaper_black_24dp, BaseActivity.DrawerItem.Default));

        return lstChatBGOptions;
    }

    /**
     * While an upload is already running, the new crop is not uploaded and the dimmed preview
     * stays until the running upload reports back. Each upload gets a fresh random UUID key.
     */
    private void updateProfilePhoto(String path) {
        try {
            profileUploader = ProfileUploader.getProfilePhotoUploaderInstance();
            if (!profileUploader.isRunningTask()) {
                profileUploader.setFilePath(path);
                profileUploader.setKey(Utility.getRandomUUID());
                profileUploader.addListener(this);
                profileUploader.setUiCallBack(this);
                profileUploader.startUpload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess() {
        if (!Utility.isActivityLive(this)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String photoFilePath = CameraManager.setUpCroppedFile("me").getAbsolutePath();
                String formatterPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
                String utcDateString = Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), formatterPattern);
                final AuthenticatedUser user = AuthenticatedUser.currentUser();
                AuthenticatedUser.updateAuthenticateUserPhotoAndDownloadDate(SettingCompatActivity.this
                        , user.getUserId(), photoFilePath, utcDateString);
                user.saveProfilePhotoUpdateDate(utcDateString);
                profilePhotoUri = photoFilePath;
                profileThumbURL = user.getProfileThumbURL();
                UserProfileFragment.updateBitMapInCache(user.getProfileThumbURL(), profilePhotoUri, mProfileImageView);
                AsyncImageLoader imageLoader = new AsyncImageLoader(SettingCompatActivity.this);
                String name = TextUtils.isEmpty(user.getName()) ? "" : user.getName();
                imageLoader.displayImage(profileThumbURL, name, mProfileImageView);
                mProfileImageView.setAlpha(1f);
            }
        });
    }

    @Override
    public void onFailure() {
        if (!Utility.isActivityLive(this)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProfileImageView.setAlpha(1f);
                Bitmap bitmap = App.getInstance().getBitmapFromMemCache(AuthenticatedUser.currentUser()
                        .getProfileThumbURL());
                if (bitmap == null) {
                    String title = TextDrawable.getTwoCharFromString(AuthenticatedUser.currentUser().getName());
                    TextDrawable textDrawable = TextDrawable.getTextDrawable(title);
                    mProfileImageView.setImageDrawable(textDrawable);
                } else {
                    mProfileImageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public void onUploadFinish(ServiceRequest request, com.synomex.model.Error error) {

    }

    private void changeTextColorByTheme() {

    }
}
