/*
 * Hosts one of two fragments for editing a post or note. startActivity copies the given bundle
 * into the extras and launches without a transition animation. onCreate sets up the toolbar, then
 * adds NewPostOrNoteMessageFragment when the extras contain extra_type and PostOrNoteFragment
 * otherwise. Both fragments receive the same extras.
 */
package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.synomex.fragment.NewPostOrNoteMessageFragment;
import com.synomex.fragment.PostOrNoteFragment;
import com.synomex.utils.ThemeUtils;

public class UpdatePostOrNoteMessageCompActivity extends BaseCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_post_or_note);

        setupToolbar();

        Bundle extras = getIntent().getExtras();

        // Fragments are added only on first creation, because after recreation the fragment
        // manager restores the existing one and adding again would stack a duplicate. The extras
        // must be present, since containsKey is called on them directly.
        if (savedInstanceState == null) {
            if (extras.containsKey("extra_type")) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_container, NewPostOrNoteMessageFragment.newInstance(extras), "NewPostOrNoteMessageFragment")
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_container, PostOrNoteFragment.newInstance(extras), "PostOrNoteFragment")
                        .commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // change toolbar background color by theme
        ThemeUtils.changedToolbarBgColorByTheme(this, toolbar, authUser);

    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setColorizeToolbar(toolbar);
    }

    public static void startActivity(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, UpdatePostOrNoteMessageCompActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Passing 0, 0 turns off the enter and exit animations for this launch.
        activity.overridePendingTransition(0, 0);
    }
}
