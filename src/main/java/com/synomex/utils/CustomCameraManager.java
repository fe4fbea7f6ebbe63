package com.synomex.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Opens the camera or the picture picker for a web form that asks for a photo. The result comes
 * back to the fragment's onActivityResult under the request code: 368 for the camera, the given
 * code for the picker.
 */
public class CustomCameraManager {

    /** The request code of a camera capture. */
    private static final int REQUEST_CAPTURE_MEDIA = 368;

    /**
     * Takes a photo (or a video when video is true); with showPicker the user may pick an
     * existing picture instead. The instruction text, when given, titles the chooser.
     */
    public static void launchCameraFromFragment(Fragment fragment, boolean showPicker, String instructionText, boolean video) {
        Intent capture = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        File file = CameraManager.getOutputMediaFile(video ? 2 : 1);
        if (file != null) {
            Uri output = FileProvider.getUriForFile(fragment.requireContext(),
                    fragment.requireContext().getPackageName() + ".provider", file);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent intent = capture;
        if (showPicker) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType(video ? "video/*" : "image/*");
            intent = Intent.createChooser(pick, TextUtils.isEmpty(instructionText) ? null : instructionText);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        }
        fragment.startActivityForResult(intent, REQUEST_CAPTURE_MEDIA);
    }

    /**
     * Lets the user pick one picture; title, when given, titles the chooser. The colour is the
     * web form's accent, which the system picker does not take.
     */
    public static void launchCustomImageGallery(Fragment fragment, String title, String colorCode, int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(Intent.createChooser(pick, title), requestCode);
    }
}
