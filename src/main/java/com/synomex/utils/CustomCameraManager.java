package com.synomex.utils;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Opens the camera or the picture picker for a web form that asks for a photo, through
 * MediaCaptureActivity. The result comes back to the fragment's onActivityResult under the request
 * code: 368 for the camera, with the file path under the capture extra; the given code for the
 * picker, with the path under "imgPath".
 */
public class CustomCameraManager {

    /** The request code of a camera capture. */
    private static final int REQUEST_CAPTURE_MEDIA = 368;

    /**
     * Takes a photo (or a video when video is true); with showPicker the user may pick an
     * existing picture instead. The instruction text, when given, titles the chooser.
     */
    public static void launchCameraFromFragment(Fragment fragment, boolean showPicker, String instructionText, boolean video) {
        Intent intent = new Intent(fragment.requireContext(), MediaCaptureActivity.class)
                .putExtra(MediaCaptureActivity.EXTRA_PICKER, showPicker)
                .putExtra(MediaCaptureActivity.EXTRA_TITLE, instructionText)
                .putExtra(MediaCaptureActivity.EXTRA_VIDEO, video);
        fragment.startActivityForResult(intent, REQUEST_CAPTURE_MEDIA);
    }

    /**
     * Lets the user pick one picture; title, when given, titles the chooser. The colour is the
     * web form's accent, which the system picker does not take.
     */
    public static void launchCustomImageGallery(Fragment fragment, String title, String colorCode, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), MediaCaptureActivity.class)
                .putExtra(MediaCaptureActivity.EXTRA_GALLERY, true)
                .putExtra(MediaCaptureActivity.EXTRA_TITLE, title);
        fragment.startActivityForResult(intent, requestCode);
    }
}
