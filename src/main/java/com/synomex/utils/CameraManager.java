/*
 * Launches camera, video, gallery, file-browser, audio-picker and crop screens for a host activity
 * or fragment, and builds the files those screens write into. A shared instance from getInstance
 * keeps the host. The camera and video launchers store the target in outputUri, which
 * getCapturedImage and doCrop read later, so a capture launch must come before either call. Picker
 * launches that need storage or camera access go through TedPermission and start their intent only
 * in onPermissionGranted; on denial nothing happens. The static helpers name files by media-type
 * folder with a timestamp, or use a caller's name and add a time suffix when that name already
 * exists.
 */
package com.synomex.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.synomex.App;
import com.synomex.R;
import com.synomex.UploadFileActivity;
import com.synomex.UserCommunicationActivity;
import com.synomex.constant.AppConstant;
import com.synomex.fragment.BaseFragment;
import com.synomex.fragment.UserProfileFragment;
import com.synomex.fragment.UserProfilePhotoFragment;
import com.synomex.imagecrop.CropImage;
import com.synomex.model.AuthenticatedUser;
import com.synomex.pref.SynomexPref;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CameraManager {

    /**
     * Request codes handed to startActivityForResult, which the host's onActivityResult matches
     * on. REQUEST_FILE_BROWSER is used by both launchFileBrowserIntent and launchAudioIntent, and
     * REQUEST_GALLERY_CONTENT by both launchImageGalleryIntent and launchGalleryIntent, so the
     * host cannot tell those pairs apart by code alone.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 100;
    public static final int REQUEST_VIDEO_CAPTURE = 105;
    public static final int REQUEST_CROP_FROM_CAMERA = 106;
    public static final int REQUEST_FILE_BROWSER = 107;
    public static final int REQUEST_GALLERY_CONTENT = 103;
    public static final int SELECT_PICTURE_REQUEST_CODE = 104;
    public static final int REQUEST_SCAN_IMAGE_FOR_DOCUMENT = 250;
    /**
     * Compared with the type argument of the camera launchers; when equal, the URI comes from
     * getProfilePictureOutputFileUri (the Profile Pictures folder) instead of the media-type
     * folders.
     */
    public static final int TYPE_PROFILE_IMAGE = 4;
    public static final int REQUEST_AUDIO_CONTENT = 108;
    public static final int REQUEST_WALLPAPER_CONTENT = 109;

    public static final int IMAGE_WIDTH = 220;
    public static final int IMAGE_HEIGHT = 240;
    
    public static final String EXTRA_TAKE_SELFIE = "takeselfie";
    
    /**
     * Shared instance behind getInstance; each call rebinds its fragment, so the most recent
     * caller receives the results of launches made through it.
     */
    private static CameraManager uploadFileChooser;
    private static final String CLASS_TAG = CameraManager.class.getSimpleName();
    
    /**
     * Written by every camera and video launcher before its intent starts, and read by
     * getCapturedImage and doCrop; a second launch overwrites the first target.
     */
    private Uri outputUri;

    private String fileName;

    /**
     * @return the outputUri
     */
    public Uri getOutputUri() {
        return this.outputUri;
    }
    public String getCropOutputPath() {
        return this.cropOutputPath;
    }
    private String cropOutputPath;
    
    /**
     * @param outputUri
     *            the outputUri to set
     */
    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }
    /**
     * Each constructor sets only one of these two, and methods choose a host by null checks.
     * launchFileBrowserIntent, launchGalleryIntent, launchAudioIntent and launchUploadFileActivity
     * use fragment without such a check, so they need a fragment host.
     */
    Activity activity;
    BaseFragment fragment;

    public CameraManager(Activity activity) {
        this.activity = activity;
    }
    public CameraManager(BaseFragment fragment) {
        this.fragment = fragment;
    }
    private void setContext(BaseFragment fragment) {
        this.fragment = fragment;
    }
    private void setContext(Activity activity) {
        this.activity = activity;
    }
    /**
     * Creates the instance on the first call and otherwise only replaces its fragment; the
     * activity field keeps whatever it held. Locking on the class keeps two threads from each
     * creating an instance.
     */
    public static CameraManager getInstance(BaseFragment context) {
       
        synchronized (CameraManager.class) {
            if (uploadFileChooser == null) {
                uploadFileChooser = new CameraManager(context);
            } else
                uploadFileChooser.setContext(context);
        }
        
        return uploadFileChooser;
    }
    
    /**
     * Camera launch for a fragment host. The profile type skips file creation and takes its URI
     * from getOutputMediaFileUri; other types create a File and wrap it with FileProvider under
     * the authority "<package>.provider". When the host activity is a UserCommunicationActivity,
     * the URI and a path are handed to it before launch, so it can find the photo when the result
     * arrives.
     */
    public void launchCameraFromFragment(int type , int requestCode) {
        
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = type == TYPE_PROFILE_IMAGE ? null : getOutputMediaFile(type);
        outputUri = photoFile == null ? getOutputMediaFileUri(type) : FileProvider.getUriForFile(
                App.getInstance().getApplicationContext(),
                App.getInstance().getApplicationContext().getPackageName() + ".provider", photoFile);
        if(fragment.getActivity() != null && (fragment.getActivity() instanceof UserCommunicationActivity)){
            UserCommunicationActivity activity = (UserCommunicationActivity) fragment.getActivity();
            activity.setCapturedImageURI(outputUri);
            // Without a File, the path component of the provider URI is stored instead of a
            // file-system path.
            activity.setCurrentPhotoPath(photoFile != null ? photoFile.getAbsolutePath() : outputUri.getPath());
        }
        // EXTRA_OUTPUT makes the camera app write the full-size image to this URI rather than
        // return only a thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        // Only launch if a camera app can handle the intent.
        if (intent.resolveActivity(App.getInstance().getPackageManager()) != null) {
            // When no app resolves the intent, nothing starts and no result callback follows.
            fragment.startActivityForResult(intent, requestCode);
        }

    }
    public void launchVideoFromFragment(int type , int requestCode) {
        
       Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
       outputUri = getOutputMediaFileUri(type);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // An EXTRA_VIDEO_QUALITY of 1 requests high quality; 0 would request low.
        intent.putExtra( MediaStore.EXTRA_VIDEO_QUALITY,1);
        // Only launch if a camera app can handle the intent.
        if (intent.resolveActivity(App.getInstance().getPackageManager()) != null) {
            fragment.startActivityForResult(intent, requestCode);
        }

    }
    public void launchCameraFromActivity(int type , int requestCode) {
        
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        outputUri = getOutputMediaFileUri(type);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", true);
        // Only launch if a camera app can handle the intent.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        }

    }
    
    /**
     * Same as the two-argument form, plus an optional front-camera hint; with takeSelfie false the
     * intents are identical.
     */
    public void launchCameraFromActivity(int type , int requestCode, boolean takeSelfie) {
        
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
        if (takeSelfie) {
            // The value 1 matches the front-facing camera id; camera apps that do not read this
            // extra open their default camera.
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        
        outputUri = getOutputMediaFileUri(type);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", true);

        // Only launch if a camera app can handle the intent.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        }

    }

    /**
     * Asks for camera and storage permissions, then starts a profile-type capture with
     * REQUEST_IMAGE_CAPTURE through the activity path when an activity is set, else through the
     * fragment path. Exceptions from the launch are printed and swallowed. Invoked from the
     * dialog's first item.
     */
    private void launchCamera() {
        new TedPermission(activity == null ? fragment.getActivity() : activity)
                .setPermissionListener(new PermissionListener() {

                    @Override
                    public void onPermissionGranted() {
                        try {
                            if (activity != null) {
                                launchCameraFromActivity(CameraManager.TYPE_PROFILE_IMAGE, CameraManager.REQUEST_IMAGE_CAPTURE);
                            } else {
                                launchCameraFromFragment(CameraManager.TYPE_PROFILE_IMAGE, CameraManager.REQUEST_IMAGE_CAPTURE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    }
                })
                .setPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * Profile type returns a URI in the Profile Pictures folder; every other type wraps the File
     * from getOutputMediaFile in a FileProvider content URI.
     */
    private static Uri getOutputMediaFileUri(int type) {
        if (type == TYPE_PROFILE_IMAGE) {
            return getProfilePictureOutputFileUri();
        } else 
        return FileProvider.getUriForFile(
                App.getInstance().getApplicationContext(),
                App.getInstance().getApplicationContext().getPackageName() + ".provider", getOutputMediaFile(type));
    }
    
    // fileType: 1 image, 2 video, 5 audio
    public static File getOutputMediaFile(int fileType) {
        // Makes the media root, then the type's subfolder, and names the file prefix plus
        // timestamp: "IMG_…jpg", "VID_…mp4" or "PTT-…aac". Returns null when a directory cannot be
        // made or the type is none of image, video or audio. The file is only named here, not
        // created.
        File path = Utility.getMediaDirPath();
        if(!Utility.makeDirectory(path))
            return null;
        
        // Locale.US keeps the timestamp digits ASCII on any device locale. The resolution is one
        // second, so two calls in the same second yield the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String dateTime = dateFormat.format(new Date());
        File file = null;
        if (fileType == AppConstant.MessageType.TYPE_IMAGE) {
            path = new File(path,AppConstant.FOLDER_NAME_IMAGE);
            if(!Utility.makeDirectory(path))
                return null;
            file = new File(path.getPath() + File.separator + "IMG_" + dateTime + ".jpg");
        } else if (fileType == AppConstant.MessageType.TYPE_VIDEO) {
            path = new File(path,AppConstant.FOLDER_NAME_VIDEO);
            if(!Utility.makeDirectory(path))
                return null;
            file = new File(path.getPath() + File.separator + "VID_" + dateTime + ".mp4");
        } else if (fileType == AppConstant.MessageType.TYPE_AUDIO) {
            path = new File(path,AppConstant.FOLDER_NAME_AUDIO);
            if(!Utility.makeDirectory(path))
                return null;
            file = new File(path.getPath() + File.separator + "PTT-" + dateTime + ".aac");
        }
       return file;
    }
    // fileType: 1 image, 2 video, 5 audio, 7 other files
    public static File getOutputMediaFile(int fileType,String ext) {
        // Same folder scheme as the one-argument form, with TYPE_FILE added and the extension
        // supplied by the caller. An empty extension becomes "unknown", and a missing dot is
        // added: "pdf" gives ".pdf", while ".pdf" is kept as it is. Audio here uses the prefix
        // "AUD_".
        File path = Utility.getMediaDirPath();
        if(!Utility.makeDirectory(path))
            return null;
        if(TextUtils.isEmpty(ext)){
            ext = "unknown";
        }
        if(!ext.startsWith(".")){
            ext = "." + ext;
        }
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String dateTime = dateFormat.format(new Date());
        File file = null;
        if (fileType == AppConstant.MessageType.TYPE_IMAGE) {
            path = new File(path,AppConstant.FOLDER_NAME_IMAGE);
            if(!Utility.makeDirectory(path))
                return null;
            file = new File(path.getPath() + File.separator + "IMG_" + dateTime + ext);
        } else if (fileType == AppConstant.MessageType.TYPE_VIDEO) {
            path = new File(path,AppConstant.FOLDER_NAME_VIDEO);
            if(!Utility.makeDirectory(path))
                return null;
            file = new File(path.getPath() + File.separator + "VID_" + dateTime + ext);
        } else if (fileType == AppConstant.MessageType.TYPE_AUDIO) {
            path = new File(path,AppConstant.FOLDER_NAME_AUDIO);
            if(!Utility.makeDirectory(path))
                return null;
            file = new File(path.getPath() + File.separator + "AUD_" + dateTime + ext);
        } else if (fileType == AppConstant.MessageType.TYPE_FILE) {
            path = new File(path,AppConstant.FOLDER_NAME_FILES);
            if(!Utility.makeDirectory(path))
                return null;
            file = new File(path.getPath() + File.separator + "FILE_" + dateTime + ext);
        }
       return file;
    }

    /**
     * With an empty name, delegates to the timestamped form. Otherwise the caller's name is used
     * through makeNewFile and ext is ignored, so the extension must already be part of fileName.
     * An unrecognised type returns null.
     */
    public static File getOutputMediaFile(int fileType,String ext, String fileName) {
        if(TextUtils.isEmpty(fileName)){
          return getOutputMediaFile(fileType, ext);
        }
        File path = Utility.getMediaDirPath();
        if(!Utility.makeDirectory(path))
            return null;
        File file = null;
        if (fileType == AppConstant.MessageType.TYPE_IMAGE) {
            file = makeNewFile(path, AppConstant.FOLDER_NAME_IMAGE, fileName);
        } else if (fileType == AppConstant.MessageType.TYPE_VIDEO) {
            file = makeNewFile(path, AppConstant.FOLDER_NAME_VIDEO, fileName);
        } else if (fileType == AppConstant.MessageType.TYPE_AUDIO) {
            file = makeNewFile(path, AppConstant.FOLDER_NAME_AUDIO, fileName);
        } else if (fileType == AppConstant.MessageType.TYPE_FILE) {
            file = makeNewFile(path, AppConstant.FOLDER_NAME_FILES, fileName);
        }
       return file;
    }

    /**
     * Returns a file in the audio folder with the given name, given a time suffix by makeNewFile
     * when that name is taken; null if a directory cannot be made.
     */
    public static File getRecordingAudioFile(String fileName) {

        File path = Utility.getMediaDirPath();
        if (!Utility.makeDirectory(path))
            return null;
        if (!Utility.makeDirectory(new File(path, AppConstant.FOLDER_NAME_AUDIO)))
            return null;
        return makeNewFile(path, AppConstant.FOLDER_NAME_AUDIO, fileName);
    }

    // Appends a timestamp to the name if the file already exists.
    private static File makeNewFile(File path, String folder,String fileName){
        // Makes the subfolder under the given root; null when that fails.
        path = new File(path, folder);
        if(!Utility.makeDirectory(path))
            return null;
        File file = new File(path.getPath() + File.separator + fileName);
        // On a name clash, the time suffix goes before the extension, e.g. "a.pdf" becomes
        // "a_<time>.pdf" and "notes" becomes "notes_<time>". The suffixed name is not checked
        // again.
        if(file.exists()){
            String ext = FileUtility.getExtension(fileName);
            String fileN = fileName;
            int j = fileName.lastIndexOf('.');
            if (j != -1) {
                fileN = fileName.substring(0, j);
            }
            fileN = fileN + "_"
                    + SynomexHelper.covertMilliSecForFileName(System
                            .currentTimeMillis());
            // The extension is re-added only when the original name contained a dot, so a name
            // with no dot gets no trailing ".".
            file = new File(path.getPath() + File.separator + fileN + (j != -1 ? "." + ext : ""));
        }
        return file;
    }
    
    /**
     * Looks up the DATA column of the content URI through whichever host is set. Any exception,
     * including a null cursor when neither host is available, falls back to contentUri.getPath().
     * The finally block closes the cursor on both paths.
     */
    public String getRealPathFromURI(Uri contentUri,boolean fromGallery) {
       
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        try{
        if (activity != null)
            cursor = activity.getContentResolver().query(contentUri, proj,
                    null, null, null);
        else if (fragment != null && fragment.getActivity() != null)
            cursor = fragment.getActivity().getContentResolver().query(contentUri, proj,
                    null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // The return value of moveToFirst is not checked; on an empty cursor getString throws, and
        // the catch returns the URI path.
        cursor.moveToFirst();

       
        return cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
            return contentUri.getPath();
        } finally {
            if(cursor != null ){
                cursor.close();
            }
        }
    }

    /**
     * Resolves outputUri to a file path through UriUtility, so a camera launch must have set
     * outputUri first.
     */
    public File getCapturedImage() {
        String path = UriUtility.getPath(App.getInstance().getApplicationContext(), outputUri);
        return new File(path);
    }
    
    /**
     * Opens a picker for any MIME type with no permission request; a fragment host is required,
     * and any failure is only printed.
     */
    public void launchFileBrowserIntent() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            fragment.startActivityForResult(intent, REQUEST_FILE_BROWSER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Asks for storage permissions, then opens an image picker. This method prefers the fragment
     * host when both are set, the opposite of launchWallpaperGalleryIntent.
     */
    public void launchImageGalleryIntent() {
        try {
            new TedPermission(fragment != null ? fragment.getActivity() : activity)
                    .setPermissionListener(new PermissionListener() {

                        @Override
                        public void onPermissionGranted() {
                            try {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                if (fragment != null) {
                                    fragment.startActivityForResult(intent, REQUEST_GALLERY_CONTENT);
                                } else
                                    activity.startActivityForResult(intent, REQUEST_GALLERY_CONTENT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        }
                    })
                    .setPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    
}
    /**
     * Image picker like launchImageGalleryIntent, but it returns under REQUEST_WALLPAPER_CONTENT
     * and prefers the activity host.
     */
    public void launchWallpaperGalleryIntent() {
        new TedPermission((fragment != null ? fragment.getActivity() : activity))
                .setPermissionListener(new PermissionListener() {

                    @Override
                    public void onPermissionGranted() {
                        try {
                           Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            if (activity != null) {
                                activity.startActivityForResult(intent, REQUEST_WALLPAPER_CONTENT);
                            } else if (fragment != null)
                                fragment.startActivityForResult(intent, REQUEST_WALLPAPER_CONTENT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    }
                })
                .setPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();

    }

    public void launchGalleryIntent() {
        new TedPermission(fragment.getActivity())
                .setPermissionListener(new PermissionListener() {

                    @Override
                    public void onPermissionGranted() {
                        try {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                            fragment.startActivityForResult(intent, REQUEST_GALLERY_CONTENT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    }
                })
                .setPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();

    }
    /**
     * The activity argument only serves as the Intent's context; the result goes to the fragment
     * under requestType. A null args bundle adds no extras.
     */
    public void launchUploadFileActivity(Activity activity , int requestType , Bundle args){
        try {
            final Intent intent = new Intent(activity, UploadFileActivity.class);
            intent.putExtras(args);
            fragment.startActivityForResult(intent, requestType);
        } catch(Exception e){
          e.printStackTrace();
        }
    }
    
    /**
     * Audio picker after the storage permission check; its result shares REQUEST_FILE_BROWSER with
     * the generic file browser.
     */
    public void launchAudioIntent(){
        new TedPermission(fragment.getActivity())
                .setPermissionListener(new PermissionListener() {

                    @Override
                    public void onPermissionGranted() {
                        try {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("audio/*");
                            fragment.startActivityForResult(intent, REQUEST_FILE_BROWSER);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    }
                })
                .setPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();

    }

    public interface OpenCameraListener {
        void openCamera(int type);
    }

    static OpenCameraListener cameraListener;
    /**
     * Builds a list dialog with two items, or three when the fragment is one of the two profile
     * fragments and the current user has a profile photo. Item positions map directly to the
     * switch cases in onClick, so the menu order and the case numbers must change together.
     */
    public void captureImageInitialization(final Activity activity,final Fragment fragment) {
        String menuItems[] = { activity.getString(R.string.take_from_camera),
                activity.getString(R.string.select_from_gallery) };
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        if(fragment !=null && ((fragment instanceof UserProfileFragment) || (fragment instanceof UserProfilePhotoFragment)) && user != null && user.isAvailableProfilePhoto(activity.getApplicationContext())){
            menuItems = new String[3];
            menuItems[0] = activity.getString(R.string.take_from_camera);
            menuItems[1] = activity.getString(R.string.select_from_gallery);
            menuItems[2] = activity.getString(R.string.remove_photo);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                activity, android.R.layout.simple_list_item_1, menuItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Case 0 goes through the permission-checked camera launch and case 1 through the
                // image gallery; each also records the click by its label.
                switch (item) {
                case 0:
                    launchCamera();
                    LogUtility.saveEventClickInfo("CameraManager ,onClick(), "+activity.getString(R.string.take_from_camera));
                    break;
                case 1:
                    launchImageGalleryIntent();
                    LogUtility.saveEventClickInfo("CameraManager ,onClick(), "+activity.getString(R.string.select_from_gallery));
                    break;

                // Reachable only when the third item was added. It updates the stored user's photo
                // with an empty value and null, and refreshes the matching fragment's UI only when
                // that call reports true.
                case 2:
                    LogUtility.saveEventClickInfo("CameraManager ,onClick(), "+activity.getString(R.string.remove_photo));
                    if ((fragment instanceof UserProfileFragment) || (fragment instanceof UserProfilePhotoFragment)) {
                        SynomexPref mybeepspref = new SynomexPref(activity);
                        boolean result = AuthenticatedUser
                                .updateAuthenticateUserPhotoAndDownloadDate(activity
                                        .getApplicationContext(), mybeepspref
                                        .getUserId(), "", null);
                        if (result) {
                            if ((fragment instanceof UserProfileFragment)) {
                                ((UserProfileFragment) fragment).updateUI();
                            } else if ((fragment instanceof UserProfilePhotoFragment)) {
                                ((UserProfilePhotoFragment) fragment).updateUI();
                            }

                        }
                    }
                    break;
                default:
                    break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Names a timestamped JPEG in "Profile Pictures" under the root directory and returns its
     * FileProvider URI, or null when the folder cannot be made. The file is not created here.
     */
    public static Uri getProfilePictureOutputFileUri() {
        File mediaFile = null;
        File path = new File(Utility.getRootDirPath(), "Profile Pictures");
        if (!Utility.makeDirectory(path)) {
            return null;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String dateTime = dateFormat.format(new Date());
        mediaFile = new File(path.getPath() + File.separator + "Profile_photo" + "_" + dateTime + ".jpg");
        return FileProvider.getUriForFile(
                App.getInstance().getApplicationContext(),
                App.getInstance().getApplicationContext().getPackageName() + ".provider", mediaFile);
    }

    /**
     * Starts CropImage with a 1:1 aspect and a 200 by 200 output, reading the image at outputUri
     * and writing to a file named by setUpCroppedFile. Group crops use the name from setFileName,
     * otherwise the name "me". The result returns under REQUEST_CROP_FROM_CAMERA.
     */
    public void doCrop(boolean forGroupProfile) {
        final int ASPECT_X = 1;
        final int ASPECT_Y = 1;
        final int OUTPUT_X = 200;
        final int OUTPUT_Y = 200;

        SynomexPref mybeepspref = new SynomexPref(fragment != null ? fragment.getAppContext() : activity);

        File croppedImageFile;
        if (forGroupProfile) {
            // setFileName must be called first; a null name concatenates to "null.jpg".
            croppedImageFile = setUpCroppedFile(getFileName());
        } else {
            croppedImageFile = setUpCroppedFile("me");
        }

        // The source path comes from outputUri, so a capture or a setOutputUri call must come
        // first.
        String stringPath = UriUtility.getPath(App.getInstance().getApplicationContext(), outputUri);

        Intent intent;
        if (fragment != null) {
            intent = new Intent(fragment.getActivity(), CropImage.class);
        } else {
            intent = new Intent(activity, CropImage.class);
        }

        intent.putExtra("image-path", stringPath);
        intent.putExtra("cropped-image-path", croppedImageFile.getAbsolutePath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", ASPECT_X);
        intent.putExtra("aspectY", ASPECT_Y);
        intent.putExtra("outputX", OUTPUT_X);
        intent.putExtra("outputY", OUTPUT_Y);

        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CROP_FROM_CAMERA);
        } else {
            activity.startActivityForResult(intent, REQUEST_CROP_FROM_CAMERA);
        }
    }

    /**
     * Gives root/FOLDER_PARENT_NAME/Media/<name>.jpg. mkdir makes only the last folder, so Media
     * is created only when its parent exists, and its return value is ignored.
     */
    public static File setUpCroppedFile(String fileName) {
        String rootDir = Utility.getRootDir();
        File folder = new File(rootDir + File.separator + AppConstant.FOLDER_PARENT_NAME);
        File media = new File(folder, "Media");
        if (!media.exists()) {
            media.mkdir();
        }
        fileName += ".jpg";
        return new File(media, fileName);
    }

    /**
     * Gives "Profile Pictures/<name>.jpg" under the root directory; the result is the same as from
     * getGroupProfileCroppedFile.
     */
    public static File setUpCroppedFileForGroup(String fileName) {
        File media = new File(Utility.getRootDirPath(), "Profile Pictures");
        if (!media.exists()) {
            media.mkdir();
        }
        fileName += ".jpg";
        return new File(media, fileName);
    }

    /**
     * Same path rule as setUpCroppedFileForGroup: makes the folder when absent, then appends
     * ".jpg" to the name.
     */
    public static File getGroupProfileCroppedFile(String fileName) {
        File file = null;
        File media = new File(Utility.getRootDirPath(), "Profile Pictures");
        if (!media.exists()) {
            media.mkdir();
        }
        fileName += ".jpg";
        file = new File(media, fileName);
        return file;
    }

    /**
     * Stores the name that doCrop uses for group-profile crops.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
