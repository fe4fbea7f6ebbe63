/*
 * Shows the signed-in user's profile (name, status, phone, designation, web link, photo and
 * configurable field tags) and sends edits to the server. onCreate reads the initial-setup flag
 * that buildUserProfileBundle puts in the arguments. onCreateView binds the views and starts
 * loading field tags on ChatManager.dbQueue. onActivityCreated sets up the camera manager,
 * preferences and user manager, then copies AuthenticatedUser values into fields and onto the
 * views. Text edits go through EditDialogFragment into updateProfile, whose server listeners write
 * the local database and post view changes on uiHandler. Photo changes go from capture or gallery
 * through cropping in onActivityResult to ProfileUploader, whose onSuccess and onFailure callbacks
 * restore the picture view.
 */
package com.synomex.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synomex.App;
import com.synomex.R;
import com.synomex.UserProfileActivity;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.backgroundtask.ProfileUploader;
import com.synomex.constant.AppConstant;
import com.synomex.dao.UserFieldTagDAO;
import com.synomex.delegate.IUICallBack;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.User;
import com.synomex.model.UserFieldTag;
import com.synomex.model.configs.ConfigSetting;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.service.AppConfigManager;
import com.synomex.service.ChatManager;
import com.synomex.service.UserManager;
import com.synomex.utils.CameraManager;
import com.synomex.utils.FileUtility;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.ScalingUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;
import com.synomex.widgets.CustomTextViewWithImage;
import com.synomex.widgets.UserFieldTagLayout;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the listener and the UI callback of the profile photo upload, because
 * updateProfilePhoto registers this instance with ProfileUploader in both roles.
 */
public class UserProfileFragment extends BaseFragment implements IUICallBack, BaseFragment.OnUploadListener {

    public static final String TAG = UserProfileFragment.class.getSimpleName();
    /**
     * Type codes travel into EditDialogFragment with the current text and come back through
     * updateProfile; a code with no case in that switch, such as PROFILE_LAST_SEEN_PRIVACY_TYPE,
     * sends no request.
     */
    public static final int PROFILE_NICKNAME_TYPE = 1;
    public static final int PROFILE_STATUS_TYPE = 2;
    public static final int PROFILE_EMAIL_TYPE = 3;
    public static final int PROFILE_LAST_SEEN_PRIVACY_TYPE = 4;
    private SynomexPref pref;
    private ProfileUploader profileUploader;
    /**
     * Local path of the profile photo, taken from the stored user and replaced by the cropped file
     * path after a successful upload; passed to the full-screen photo viewer.
     */
    private String profilePhotoUri;
    private ImageView userProfilePic;
    private CameraManager cameraManager;
    /**
     * Holds the URI of the captured or picked image before it is handed to cropping.
     */
    private Uri mImageCaptureUri;
    private ProgressBar progressBar;
    /**
     * profileStatus, profileName and emailId keep the values read by loadUserProfileData; the
     * error listeners of the edit calls put these back on screen.
     */
    private String profileStatus;
    private String profileName;
    private CustomTextViewWithImage editProfileNickname;
    private CustomTextViewWithImage editProfileStatus;
    private CustomTextViewWithImage editProfileEmail;
    private String emailId;
    private LinearLayout userInfoLayout;
    private ProgressWheel progressWheel;

    private UserManager userManager;

    private String phoneNumber;
    private String designation;
    private TextView txtName, txtPhone, txtStatus, txtDesignation;
    private LinearLayout nameLayout, statusLayout;
    private  String profileKey;
    /**
     * Thumbnail URL that serves as the image cache key and as the argument to User.hasProfilePic
     * when deciding whether full-screen view opens.
     */
    private String profileThumbURL;
    private TextView webUrlText;
    private String webUrl;
    /**
     * True when the fragment is shown as part of first-time setup; it switches the options menu to
     * show only the next action.
     */
    private boolean isInitialSetupProfile;

