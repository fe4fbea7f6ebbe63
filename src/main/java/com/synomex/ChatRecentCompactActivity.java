/*
 * Hosts RecentChatFragment as a standalone screen with its own toolbar, reusing the
 * downloaded-files container layout. The fragment is added only when savedInstanceState is null.
 * Opening slides in from the right, and every back path, including the toolbar's up arrow, plays
 * the back animation.
 */
package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.synomex.fragment.RecentChatFragment;
import com.synomex.service.IntegrationManager;
import com.synomex.utils.ThemeUtils;

public class ChatRecentCompactActivity extends BaseCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloaded_files_activity);
        setupToolbar();
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, RecentChatFragment.newInstance(this),
                    RecentChatFragment.TAG).commit();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on each resume, after the header colour from setupToolbar, using the current
        // authUser.
        ThemeUtils.changedToolbarBgColorByTheme(this, toolbar, authUser);

    }



    @Override
    public void onClick(View v) {
        // Handles a view with id ivNavigationBack for which this activity is the click listener.
        if (v.getId() == R.id.ivNavigationBack) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_from_back_in, R.anim.anim_from_back_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same path as back, so it gets the back animation too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setColorizeToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.recent_tab);
        // An integration header colour, when set, replaces the toolbar background;
        // Color.parseColor throws on a malformed value.
        if (!TextUtils.isEmpty(IntegrationManager.appHeaderColor))
            toolbar.setBackgroundColor(Color.parseColor(IntegrationManager.appHeaderColor));
    }

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ChatRecentCompactActivity.class));
        activity.overridePendingTransition(0, 0);
        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_from_left);
    }

    /**
     * Same as the method above, but passes extras to the new screen and makes no zero-animation
     * call.
     */
    public static void startActivity(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, ChatRecentCompactActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_from_left);
    }
}
