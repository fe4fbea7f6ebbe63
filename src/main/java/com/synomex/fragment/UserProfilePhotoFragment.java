/*
 * Shows one image full screen in a zoomable view: a chat media file when a media id was passed,
 * otherwise a group's or a user's profile photo. It also lets the current user, or anyone viewing
 * a group, replace that photo by camera or gallery plus crop. Arguments are read in onCreate and
 * views are bound in onCreateView. onActivityCreated then chooses a display path: show a local
 * file, or show the thumbnail with a progress bar while ImageDownloaderTask fetches the full photo
 * and reports through the download callbacks. A replacement comes back through onActivityResult
 * and goes to a shared ProfileUploader, whose onSuccess, onFailure and onUploadFinish calls update
 * the local database and the view, posting UI work through uiHandler.
 */
package com.synomex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synomex.App;
import com.synomex.AppTrackerActivity;
import com.synomex.R;
import com.synomex.UserProfileActivity;
import com.synomex.ViewContactActivity;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.backgroundtask.ProfileUploader;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IFileDownloadCallback;
import com.synomex.delegate.IUICallBack;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.User;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.DownloadRequest;
import com.synomex.restrequest.ImageDownloaderTask;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.service.UserManager;
import com.synomex.utils.CameraManager;
import com.synomex.utils.FileUtility;
import com.synomex.utils.LogUtility;
import com.synomex.utils.MailUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.ScalingUtility;
import com.synomex.utils.Utility;
import com.synomex.widgets.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;

/**
 * Implements IFileDownloadCallback to receive the full-photo download results, and IUICallBack
 * plus OnUploadListener so that ProfileUploader can report upload results back to this fragment.
 */
