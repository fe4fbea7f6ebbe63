package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.synomex.fragment.UserProfileFragment;
import com.synomex.fragment.UserProfilePhotoFragment;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.ThemeUtils;

/**
 * Without extras, the signed-in user's own profile; with a profile photo bundle (see
 * UserProfilePhotoFragment.createProfilePhotoBundleData), that photo full size. A profile changed
 * here finishes with RESULT_OK.
 */
public class UserProfileActivity extends AppTrackerActivity {

    private Toolbar toolbar;
    private boolean isProfileChanged = false;

    public static void launchUserProfileActivity(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, UserProfileActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.activity_user_profile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        delegate.setSupportActionBar(toolbar);
        delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ThemeUtils.setColorizeToolbar(toolbar, authenticatedUser, this);

        // The fragments are retained, so a recreated screen keeps the one it holds.
        if (savedInstanceState != null) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(UserProfilePhotoFragment.EXTRA_PROFILE_PHOTO_URI)) {
            UserProfilePhotoFragment fragment = new UserProfilePhotoFragment();
            fragment.setArguments(extras);
            SynomexHelper.fragmentTransaction(UserProfilePhotoFragment.TAG, R.id.container, fragment, this, false);
        } else {
            UserProfileFragment.pushFragment(this, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeUtils.changedToolbarBgColorByTheme(this, toolbar, authenticatedUser);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        if (isProfileChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setProfileChanged(boolean isProfileChanged) {
        this.isProfileChanged = isProfileChanged;
    }
}
