/*
 * Shows a preview screen for a file about to be uploaded and returns the user's caption and
 * comment to the caller. onCreate reads the contact, a content URI and the isVideo flag from the
 * extras. onResume fills in the contact name and, for images, a compressed preview. The send menu
 * item writes the edited values back into the original extras bundle, sets RESULT_OK and finishes.
 * Without an image URI, or on the home button, the result is RESULT_CANCELED.
 */
package com.synomex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.synomex.model.UserInfo;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ScalingUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.UriUtility;
import com.synomex.utils.Utility;

import java.io.File;

public class UploadFileActivity extends BaseCompatActivity {

    private Toolbar toolbar;
    private UserInfo contact;
    private Uri imageUri;
    private EditText shareEditText, captionEdittext, commentEditText;
    private ImageView previewImageView;
    /**
     * Kept so the send action returns the caller's original extras plus the edited values.
     */
    private Bundle bundle;
    private boolean isVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setInputMode to stop auto focus on EditText when activity is created
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_upload_file);
        setupToolbar();
        initView();

        // Extras are required here, since loadBundleData reads from the bundle without checking
        // it.
        bundle = getIntent().getExtras();
        loadBundleData(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindData();

        // change toolbar background color by theme
        ThemeUtils.changedToolbarBgColorByTheme(this, toolbar, authUser);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_black_24dp);
        getSupportActionBar().setTitle(getResources().getString(R.string.label_upload_file));
        setColorizeToolbar(toolbar);
    }

    private void loadBundleData(Bundle bundle) {
        contact = (UserInfo) bundle.getParcelable("extra_user_details");
        imageUri = bundle.getParcelable("imageUri");
        // A missing isVideo extra means false, so the item is treated as an image.
        isVideo = bundle.containsKey("isVideo") ? bundle.getBoolean("isVideo") : false;
    }

    private void initView() {
        previewImageView = (ImageView) findViewById(R.id.previewImageView);
        shareEditText = (EditText) findViewById(R.id.shareEditText);
        captionEdittext = (EditText) findViewById(R.id.captionEdittext);
        commentEditText = (EditText) findViewById(R.id.commentEditText);
    }

    /**
     * Runs on every onResume, so the image is compressed and decoded again each time the screen
     * comes back to the front.
     */
    private void bindData() {
        String str = contact.name;
        if (!Utility.isEmpty(str)) {
            shareEditText.setText(str);
        }

        try {
            if (!isVideo) {
                // The content URI is resolved to a file path, and the file is passed to
                // compressImage before it is decoded for the preview.
                File file = new File(UriUtility.getPath(App.getInstance().getApplicationContext(), imageUri));
                Utility.compressImage(file);
                Bitmap bmp = ScalingUtility.decodeFile(file.getAbsolutePath());
                previewImageView.setImageBitmap(bmp);
            } else {
                previewImageView.setVisibility(View.GONE);
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.upload_file_menu, menu);

        // Replaces the inflated send item's icon with ic_send_white_24dp.
        setMenuIcon(menu, R.id.action_send, R.drawable.ic_send_white_24dp);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtility.saveEventClickInfo("UploadFileActivity , onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case R.id.action_send: {
                try {
                    // Without an image URI there is nothing to upload, so the caller gets
                    // RESULT_CANCELED.
                    if (imageUri == null) {
                        setResult(RESULT_CANCELED, intent);
                    } else {
                        // The contact and URI are written back, the caption is stored under
                        // "title" and the comment under "comment".
                        bundle.putParcelable("extra_user_details", contact);
                        bundle.putParcelable("imageUri", imageUri);
                        bundle.putString("title", captionEdittext.getText().toString());
                        bundle.putString("comment", commentEditText.getText().toString());
                        intent.putExtras(bundle);

                        setResult(RESULT_OK, intent);
                    }
                    // Close the activity
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // After the send case breaks, both cases fall through to the superclass handler.
            break;
            case android.R.id.home:
                // Home, shown with the clear icon, only sets the cancel result; the caller
                // receives it when the activity finishes.
                setResult(RESULT_CANCELED, intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