public class UserProfilePhotoFragment extends BaseFragment implements
        IUICallBack, IFileDownloadCallback,BaseFragment.OnUploadListener {
    public static final String TAG = UserProfilePhotoFragment.class
            .getSimpleName();
    /**
     * The only bundle key held in a constant; the other keys are string literals repeated in
     * onCreate and in the createProfilePhotoBundleData overloads, and both sides must stay
     * identical.
     */
    public static final String EXTRA_PROFILE_PHOTO_URI = "profilePhotoUri";
    private TouchImageView fullProfilePicView;
    private ProgressBar progressBar;
    /**
     * Source image of the pending crop, either the camera output URI or the URI picked from the
     * gallery.
     */
    private Uri mImageCaptureUri;
    /**
     * Local path of the image to show; it starts from the arguments, is replaced by
     * onDownloadedFilePath after a download, and is the fallback path when sharing.
     */
    private String photoUri;
    CameraManager cameraManager;
    UserManager userManager;
    /**
     * Decoded by showFullProfilePhoto and recycled in onDestroyView.
     */
    Bitmap bitmap = null;
    private boolean isGroup, isPublic;
    private RelativeLayout bottomViewLayout;
    private TextView messageInfo;
    private TextView targetNameTv;
    /**
     * Bound to the looper of the thread that creates the fragment; download and upload callbacks
     * post their view changes through it.
     */
    final Handler uiHandler = new Handler();
    ImageDownloaderTask imageDownloaderTask;
    SynomexPref pref;
    private String targetId;// can be anything of either userId or groupId
    /**
     * Zero means the image was not opened from a message, which hides the bottom info bar.
     */
    private long messageTime = 0;
    private String phNumber;
    private String profileKey;
    private String profileThumbURL;
    private String name;
    private ProfileUploader profileUploader;
    /**
     * A non-empty value puts the whole fragment into chat-media mode; see isChatMedia.
     */
    private String mediaId;
    /**
     * Null or empty hides the caption view.
     */
    private String caption = null;
    private TextView captionTv;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps these fields, the bitmap and the uploader across configuration
        // changes, while onCreateView rebuilds the views.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // getArguments() must be non-null; pushFragment and the bundle builders supply it.
        photoUri = getArguments().getString(EXTRA_PROFILE_PHOTO_URI);
        targetId = getArguments().getString("extra_user_id");
        phNumber = getArguments().getString("extra_phone_number");
        isGroup = getArguments().getBoolean("extra_is_group");
        name = getArguments().getString("extra_user_name");
        profileKey = getArguments().getString("extra_profile_key");
        profileThumbURL = getArguments().getString("extra_profile_thumb_url");
        isPublic = getArguments().getBoolean("extra_is_public");
        mediaId = getArguments().getString("extra_media_Id");
        // Only the longer builder overloads store messageTime and caption, so absent keys fall
        // back to 0 and null.
        messageTime = getArguments().containsKey("messageTime") ? getArguments().getLong("messageTime") : 0;
        caption = getArguments().containsKey("caption") ? getArguments().getString("caption") : null;
        pref=new SynomexPref(getAppContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_profile_photo_layout,
                container, false);
        // The views must be bound here, before onActivityCreated and onResume use them.
        initView(view);
        return view;
    }

    private void initView(View view) {
        fullProfilePicView = (TouchImageView) view
                .findViewById(R.id.full_user_profile_image_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_view);
        bottomViewLayout = (RelativeLayout) view.findViewById(R.id.bottomViewLayout);
        messageInfo = (TextView) view.findViewById(R.id.messageInfo);
        captionTv = (TextView) view
                .findViewById(R.id.captionTv);
        targetNameTv= (TextView) view
                .findViewById(R.id.targetNameTv);


    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppTrackerActivity) getActivity()).invalidate();
        setupMessageInfoView();
        setupCaptionView();
        setupTargetNameIfGroup();
    }

    private void setupMessageInfoView() {
        // With messageTime 0 the bar is hidden, but its text is still set from name and the
        // formatted time.
        bottomViewLayout.setVisibility(messageTime > 0 ? View.VISIBLE : View.GONE);
        messageInfo.setText(name + " , " + SynomexHelper.convertSimpleDayFormatForFiles(messageTime));

    }
    private void setupCaptionView() {

        // TextUtils.isEmpty is true for both null and "", so either hides the caption.
        captionTv.setVisibility(TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE);
        captionTv.setText(caption);

    }

    private void setupTargetNameIfGroup() {

        targetNameTv.setVisibility(isGroup?View.VISIBLE:View.GONE);
        // The group name is read from the local database by targetId on every resume; non-group
        // views get an empty string.
        targetNameTv.setText(isGroup ? Group.getGroupNameFromDB(App.getInstance().getApplicationContext(), targetId): "");

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the attached activity, so it runs here rather than in onCreate. The branches below
        // are exclusive, and chat media takes priority over isGroup.
        cameraManager = CameraManager.getInstance(this);
        initializeUserManager();
        setTitle();
        if (isChatMedia()) {
            showMediaView();
        } else if (isGroup) {
            setGroupProfilePhoto(photoUri, targetId);
        } else {
            setProfilePhoto(photoUri, targetId);
        }
    }

    private void setTitle() {
        // For the current user's own profile, name is overwritten with the profile_photo string.
        // name is later reused as the download file name and as the label for the default image.
        if (checkUserIsCurrentUser() && !isChatMedia())
            name = getResources().getString(R.string.profile_photo);
        name = (name == null) ? "" : name;
        // Any host other than ViewContactActivity is cast to UserProfileActivity.
        if(getActivity() instanceof ViewContactActivity)
        {
            ((ViewContactActivity)getActivity()).setToolbarTitle(name);
        }

        else
        {
            ((UserProfileActivity)getActivity()).setToolbarTitle(name);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because the instance is retained, the bitmap field would otherwise keep the pixels alive
        // after the view is gone.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private void showMediaView() {
        // A missing file shows an alert whose button sends the user back, and nothing is decoded.
        if (!FileUtility.isFileExist(photoUri)) {
            Utility.showAlertMessageDialogAppCompact(getActivity(), R.string.alert_media_file_does_not_exist,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().onBackPressed();
                            dialog.dismiss();
                        }
                    });
            return;
        } else {
            showFullProfilePhoto(photoUri);
        }
    }

    private void initializeUserManager() {
        userManager = UserManager.getInstance(getActivity());
    }

    /**
     * Chooses between the local file and a download; a null userId returns at once and leaves the
     * view empty.
     */
    private void setProfilePhoto(String imagePath, String userId) {
        if (userId == null) {
            return;
        }
        if (imagePath != null && FileUtility.isFileExist(imagePath)) {
            String photoUpdatedDate = null;
            String photoDownloadDateDate = null;
            //user is current user
            if (checkUserIsCurrentUser()) {
                //get current user
                AuthenticatedUser currentUser = AuthenticatedUser.currentUser();
                // The current user's dates come from AuthenticatedUser, while other users' dates
                // come from the local database row for userId.
                photoUpdatedDate = currentUser.getProfilePhotoUpdateDate();
                photoDownloadDateDate = currentUser.getProfilePhotoDownloadDate();
            } else {
                photoUpdatedDate = User.getUserPhotoUpdateDateFromLocalDB(App.getInstance().getApplicationContext(), userId);
                photoDownloadDateDate = User.getUserPhotoDownloadDateFromLocalDB(App.getInstance().getApplicationContext(), userId);
            }
            //show the local photo unless it was updated after it was downloaded
            Date pud = null;
            Date dd = null;
            // Both dates must be present to compare; if either is empty, pud stays null and the
            // local file is shown.
            if (!TextUtils.isEmpty(photoUpdatedDate) && !TextUtils.isEmpty(photoDownloadDateDate)) {
                pud = Utility.convertUTCDateToLocalDateTime(photoUpdatedDate);
                dd = Utility.convertUTCDateToLocalDateTime(photoDownloadDateDate);
            }
            // Equal dates count as fresh. If the update is later than the download (compareTo >
            // 0), the thumbnail is shown and a new download starts.
            if (pud == null || dd == null || pud.compareTo(dd) <= 0) {
                showFullProfilePhoto(imagePath);
                return;
            }
            LogUtility.printInfoMessage("photoUpdatedDate is greater than photoDownloadDateDate");
            loadDefaultImage();
            downloadImageFromServer();
            return;
        }
        // With no local file the thumbnail is shown. Without a profileKey there is nothing to
        // download, so the progress bar that loadDefaultImage showed is hidden again.
        loadDefaultImage();
        if (TextUtils.isEmpty(profileKey)) {
            progressBar.setVisibility(View.GONE);
        } else {
            downloadImageFromServer();
        }
    }

    private void showFullProfilePhoto(String imagePath) {
        try {
            DisplayMetrics displayMetrics = Utility.getDisplayMetrics(getActivity());
            // The requested size is half of each screen dimension; for example, a 1080 by 1920
            // screen passes 540 by 960 to ScalingUtility.decodeFile.
            int screenWidth = displayMetrics.widthPixels / 2;
            int screenHeight = displayMetrics.heightPixels / 2;
            bitmap = ScalingUtility.decodeFile(imagePath, screenWidth, screenHeight);
            if (bitmap != null) {
                fullProfilePicView.setImageBitmap(bitmap);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setProfilePhoto, there is no date check: an existing local file is always shown as
     * is.
     */
    private void setGroupProfilePhoto(String imagePath, String userId) {
        if (userId == null) {
            return;
        }
        if (imagePath != null && FileUtility.isFileExist(imagePath)) {
            showFullProfilePhoto(imagePath);
            return;
        } else {
            loadDefaultImage();
            if (TextUtils.isEmpty(profileKey)) {
                progressBar.setVisibility(View.GONE);
            } else {
                downloadImageFromServer();
            }
        }
    }

    /**
     * Shows the thumbnail at 0.8 alpha with the progress bar visible; the download callbacks, or
     * the caller, later restore the alpha and hide the bar.
     */
    private void loadDefaultImage() {
        AsyncImageLoader imageLoader = new AsyncImageLoader(getAppContext());
        imageLoader.displayImage(profileThumbURL, name, fullProfilePicView);
        fullProfilePicView.setAlpha(0.8f);
        progressBar.setVisibility(View.VISIBLE);
    }

    /* Download Methods */
    private void downloadImageFromServer() {
        // The group and user requests differ only in whether targetId is set as the group id or
        // the user id.
        DownloadRequest downloadRequest = null;
        if (isGroup) {
            downloadRequest = buildGroupProfileDownloadRequest();
        } else {
            downloadRequest = buildUserProfileDownloadRequest();
        }
        // The task gets the view and this fragment as callback; results arrive in
        // onDownloadedFilePath, onDownloadCompleted and onDownloadFailed.
        imageDownloaderTask = new ImageDownloaderTask(fullProfilePicView, this);
        // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool
        // executor lets this download run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            imageDownloaderTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    new DownloadRequest[]{downloadRequest});
        } else {
            imageDownloaderTask
                    .execute(new DownloadRequest[]{downloadRequest});
        }
    }

    private DownloadRequest buildUserProfileDownloadRequest() {
        DownloadRequest downloadRequest = new DownloadRequest();
        // Both builders target the same endpoint and save under the root directory, using name as
        // the file name.
        downloadRequest.setUrl(AppConstant.REST_URLS.MEDIA_BASE_URL + File.separator
                + AppConstant.REST_URLS.DOWNLOAD_CHAT_MEDIA);
        downloadRequest.setLocalFilePath(Utility.getRootDirPath());
        downloadRequest.setFileName(name);
        downloadRequest.setUserId(targetId);
        downloadRequest.setProfileKey(profileKey);
        return downloadRequest;
    }

    private DownloadRequest buildGroupProfileDownloadRequest() {
        DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.setUrl(AppConstant.REST_URLS.MEDIA_BASE_URL + File.separator
                + AppConstant.REST_URLS.DOWNLOAD_CHAT_MEDIA);
        downloadRequest.setLocalFilePath(Utility.getRootDirPath());
        downloadRequest.setFileName(name);
        downloadRequest.setGroupId(targetId);
        downloadRequest.setProfileKey(profileKey);
        return downloadRequest;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_photo_menu, menu);
        // The edit item is hidden for chat media, shown for the user's own profile or any group,
        // and hidden otherwise.
        if (isChatMedia()) {
            menu.findItem(R.id.action_edit).setVisible(false);
        } else if (checkUserIsCurrentUser() || isGroup) {
            menu.findItem(R.id.action_edit).setVisible(true);
        } else {
            menu.findItem(R.id.action_edit).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtility.saveEventClickInfo(TAG + ", onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Starts the capture or pick flow with this fragment as receiver, so the results
                // return to onActivityResult.
                cameraManager.captureImageInitialization(getActivity(), this);
                return true;
            case R.id.action_share:
                actionToSharePhoto();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void actionToSharePhoto() {
        // Chat media is shared by media id; profile photos are shared by a local file path.
        if (isChatMedia()) {
            MailUtility.shareChatMediaPhoto(getActivity(), mediaId);
            return;
        }
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        String profilePhotoPath = null;
        if (isGroup) {
            profilePhotoPath = getGroupProfilePhotoPath();
        } else {
            profilePhotoPath = getUserProfilePhotoPath();
        }
        if (TextUtils.isEmpty(profilePhotoPath)) {
            return;
        }
        MailUtility.shareUserProfilePhoto(getActivity(), profilePhotoPath);
    }

    private String getUserProfilePhotoPath() {
        String path = User.getProfilePhotoUriFromLocalDB(getActivity(), targetId);
        // Only null falls back to photoUri. An empty string from the database is not replaced,
        // becomes null below, and the share is skipped.
        if (path == null) {
            path = photoUri;
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return path;
    }

    private String getGroupProfilePhotoPath() {
        String path = Group.getGroupProfilePhotoUriFromLocalDB(getActivity(), targetId);
        if (path == null) {
            path = photoUri;
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return path;
    }

    /**
     * check for targetId as current userId
     */
    private boolean checkUserIsCurrentUser() {
        // An empty targetId never counts as the current user, even if the stored user id is also
        // empty.
        return !TextUtils.isEmpty(targetId) && TextUtils.equals(pref.getUserId(), targetId);
    }

    /**
     * Uses the eight-argument builder, so a fragment opened here has no message time or caption,
     * then places it in R.id.container.
     */
    public static UserProfilePhotoFragment pushFragment(Context context,
                                                        String photoUri, String targetId, String name, String profileKey, String profileThumbURL, boolean isGroup, boolean isPublic, String mediaId) {
        UserProfilePhotoFragment userProfilePhotoFragment = new UserProfilePhotoFragment();
        userProfilePhotoFragment.setArguments(createProfilePhotoBundleData(photoUri, targetId, name, profileKey, profileThumbURL, isGroup, isPublic, mediaId));
        SynomexHelper.fragmentTransaction(TAG, R.id.container,
                userProfilePhotoFragment, context, true);
        return userProfilePhotoFragment;
    }

    /**
     * Each of the three overloads adds keys on top of the previous one; every key must match what
     * onCreate reads.
     */
    public static Bundle createProfilePhotoBundleData(String photoUri, String targetId, String name, String profileKey, String profileThumbURL, boolean isGroup, boolean isPublic, String mediaId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PROFILE_PHOTO_URI, photoUri);
        bundle.putString("extra_user_id", targetId);
        bundle.putString("extra_user_name", name);
        bundle.putString("extra_profile_key", profileKey);
        bundle.putString("extra_profile_thumb_url", profileThumbURL);
        bundle.putBoolean("extra_is_group", isGroup);
        bundle.putBoolean("extra_is_public", isPublic);
        bundle.putString("extra_media_Id", mediaId);
        return bundle;
    }

    public static Bundle createProfilePhotoBundleData(String photoUri, String targetId, String name, String profileKey, String profileThumbURL, boolean isGroup, boolean isPublic, String mediaId, long messageTime) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PROFILE_PHOTO_URI, photoUri);
        bundle.putString("extra_user_id", targetId);
        bundle.putString("extra_user_name", name);
        bundle.putString("extra_profile_key", profileKey);
        bundle.putString("extra_profile_thumb_url", profileThumbURL);
        bundle.putBoolean("extra_is_group", isGroup);
        bundle.putBoolean("extra_is_public", isPublic);
        bundle.putString("extra_media_Id", mediaId);
        bundle.putLong("messageTime", messageTime);
        return bundle;
    }

    public static Bundle createProfilePhotoBundleData(String photoUri, String targetId, String name, String profileKey, String profileThumbURL, boolean isGroup, boolean isPublic, String mediaId, long messageTime,String caption) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PROFILE_PHOTO_URI, photoUri);
        bundle.putString("extra_user_id", targetId);
        bundle.putString("extra_user_name", name);
        bundle.putString("extra_profile_key", profileKey);
        bundle.putString("extra_profile_thumb_url", profileThumbURL);
        bundle.putBoolean("extra_is_group", isGroup);
        bundle.putBoolean("extra_is_public", isPublic);
        bundle.putString("extra_media_Id", mediaId);
        bundle.putLong("messageTime", messageTime);
        bundle.putString("caption",caption);
        return bundle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed camera, gallery or crop step is ignored, and the view keeps its
        // current state.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            switch (requestCode) {
                // photo taken with the camera
                case CameraManager.REQUEST_IMAGE_CAPTURE:
                    // The camera has already written to the URI held by cameraManager. Groups pass
                    // their name before cropping; users do not.
                    mImageCaptureUri = cameraManager.getOutputUri();
                    if (isGroup)
                        cameraManager.setFileName(name);
                    cameraManager.doCrop(isGroup);
                    break;
                // photo picked from the gallery
                case CameraManager.REQUEST_GALLERY_CONTENT:
                    if (data == null) {
                        return;
                    }
                    // A gallery pick has no output URI of its own, so the picked URI is handed to
                    // cameraManager as the crop input.
                    mImageCaptureUri = data.getData();
                    cameraManager.setOutputUri(mImageCaptureUri);
                    if (isGroup)
                        cameraManager.setFileName(name);
                    cameraManager.doCrop(isGroup);
                    break;
                // cropped photo ready for upload
                case CameraManager.REQUEST_CROP_FROM_CAMERA:
                    try {
                        // The crop result needs extras holding both the "return-data" URI and the
                        // "cropped-image-path" string.
                        if (data == null) {
                            return;
                        }
                        Bundle extra;
                        extra = data.getExtras();
                        if (extra == null) {
                            return;
                        }
                        try {
                            Uri imageUri = (Uri) extra
                                    .getParcelable("return-data");
                            String croppedImagePath = extra
                                    .getString("cropped-image-path");
                            // The network check comes before any view change, so an offline
                            // attempt leaves the displayed photo untouched.
                            if (!Utility.isNetworkAvailable(getAppContext())) {
                                Utility.showMessage(getAppContext(), R.string.network_connection_not_available);
                                return;
                            }
                            if (imageUri == null) {
                                Utility.showMessage(getAppContext(), R.string.picture_load_failed);
                                return;
                            }
                            // The preview is dimmed and made unclickable until an upload callback
                            // restores it.
                            fullProfilePicView.setAlpha(0.4f);
                            fullProfilePicView.setImageURI(imageUri);
                            fullProfilePicView.setClickable(false);
                            showProgressBar(true);
                            boolean isCopied = false;
                            // This string and destFile must name the same file. It is uploaded
                            // only when the copy succeeded; otherwise the crop's own path is
                            // uploaded. FileOutputStream does not create the folder, so a missing
                            // folder leaves isCopied false.
                            String ProfileCroppedFilePath= Utility.getRootDirPath()
                                    + File.separator
                                    + "Profile Pictures"
                                    + File.separator
                                    + FileUtility.getFileName(croppedImagePath);
                            try {
                                File destFile = new File(
                                        Utility.getRootDirPath()+ File.separator+"Profile Pictures",FileUtility.getFileName(croppedImagePath));
                                // An exception or a false result from copyFile leaves isCopied
                                // false, so the crop's own path is uploaded.
                                isCopied = copyFile(new File(croppedImagePath),destFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (isGroup) {
                                updateGroupProfilePhoto(isCopied?ProfileCroppedFilePath:croppedImagePath);
                            } else {
                                updateProfilePhoto(isCopied?ProfileCroppedFilePath:croppedImagePath);
                            }
                        } catch (Exception e) {
                            LogUtility.printErrorMessage(TAG, e);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies the whole file through FileChannel.transferTo. It returns true only if opening and
     * transferring did not throw; such errors are printed and give false, while an IOException
     * from close in finally still propagates.
     */
    private boolean copyFile(File sourceFile,File destFile) throws IOException {
        boolean isFileTransfer = false;
        FileChannel source = null;
        FileChannel destination = null;
        try {
            destination = new FileOutputStream(destFile).getChannel();
            source = new FileInputStream(sourceFile).getChannel();
            source.transferTo(0, source.size(), destination);
            source.close();
            isFileTransfer = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (source != null) {
                source.close();
            }

            if (destination != null) {
                destination.close();
            }
        }
        return isFileTransfer;
    }
    private void showProgressBar(boolean showProgressBar) {
        progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts a reset to the placeholder picture with full alpha, no progress bar and clicks
     * enabled.
     */
    public void updateUI() {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                showProgressBar(false);
                fullProfilePicView.setImageResource(R.drawable.ic_contact_picture);
                fullProfilePicView.setAlpha(1.0f);
                fullProfilePicView.setClickable(true);
            }
        });
    }

    @Override
    public void onDownloadedFilePath(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            this.photoUri = filePath;
        }

    }

    @Override
    public void onDownloadCompleted() {
        // Callbacks can arrive after the fragment is hidden or its view is gone; in that case the
        // views are left untouched.
        if (isVisible()) {
            progressBar.setVisibility(View.GONE);
            fullProfilePicView.setAlpha(1f);
        }

    }

    @Override
    public void onDownloadFailed() {
        if (isVisible()) {
            Utility.showMessage(getAppContext(), R.string.failed_to_download_profile);
            progressBar.setVisibility(View.GONE);
            // On failure the thumbnail stays at 0.8 alpha, so it still looks different from a
            // loaded full photo.
            fullProfilePicView.setAlpha(0.80f);
        }

    }


    @Override
    public void onSuccess() {
        LogUtility.printInfoMessage(TAG + ": onUploadSuccess");
        if (isGroup) {
            processUpdateGroupProfile();
        } else {
            processUpdateUserProfile();
        }
    }

    /**
     * Stores the uploaded group profile photo locally and refreshes the UI.
     */
    private void processUpdateGroupProfile() {
        //get the current selected group from local-db
        Group group = Group.getGroupInfo(targetId);
        //set the default cropped file path
        String filePath = CameraManager.setUpCroppedFile(group.name).getAbsolutePath();
        // The stored path comes from CameraManager.setUpCroppedFile for the group's name, not from
        // the path that was uploaded.
        group.profilePicPath = filePath;
        //set current date in UTC time zone
        if (group.imageUpdateDate == null) {
            // An existing update date is kept. Only a missing one is set to the current time in
            // UTC, in the pattern year-month-day, a literal T, time with milliseconds, and a
            // literal Z.
            group.imageUpdateDate = Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }
        //update db
        group.updateGroupProfilePictureDateAndPath();
        //now we update the UI
       updatePhotoUI(filePath, group.groupProfileThumbURL);
    }

    /**
     * Stores the uploaded user profile photo locally and refreshes the UI.
     */
    private void processUpdateUserProfile() {
        //set the default cropped file path
        String filePath = CameraManager.setUpCroppedFile("me").getAbsolutePath();
        //get the current user.
        AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();
        //set current date in UTC time zone
        String updateDate = Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        //update db
        AuthenticatedUser.updateAuthenticateUserPhotoAndDownloadDate(getAppContext(), authenticatedUser.getUserId(), filePath, updateDate);
        //save the update date
        authenticatedUser.saveProfilePhotoUpdateDate(updateDate);
        //now we update the UI
        updatePhotoUI(filePath, authenticatedUser.getProfileThumbURL());
    }

    /**
     * Update photo ui.
     *
     * @param filePath        the file path
     * @param profileThumbURL the profile thumb url
     */
    private void updatePhotoUI(final String filePath, final String profileThumbURL) {
        // When not visible, the refresh is skipped; the callers have already written the database.
        // Otherwise it posts to uiHandler to replace the cached thumbnail for the URL and decode
        // the new file into the view.
        if(!isVisible()){return;}
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                showProgressBar(false);
                UserProfileFragment.updateBitMapInCache(profileThumbURL, filePath, fullProfilePicView);
                fullProfilePicView.setAlpha(1.0f);
                fullProfilePicView.setClickable(true);
                showFullProfilePhoto(filePath);
            }
        });
    }

    @Override
    public void onFailure() {
        LogUtility.printInfoMessage(TAG + ": onUploadFailed");
        // Unlike the success path there is no visibility check; the placeholder reset is always
        // posted.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                showDefaultImage();
            }
        });
    }

    /**
     * Show default image.
     */
    protected void showDefaultImage() {
        // Clears the dimmed, unclickable upload state and shows the placeholder picture.
        showProgressBar(false);
        fullProfilePicView.setAlpha(1.0f);
        fullProfilePicView.setImageResource(R.drawable.ic_contact_picture);
        fullProfilePicView.setClickable(true);
    }
    private Group createNewGroupObject() {
        Group group = new Group();
        group.groupId = targetId;
        group.name = name;
        return group;
    }


    private boolean isChatMedia() {
        // Any non-empty media id means chat media, which hides editing and switches sharing to
        // MailUtility.shareChatMediaPhoto.
        return !TextUtils.isEmpty(mediaId);
    }

    @Override
    public void onUploadFinish(ServiceRequest imageupload, com.synomex.model.Error mybeepError) {
        // Shows a message only when an error is present; the group id is checked before the user
        // id, and no error means no message.
        if(!isVisible()){return;}
        if(mybeepError!=null && imageupload.getGroupId()!=null)
        {

            Utility.showMessage(getAppContext(), getString(R.string.group_icon_update_failed));
        }
        else if( mybeepError!=null && imageupload.getUserId()!=null)
        {
            Utility.showMessage(getAppContext(), getString(R.string.failed_update_profile));

        }
    }
    private void updateProfilePhoto(String photoPath){
        try {
            // Users share one uploader instance. When it is already running, the new path is not
            // queued and this fragment is not added as a listener.
            profileUploader = ProfileUploader.getProfilePhotoUploaderInstance();
            if(!profileUploader.isRunningTask()){
                profileUploader.setFilePath(photoPath);
                // Each upload gets a fresh random key.
                profileUploader.setKey(Utility.getRandomUUID());
                profileUploader.addListener(this);
                profileUploader.setUiCallBack(this);
                profileUploader.startUpload();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void updateGroupProfilePhoto(String photoPath){
        try {
            // The group uploader is obtained for the group record loaded by targetId; the same
            // running-task check applies.
            profileUploader = ProfileUploader.getInstance(Group.getGroupInfo(targetId));
            if(!profileUploader.isRunningTask()) {
                profileUploader.setFilePath(photoPath);
                profileUploader.setKey(Utility.getRandomUUID());
                profileUploader.addListener(this);
                profileUploader.setUiCallBack(this);
                profileUploader.startUpload();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
