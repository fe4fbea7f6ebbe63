/*
 * Shows one preference detail screen, chosen by an int extra under PREFERENCE_ID. onCreate
 * finishes when there are no extras, then sets the container layout and toolbar, reads the type
 * and, on first creation only, adds the matching fragment to R.id.container. startActivity is the
 * launch helper that sets that extra. ABOUT and FEEDBACK get a fragment, while ORGANIZATION and
 * ADMIN add nothing.
 */
package com.synomex;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.synomex.fragment.AboutFragment;
import com.synomex.fragment.FeedbackFragment;
import com.synomex.utils.ThemeUtils;

public class GenericPreferenceDetailsActivity extends AppTrackerActivity {

    /**
     * Values accepted under PREFERENCE_ID; launchUI switches on them.
     */
    public interface PreferenceType {
        int ORGANIZATION = 1;
        int ABOUT = 2;
        int FEEDBACK = 3;
        int ADMIN = 4;
    }

    public static final String PREFERENCE_ID = "preferenceID";
    public Toolbar mToolBar;
    /**
     * -1 marks that no type was supplied.
     */
    private int preferenceTypeID = -1;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        delegate.setContentView(R.layout.container_layout);
        setupToolBar();
        // A missing key keeps -1, which makes launchUI finish.
        this.preferenceTypeID = extras.containsKey(PREFERENCE_ID) ? extras.getInt(PREFERENCE_ID) : preferenceTypeID;
        // After recreation the fragment manager restores the fragment already added, so adding it
        // only on first creation avoids a duplicate.
        if (savedState == null)
            launchUI();
    }

    public void setupToolBar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        delegate.setSupportActionBar(mToolBar);
        delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         ThemeUtils.setColorizeToolbar(mToolBar, authenticatedUser, this);
    }

    public void setToolbarTitle(String title){
        mToolBar.setTitle(title);
    }

    private void launchUI(){
        // finish() does not return; the switch still runs, and with -1 no case matches, so nothing
        // is added.
        if( preferenceTypeID == -1 )
            finish();
        switch (preferenceTypeID) {
            case PreferenceType.ORGANIZATION:
                break;
            case PreferenceType.ABOUT:
                addFragment(new AboutFragment(), AboutFragment.TAG);
                break;
            case PreferenceType.ADMIN:
                break;
            case PreferenceType.FEEDBACK:
                addFragment(new FeedbackFragment(), FeedbackFragment.TAG);
                break;
        }
    }

    /**
     * Uses the platform android.app fragment manager, so the fragments added here have to be
     * android.app.Fragment subclasses.
     */
    private void addFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.container, fragment, tag);
        ft.commit();
    }

    public static void startActivity(Activity activity, int preferenceType) {
        Intent intent = new Intent(activity, GenericPreferenceDetailsActivity.class);
        intent.putExtra(PREFERENCE_ID,preferenceType);
        activity.startActivity(intent);
    }

}
