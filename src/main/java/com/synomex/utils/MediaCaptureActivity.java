package com.synomex.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.synomex.constant.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes or picks the photo (or video) a web form asks for through the device's camera and picture
 * apps, and hands the file back the way WebAppFragment reads it: its path under the capture extra
 * for a camera request, under "imgPath" for a picture picked from the gallery. Nothing taken or
 * picked gives RESULT_CANCELED.
 */
public class MediaCaptureActivity extends Activity {
    static final String EXTRA_GALLERY = "gallery";
    static final String EXTRA_PICKER = "picker";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_VIDEO = "video";
    private static final String EXTRA_CAPTURE_PATH = "com.sandrios.sandriosCamera.camera_video_file_path";
    private static final String EXTRA_IMAGE_PATH = "imgPath";
    private static final String STATE_OUTPUT = "output";
    private static final int REQUEST_MEDIA = 1;

    /** Where the camera app writes the photo it takes. */
    private File output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_OUTPUT);
            output = path == null ? null : new File(path);
            return;
        }
        Intent intent = getIntent();
        boolean video = intent.getBooleanExtra(EXTRA_VIDEO, false);
        String title = intent.getStringExtra(EXTRA_TITLE);
        Intent request;
        if (intent.getBooleanExtra(EXTRA_GALLERY, false)) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            request = Intent.createChooser(pick, title);
        } else {
            Intent capture = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            output = CameraManager.getOutputMediaFile(video ? AppConstant.MessageType.TYPE_VIDEO : AppConstant.MessageType.TYPE_IMAGE);
            if (output != null) {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", output);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            request = capture;
            if (intent.getBooleanExtra(EXTRA_PICKER, false)) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType(video ? "video/*" : "image/*");
                request = Intent.createChooser(pick, TextUtils.isEmpty(title) ? null : title);
                request.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
            }
        }
        startActivityForResult(request, REQUEST_MEDIA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (output != null) {
            outState.putString(STATE_OUTPUT, output.getPath());
        }
    }

    /** A picked item comes as its Uri and is copied to a file; a photo taken is already in the output file. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        File file = null;
        if (resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                file = copyToCache(data.getData());
            } else if (output != null && output.length() > 0) {
                file = output;
            }
        }
        if (file == null) {
            setResult(RESULT_CANCELED);
        } else {
            String key = getIntent().getBooleanExtra(EXTRA_GALLERY, false) ? EXTRA_IMAGE_PATH : EXTRA_CAPTURE_PATH;
            setResult(RESULT_OK, new Intent().putExtra(key, file.getPath()));
        }
        finish();
    }

    private File copyToCache(Uri uri) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        if (TextUtils.isEmpty(extension)) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + "." + (TextUtils.isEmpty(extension) ? "jpg" : extension));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (Exception e) {
            LogUtility.printErrorMessage("MediaCaptureActivity", e);
            return null;
        }
    }
}
