/*
 * Shows the saved-reports screen. startActivity forwards the caller's bundle as intent extras with
 * no transition animation. onCreate reads an optional toolbar color from that bundle, builds a
 * custom toolbar whose back arrow finishes the activity, and adds the files fragment, which
 * receives the same bundle.
 */
package com.synomex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.synomex.fragment.DownloadedFilesFragment;

public class DownloadedFilesActivity extends BaseCompatActivity implements View.OnClickListener
{

	private Toolbar toolbar;
	private String toolbarColor = "#3c3c3c";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloaded_files_activity);
		// Assumes the intent carries extras, as startActivity sets them; the bundle is used
		// without a null check.
		Bundle openBundle = getIntent().getExtras();
		if (openBundle.containsKey("color"))
			toolbarColor = openBundle.getString("color");
		else
			toolbarColor = "#3c3c3c";
		setupToolbar();
		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a duplicate.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
				.add(R.id.frame_container, DownloadedFilesFragment.newInstance(openBundle), DownloadedFilesFragment.TAG)
				.commit();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.ivNavigationBack)
		{
			finish();
		}
	}

	private void setupToolbar()
	{
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setColorizeToolbar(toolbar);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toolbarLayout = li.inflate(R.layout.toolbar_center_title_layout, null);

		View mImageBackNavigation = toolbarLayout.findViewById(R.id.ivNavigationBack);
		mImageBackNavigation.setOnClickListener(this);

		// A "color" extra that is null or empty leaves both views uncolored; a non-empty value
		// must parse with Color.parseColor or it throws.
		if (!TextUtils.isEmpty(toolbarColor))
		{
			toolbarLayout.setBackgroundColor(Color.parseColor(toolbarColor));
			toolbar.setBackgroundColor(Color.parseColor(toolbarColor));
		}

		TextView textViewTitle = toolbarLayout.findViewById(R.id.toolbar_title);
		textViewTitle.setText(R.string.title_saved_reports);

		setCustomToolbarView(toolbarLayout);

	}

	public static void startActivity(Activity context, Bundle openBundle)
	{
		Intent intent = new Intent(context, DownloadedFilesActivity.class);
		intent.putExtras(openBundle);
		context.startActivity(intent);
		context.overridePendingTransition(0, 0);
	}
}
