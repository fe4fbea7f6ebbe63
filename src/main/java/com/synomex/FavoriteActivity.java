/*
 * Opens a favorites screen that holds a toolbar titled with the apps label and a fragment pushed
 * into the container layout.
 */
package com.synomex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.synomex.fragment.FavoriteFragment;
import com.synomex.utils.ThemeUtils;

public class FavoriteActivity extends BaseCompatActivity
{

	public Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container_layout);
		setupToolbar();
		FavoriteFragment.pushFragment(this, false);
	}

	public void setupToolbar()
	{
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.label_apps);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// Start inset is given in pixels, not dp, so the visible offset varies with screen
		// density.
		toolbar.setContentInsetsRelative(48, 0);
		// authUser is inherited from the base activity.
		ThemeUtils.setColorizeToolbar(toolbar, authUser, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Only the home item is handled here; all other items fall through to the superclass.
			case android.R.id.home:
				supportFinishAfterTransition();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static void startActivity(Context context)
	{
		Intent intent = new Intent(context, FavoriteActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}
}
