package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.synomex.fragment.FileTabFragment;
import com.synomex.utils.ThemeUtils;

/**
 * The files screen: one FileTabFragment built from the launch extras (a chat's user or group in
 * "extra_user_details", "isFromSharedFile"), under a toolbar that carries the fragment's file type
 * filter (android.R.id.text1).
 */
public class FileActivity extends BaseCompatActivity {

    private Toolbar toolbar;

    public static void startActivity(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, FilesActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.label_files);
        setColorizeToolbar(toolbar);

        // The fragment is retained, so a recreated activity keeps the one it already holds.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FileTabFragment.newInstance(extras != null ? extras : new Bundle()), FileTabFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeUtils.changedToolbarBgColorByTheme(this, toolbar, authUser);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
