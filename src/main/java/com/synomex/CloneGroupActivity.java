/*
 * Opens the group-creation screen prefilled from an existing group, looked up by the unikey extra
 * that startActivity puts in the intent. Without extras the activity finishes at once. The
 * fragment is pushed only on a fresh start, when savedInstanceState is null.
 */
package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.synomex.fragment.CreateNewGroupFragment;
import com.synomex.model.Group;
import com.synomex.utils.ThemeUtils;

public class CloneGroupActivity extends AppTrackerActivity{
	public Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
			return;
		}
		// The group is looked up before setContentView; its members and name seed the new group.
		final Group group = Group.getGroupInfo(bundle.getString("extra_group_unikey"));
		setContentView(R.layout.container_layout);
		setUpToolBar();
		if (savedInstanceState == null) {
			CreateNewGroupFragment.pushFragment(this, group.getGroupMemberDatails(),group.name, false);
		}
	}

	/**
	 * Sets up the toolbar.
	 */
	public void setUpToolBar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		delegate.setSupportActionBar(mToolbar);
		delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The toolbar colour is applied here and again in every onResume.
		ThemeUtils.setColorizeToolbar(mToolbar, authenticatedUser, this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		ThemeUtils.changedToolbarBgColorByTheme(this, mToolbar, authenticatedUser);
	}

	public void setToolbarTitle(int resourceId) {
		mToolbar.setTitle(resourceId);
	}

	/**
	 * Puts in the extra_group_unikey extra that onCreate reads back.
	 */
	public static void startActivity(Activity activity,String groupUnikey){
		Intent intent = new Intent(activity,CloneGroupActivity.class);
		intent.putExtra("extra_group_unikey",groupUnikey);
		activity.startActivity(intent);
	}
}