    /**
     * Opens webUrl in whatever activity handles ACTION_VIEW for that URI.
     */
    private View.OnClickListener webUrlclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            @SuppressWarnings("deprecation")
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            startActivity(myIntent);
        }
    };

    /**
     * Starts the capture-or-pick flow; results come back to this fragment in onActivityResult.
     */
    private View.OnClickListener profilePicListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtility.saveEventClickInfo(TAG + ", onClick(), " + "Profile pic icon");
            cameraManager.captureImageInitialization(getActivity(), UserProfileFragment.this);
        }
    };

    /**
     * Prefills the edit screen with the name as currently shown, and setTargetFragment with
     * request code 0 gives the edit screen a reference back to this fragment.
     */
    private View.OnClickListener editProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = getString(R.string.edit_profile_nickname_screen_title);
            LogUtility.saveEventClickInfo(TAG + ", onClick(), " + title);
            BaseFragment editDialogFragment = EditDialogFragment.newInstance(title, txtName.getText().toString(), PROFILE_NICKNAME_TYPE);
            editDialogFragment.setTargetFragment(UserProfileFragment.this, 0);
            SynomexHelper.fragmentTransaction(EditDialogFragment.TAG, R.id.container, editDialogFragment, getActivity(), true);
        }
    };

    private View.OnClickListener editEmailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = getString(R.string.edit_email_screen_title);
            LogUtility.saveEventClickInfo(TAG + ", onClick(), " + title);
            // The email value is read from the editProfileEmail widget rather than from a plain
            // TextView like the name and status listeners use.
            BaseFragment editDialogFragment = EditDialogFragment.newInstance(title, editProfileEmail.getText(), PROFILE_EMAIL_TYPE);
            editDialogFragment.setTargetFragment(UserProfileFragment.this, 0);
            SynomexHelper.fragmentTransaction(EditDialogFragment.TAG, R.id.container, editDialogFragment, getActivity(), true);
        }
    };

    /**
     * Also attached to statusLayout in initView, so a tap anywhere on the status row opens the
     * same editor.
     */
    private View.OnClickListener editProfileStatusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = getString(R.string.edit_profile_status_screen_title);
            LogUtility.saveEventClickInfo(TAG + ", onClick(), " + title);
            BaseFragment editDialogFragment = EditDialogFragment.newInstance(title, txtStatus.getText().toString(), PROFILE_STATUS_TYPE);
            editDialogFragment.setTargetFragment(UserProfileFragment.this, 0);
            SynomexHelper.fragmentTransaction(EditDialogFragment.TAG, R.id.container, editDialogFragment, getActivity(), true);
        }
    };

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the fragment; every view update from server or upload callbacks goes through its
     * post.
     */
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained instance keeps the loaded field values and listeners across configuration
        // changes instead of recreating the fragment.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // getArguments must not be null here, so the fragment has to be created through
        // pushFragment or buildUserProfileBundle; a missing key reads as false.
        isInitialSetupProfile = getArguments().getBoolean("extra_initial_setup_profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Field tags start loading here, before onActivityCreated, so the loading wheel must
        // already be bound by initView.
        View contentView = inflater.inflate(R.layout.user_profile_layout, container, false);
        initView(contentView);
        addUserFieldTagList();
        return contentView;
    }

    private void initView(View view) {
        userProfilePic = (ImageView) view.findViewById(R.id.user_profile_imageview);
        editProfileNickname = (CustomTextViewWithImage) view.findViewById(R.id.edit_user_profile_view);
        editProfileStatus = (CustomTextViewWithImage) view.findViewById(R.id.edit_user_status_view);
        editProfileEmail = (CustomTextViewWithImage) view.findViewById(R.id.edit_user_email_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_view);
        webUrlText = (TextView) view.findViewById(R.id.user_webUrl_text);
        userInfoLayout = (LinearLayout) view.findViewById(R.id.userInfoLayout);
        progressWheel = (ProgressWheel) view.findViewById(R.id.loading_wheel);

        editProfileNickname.setEditImageButtonListener(editProfileClickListener);
        editProfileStatus.setEditImageButtonListener(editProfileStatusClickListener);
        editProfileEmail.setEditImageButtonListener(editEmailClickListener);
        // The three edit widgets are forced to black text, independent of the theme.
        editProfileNickname.setTextColor(getResources().getColor(android.R.color.black));
        editProfileStatus.setTextColor(getResources().getColor(android.R.color.black));
        editProfileEmail.setTextColor(getResources().getColor(android.R.color.black));

        userProfilePic.setOnClickListener(profilePicListener);
        webUrlText.setOnClickListener(webUrlclickListener);

        nameLayout = (LinearLayout) view.findViewById(R.id.nameLayout);
        statusLayout = (LinearLayout) view.findViewById(R.id.statusLayout);

        txtName = (TextView) view.findViewById(R.id.name);
        txtStatus = (TextView) view.findViewById(R.id.status);
        txtPhone = (TextView) view.findViewById(R.id.phoneNumber);
        txtDesignation = (TextView) view.findViewById(R.id.designationTextView);

        statusLayout.setOnClickListener(editProfileStatusClickListener);

        TextView infoTv = (TextView) view.findViewById(R.id.infoTv);
        // The info label takes the secondary colour that ThemeUtils picks for the current user.
        infoTv.setTextColor(ContextCompat.getColor(getActivity(), ThemeUtils.getSecondaryColor(AuthenticatedUser.currentUser())));
    }

    /**
     * Order matters: bindUserProfileData fills profileThumbURL and profileName through
     * loadUserProfileData, so the image load after it gets real values; called earlier, it would
     * receive nulls.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cameraManager = CameraManager.getInstance(this);
        pref = new SynomexPref(getAppContext());
        setToolbarTitle();
        initializeUserManager();
        bindUserProfileData();
        setProfileImageToView(getAppContext(), profileThumbURL, userProfilePic, profileName);
    }

    /**
     * Casts the host, so this fragment may only be placed in UserProfileActivity.
     */
    public void setToolbarTitle() {
        ((UserProfileActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.profile));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_menu, menu);
        // During initial setup the full-screen and the menu_linkdin items are hidden and the next
        // item is shown.
        if (isInitialSetupProfile) {
            menu.findItem(R.id.action_full_screen).setVisible(false);
            menu.findItem(R.id.menu_linkdin).setVisible(false);
            menu.findItem(R.id.menu_next).setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtility.saveEventClickInfo(TAG + ", onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));
        switch (item.getItemId()) {
            case R.id.action_full_screen:
                // Full-screen view only opens when the thumbnail URL counts as a real picture;
                // otherwise the tap is consumed with no action.
                if (User.hasProfilePic(profileThumbURL)) {
                    UserProfilePhotoFragment.pushFragment(getActivity(), profilePhotoUri, pref.getUserId(), profileName, profileKey, profileThumbURL, false, false, null);
                }
                return true;
            case R.id.menu_linkdin:
                return true;
            case R.id.menu_next:
                processNext();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks both the shown name and the stored name because an empty name is shown as label_none,
     * which makes the shown text non-empty; the stored name catches that case.
     */
    private void processNext() {
        if (TextUtils.isEmpty(txtName.getText().toString()) || TextUtils.isEmpty(AuthenticatedUser.currentUser().getName())) {
            Utility.showAlertMessage(getActivity(), R.string.validation_name_empty);
            return;
        }
        // On a valid name, records the current time in milliseconds as the profile verification
        // date.
        AuthenticatedUser.currentUser().saveProfileVarificationDate(SynomexHelper.getCurrentDateTimeInMS());
    }

    /**
     * Evicts the old cached bitmap for url only when a view is given, decodes uploadFile to an
     * IMAGE_THUMB_SIZE_128 square with crop scaling, fixes its rotation from the file, and stores
     * it both in the memory cache and in a file whose path is url. When decoding fails it returns
     * after the eviction, leaving no cached bitmap for that url.
     */
    public static void updateBitMapInCache(String url, String uploadFile, ImageView profilePic) {
        if (App.getInstance().isBitMapAvailable(url) && profilePic != null) {
            App.getInstance().removeBitmapToMemoryCache(url);
        }

        Bitmap bitmap = ScalingUtility.decodeFile(uploadFile, AppConstant.IMAGE_THUMB_SIZE_128, AppConstant.IMAGE_THUMB_SIZE_128,
                ScalingUtility.ScalingLogic.CROP);
        if (bitmap == null) {
            return;
        }
        Bitmap contactBitmap = Utility.rotateBitmap(bitmap, new File(uploadFile));
        App.getInstance().addBitmapToMemoryCache(url, contactBitmap);
        FileUtility.writeDataToFile(Utility.convertBitmapToByteArray(contactBitmap), url);
    }

    /**
     * Creates a new AsyncImageLoader on each call and passes the user's name along with the URL
     * for the target view.
     */
    private void setProfileImageToView(Context context, String imageUrl, ImageView profileIv, String name) {
        AsyncImageLoader imageLoader = new AsyncImageLoader(context);
        imageLoader.displayImage(imageUrl, name, profileIv);
    }

    /**
     * Each text falls back to label_none when empty; the web link row is hidden when there is no
     * URL, otherwise rendered from HTML with web autolinks. Any exception is logged, which can
     * leave the views partly filled.
     */
    private void bindUserProfileData() {
        try {
            loadUserProfileData();
            txtName.setText(TextUtils.isEmpty(profileName) ? getString(R.string.label_none) : profileName);
            txtStatus.setText(TextUtils.isEmpty(profileStatus) ? getString(R.string.label_none) : profileStatus);
            txtPhone.setText(TextUtils.isEmpty(phoneNumber) ? getString(R.string.label_none) : phoneNumber);
            txtDesignation.setText(TextUtils.isEmpty(designation) ? getString(R.string.label_none) : designation);
            if (TextUtils.isEmpty(webUrl)) {
                webUrlText.setVisibility(View.GONE);
            } else {
                webUrlText.setTextColor(getResources().getColor(R.color.holo_blue_light));
                webUrlText.setAutoLinkMask(Linkify.WEB_URLS);
                webUrlText.setText(Html.fromHtml(webUrl));
                webUrlText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * Builds the arguments, then shows the fragment in R.id.container; the setup flag is also
     * passed as the last argument of fragmentTransaction, whose effect is defined there.
     */
    public static UserProfileFragment pushFragment(Context context, boolean isInitialSetupProfile) {
        UserProfileFragment fragment = new UserProfileFragment();
        buildUserProfileBundle(fragment, isInitialSetupProfile);
        SynomexHelper.fragmentTransaction(TAG, R.id.container, fragment, context, isInitialSetupProfile);
        return fragment;
    }

    public static void buildUserProfileBundle(Fragment fragment, boolean isInitialSetupProfile) {
        Bundle bundle = new Bundle();
        // This key must match the one read in onCreate.
        bundle.putBoolean("extra_initial_setup_profile", isInitialSetupProfile);
        fragment.setArguments(bundle);
    }

    private void initializeUserManager() {
        userManager = UserManager.getInstance(getActivity());
    }

    /**
     * Network is checked first, then the socket connection; when the socket is down a reconnect is
     * started but this edit is dropped, so the user has to submit it again.
     */
    public void updateProfile(int type, String value) {
        if (!Utility.isNetworkAvailable(getAppContext())) {
            Utility.showMessage(getAppContext(), R.string.network_connection_not_available);
            return;
        }
        if (!userManager.isSocketIOConnected()) {
            userManager.retryConnect();
            Utility.showMessage(getAppContext(), R.string.error_msg_server_connection_error);
            return;
        }
        switch (type) {
            case PROFILE_NICKNAME_TYPE:
                updateProfileNickname(value);
                break;
            case PROFILE_STATUS_TYPE:
                updateProfileStatus(value);
                break;
            case PROFILE_EMAIL_TYPE:
                updateProfileEmailId(value);
                break;
        }
    }

    /**
     * userId is read once when the request is sent. On success the status is written to the local
     * database (with the other fields passed as null) and shown; on error the status from the last
     * load is shown again, or an empty string when there was none.
     */
    private void updateProfileStatus(final String status) {
        final String userId = pref.getUserId();
        userManager.updateProfileStatus(status, new ChatManager.DataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LogUtility.printInfoMessage(TAG + ":updateProfileStatus :: onSuccess");
                AuthenticatedUser.currentUser().updateAuthenticateUserProfileInLocalDB(getAppContext(), userId, status, null, null);
                updateProfileStatusUI(status);
            }

            @Override
            public void onError(JSONObject failData) {
                LogUtility.printInfoMessage(TAG + ":updateProfileStatus :: onError");
                updateProfileStatusUI(TextUtils.isEmpty(profileStatus) ? "" : profileStatus);
                Utility.showMessage(getAppContext(), R.string.failed_update_profile);
            }
        });
    }

    /**
     * Same flow as the status update, but the nickname goes into the name slot of the local
     * database update and into txtName.
     */
    private void updateProfileNickname(final String nickname) {
        final String userId = pref.getUserId();
        userManager.updateProfileNickName(nickname, new ChatManager.DataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LogUtility.printInfoMessage(TAG + ":updateProfileNickname :: onSuccess");
                AuthenticatedUser.currentUser().updateAuthenticateUserProfileInLocalDB(getAppContext(), userId, null, nickname, null);
                updateProfileNameUI(nickname);
            }

            @Override
            public void onError(JSONObject failData) {
                LogUtility.printInfoMessage(TAG + ":updateProfileNickname :: onError");
                updateProfileNameUI(TextUtils.isEmpty(profileName) ? "" : profileName);
                Utility.showMessage(getAppContext(), R.string.failed_update_profile);
            }
        });
    }

    /**
     * Same flow again for email; the new value goes into the email slot of the local database
     * update and into editProfileEmail.
     */
    private void updateProfileEmailId(final String newEmailId) {
        final String userId = pref.getUserId();
        userManager.updateProfileEmailId(newEmailId, new ChatManager.DataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LogUtility.printInfoMessage(TAG + ":updateProfileEmailId :: onSuccess");
                AuthenticatedUser.currentUser().updateAuthenticateUserProfileInLocalDB(getAppContext(), userId, null, null, newEmailId);
                updateProfileEmailUI(newEmailId);
            }

            @Override
            public void onError(JSONObject failData) {
                LogUtility.printInfoMessage(TAG + ":updateProfileEmailId :: onError");
                updateProfileEmailUI(TextUtils.isEmpty(emailId) ? "" : emailId);
                Utility.showMessage(getAppContext(), R.string.failed_update_profile);
            }
        });
    }

    /**
     * Posting through uiHandler runs the view change on the handler's thread, whichever thread
     * delivers the server callback.
     */
    private void updateProfileNameUI(final String newName) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                txtName.setText(newName);
            }
        });
    }

    /**
     * Besides the view, this also saves the status on AuthenticatedUser, so the error path writes
     * the restored old value back there too.
     */
    private void updateProfileStatusUI(final String status) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                AuthenticatedUser.currentUser().saveStatus(status);
                txtStatus.setText(status);
            }
        });
    }

    private void updateProfileEmailUI(final String newEmail) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                editProfileEmail.setText(newEmail);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of any request are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CameraManager.REQUEST_IMAGE_CAPTURE:
                try {
                    // For a camera capture the image is already at the camera manager's output
                    // URI, so only cropping remains.
                    mImageCaptureUri = cameraManager.getOutputUri();
                    cameraManager.doCrop(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CameraManager.REQUEST_GALLERY_CONTENT:
                try {
                    if (data == null) {
                        return;
                    }
                    // For a gallery pick the chosen URI becomes the crop input; a null intent ends
                    // the handling.
                    mImageCaptureUri = data.getData();
                    cameraManager.setOutputUri(mImageCaptureUri);
                    cameraManager.doCrop(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CameraManager.REQUEST_CROP_FROM_CAMERA:
                if (data == null) {
                    return;
                }
                try {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        try {
                            // get the cropped image
                            Uri resultUri = extras.getParcelable("return-data");
                            String fileName = extras.getString("cropped-image-path");
                            // The network check comes before any view change, so without a
                            // connection the old picture stays untouched.
                            if (!Utility.isNetworkAvailable(getAppContext())) {
                                Utility.showMessage(getAppContext(), R.string.network_connection_not_available);
                                return;
                            }
                            if (resultUri != null) {
                                // The picture is dimmed to 40% and made unclickable until
                                // onSuccess, onFailure or updateUI restores full opacity and
                                // clicks.
                                userProfilePic.setAlpha(.4f);
                                userProfilePic.setImageURI(resultUri);
                                userProfilePic.setClickable(false);
                            } else {
                                Utility.showMessage(getAppContext(), getString(R.string.picture_load_failed));
                                return;
                            }
                            showProgressBar(true);
                            updateProfilePhoto(fileName);
                        } catch (Exception e) {
                            LogUtility.printErrorMessage(TAG, e);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Controls the bar tied to photo uploads; the field tag loader uses the separate wheel in
     * showLoadingBar.
     */
    private void showProgressBar(boolean display) {
        progressBar.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies nine profile values from the current AuthenticatedUser into fields; views are not
     * touched here.
     */
    private void loadUserProfileData() {
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        profilePhotoUri = user.getPhotoPath();
        profileStatus = user.getStatus();
        profileName = user.getName();
        emailId = user.getEmail();
        webUrl = user.getWebURL();
        phoneNumber = user.getPhone();
        profileKey = user.getProfileKey();
        profileThumbURL = user.getProfileThumbURL();
        designation = user.getDesignation();
    }

    /**
     * Hides the upload bar, reloads the fields and resets the picture to the default contact image
     * with full opacity and clicks enabled.
     */
    public void updateUI() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressBar(false);
                loadUserProfileData();
                userProfilePic.setImageResource(R.drawable.ic_contact_picture);
                userProfilePic.setAlpha(1f);
                userProfilePic.setClickable(true);
            }
        });
    }

    @Override
    public void onSuccess() {
        LogUtility.printInfoMessage(TAG + ": onUploadSuccess");
        // The uploaded picture is taken to be the cropped file that CameraManager.setUpCroppedFile
        // sets up for the name "me".
        String filePath = CameraManager.setUpCroppedFile("me").getAbsolutePath();
        final AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();
        // The current time is formatted in UTC with the same pattern used for date field tags.
        String downloadedDate = Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The database row, the saved update date and the fields are updated even when the
        // fragment is not visible; only the view refresh below depends on visibility.
        AuthenticatedUser.updateAuthenticateUserPhotoAndDownloadDate(getAppContext(), authenticatedUser.getUserId(), filePath, downloadedDate);
        authenticatedUser.saveProfilePhotoUpdateDate(downloadedDate);
        profilePhotoUri = filePath;
        profileThumbURL = authenticatedUser.getProfileThumbURL();
        if (getActivity() != null) {
            ((UserProfileActivity) getActivity()).setProfileChanged(true);
        }
        if (isVisible()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProgressBar(false);
                    // The cache is refreshed from the uploaded file before the loader runs, so the
                    // loader can find the new thumbnail under the same URL.
                    updateBitMapInCache(authenticatedUser.getProfileThumbURL(), profilePhotoUri, userProfilePic);
                    setProfileImageToView(getAppContext(), authenticatedUser.getProfileThumbURL(), userProfilePic, authenticatedUser.getName());
                    userProfilePic.setAlpha(1f);
                    userProfilePic.setClickable(true);
                }
            });
        }
    }

    @Override
    public void onFailure() {
        LogUtility.printInfoMessage(TAG + ": onUploadFailed");
        // Only a visible fragment restores the view; the cached thumbnail is shown again, or the
        // people placeholder when the cache has none.
        if (isVisible()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProgressBar(false);
                    userProfilePic.setAlpha(1f);
                    Bitmap bitmap = App.getInstance().getBitmapFromMemCache(AuthenticatedUser.currentUser().getProfileThumbURL());
                    if (bitmap == null) {
                        userProfilePic.setImageResource(R.drawable.ic_people_picture);
                    } else {
                        userProfilePic.setImageBitmap(bitmap);
                    }
                    userProfilePic.setClickable(true);
                }
            });
        }
    }

    @Override
    public void onUploadFinish(ServiceRequest request, com.synomex.model.Error error) {

    }

    /**
     * ProfileUploader is shared; when a task is already running the call returns without starting
     * a second one. Each new upload gets a random UUID key, and any exception is printed and
     * swallowed.
     */
    private void updateProfilePhoto(String filePath) {
        try {
            profileUploader = ProfileUploader.getProfilePhotoUploaderInstance();
            if (!profileUploader.isRunningTask()) {
                profileUploader.setFilePath(filePath);
                profileUploader.setKey(Utility.getRandomUUID());
                profileUploader.addListener(UserProfileFragment.this);
                profileUploader.setUiCallBack(this);
                profileUploader.startUpload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addUserFieldTagList() {
        // When the app config hides field tags, no query runs and the wheel never shows.
        if (AppConfigManager.getAppConfig().isHideFieldTag()) {
            return;
        }
        showLoadingBar(true);
        // The database query runs on ChatManager.dbQueue, and the activity is checked again
        // afterwards because it may have gone while the query ran.
        ChatManager.dbQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // The last argument 1 is passed as is to the DAO query.
                    final ArrayList<UserFieldTag> userTagArrayList = UserFieldTagDAO.getAllUserFieldTagForUser(getActivity(), AuthenticatedUser.currentUser().getUserId(), 1);
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                // Only tags with a non-null tag id get a row; the wheel is hidden
                                // whether or not any rows were added.
                                if (userTagArrayList != null && !userTagArrayList.isEmpty()) {
                                    for (UserFieldTag userTag : userTagArrayList) {
                                        if (userTag != null && userTag.getTagId() != null) {
                                            addUserFieldTagLayout(userTag);
                                        }
                                    }
                                }
                                showLoadingBar(false);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void showLoadingBar(boolean display) {
        progressWheel.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    /**
     * The row builder may return null, in which case nothing is added; each row carries its
     * UserFieldTag as view tag, which the click listener and updateUserFieldTagUI depend on.
     */
    private void addUserFieldTagLayout(UserFieldTag userTag) {
        if (getActivity() == null) {
            return;
        }
        View userFieldTagLayout = UserFieldTagLayout.getUserFieldTagLayout(getActivity(), userInfoLayout, userTag, userTagLayoutClickListener);
        if (userFieldTagLayout != null) {
            userInfoLayout.addView(userFieldTagLayout);
        }
    }

    /**
     * The tapped row's view tag must be a UserFieldTag. A tag whose id matches ConfigSetting.tagId
     * ignoring case is not editable, and a tag with no org field tag is ignored.
     */
    View.OnClickListener userTagLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final UserFieldTag userFieldTag = ((UserFieldTag) view.getTag());
            String tagId = userFieldTag.getTagId();
            if (ConfigSetting.tagId.equalsIgnoreCase(tagId)) {
                return;
            }
            if (userFieldTag.getOrgFieldTag() != null) {
                // field type 1 is free text, 2 is a date
                switch (userFieldTag.getOrgFieldTag().getFieldType()) {
                    case AppConstant.FieldType.TEXTBOX:
                        // The input layout is inflated with a null root and its title and value
                        // are filled before the dialog shows.
                        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View promptsView = li.inflate(R.layout.input_dailog_layout, null);
                        final EditText editTextInput = (EditText) promptsView.findViewById(R.id.etInput);
                        TextView tvTitle = (TextView) promptsView.findViewById(R.id.tvInputTitle);
                        tvTitle.setText(userFieldTag.getOrgFieldTag().getName());
                        editTextInput.setText(userFieldTag.getValue());
                        // The dialog's confirm action sends the edited text as the new value.
                        Utility.showEditTextInputDialog(getActivity(), promptsView, (dialog, which) -> updateUserFieldTag(userFieldTag,editTextInput.getText().toString()));
                        break;
                    case AppConstant.FieldType.DATE_PICKER:
                        Utility.showDatePicker(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // Only year, month and day are set, so the time of day and zone of
                                // the moment of picking stay in the value; the month is zero-based
                                // as DatePicker gives it.
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.DAY_OF_MONTH, day);
                                long pickedDateMillis = calendar.getTimeInMillis();
                                updateUserFieldTag(userFieldTag,Utility.convertToUTCTimeZone(pickedDateMillis, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                            }
                        });

                        break;
                }
            }
        }
    };

    /**
     * Uses the same network and socket guards as updateProfile. On success the server response,
     * not newValue, is written to the local tag store, and then the row is updated with newValue;
     * on error only a log line is written and the row keeps its old value.
     */
    private void updateUserFieldTag(final UserFieldTag userTag, final String newValue) {
        if (!Utility.isNetworkAvailable(getAppContext())) {
            Utility.showMessage(getAppContext(), R.string.network_connection_not_available);
            return;
        }

        if (!userManager.isSocketIOConnected()) {
            userManager.retryConnect();
            Utility.showMessage(getAppContext(), "Server connection error.");
            return;
        }
        final JSONArray userTagJsonArray = getJsonArrayUserFieldTag(userTag, newValue);
        if (userTagJsonArray == null) {
            return;
        }
        userManager.updateUserFieldTag(userTagJsonArray, new ChatManager.DataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LogUtility.printInfoMessage(TAG + ":updateUserFieldTag :: onSuccess");
                UserFieldTag.updateOrAddUserFieldTagValues(getAppContext(), AuthenticatedUser.currentUser().getUserId(), data);
                updateUserFieldTagUI(userTag, newValue);
            }

            @Override
            public void onError(JSONObject failData) {
                LogUtility.printInfoMessage(TAG + ":updateUserFieldTag :: onError");
            }
        });
    }

    /**
     * Asks the host activity to refresh itself each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((UserProfileActivity) getActivity()).invalidate();
    }

    /**
     * Builds a one-element array with tagID, value, createdOn and name; any exception, including a
     * missing org field tag, is printed and gives null, which makes updateUserFieldTag send
     * nothing.
     */
    private JSONArray getJsonArrayUserFieldTag(UserFieldTag UserTag, String newValue) {
        try {
            JSONArray userTagJsonArray = new JSONArray();
            JSONObject userTagJsonObject = new JSONObject();
            userTagJsonObject.put("tagID", UserTag.getTagId());
            userTagJsonObject.put("value", newValue);
            userTagJsonObject.put("createdOn", UserTag.getOrgFieldTag().getCreatedOn());
            userTagJsonObject.put("name", UserTag.getOrgFieldTag().getName());
            userTagJsonArray.put(userTagJsonObject);
            return userTagJsonArray;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void updateUserFieldTagUI(final UserFieldTag userTag, final String newValue) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The row is located by its view tag, which is this same UserFieldTag object; date
                // values are turned from UTC to local time and shown as "MMM dd, yyyy".
                if (userTag.getOrgFieldTag().getFieldType() == AppConstant.FieldType.DATE_PICKER) {
                    TextView valueTextView = (TextView) userInfoLayout.findViewWithTag(userTag).findViewById(R.id.valueTextView);
                    valueTextView.setText(Utility.getFormattedDate("MMM dd, yyyy", Utility.convertUTCDateToLocalDate(newValue)));

                } else {
                    TextView valueTextView = (TextView) userInfoLayout.findViewWithTag(userTag).findViewById(R.id.valueTextView);
                    // Empty text values show label_none, and links in the text are rebuilt after
                    // the change.
                    valueTextView.setText(TextUtils.isEmpty(newValue) ? App.getInstance().getApplicationContext().getString(R.string.label_none) : newValue);
                    UserFieldTagLayout.addOrRemoveAllLinks(((TextView) userInfoLayout.findViewWithTag(userTag).findViewById(R.id.valueTextView)), true);
                }
                // Storing the new value on the tag object makes the next edit dialog open
                // prefilled with it.
                userTag.setValue(newValue);
            }
        });
    }
}
