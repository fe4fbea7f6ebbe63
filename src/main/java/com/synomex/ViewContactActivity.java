package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.synomex.fragment.ContactInfoFragment;
import com.synomex.fragment.GroupInfoFragment;
import com.synomex.model.Group;
import com.synomex.model.UserInfo;
import com.synomex.utils.ThemeUtils;

/**
 * Shows a contact's or a group's info. The launch extra "extra_user_details" is a bundle holding
 * the UserInfo under the same key (and "extra_can_show_msg_button" for groups); the info fragment
 * and the screens it pushes (members, edits, photo) share this screen's toolbar.
 */
public class ViewContactActivity extends AppTrackerActivity {

    public Toolbar toolbar;

    public static void startActivity(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, ViewContactActivity.class);
        intent.putExtra("extra_user_details", bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.activity_view_contact);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        delegate.setSupportActionBar(toolbar);
        delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ThemeUtils.setColorizeToolbar(toolbar, authenticatedUser, this);

        Bundle bundle = getIntent().getBundleExtra("extra_user_details");
        UserInfo userInfo = bundle != null ? (UserInfo) bundle.getParcelable("extra_user_details") : null;
        if (userInfo == null) {
            finish();
            return;
        }
        // The info fragments are retained, so a recreated screen keeps the one it holds.
        if (savedInstanceState != null) {
            return;
        }
        if (userInfo.isGroup()) {
            boolean canShowMessageButton = bundle.getBoolean("extra_can_show_msg_button");
            Group group = Group.getGroupInfo(userInfo.getGroupId());
            if (group != null) {
                GroupInfoFragment.pushFragment(this, group, canShowMessageButton, false);
            } else {
                GroupInfoFragment.pushFragment(this, userInfo.getGroupId(), canShowMessageButton, false);
            }
        } else {
            ContactInfoFragment.pushFragment(this, bundle, false);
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

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setToolbarSubTitle(String subTitle) {
        toolbar.setSubtitle(subTitle);
    }
}
