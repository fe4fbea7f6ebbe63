/*
 * A dialog that shows a user's or group's name and profile picture, with buttons that open contact
 * details, the messaging screen or the full profile photo, and closes itself afterwards.
 * showPhotoViewDialog sets contactInfo and unreadCount before showing it, and contactInfo is also
 * saved to instance state under "extra_user_details" and read back in onCreate. onViewCreated
 * fills in the name and loads the photo in stages: a cached thumbnail first, then a local
 * full-size file decoded on a background DispatchQueue, or otherwise a server download once
 * storage permission is granted. Download callbacks record the saved file path and send a
 * broadcast.
 */
package com.synomex.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.synomex.App;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.UserProfileActivity;
import com.synomex.ViewContactActivity;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.backgroundtask.DispatchQueue;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IFileDownloadCallback;
import com.synomex.emoji.EmojiconTextView;
import com.synomex.model.UserInfo;
import com.synomex.restrequest.DownloadRequest;
import com.synomex.restrequest.ImageDownloaderTask;
import com.synomex.service.AppConfigManager;
import com.synomex.utils.FileUtility;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ScalingUtility;
import com.synomex.utils.Utility;

import java.io.File;
import java.util.ArrayList;

public class PhotoViewAppCompatFragment extends DialogFragment implements IFileDownloadCallback {
    public static final String TAG = PhotoViewAppCompatFragment.class.getSimpleName();
    private UserInfo contactInfo;
    private EmojiconTextView nameTv;
    private ImageView profilePicture;
    private ImageButton buttonInfo;
    private ImageButton buttonMessage;
    private ImageDownloaderTask imageDownloaderTask;
    private int unreadCount;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Shown without a title bar and without dimming the screen behind it, and closed by a
        // touch outside the dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public UserInfo getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(UserInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored only when the setter has not already supplied a value, such as after the
        // fragment is recreated by the system.
        if (contactInfo == null && savedInstanceState != null) {
            contactInfo = savedInstanceState.getParcelable("extra_user_details");
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("extra_user_details", contactInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        View view = inflater.inflate(R.layout.photo_view_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while the dialog is open.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onViewCreated(view, savedInstanceState);
        nameTv.setText(getContactInfo().getName());
        // Uses groupId for groups and userId otherwise; if that id is null, setProfilePhoto
        // returns without loading any image.
        this.setProfilePhoto(contactInfo.getPhotoUri(),contactInfo.isGroup() ? contactInfo.groupId : contactInfo.userId);
    }

    private void initView(View view) {
        buttonMessage = (ImageButton) view.findViewById(R.id.buttonMessage);
        buttonInfo = (ImageButton) view.findViewById(R.id.buttonInfo);
        nameTv = (EmojiconTextView) view.findViewById(R.id.name);
        profilePicture = (ImageView) view.findViewById(R.id.profileImage);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //On Group Contact Info should be accessible always
                if (!contactInfo.isGroup()) {
                    boolean isBlockContactInfo = AppConfigManager.getAppConfig().isBlockContactInfo();
                    if (isBlockContactInfo) {
                        return;
                    }
                }

                Intent intent = new Intent(getActivity(), ViewContactActivity.class);
                // The user is passed as a Bundle nested under the same "extra_user_details" key.
                intent.putExtra("extra_user_details", getBundle());
                startActivity(intent);
                PhotoViewAppCompatFragment.this.dismiss();
                LogUtility.saveEventClickInfo(TAG + ", onClick(), " + (contactInfo != null && contactInfo.isGroup() ? "Call GroupInfoFragment" : "Call ContactInfoFragment"));
            }
        });

        buttonMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = getBundle();
                // getBundle returns a new Bundle on each call, so adding the unread count here
                // affects only this launch.
                bundle.putInt("extra_unread_msg_count", unreadCount);
                UserCommunicationActivity.startActivity(getActivity(), bundle);
                PhotoViewAppCompatFragment.this.dismiss();
                LogUtility.saveEventClickInfo(TAG + ",onClick() ,  button message");
            }
        });

        profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full photo screen opens only when the thumbnail is in the memory cache;
                // otherwise the tap is ignored.
                boolean isImageAvailable = App.getInstance().getBitmapFromMemCache(contactInfo.getProfileThumbURL()) != null;
                if (!isImageAvailable) {
                    return;
                }
                Bundle bundle = UserProfilePhotoFragment.createProfilePhotoBundleData(contactInfo.getPhotoUri(),
                        getTargetUserId(), contactInfo.name, contactInfo.getProfileKey(), contactInfo.getProfileThumbURL(),
                        contactInfo.isGroup(), contactInfo.isPublic, null);
                UserProfileActivity.launchUserProfileActivity(getActivity(), bundle);
                PhotoViewAppCompatFragment.this.dismiss();
            }
        });
    }

    private void loadDefaultImage() {
        // Shows the thumbnail only when it is already cached in memory; otherwise the view keeps
        // whatever image it had.
        boolean isImageAvailable = App.getInstance().getBitmapFromMemCache(contactInfo.getProfileThumbURL()) != null;
        if (!isImageAvailable) {
            return;
        }
        AsyncImageLoader asyncLoader = new AsyncImageLoader(App.getInstance().getApplicationContext());
        asyncLoader.displayImage(contactInfo.getProfileThumbURL(), contactInfo.name, profilePicture);
    }
    private String getTargetUserId() {
        return contactInfo.isGroup() ? contactInfo.getGroupId() : contactInfo.getUserId();
    }
    /**
     * Loads in stages: the cached thumbnail first, then the full-size local file if photoUri
     * exists on disk, or else a download, but only when profileKey is not empty.
     */
    private void setProfilePhoto(final String photoUri, String targetUserId) {
        if (targetUserId == null) {
            return;
        }
        this.loadDefaultImage();

        if (photoUri != null && FileUtility.isFileExist(photoUri)) {
            showFullProfilePhoto(photoUri);
        } else {
            if (TextUtils.isEmpty(contactInfo.profileKey)) {
                return;
            }
            downloadImageFromServer();
        }
    }

    private void showFullProfilePhoto(final String photoUri) {
        try {
            final DisplayMetrics displayMetrics = Utility.getDisplayMetrics(getActivity());
            // Each call creates a new queue and decodes off the UI thread; the target is 250dp
            // square, so at a density of 2 that is 500 by 500 pixels with FIT scaling.
            DispatchQueue dispatchQueue = new DispatchQueue("getDecodedPhoto");
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, displayMetrics);
                    final Bitmap decodedFile = ScalingUtility.decodeFile(photoUri, width
                                , width, ScalingUtility.ScalingLogic.FIT);
                    // The dialog may be closed while the file decodes, so the bitmap is posted
                    // only if the activity still exists and the fragment is visible.
                    if (getActivity() != null && isVisible()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (decodedFile != null) {
                                    profilePicture.setImageBitmap(decodedFile);
                                }
                            }
                        });
                    }
                }
            };
            dispatchQueue.postRunnable(runnable);
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadImageFromServer() {
        // The download starts only after both storage permissions are granted; a denial leaves the
        // thumbnail as the only image.
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                DownloadRequest request = buildProfileDownloadRequest();
                imageDownloaderTask = new ImageDownloaderTask(profilePicture, PhotoViewAppCompatFragment.this);
                // From Honeycomb on, it runs on the thread pool so it does not wait behind other
                // AsyncTasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    imageDownloaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                else
                    imageDownloaderTask.execute(request);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }
        };

        new TedPermission(getActivity()).setPermissionListener(permissionListener)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * The file name is the contact's name, and the request carries either groupId or userId,
     * matching the choice in getTargetUserId, plus profileKey.
     */
    public DownloadRequest buildProfileDownloadRequest() {
        DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.setUrl(AppConstant.REST_URLS.MEDIA_BASE_URL + File.separator + AppConstant.REST_URLS.DOWNLOAD_CHAT_MEDIA);
        downloadRequest.setLocalFilePath(Utility.getRootDirPath());
        downloadRequest.setFileName(contactInfo.name);
        if (contactInfo.isGroup()) {
            downloadRequest.setGroupId(contactInfo.groupId);
        } else {
            downloadRequest.setUserId(contactInfo.getUserId());
        }
        downloadRequest.setProfileKey(contactInfo.getProfileKey());

        return downloadRequest;
    }

    @Override
    public void onDownloadCompleted() {
        // Sends a broadcast after a finished download so other listeners can refresh profile
        // images.
        Intent intent = new Intent("${applicationId}.ACTION_UPDATE_PROFILE");
        App.getInstance().getApplicationContext().sendBroadcast(intent);
    }

    @Override
    public void onDownloadedFilePath(String filePath) {
        // Records the downloaded path so a later setProfilePhoto finds the local file; an empty
        // path is ignored.
        if (!TextUtils.isEmpty(filePath)) {
            contactInfo.setPhotoUri(filePath);
        }
    }

    @Override
    public void onDownloadFailed() {

    }

    private Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_user_details", contactInfo);
        return bundle;
    }

    /**
     * Entry point: the contact and the unread count must be set before show, because onViewCreated
     * reads contactInfo directly.
     */
    public static void showPhotoViewDialog(FragmentActivity targetActivity, UserInfo contactInfo, int unreadCount) {
        PhotoViewAppCompatFragment photoViewFragment = new PhotoViewAppCompatFragment();
        photoViewFragment.setContactInfo(contactInfo);
        photoViewFragment.setUnreadCount(unreadCount);
        photoViewFragment.show(targetActivity.getSupportFragmentManager(), TAG);
    }
}
